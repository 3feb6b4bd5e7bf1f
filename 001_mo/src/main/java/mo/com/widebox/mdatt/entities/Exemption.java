/*
 * Stores one staff member's exemption over a date range as a JPA entity, with a required begin
 * date, end date and exemption type and an optional remark. The staff link is eagerly loaded, and
 * transient getters expose its id, number, names and info, giving null or an empty string when it
 * is unset. setStaffId rebuilds the link from an id alone.
 */
package mo.com.widebox.mdatt.entities;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.entities.enums.ExemptionType;
import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 記錄人事部免出名單。<br/>
 * 名單中的人，在考勤記錄中，不記錄遲到和早退，直接算正常。
 * 
 *
 */
@Entity(name = "t_Exemption")
public class Exemption implements info.privonor.hibernate.Entity {
	private static final long serialVersionUID = 1L;

	private Long id;
	private Staff staff;
	private Date beginDate;// 此記錄成立日期
	private Date endDate;// 此記錄结束日期
	private String remark;// 註釋
	private ExemptionType exemptionType;

	@Inject
	public Exemption() {
	}

	public Exemption(Long id) {
		this.id = id;
	}

	/**
	 * Ids come one at a time from the database sequence roster_sequence, through a generator named
	 * roster_generator.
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
		return this.staff == null ? null : staff.getId();
	}

	/**
	 * A null id clears the staff; otherwise a new Staff is built from the id alone.
	 */
	public void setStaffId(final Long id) {
		this.setStaff(id == null ? null : new Staff(id));
	}

	@Transient
	public String getStaffNo() {
		return this.staff == null ? "" : staff.getStaffNo();
	}

	@Transient
	public String getChiName() {
		return this.staff == null ? "" : staff.getChiName();
	}

	@Transient
	public String getEngName() {
		return this.staff == null ? "" : staff.getEngName();
	}

	@Transient
	public String getStaffInfo() {
		return this.staff == null ? "" : staff.getStaffInfo();
	}

	/**
	 * Returns the same Chinese name as getChiName.
	 */
	@Transient
	public String getStaffText() {
		return this.staff == null ? "" : staff.getChiName();
	}

	@Validate("required")
	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	@Transient
	public String getBeginDateText() {
		return StringHelper.format(beginDate);
	}

	/**
	 * Unlike DepartmentManager, the end date is required here, so every exemption is entered with
	 * a closed range.
	 */
	@Validate("required")
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	@Transient
	public String getEndDateText() {
		return StringHelper.format(endDate);
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Stored as the constant name, so renaming an ExemptionType constant stops existing rows from
	 * matching.
	 */
	@Validate("required")
	@Enumerated(EnumType.STRING)
	public ExemptionType getExemptionType() {
		return exemptionType;
	}

	public void setExemptionType(ExemptionType exemptionType) {
		this.exemptionType = exemptionType;
	}

}
