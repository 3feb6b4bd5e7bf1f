/*
 * Builds the absence-summary report with one row per department and, under it, one row per staff
 * member. Each staff row holds day totals for six leave types plus late and early-leave counts
 * with their minutes. getDataSource reads the lists and the period from the ReportCondition, and
 * getItems filters them per staff member. leaveTime and getDays clip each leave to the period,
 * using the injected LeaveService when a leave crosses a period edge. Every department gets a row
 * even if none of its staff appear.
 */
package mo.com.widebox.mdatt.services.reports;

import info.privonor.tapestry5.report.JasperReportPrinter5;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.LeaveService;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_A8_1 extends JasperReportPrinter5 {
	/**
	 * Injected by the Tapestry IoC container, and used only by getDays for leaves that cross the
	 * report period's edges.
	 */
	@Inject
	private LeaveService leaveService;

	@Override
	protected JRDataSource getDataSource(ReportCondition condition) {
		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		List<Department> departments = condition.get("departments");
		Map<Long, PositionRecord> positionRecordMap = (HashMap)condition.get("positionRecordMap");
		List<Staff> staffs = condition.get("staffs");
		List<Attendance> attendances =  condition.get("attendances");
		List<Leave> leaves = condition.get("leaves");
		Date dayBegin = condition.get("dayBegin");
		Date dayEnd = condition.get("dayEnd");
		for (Department department : departments) {
			rows.add(createRow(department, staffs, attendances, leaves, positionRecordMap, dayBegin, dayEnd));
		}
		return new JRMapCollectionDataSource(rows);
	}

	private Map<String, Object> createRow(Department department, List<Staff> staffs, 
			List<Attendance> attendances, List<Leave> leaves, Map<Long, PositionRecord> positionRecordMap, Date dayBegin, Date dayEnd) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("department", department.getChiName());
		
		row.put("items", getItems(department, staffs, attendances, leaves, positionRecordMap, dayBegin, dayEnd));
		
		return row;
	}

	private JRDataSource getItems(Department department, List<Staff> staffs, 
			List<Attendance> attendances, List<Leave> leaves, Map<Long, PositionRecord> positionRecordMap, Date dayBegin, Date dayEnd) {
		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		for (Staff staff : staffs) {
			// Staff are matched to a department by comparing the staff's department text with the
			// department's Chinese name, not by id.
			if (staff.getDepartmentText().equals(department.getChiName())) {
				 Long staffId = staff.getId();
				 Map<String, Object> row = new HashMap<String, Object>();
				 List<Attendance> staffAttendances = new ArrayList<Attendance>();
				 for (Attendance attendance : attendances) {
					 if (staffId.equals(attendance.getStaffId())) {
						 staffAttendances.add(attendance);
					 }
				 }
				 List<Leave> staffLeaves = new ArrayList<Leave>();
				 for (Leave leave : leaves) {
					 if (staffId.equals(leave.getStaffId())) {
						 staffLeaves.add(leave);
					 }
				 }
				 
				 row.put("name", staff.getChiName());
				 if (positionRecordMap.containsKey(staffId)) {
					 row.put("position", positionRecordMap.get(staffId).getPositionText());
				 }
				 // times1 to times6 are day totals for the AL, PL, MA, ML, CO and SL leave type
				 // ids, in that order, and an empty string means none.
				 row.put("times1", leaveTime(staffLeaves, LeaveType.AL_ID, dayBegin, dayEnd));
				 row.put("times2", leaveTime(staffLeaves, LeaveType.PL_ID, dayBegin, dayEnd));
				 row.put("times3", leaveTime(staffLeaves, LeaveType.MA_ID, dayBegin, dayEnd));
				 row.put("times4", leaveTime(staffLeaves, LeaveType.ML_ID, dayBegin, dayEnd));
				 row.put("times5", leaveTime(staffLeaves, LeaveType.CO_ID, dayBegin, dayEnd));
				 row.put("times6", leaveTime(staffLeaves, LeaveType.SL_ID, dayBegin, dayEnd));
				 row.put("times7", belate(staffAttendances));
				 row.put("times8", leaveEarly(staffAttendances));
				 
				 rows.add(row);
			}
		}
		return new JRMapCollectionDataSource(rows);
	}

	/**
	 * Adds up the clipped days of every leave whose type id equals leaveTypeId. Example: leaves of
	 * 2 and 1 days give "3天", and 0 gives an empty string.
	 */
	private Object leaveTime(List<Leave> leaves, Long leaveTypeId, Date dayBegin, Date dayEnd) {
		StringBuffer text = new StringBuffer();
		Integer times = 0;
		for (Leave leave : leaves) {
			if (leaveTypeId.compareTo(leave.getTypeId()) == 0) {
				Integer days = getDays(leave, dayBegin, dayEnd);
				times = times + days;
			}
		}
		if (times > 0) {
			text.append(times + "天");
		}
		return text.toString().trim();
	}
	
	// counts only the part of the leave that falls inside the report period
	private Integer getDays(Leave leave, Date dayBegin, Date dayEnd) {
		// Four cases: the leave spans both ends, only starts before the period, or only ends after
		// it; each of these asks LeaveService to count the days between the clipped dates.
		// Otherwise the leave's own day count is used.
		Long staffId = leave.getStaffId();
		Long typeId = leave.getTypeId();
		Integer days = 0;
		if (leave.getBeginDate().before(dayBegin) && leave.getEndDate().after(dayEnd)) {
			days = leaveService.countDaysOfLeaveToReport(staffId, dayBegin, dayEnd, typeId);
		} else if (leave.getBeginDate().before(dayBegin)) {
			days = leaveService.countDaysOfLeaveToReport(staffId, dayBegin, leave.getEndDate(), typeId);
		} else if (leave.getEndDate().after(dayEnd)) {
			days = leaveService.countDaysOfLeaveToReport(staffId, leave.getBeginDate(), dayEnd, typeId);
		} else {
			days = leave.getDays();
		}
		return days;
	}

	/**
	 * Every non-null early-leave minute field counts as one occurrence, zero included. Example:
	 * values of 10 and 5 give "2次 15分鐘", and no values give an empty string.
	 */
	private Object leaveEarly(List<Attendance> attendances) {
		StringBuffer text = new StringBuffer();
		int times = 0;
		int leaveEarlyMinutes = 0;
		for (Attendance attendance : attendances) {
			 if (attendance.getLeaveEarlyMinute() != null) {
				 leaveEarlyMinutes += attendance.getLeaveEarlyMinute();
				 times++;
			 }
			 if (attendance.getLeaveEarlyMinute2() != null) {
				 leaveEarlyMinutes += attendance.getLeaveEarlyMinute2();
				 times++;
			 }
		}
		if (times > 0) {
			text.append(times + "次 " + leaveEarlyMinutes + "分鐘");
		}
		return text.toString().trim();
	}

	/**
	 * Counts late occurrences the same way as leaveEarly, one for each non-null minute field
	 * across both work sessions, and sums their minutes.
	 */
	private Object belate(List<Attendance> attendances) {
		StringBuffer text = new StringBuffer();
		int times = 0;
		int beLateMinutes = 0;
		for (Attendance attendance : attendances) {
			 if (attendance.getBeLateMinute() != null) {
				 beLateMinutes += attendance.getBeLateMinute();
				 times++;
			 }
			 if (attendance.getBeLateMinute2() != null) {
				beLateMinutes += attendance.getBeLateMinute2();
				 times++;
			 }
		}
		if (times > 0) {
			text.append(times + "次 " + beLateMinutes + "分鐘");
		}
		return text.toString().trim();
	}

	@Override
	protected Map<String, Object> getParameters(ReportCondition condition) {
		Map<String, Object> map = new HashMap<String, Object>();
		Date dayBegin = condition.get("dayBegin");
		Date dayEnd = condition.get("dayEnd");
		// The title holds a line break before the period, which is formatted from the dayBegin and
		// dayEnd values also used by getDays.
		map.put("title", new StringBuilder("人員缺勤情況統計表 \r\n(").append(StringHelper.format(dayBegin)).append("至").append(StringHelper.format(dayEnd)).append(")").toString());
		String today = StringHelper.format(CalendarHelper.today());
		map.put("today", today);
		return map;
	}
}
