/*
 * Persists a leave category that serves as a selectable option: getLabel shows the Chinese name
 * and getValue supplies the id. Fixed ids for known categories, and three lists built from them,
 * let other code test a Leave's type by id without loading the row. These constants only hold if
 * the stored rows carry exactly these ids. Instances sort by code.
 */
package mo.com.widebox.mdatt.entities;

import info.privonor.tapestry5.AbstractOptionModel;

import java.util.Arrays;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.entities.enums.YesOrNo;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_LeaveType")
public class LeaveType extends AbstractOptionModel implements info.privonor.hibernate.Entity, Comparable<LeaveType> {
	private static final long serialVersionUID = 1L;
	private Long id;
	// 序
	private Integer seq;
	// 編號
	private String code;
	// 中文名称
	private String chiName;
	// 說明
	private String description;
	// 有效否
	private YesOrNo vaild;
	// 休假類型ID
	public static final Long AL_ID = 1L;
	/**
	 * Each constant only has meaning if the LeaveType row in the database was given exactly this
	 * id; getId's AUTO generation does not guarantee that on its own.
	 */
	public static final Long PL_ID = 2L;
	public static final Long MA_ID = 3L;
	public static final Long ML_ID = 4L;
	public static final Long SM_ID = 5L;
	public static final Long CO_ID = 6L;
	public static final Long SL_ID = 7L;
	public static final Long LS_ID = 8L;
	public static final Long CL_ID = 9L;
	public static final Long PLC_ID = 10L;
	public static final Long CL2_ID = 11L;

	/** 特殊休假 **/
	public static final List<Long> SPECIAL_LEAVE_IDS = Arrays.asList(MA_ID, ML_ID, CO_ID);

	/** 需要写事由说明的休假 **/
	public static final List<Long> LEAVE_REQUIRE_DESCRIPTION_IDS = Arrays.asList(PL_ID, CO_ID, SL_ID);

	/** 需要连续日期的休假 **/
	public static final List<Long> CONSECUTIVE_DAYS_IDS = Arrays.asList(PL_ID, ML_ID, CO_ID, SL_ID, PLC_ID);

	/**
	 * Tapestry IoC uses this no-argument constructor when it builds a LeaveType, and the
	 * persistence provider needs it to load rows.
	 */
	@Inject
	public LeaveType() {
	}

	public LeaveType(Long id) {
		this.id = id;
	}

	@Override
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Validate("required")
	public Integer getSeq() {
		return seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
	}

	@Validate("required")
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Validate("required")
	public String getChiName() {
		return chiName;
	}

	public void setChiName(String chiName) {
		this.chiName = chiName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Enumerated(EnumType.STRING)
	@Validate("required")
	public YesOrNo getVaild() {
		return vaild;
	}

	public void setVaild(YesOrNo vaild) {
		this.vaild = vaild;
	}

	/**
	 * getLabel and getValue feed the option model, so a select shows chiName and submits the id.
	 */
	@Transient
	public String getLabel() {
		return chiName;
	}

	@Transient
	public Object getValue() {
		return id;
	}

	/**
	 * Sorts by code alone, with a null code first; seq plays no part in this order.
	 */
	@Override
	public int compareTo(LeaveType obj) {
		return new CompareToBuilder().append(code, obj.getCode()).toComparison();
	}
}
