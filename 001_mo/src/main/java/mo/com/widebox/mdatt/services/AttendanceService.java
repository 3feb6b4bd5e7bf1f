/*
 * Declares the attendance operations. These create records for a date and department, and
 * recalculate them for a date, one staff member or an attendance id over a date range. They also
 * list punch cards, find or delete records, build calendar data for a year and month, run
 * maintenance passes, sign punch cards and move applications from one approver id to another.
 */
package mo.com.widebox.mdatt.services;

import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.dtos.CalendarData;
import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.enums.ApplicationStatus;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.hibernate.criterion.Criterion;

public interface AttendanceService {
	/**
	 * @param date the date to be calculated at
	 */
	void createAttendance(Date date, Long departmentId);

	/**
	 * HolidayServiceImpl calls this after it saves or deletes a holiday, so attendance for that
	 * holiday's date is computed again.
	 */
	void calculateAttendance(Date date);
	
	void calculateAttendanceByStaff(Date date, Long staffId);

	void calculateAttendance(Long attId, Date beginDate, Date endDate);

	void calculate(Attendance attendance);

	List<PunchCard> listPunchCardByAttendanceId(Long attendanceId);

	List<PunchCard> listPunchCard(Date date, Long staffId,
			RosterType rosterType, Long departmentId);

	void autoCalculate(Attendance attendance);

	void setApplicationStatus(Attendance attendance, ApplicationStatus apply);

	void saveOrUpdateAttendanceByStaff(Attendance attendance);

	Attendance findAttendance(Long staffId, Long attId);

	Attendance findAttendanceByDate(Date date, Long staffId);

	void deleteAttendance(Long attId);

	List<Attendance> listAttendance(List<? extends Criterion> crits);

	List<Attendance> listAttendanceByStatus();

	List<Attendance> listAttendanceNeedCompensationLeave(Long staffId);

	List<CalendarData> createAttendanceCalendarDataByYearAndMonth(
			Long staffId, Integer year, Integer month);

	// maintain
	@CommitAfter
	void maintainAttendance(boolean onlyNormalTime);

	// maintain
	void maintainAttendanceRosterTypeId();

	// maintain
	void maintainNo();

	String getAttendanceProgress(Long attendanceId);

	void signCard(List<Long> punchCardIds);

	void resetApproverIdForApplication(Long oldApproverId, Long newApproverId);

}
