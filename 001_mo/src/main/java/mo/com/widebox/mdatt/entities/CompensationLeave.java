/*
 * Maps one row of t_CompensationLeave: a staff member, their number, Chinese name and status,
 * their department, the holiday date they worked and the days of leave it gives. Every property is
 * a plain column, so loading a row touches no Staff or Department entity, and staffNo and
 * staffChiName sit beside staffId as separate values. Only dateText is derived, and it is computed
 * on each call.
 */
package mo.com.widebox.mdatt.entities;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 補假: days of compensation leave a staff earned by working on a holiday. The rows are read only,
 * with the staff and department kept as flat columns (staffId, departmentId), not as associations.
 */
@Entity(name = "t_CompensationLeave")
public class CompensationLeave implements info.privonor.hibernate.Entity {
	private static final long serialVersionUID = 1L;
	private Long id;
	/**
	 * A bare key, not a Staff reference, so a query filters on it directly; nothing checks that it
	 * matches staffNo or staffChiName.
	 */
	private Long staffId;
	private String staffNo;
	private String staffChiName;
	/**
	 * Kept on the row itself, so a filter by status can run on this table alone.
	 */
	private StaffStatus staffStatus;
	/**
	 * Department key as a plain column, comparable with Department ids such as DEPT_11 without a
	 * join.
	 */
	private Long departmentId;
	// 上班的假期日期
	private Date date;
	// 補假天數
	private Integer days;

	@Inject
	public CompensationLeave() {
	}

	public CompensationLeave(Long id) {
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

	public Long getStaffId() {
		return staffId;
	}

	public void setStaffId(Long staffId) {
		this.staffId = staffId;
	}

	public String getStaffNo() {
		return staffNo;
	}

	public void setStaffNo(String staffNo) {
		this.staffNo = staffNo;
	}

	public String getStaffChiName() {
		return staffChiName;
	}

	public void setStaffChiName(String staffChiName) {
		this.staffChiName = staffChiName;
	}

	/**
	 * Stored by constant name, so reordering StaffStatus constants leaves old rows readable, while
	 * renaming one makes those rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	public StaffStatus getStaffStatus() {
		return staffStatus;
	}

	public void setStaffStatus(StaffStatus staffStatus) {
		this.staffStatus = staffStatus;
	}

	public Long getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(Long departmentId) {
		this.departmentId = departmentId;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Display text of the worked holiday from StringHelper.format; transient, so it has no column.
	 */
	@Transient
	public String getDateText() {
		return StringHelper.format(date);
	}

	/**
	 * Whole days only; an Integer, so it can be null where the column is null.
	 */
	public Integer getDays() {
		return days;
	}

	public void setDays(Integer days) {
		this.days = days;
	}
}
