/*
 * Maps one row of t_Holiday: a date, a description and two yes/no flags, one for a statutory
 * holiday and one for whether working that day earns compensation leave. All four are required in
 * Tapestry forms. The class also serves as a select option, labelled by the formatted date plus
 * the description and valued by its id.
 */
package mo.com.widebox.mdatt.entities;

import info.privonor.tapestry5.AbstractOptionModel;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 假期, one row per date.
 */
@Entity(name = "t_Holiday")
public class Holiday extends AbstractOptionModel implements info.privonor.hibernate.Entity {
	private static final long serialVersionUID = 1L;

	private Long id;
	// 日期
	private Date date;
	// 說明
	private String description;
	// 法定假期
	private YesOrNo statutory;
	// 上班可得補假
	private YesOrNo compensation;

	@Inject
	public Holiday() {
	}

	public Holiday(Long id) {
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

	/**
	 * Required in the form; the class itself does not enforce one row per date.
	 */
	@Validate("required")
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	@Transient
	public String getDateText() {
		return StringHelper.format(date);
	}

	@Validate("required")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Both flags are stored by YesOrNo constant name, so renaming a constant makes existing rows
	 * unreadable.
	 */
	@Validate("required")
	@Enumerated(EnumType.STRING)
	public YesOrNo getStatutory() {
		return statutory;
	}

	public void setStatutory(YesOrNo statutory) {
		this.statutory = statutory;
	}

	/**
	 * Whether working on this day earns compensation leave, which CompensationLeave rows then
	 * record.
	 */
	@Validate("required")
	@Enumerated(EnumType.STRING)
	public YesOrNo getCompensation() {
		return compensation;
	}

	public void setCompensation(YesOrNo compensation) {
		this.compensation = compensation;
	}

	/**
	 * Formatted date, a space, then the description; with a null description the label ends in the
	 * text "null", by string concatenation.
	 */
	@Transient
	public String getLabel() {
		return getDateText() + " " + description;
	}

	/**
	 * Option value is the id, so a saved holiday is needed before its option can be told apart
	 * from another's.
	 */
	@Transient
	public Object getValue() {
		return id;
	}
}
