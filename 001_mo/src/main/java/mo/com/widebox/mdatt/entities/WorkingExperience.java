/*
 * Maps one past job of a staff member onto t_WorkingExperience, with the company name, the
 * occupation and an optional begin and end date. Each row belongs to one Staff, fetched eagerly.
 * The transient staffId pair sets that link with a bare id. The two Text getters format the dates
 * as yyyy-MM-dd, and give "" when a date is unset.
 */
package mo.com.widebox.mdatt.entities;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 記錄職員的工作經驗。<br/>
 * Both dates are optional; the details page only checks that the begin date is not after the end
 * date.
 */
@Entity(name = "t_WorkingExperience")
public class WorkingExperience implements info.privonor.hibernate.Entity {
	private static final long serialVersionUID = 1L;

	private Long id;
	private Staff staff;
	private Date beginDate;
	private Date endDate;
	private String companyName;// 公司名稱
	private String occupation;// 職位

	@Inject
	public WorkingExperience() {
	}

	/**
	 * Makes an object that carries only the id, for lookups; other fields stay null.
	 */
	public WorkingExperience(Long id) {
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

	@ManyToOne(fetch = FetchType.EAGER)
	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}

	@Transient
	public Long getStaffId() {
		// Gives null instead of throwing when no staff is linked.
		return staff == null ? null : staff.getId();
	}

	public void setStaffId(Long id) {
		// Links to a Staff that holds only the id, so a form value can set the owner. A null id
		// clears the link.
		setStaff(id == null ? null : new Staff(id));
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	@Transient
	public String getBeginDateText() {
		// Gives "" when beginDate is null, so an unset begin date shows as a blank cell.
		return StringHelper.format(beginDate);
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	@Transient
	public String getEndDateText() {
		// Gives "" when endDate is null, for example for a job with no end date given.
		return StringHelper.format(endDate);
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getOccupation() {
		return occupation;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

}
