/*
 * Stores one staff member's management role in one department as a JPA entity: a grade number, a
 * head flag and a begin and end date, with both links eagerly loaded. Transient getters expose the
 * department id and grade and the staff id, number, Chinese name and info. They return null for
 * ids and an empty string for text when a link is unset. The id setters rebuild a link from an id
 * alone.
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

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 記錄部門管理人員的分級。
 *
 */
@Entity(name = "t_DepartmentManager")
public class DepartmentManager implements info.privonor.hibernate.Entity {

	private static final long serialVersionUID = 1L;
	private Long id;
	private Department department;
	private Staff staff;
	private Integer grade;
	private Boolean head;//部門主管
	private Date beginDate;
	private Date endDate;//管理結束日期
	private String remark;

	@Inject
	public DepartmentManager() {
	}

	public DepartmentManager(Long id) {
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
	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	@Transient
	public Long getDepartmentId() {
		return department == null ? null : department.getId();
	}

	public void setDepartmentId(Long id) {
		// A null id clears the department; otherwise a new Department is built from the id alone,
		// enough to set the relation before saving.
		this.setDepartment(id == null ? null : new Department(id));
	}

	@Transient
	public String getDepartmentGrade() {
		return department == null ? "" : department.getGrade();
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
	public String getStaffInfo() {
		return staff == null ? "" : staff.getStaffInfo();
	}

	public Integer getGrade() {
		return grade;
	}

	
	public void setGrade(Integer grade) {
		this.grade = grade;
	}

	public Boolean getHead() {
		return head;
	}

	public void setHead(Boolean head) {
		this.head = head;
	}

	/**
	 * The begin date is required in bean editors, while the end date may stay null.
	 */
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

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	@Transient
	public String getEndDateText() {
		// A null end date shows the fixed label 永久 instead of a formatted date, so an open-ended
		// role never displays as blank.
		return endDate == null ? "永久" : StringHelper.format(endDate);
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
