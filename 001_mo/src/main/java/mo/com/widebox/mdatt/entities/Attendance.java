/*
 * Persists one staff member's attendance for a single date as a JPA entity. It holds up to two
 * start and end punch times, and for each of those four punch slots a flag saying the punch is
 * ignored, a flag saying it needs to be ignored, and a late or early minute count. It also carries
 * method, type, status, roster, approval and compensation fields. Transient getters expose linked
 * Staff and RosterType data with null or empty fallbacks, so a page can show a row whose links are
 * unset. Text getters and setters convert the punch times through StringHelper for form editing,
 * and records sort by staff id and then by date.
 */
package mo.com.widebox.mdatt.entities;

import info.privonor.utils.CalendarHelper;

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

import mo.com.widebox.mdatt.entities.enums.ApplicationStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceMethod;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceType;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 記錄員工的上下班數據。 <br/>
 * 此表的數據的正常與否，還取決於這些日期是否需要打卡。
 *
 */
@Entity(name = "t_Attendance")
public class Attendance implements info.privonor.hibernate.Entity, Comparable<Attendance> {

	private static final long serialVersionUID = 1L;

	private Long id;
	private Staff staff;//員工
	private Date date;// 日期
	private Date workStartTime;// 上班時間
	private Date workEndTime;// 下班時間
	private Date workStartTime2;// 第2次上班時間
	private Date workEndTime2;// 第2次下班時間
	/**
	 * The ignore flags follow one slot layout: first start, first end, second start, second end;
	 * the minute counts and the need flags below use the same layout.
	 */
	private Boolean startIgnore;//上班記錄為免出
	private Boolean endIgnore;//下班記錄為免出
	private Boolean startIgnore2;//第2次上班記錄為免出
	private Boolean endIgnore2;//第2次下班記錄為免出
	
	//遲到/早退
	private Integer beLateMinute;//遲到分鐘數
	private Integer leaveEarlyMinute;//早退分鐘數
	private Integer beLateMinute2;//第2次上班的遲到分鐘數
	private Integer leaveEarlyMinute2;//第2次下班的早退分鐘數
	
	/**
	 * These are kept apart from the startIgnore family: these say a punch needs to be ignored,
	 * those say it is ignored, and no method in this class copies one into the other.
	 */
	private Boolean needStartIgnore;//上班記錄需要免出
	private Boolean needEndIgnore;//下班記錄需要免出
	private Boolean needStartIgnore2;//第2次上班記錄需要免出
	private Boolean needEndIgnore2;//第2次下班記錄需要免出
	
	private AttendanceMethod method;// 出勤方式
	private AttendanceType type;// 出勤類型
	private AttendanceStatus status;// 考勤狀態
	private RosterType rosterType;// 员工排班
	private Boolean exemptionPunch;// 免打考勤記錄
	private String remark;// 考勤記錄上的備註
	/**
	 * Only the approver's id is kept, as a plain column rather than an association, so nothing
	 * here loads or checks that approver.
	 */
	private Long approverId;// 批准人的id
	private ApplicationStatus application;
	private String reason;// 申請原因
	private YesOrNo compensation;// 已轉為補假

	@Inject
	public Attendance() {
	}

	public Attendance(Long id) {
		super();
		this.id = id;
	}

