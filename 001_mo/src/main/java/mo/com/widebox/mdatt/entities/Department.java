package mo.com.widebox.mdatt.entities;

import info.privonor.tapestry5.AbstractOptionModel;

import java.util.Arrays;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.internal.ApplicationConstants;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 部門。grade 是分級編碼: 上級部門的 grade 是下級部門 grade 的開頭, 例如 0100 包含 010001、010002。<br/>
 * Serves as a select option: the label is the Chinese name and the value is the id.
 */
@Entity(name = "t_Department")
public class Department extends AbstractOptionModel implements info.privonor.hibernate.Entity, Comparable<Department> {
	private static final long serialVersionUID = 1L;

	private Long id;
	// 順序
	private Integer seq;
	// 編號
	private String code;
	// 中文名稱
	private String chiName;
	// 分級編碼
	private String grade;

	/**
	 * Departments left out of department pickers and of user-right generation. The real ids are
	 * not known; NEGATIVE_ONE matches no row and keeps the IN list non-empty.
	 */
	public static final List<Long> ARRAY_ID = Arrays.asList(ApplicationConstants.NEGATIVE_ONE);

	/**
	 * Fixed ids, valid only while the stored rows carry exactly these keys.
	 */
	public static final Long DEPT_11 = 11L;
	public static final Long DEPT_12 = 12L;

	@Inject
	public Department() {
	}

	public Department(Long id) {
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

	@Validate("required")
	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	@Transient
	public String getLabel() {
		return chiName;
	}

	@Transient
	public Object getValue() {
		return id;
	}

	/**
	 * Sorted by seq, then by id; null values come first.
	 */
	@Override
	public int compareTo(Department obj) {
		return new CompareToBuilder().append(seq, obj.getSeq()).append(id, obj.getId()).toComparison();
	}
}
