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

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 職位。seq 同時用作職位編號 (Staff.getPositionCode)。<br/>
 * Serves as a select option: the label is the Chinese name and the value is the id.
 */
@Entity(name = "t_Position")
public class Position extends AbstractOptionModel implements info.privonor.hibernate.Entity {
	private static final long serialVersionUID = 1L;

	private Long id;
	// 順序
	private Integer seq;
	// 中文名稱
	private String chiName;
	// 需要排班
	private YesOrNo roster;

	/**
	 * Positions whose heads may read intern data: position id 1, the first position made in a
	 * fresh database. Fixed ids, valid only while the stored rows carry exactly these keys.
	 */
	public static final List<Long> READ_INTERN_ARRAY_ID = Arrays.asList(1L);

	@Inject
	public Position() {
	}

	public Position(Long id) {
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
	public String getChiName() {
		return chiName;
	}

	public void setChiName(String chiName) {
		this.chiName = chiName;
	}

	/**
	 * YES when staff in this position work on rosters.
	 */
	@Validate("required")
	@Enumerated(EnumType.STRING)
	public YesOrNo getRoster() {
		return roster;
	}

	public void setRoster(YesOrNo roster) {
		this.roster = roster;
	}

	@Transient
	public String getLabel() {
		return chiName;
	}

	@Transient
	public Object getValue() {
		return id;
	}
}