	/**
	 * Each insert takes the next value from the database sequence attendance_sequence;
	 * allocationSize 1 reserves no block of ids in memory, so every new row costs one sequence
	 * call.
	 */
	@Override
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "attendance_generator")
	@SequenceGenerator(name = "attendance_generator", sequenceName = "attendance_sequence", allocationSize = 1)
	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Eager fetch loads the staff row with each attendance, so the staff display getters below
	 * read loaded data even after the session has closed.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}

	@Transient
	public Long getStaffId() {
		// Returns null rather than failing when no staff is linked.
		return this.staff == null ? null : staff.getId();
	}

	public void setStaffId(final Long id) {
		// Replaces the link with a new Staff built from the id alone, which lets a form set the
		// relation by id; a null id clears the link.
		setStaff(id == null ? null : new Staff(id));
	}

	/**
	 * Text getters for staff fields fall back to an empty string when no staff is linked, while
	 * the id getters fall back to null.
	 */
	@Transient
	public String getStaffInfo() {
		return this.staff == null ? "" : staff.getStaffInfo();
	}

	@Transient
	public String getStaffNo() {
		return staff == null ? "" : staff.getStaffNo();
	}

	@Transient
	public String getStaffChiName() {
		return this.staff == null ? "" : staff.getChiName();
	}
	
	@Transient
	public String getStaffEngName() {
		return this.staff == null ? "" : staff.getEngName();
	}

	@Transient
	public Long getStaffDepartmentId() {
		return this.staff == null ? null : staff.getDepartmentId();
	}

	public Date getDate() {
		return this.date;
	}

	public void setDate(final Date date) {
		this.date = date;
	}

	@Transient
	public String getDateText() {
		return StringHelper.format(date);
	}

	@Transient
	public String getDateDayOfWeekText() {
		return StringHelper.formatDayOfWeek(date);
	}

	@Transient
	public String getDateShortDayOfWeek() {
		return StringHelper.formatShortDayOfWeek(date);
	}

	@Transient
	public boolean isSaturdayOrSunday() {
		return CalendarHelper.isSaturdayOrSunday(date);
	}

	public Date getWorkStartTime() {
		return workStartTime;
	}

	public void setWorkStartTime(Date workStartTime) {
		this.workStartTime = workStartTime;
	}

	@Transient
	public String getWorkStartTimeText() {
		return StringHelper.formatDateAndTime(this.workStartTime);
	}

	public void setWorkStartTimeText(String s) {
		// Whatever parseDateAndTime yields, null included, replaces the stored first start time;
		// the three text setters below follow the same path for the other punch slots.
		final Date wStartTime = StringHelper.parseDateAndTime(s);
		setWorkStartTime(wStartTime == null ? null : wStartTime);
	}

	@Transient
	public String getWorkStartTimeShortText() {
		// The short text variants format only the time of day, while the Text variants above
		// format date and time together.
		return StringHelper.formatTime(workStartTime);
	}

	public Date getWorkEndTime() {
		return workEndTime;
	}

	public void setWorkEndTime(Date workEndTime) {
		this.workEndTime = workEndTime;
	}

	@Transient
	public String getWorkEndTimeText() {
		return StringHelper.formatDateAndTime(this.workEndTime);
	}

	public void setWorkEndTimeText(String s) {
		final Date wEndTime = StringHelper.parseDateAndTime(s);
		setWorkEndTime(wEndTime == null ? null : wEndTime);
	}

	@Transient
	public String getWorkEndTimeShortText() {
		return StringHelper.formatTime(workEndTime);
	}

	public Date getWorkStartTime2() {
		return workStartTime2;
	}

	public void setWorkStartTime2(Date workStartTime2) {
		this.workStartTime2 = workStartTime2;
	}

	@Transient
	public String getWorkStartTime2Text() {
		return StringHelper.formatDateAndTime(this.workStartTime2);
	}

	public void setWorkStartTime2Text(String s) {
		final Date wStartTime2 = StringHelper.parseDateAndTime(s);
		setWorkStartTime2(wStartTime2 == null ? null : wStartTime2);
	}

	@Transient
	public String getWorkStartTime2ShortText() {
		return StringHelper.formatTime(workStartTime2);
	}

	public Date getWorkEndTime2() {
		return workEndTime2;
	}

	public void setWorkEndTime2(Date workEndTime2) {
		this.workEndTime2 = workEndTime2;
	}

	@Transient
	public String getWorkEndTime2Text() {
		return StringHelper.formatDateAndTime(this.workEndTime2);
	}

	public void setWorkEndTime2Text(String s) {
		final Date wEndTime2 = StringHelper.parseDateAndTime(s);
		setWorkEndTime2(wEndTime2 == null ? null : wEndTime2);
	}

	@Transient
	public String getWorkEndTime2ShortText() {
		return StringHelper.formatTime(workEndTime2);
	}
	
	
	
	
	public Boolean getStartIgnore() {
		return startIgnore;
	}

	public void setStartIgnore(Boolean startIgnore) {
		this.startIgnore = startIgnore;
	}

	public Boolean getEndIgnore() {
		return endIgnore;
	}

	public void setEndIgnore(Boolean endIgnore) {
		this.endIgnore = endIgnore;
	}

	
	
	public Boolean getStartIgnore2() {
		return startIgnore2;
	}

	public void setStartIgnore2(Boolean startIgnore2) {
		this.startIgnore2 = startIgnore2;
	}

	public Boolean getEndIgnore2() {
		return endIgnore2;
	}

	public void setEndIgnore2(Boolean endIgnore2) {
		this.endIgnore2 = endIgnore2;
	}

	

	public Integer getBeLateMinute() {
		return beLateMinute;
	}

	public void setBeLateMinute(Integer beLateMinute) {
		this.beLateMinute = beLateMinute;
	}

	public Integer getLeaveEarlyMinute() {
		return leaveEarlyMinute;
	}

	public void setLeaveEarlyMinute(Integer leaveEarlyMinute) {
		this.leaveEarlyMinute = leaveEarlyMinute;
	}

	public Integer getBeLateMinute2() {
		return beLateMinute2;
	}

	public void setBeLateMinute2(Integer beLateMinute2) {
		this.beLateMinute2 = beLateMinute2;
	}

	public Integer getLeaveEarlyMinute2() {
		return leaveEarlyMinute2;
	}

	public void setLeaveEarlyMinute2(Integer leaveEarlyMinute2) {
		this.leaveEarlyMinute2 = leaveEarlyMinute2;
	}

	@Transient
	public boolean isBeLateOrLeaveEarly() {
		// Any one of the four counts above zero makes the record late or early; null, zero or
		// negative counts are passed over. Example: beLateMinute null, leaveEarlyMinute 0 and
		// beLateMinute2 5 gives true because of the second start.
		if ((beLateMinute != null && beLateMinute > 0)
				|| (leaveEarlyMinute != null && leaveEarlyMinute > 0)
				|| (beLateMinute2 != null && beLateMinute2 > 0)
				|| (leaveEarlyMinute2 != null && leaveEarlyMinute2 > 0)) {
			return true;
		}
		return false;
	}

	

	public Boolean getNeedStartIgnore() {
		return needStartIgnore;
	}

	public void setNeedStartIgnore(Boolean needStartIgnore) {
		this.needStartIgnore = needStartIgnore;
	}

	public Boolean getNeedEndIgnore() {
		return needEndIgnore;
	}

	public void setNeedEndIgnore(Boolean needEndIgnore) {
		this.needEndIgnore = needEndIgnore;
	}

	
	
	public Boolean getNeedStartIgnore2() {
		return needStartIgnore2;
	}

	public void setNeedStartIgnore2(Boolean needStartIgnore2) {
		this.needStartIgnore2 = needStartIgnore2;
	}

	public Boolean getNeedEndIgnore2() {
		return needEndIgnore2;
	}

	public void setNeedEndIgnore2(Boolean needEndIgnore2) {
		this.needEndIgnore2 = needEndIgnore2;
	}
	
	/**
	 * Stored as the enum constant name, so renaming a constant stops existing rows from matching;
	 * the same holds for status and type. Required makes the field mandatory in Tapestry bean
	 * editors.
	 */
	@Enumerated(EnumType.STRING)
	@Validate("required")
	public AttendanceMethod getMethod() {
		return this.method;
	}

	public void setMethod(final AttendanceMethod method) {
		this.method = method;
	}

	@Enumerated(EnumType.STRING)
	@Validate("required")
	public AttendanceStatus getStatus() {
		return status;
	}

	public void setStatus(AttendanceStatus status) {
		this.status = status;
	}

	@Enumerated(EnumType.STRING)
	@Validate("required")
	public AttendanceType getType() {
		return type;
	}

	public void setType(AttendanceType type) {
		this.type = type;
	}

	/**
	 * The roster type is eagerly loaded as well, which the code, name and css getters below read
	 * from.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	public RosterType getRosterType() {
		return this.rosterType;
	}

	public void setRosterType(final RosterType rosterType) {
		this.rosterType = rosterType;
	}

	@Transient
	public Long getRosterTypeId() {
		return this.rosterType == null ? null : rosterType.getId();
	}

	/**
	 * A null id clears the roster type; otherwise a new RosterType is built from the id alone.
	 */
	public void setRosterTypeId(final Long id) {
		setRosterType(id == null ? null : new RosterType(id));
	}

	/**
	 * Unlike the css getters below, code and Chinese name return null, not an empty string, when
	 * no roster type is linked.
	 */
	@Transient
	public String getRosterTypeCode() {
		return this.rosterType == null ? null : rosterType.getCode();
	}

	@Transient
	public String getRosterTypeChiName() {
		return this.rosterType == null ? null : rosterType.getChiName();
	}

	/**
	 * The four css getters pass through the roster type's styles for the four punch columns, or an
	 * empty string when no roster type is set.
	 */
	@Transient
	public String getBegin1Css() {
		return this.rosterType == null ? "" : rosterType.getBegin1Css();
	}

	@Transient
	public String getEnd1Css() {
		return this.rosterType == null ? "" : rosterType.getEnd1Css();
	}

	@Transient
	public String getBegin2Css() {
		return this.rosterType == null ? "" : rosterType.getBegin2Css();
	}

	@Transient
	public String getEnd2Css() {
		return this.rosterType == null ? "" : rosterType.getEnd2Css();
	}

	public Boolean getExemptionPunch() {
		return this.exemptionPunch;
	}

	public void setExemptionPunch(final Boolean exemptionPunch) {
		this.exemptionPunch = exemptionPunch;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Long getApproverId() {
		return this.approverId;
	}

	public void setApproverId(final Long approverId) {
		this.approverId = approverId;
	}

	@Enumerated(EnumType.STRING)
	public ApplicationStatus getApplication() {
		return this.application;
	}

	public void setApplication(final ApplicationStatus application) {
		this.application = application;
	}

	/**
	 * Reason is required in bean editors, even though approval and compensation fields beside it
	 * are optional.
	 */
	@Validate("required")
	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	@Enumerated(EnumType.STRING)
	public YesOrNo getCompensation() {
		return this.compensation;
	}

	public void setCompensation(final YesOrNo compensation) {
		this.compensation = compensation;
	}

	/**
	 * Orders by staff id, then by date, through CompareToBuilder, which treats a null on one side
	 * as smaller. This record must have a staff set, because its staff is read directly, while the
	 * other record's staff may be null. Two records for the same staff and date compare as 0.
	 */
	@Override
	public int compareTo(Attendance obj) {
		return new CompareToBuilder().append(this.staff.getId(),
				obj.getStaffId()).append(this.date, obj.getDate())
				.toComparison();
	}
}
