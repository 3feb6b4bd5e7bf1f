/*
 * Persists one clock-in event for a staff member: the recorded time, the original time, the
 * terminal it came from, a status, and plain numeric references to an attendance record and an
 * original log entry. Staff is an eager link read by the display getters, which return empty
 * strings when it is unset. Records sort by time.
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

import mo.com.widebox.mdatt.entities.enums.PunchCardStatus;
import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.tapestry5.beaneditor.Validate;

/**
 * No constructor is declared, so only the implicit no-argument one exists and, unlike the other
 * entities, there is no id-only constructor.
 */
@Entity(name = "t_PunchCard")
public class PunchCard implements info.privonor.hibernate.Entity, Comparable<PunchCard> {
	private static final long serialVersionUID = 1L;
	private Long id;
	// 打卡时间
	private Date time;
	// 员工
	private Staff staff;
	// 打卡记录状态
	private PunchCardStatus status;
	// 终端编号(考勤机编号)
	private String terminal;
	// 原始打卡时间
	private Date originalTime;
	// 考勤编号
	private Long attendanceId;
	// 原始打卡记录
	private Long originalLogId;

	/**
	 * allocationSize 1 makes each insert take a single value from punchCard_sequence with no
	 * pre-allocated block, so it must agree with that sequence's increment in the database.
	 */
	@Override
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "punchCard_generator")
	@SequenceGenerator(name = "punchCard_generator", sequenceName = "punchCard_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	/**
	 * Both TimeText and LogTimeText are derived from time; originalTime has no text getter.
	 */
	@Transient
	public String getTimeText() {
		return StringHelper.format(time);
	}

	@Transient
	public String getLogTimeText() {
		return StringHelper.formatLogTimeOnly(time);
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
	public String getStaffChiName() {
		return staff == null ? "" : staff.getChiName();
	}

	@Transient
	public String getStaffEngName() {
		return staff == null ? "" : staff.getEngName();
	}

	@Transient
	public String getDepartment() {
		return staff == null ? "" : staff.getDepartmentText();
	}

	@Enumerated(EnumType.STRING)
	@Validate("required")
	public PunchCardStatus getStatus() {
		return status;
	}

	public void setStatus(PunchCardStatus status) {
		this.status = status;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public Date getOriginalTime() {
		return originalTime;
	}

	public void setOriginalTime(Date originalTime) {
		this.originalTime = originalTime;
	}

	public Long getAttendanceId() {
		return attendanceId;
	}

	public void setAttendanceId(Long attendanceId) {
		this.attendanceId = attendanceId;
	}

	public Long getOriginalLogId() {
		return originalLogId;
	}

	public void setOriginalLogId(Long originalLogId) {
		this.originalLogId = originalLogId;
	}

	/**
	 * Sorts chronologically, with a null time first; status and staff do not affect the order.
	 */
	@Override
	public int compareTo(PunchCard obj) {
		return new CompareToBuilder().append(time, obj.getTime()).toComparison();
	}

}
