/*
 * Persists one position grading with an order number, code and Chinese name, and also serves as a
 * select option by giving its Chinese name as label and its id as value through
 * AbstractOptionModel.
 */
package mo.com.widebox.mdatt.entities;

import info.privonor.tapestry5.AbstractOptionModel;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 記錄員工職位的分級。<br/>
 *
 */
@Entity(name = "t_Grading")
public class Grading extends AbstractOptionModel implements info.privonor.hibernate.Entity{
	private static final long serialVersionUID = 1L;

	private Long id;
	private Integer seq;//順序
	private String code;
	private String chiName;

	/**
	 * These are fixed primary keys of three gradings; they match only if those rows were stored
	 * with ids 1, 2 and 3.
	 */
	public static final Long D_LEVEL_ID = 1L;//D级
	public static final Long H_LEVEL_ID = 2L;//高层的id
	public static final Long S_LEVEL_ID = 3L;//S级
	
	@Inject
	public Grading() {
	}

	public Grading(Long id) {
		this.id = id;
	}

	@Override
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "grading_generator")
	@SequenceGenerator(name = "grading_generator", sequenceName = "grading_sequence", allocationSize = 1 )
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Seq holds the ordering number and is required; this class does not sort by it itself.
	 */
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

	@Transient
	public String getLabel() {
		return this.chiName;
	}

	/**
	 * The option value is the Long id, so a chosen option maps back to a grading by its primary
	 * key.
	 */
	@Transient
	public Object getValue() {
		return this.id;
	}

	
}
