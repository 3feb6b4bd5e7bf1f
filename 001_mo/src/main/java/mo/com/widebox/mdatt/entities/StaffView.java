/*
 * Gives each staff row, together with its department and position names, as a read-only entity
 * built from an SQL subselect. The database computes two dates. retireDate is birthdate plus 65
 * years. birthdateCurrentYear is the birthday moved into the current year: a birth year 45 years
 * before the current one gets 45 years added, keeping the month and day. Because both come from
 * the select, queries can sort and filter on them like stored columns. @Synchronize names the
 * three source tables, so Hibernate flushes pending changes to them before it runs a query on this
 * entity.
 */
package mo.com.widebox.mdatt.entities;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.Subselect;
import org.hibernate.annotations.Synchronize;

/**
 * 職員的退休資料，只供查詢。<br/>
 * Read-only rows over staff with flat columns: queries filter on staffId and departmentId
 * directly (AppService.handleCritsForView) instead of going through staff.id and
 * staff.department.id. Nothing in the application saves it: the rows are a view over t_Staff,
 * read on H2 and SQL Server alike, so Hibernate makes no table for it. The retire date is the 65th
 * birthday.
 */
@Immutable
@Entity(name = "t_StaffView")
@Subselect("select s.id as id, s.id as staffId, s.department_id as departmentId, s.staffNo as staffNo,"
		+ " s.chiName as chiName, s.engName as engName, d.chiName as departmentText, p.chiName as positionText,"
		+ " s.staffStatus as staffStatus, s.birthdate as birthdate, s.hireDate as hireDate,"
		+ " dateadd(year, 65, s.birthdate) as retireDate,"
		+ " dateadd(year, year(current_timestamp) - year(s.birthdate), s.birthdate) as birthdateCurrentYear"
		+ " from t_Staff s left join t_Department d on d.id = s.department_id"
		+ " left join t_Position p on p.id = s.position_id")
@Synchronize({ "t_Staff", "t_Department", "t_Position" })
public class StaffView implements info.privonor.hibernate.Entity {
	private static final long serialVersionUID = 1L;

	// Taken from s.id, just as staffId is, so the two hold the same value in every row.
	private Long id;
	private Long staffId;
	// Null for staff without a department. The left join still returns the row, with
	// departmentText null too.
	private Long departmentId;
	private String staffNo;
	private String chiName;
	private String engName;
	private String departmentText;
	// Null when the staff has no position, because of the left join.
	private String positionText;
	// Read by enum name, so the strings stored in t_Staff must match StaffStatus constant names.
	private StaffStatus staffStatus;
	private Date birthdate;
	private Date hireDate;
	private Date retireDate;// 退休日期
	// The same month and day as birthdate, with the year set to the current year when the query
	// runs.
	private Date birthdateCurrentYear;// 今年的生日

	@Inject
	public StaffView() {
	}

	// Makes an object that carries only the id, for lookups; other fields stay null.
	public StaffView(Long id) {
		this.id = id;
	}

	/**
	 * Not generated: the rows are never created by the application.
	 */
	@Override
	@Id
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

	public Long getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(Long departmentId) {
		this.departmentId = departmentId;
	}

	public String getStaffNo() {
		return staffNo;
	}

	public void setStaffNo(String staffNo) {
		this.staffNo = staffNo;
	}

	public String getChiName() {
		return chiName;
	}

	public void setChiName(String chiName) {
		this.chiName = chiName;
	}

	public String getEngName() {
		return engName;
	}

	public void setEngName(String engName) {
		this.engName = engName;
	}

	public String getDepartmentText() {
		return departmentText;
	}

	public void setDepartmentText(String departmentText) {
		this.departmentText = departmentText;
	}

	public String getPositionText() {
		return positionText;
	}

	public void setPositionText(String positionText) {
		this.positionText = positionText;
	}

	@Enumerated(EnumType.STRING)
	public StaffStatus getStaffStatus() {
		return staffStatus;
	}

	public void setStaffStatus(StaffStatus staffStatus) {
		this.staffStatus = staffStatus;
	}

	public Date getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(Date birthdate) {
		this.birthdate = birthdate;
	}

	@Transient
	public String getBirthdateText() {
		// Formatted as yyyy-MM-dd, and "" when birthdate is null.
		return StringHelper.format(birthdate);
	}

	public Date getHireDate() {
		return hireDate;
	}

	public void setHireDate(Date hireDate) {
		this.hireDate = hireDate;
	}

	@Transient
	public String getHireDateText() {
		return StringHelper.format(hireDate);
	}

	public Date getRetireDate() {
		return retireDate;
	}

	public void setRetireDate(Date retireDate) {
		this.retireDate = retireDate;
	}

	@Transient
	public String getRetireDateText() {
		// A null birthdate makes retireDate null in the select, so this gives "".
		return StringHelper.format(retireDate);
	}

	public Date getBirthdateCurrentYear() {
		return birthdateCurrentYear;
	}

	public void setBirthdateCurrentYear(Date birthdateCurrentYear) {
		this.birthdateCurrentYear = birthdateCurrentYear;
	}

}
