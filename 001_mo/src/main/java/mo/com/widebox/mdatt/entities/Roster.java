/*
 * Persists the roster type assigned to one staff member on one date. Staff and type are eager
 * links with id-only stub setters. The text getters read through these links and return an empty
 * string when a link is unset. Unlike the other entities here, it defines no ordering.
 */
package mo.com.widebox.mdatt.entities;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_Roster")
public class Roster implements info.privonor.hibernate.Entity {
	private static final long serialVersionUID = 1L;

	private Long id;
	// 员工
	private Staff staff;

	// 日期
	private Date date;

	// 排班类型
	private RosterType type;

	@Inject
	public Roster() {
	}

	public Roster(Long id) {
		this.id = id;
	}

	/**
	 * Ids come from roster_sequence one value per insert, because allocationSize is 1.
	 */
	@Override
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "roster_generator")
	@SequenceGenerator(name = "roster_generator", sequenceName = "roster_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}

	@Transient
	public Long getStaffId() {
		return staff == null ? null : staff.getId();
	}

	public void setStaffId(Long id) {
		this.setStaff(id == null ? null : new Staff(id));
	}

	@Transient
	public String getStaffNo() {
		return staff == null ? "" : staff.getStaffNo();
	}

	@Transient
	public String getChiName() {
		return staff == null ? "" : staff.getChiName();
	}

	@Transient
	public String getEngName() {
		return staff == null ? "" : staff.getEngName();
	}

	@Transient
	public String getStaffInfo() {
		return staff == null ? "" : staff.getStaffInfo();
	}

	/**
	 * Returns the same Chinese name as getChiName.
	 */
	@Transient
	public String getStaffText() {
		return staff == null ? "" : staff.getChiName();
	}

	/**
	 * Only the date has the required form check; staff and type have none here.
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

	@ManyToOne(fetch = FetchType.EAGER)
	public RosterType getType() {
		return type;
	}

	public void setType(RosterType type) {
		this.type = type;
	}

	@Transient
	public Long getTypeId() {
		return type == null ? null : type.getId();
	}

	/**
	 * A null id clears the type. Otherwise the stub carries only the id, so getTypeCode and
	 * getTypeText on this Roster return whatever that stub holds until the entity is reloaded.
	 */
	public void setTypeId(Long id) {
		this.setType(id == null ? null : new RosterType(id));
	}

	@Transient
	public String getTypeCode() {
		return type == null ? "" : type.getCode();
	}

	@Transient
	public String getTypeText() {
		return type == null ? "" : type.getLabel();
	}
}
