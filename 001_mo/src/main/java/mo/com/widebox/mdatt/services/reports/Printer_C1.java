/*
 * Produces a per-staff attendance report over a date range. There is one outer row per staff
 * member, with a nested list of daily lines and summary strings about lateness and days without
 * punches. getDataSource narrows the attendance, punch-card and day-description lists to each
 * staff member and passes them to createRow. getItems then builds one line per attendance day.
 * Each line combines the four time slots with their minute values, any other punches inside the
 * roster window, the total late and early minutes, and the remarks. getSubParameters sorts days
 * into lateness groups and lists days with no punches, while getParameters supplies the title for
 * the period and today's date.
 */
package mo.com.widebox.mdatt.services.reports;

import info.privonor.tapestry5.report.JasperReportPrinter;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.mdatt.dtos.DayDescription;
import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.internal.StringHelper;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.apache.commons.lang.StringUtils;

public class Printer_C1 extends JasperReportPrinter {

	@Override
	protected JRDataSource getDataSource(ReportCondition condition) {
		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		List<Attendance> attendances = (List) condition.get("attendances");
		List<Department> departments = (List) condition.get("departments");
		Map<Long, PositionRecord> positionRecordMap = (HashMap<Long, PositionRecord>) condition.get("positionRecordMap");
		List<Staff> staffs = (List) condition.get("staffs");
		List<PunchCard> punchCards = (List) condition.get("punchCards");
		List<DayDescription> dayDescriptions = (List) condition.get("dayDescriptions");
		// Rows follow the department list, then the staff list within it; staff whose department
		// is not in the list are left out of the report.
		for (Department department : departments) {
			for (Staff staff : staffs) {
				if (department.getId().equals(staff.getDepartmentId())) {
					Long staffId = staff.getId();
					List<Attendance> attendances2 = getAttendanceThisStaff(attendances, staffId);
					List<PunchCard> punchCards2 = getPunchCardThisStaff(punchCards, staffId);
					List<DayDescription> dayDescriptions2 = getDayDescriptionThisStaff(dayDescriptions, staffId);
					rows.add(createRow(staff, attendances2, punchCards2, dayDescriptions2, positionRecordMap));
				}
			}
		}
		return new JRMapCollectionDataSource(rows);
	}
	
	
	private List<DayDescription>  getDayDescriptionThisStaff(
			List<DayDescription> dayDescriptions, Long staffId) {
		List<DayDescription>  dayDescriptions2 = new ArrayList<DayDescription>();
		for (DayDescription dayDescription : dayDescriptions) {
			// A day description with no staff id applies to everyone, so it is included in every
			// staff member's list.
			if (staffId.equals(dayDescription.getStaffId()) || dayDescription.getStaffId() == null) {
				dayDescriptions2.add(dayDescription);
			}
		}
		return dayDescriptions2;
	}


	private List<PunchCard> getPunchCardThisStaff(List<PunchCard> punchCards, Long staffId) {
		List<PunchCard> punchCards2 = new ArrayList<PunchCard>();
		for (PunchCard punchCard : punchCards) {
			if (staffId.equals(punchCard.getStaffId())) {
				punchCards2.add(punchCard);
			}
		}
		// Punch cards are put in their natural order, so the extra punch times listed by getTimes
		// come out in that order.
		Collections.sort(punchCards2);
		return punchCards2;
	}


	private List<Attendance> getAttendanceThisStaff(List<Attendance> attendances, Long staffId) {
		List<Attendance>  attendances2 = new ArrayList<Attendance>();
		for (Attendance attendance : attendances) {
			if (staffId.equals(attendance.getStaffId())) {
				attendances2.add(attendance);
			}
		}
		// The daily lines appear in Attendance's natural ordering.
		Collections.sort(attendances2);
		return attendances2;
	}


	private Map<String, Object> createRow(Staff staff, List<Attendance> attendances
			, List<PunchCard> punchCards, List<DayDescription> dayDescriptions, Map<Long, PositionRecord> positionRecordMap) {
		Map<String,Object> row = new HashMap<String, Object>();
		Long staffId = staff.getId();
		if (positionRecordMap.containsKey(staffId)) {
			row.put("department", positionRecordMap.get(staffId).getDepartmentText());
		}
		row.put("staffName", staff.getChiName());
		row.put("staffNo", staff.getStaffNo());
		row.put("items", getItems(attendances, punchCards, dayDescriptions));
		row.put("subParameters", getSubParameters(attendances));
		return row;
	}


	private JRDataSource getItems(List<Attendance> attendances
			, List<PunchCard> punchCards, List<DayDescription> dayDescriptions) {
		List<Map<String,?>> rows = new ArrayList<Map<String,?>>();
		for (Attendance attendance : attendances) {
			Map<String,Object> row = new HashMap<String, Object>();
			Date date = attendance.getDate();
			String day = StringHelper.formatMathTime(date) + " (" + attendance.getDateShortDayOfWeek() + ")";
			row.put("day", day);
			// getTimes returns a new list that putTimes then changes, removing the times already
			// shown in the four slots.
			putTimes(attendance, row, getTimes(punchCards, date, attendance.getRosterType()));
			putMinute(attendance, row);
			row.put("rmk", getAttendanceType(attendance, dayDescriptions));
			
			rows.add(row);
		}
		return new JRMapCollectionDataSource(rows);
	}

	
	/**
	 * Adds the four late and early minute values, counting null as 0. It turns the total into a
	 * time on a fixed day so that formatTime can print it. When the total is 0, no "minute" key is
	 * set.
	 */
	private void putMinute(Attendance attendance, Map<String,Object> row) {
		Integer minute = 0;
		minute += attendance.getBeLateMinute() != null ? attendance.getBeLateMinute() : 0;
		minute += attendance.getBeLateMinute2() != null ? attendance.getBeLateMinute2() : 0;
		minute += attendance.getLeaveEarlyMinute() != null ? attendance.getLeaveEarlyMinute() : 0;
		minute += attendance.getLeaveEarlyMinute2() != null ? attendance.getLeaveEarlyMinute2() : 0;
		if (minute != 0) {
			Date date = CalendarHelper.createDate(2014, 1, 1, 0, minute);
			row.put("minute", "(" + StringHelper.formatTime(date) + ")");
		}
	}

	private List<String> getTimes(List<PunchCard> punchCards, Date date, RosterType rosterType) {
		List<String> arrays = new ArrayList<String>();
		// The roster type gives the window for this date; a punch counts when it is at or after
		// the begin time and strictly before the end time.
		Date[] dateRange = rosterType.getDateRange(date);
		Date beginTime = dateRange[0];
		Date endTime = dateRange[1];
		for (PunchCard punchCard : punchCards) {
			Date time = punchCard.getTime();
			if (!beginTime.after(time) && time.before(endTime)) {
				arrays.add(StringHelper.formatTime(time));
			}
		}
		return arrays;
	}


	/**
	 * Each of the four slots shows the attendance's time text, followed by the minute value in
	 * parentheses when that value is set; text "T" with 5 gives "T (5)".
	 */
	private void putTimes(Attendance attendance, Map<String,Object> row, List<String> times) {
		String workStartTimeShortText = attendance.getWorkStartTimeShortText();
		Integer beLateMinute = attendance.getBeLateMinute();
		row.put("time0", workStartTimeShortText + (beLateMinute != null ? " (" + beLateMinute + ")" : ""));
		String workEndTimeShortText = attendance.getWorkEndTimeShortText();
		Integer leaveEarlyMinute = attendance.getLeaveEarlyMinute();
		row.put("time1", workEndTimeShortText + (leaveEarlyMinute != null ? " (" + leaveEarlyMinute + ")" : ""));
		String workStartTime2ShortText = attendance.getWorkStartTime2ShortText();
		Integer beLateMinute2 = attendance.getBeLateMinute2();
		row.put("time2", workStartTime2ShortText + (beLateMinute2 != null ? " (" + beLateMinute2 + ")" : ""));
		String workEndTime2ShortText = attendance.getWorkEndTime2ShortText();
		Integer leaveEarlyMinute2 = attendance.getLeaveEarlyMinute2();
		row.put("time3", workEndTime2ShortText + (leaveEarlyMinute2 != null ? " (" + leaveEarlyMinute2 + ")" : ""));

		// Each remove drops only the first equal string. It takes effect only when the slot text
		// equals a formatted punch time, and then that punch is not repeated among the extra
		// times.
		times.remove(workStartTimeShortText);
		times.remove(workEndTimeShortText);
		times.remove(workStartTime2ShortText);
		times.remove(workEndTime2ShortText);
		row.put("items2", getItems2(times));
	}


	private JRDataSource getItems2(List<String> times) {
		List<Map<String,?>> rows = new ArrayList<Map<String,?>>();
		int size = times.size();

		// Ceiling division into lines of four: 9 extra times give 3 lines of 4, 4 and 1 times, and
		// no times give no lines.
		int time = size % 4 != 0 ? (size / 4 + 1) : size / 4;
		for (int k = 0;k < time;k++) {
			Map<String,Object> row = new HashMap<String, Object>();
			// Keys run from time0 to time3 within each line, and the last line sets only as many
			// keys as times remain.
			for (int i = 0;k * 4 + i < size && i < 4;i++) {
				row.put("time" + (i), times.get(k * 4 + i));
			}
			rows.add(row);
		}
		return new JRMapCollectionDataSource(rows);
	}


	/**
	 * Builds the remark text. A day with ABNORMAL status starts with "異常". Then only the first day
	 * description matching both the date and the attendance type adds its description and remark.
	 * Blank parts are skipped, and the parts are joined with CRLF; with none, the result is an
	 * empty string.
	 */
	private String getAttendanceType(Attendance attendance, List<DayDescription> dayDescriptions) {
		Date date = attendance.getDate();
		List<String> remarks = new ArrayList<String>();
		if (AttendanceStatus.ABNORMAL.equals(attendance.getStatus())) {
			addRemarks(remarks, "異常");
		}
		for (DayDescription dayDescription : dayDescriptions) {
			// compareTo on Date needs the exact same instant, so a description only matches when
			// its date has the same time part as the attendance date.
			if (date.compareTo(dayDescription.getDate()) == 0
					&& attendance.getType().equals(dayDescription.getAttendanceType())) {
				addRemarks(remarks, dayDescription.getDescription());
				addRemarks(remarks, dayDescription.getRemark());
				break;
			}
		}
		return StringUtils.join(remarks.iterator(), "\r\n");
	}

	
	private void addRemarks(List<String> remarks, String str) {
		if (!StringHelper.isBlank(str)) {
			remarks.add(str);
		}
	}


	private Map<String, Object> getSubParameters(List<Attendance> attendances) {
		Map<String, Object> map = new HashMap<String, Object>();
		fifteenAndThirty(map, attendances);
		noRecord(map, attendances);
		return map;
	}


	/**
	 * A day is listed only when all four times are null and the status is ABNORMAL; the dates are
	 * joined with " , ".
	 */
	private void noRecord(Map<String, Object> map, List<Attendance> attendances) {
		List<String> noPunchs = new ArrayList<String>();
		for (Attendance attendance : attendances) {
			if (attendance.getWorkStartTime() == null
					&& attendance.getWorkStartTime2() == null
					&& attendance.getWorkEndTime() == null
					&& attendance.getWorkEndTime2() == null
					&& AttendanceStatus.ABNORMAL.equals(attendance.getStatus())) {
				String noRecord = StringHelper.format(attendance.getDate());
				noPunchs.add(noRecord);
			}
		}
		map.put("noRecord", StringUtils.join(noPunchs.iterator(), " , "));
	}

	/**
	 * Puts each day in at most one group, testing the largest lateness first. Late more than 30
	 * minutes in either slot goes to the weekly list, and otherwise more than 9 goes to the daily
	 * list. Failing both, any late or early minute goes to the third list. Examples: late 30 goes
	 * to the daily list, late 31 to the weekly list, and late 12 with early 40 to the daily list,
	 * because early minutes count only in the last test.
	 */
	private void fifteenAndThirty(Map<String, Object> map, List<Attendance> attendances) {
		List<String> everyDayBeLate2 = new ArrayList<String>();
		List<String> dayOfDate = new ArrayList<String>();
		List<String> weekOfDate = new ArrayList<String>();

		for (Attendance attendance : attendances) {
			Date date = attendance.getDate();
			int beLateMinute = attendance.getBeLateMinute() != null ? attendance.getBeLateMinute() : 0;
			int beLateMinute2 = attendance.getBeLateMinute2() != null ? attendance.getBeLateMinute2() : 0;
			int leaveEarlyMinute = attendance.getLeaveEarlyMinute() != null ? attendance.getLeaveEarlyMinute() : 0;
			int leaveEarlyMinute2 = attendance.getLeaveEarlyMinute2() != null ? attendance.getLeaveEarlyMinute2() : 0;
			if (beLateMinute > 30 || beLateMinute2 > 30) {
				weekOfDate.add(StringHelper.format(date));
			} else if (beLateMinute > 9 || beLateMinute2 > 9) {
				dayOfDate.add(StringHelper.format(date));
			} else if (beLateMinute > 0 || beLateMinute2 > 0
					|| leaveEarlyMinute > 0 || leaveEarlyMinute2 > 0) {
				everyDayBeLate2.add(StringHelper.format(date));
			}
		}

		// The daily list is stored under "everyDayBeLate" and the weekly list under
		// "weeklyBelate".
		map.put("everyDayBeLate2", StringUtils.join(everyDayBeLate2.iterator(), " , "));
		map.put("everyDayBeLate", StringUtils.join(dayOfDate.iterator(), " , "));
		map.put("weeklyBelate", StringUtils.join(weekOfDate.iterator(), " , "));
	}

	/**
	 * The title uses the period bounds from the condition, and today's date is taken once per
	 * report from the current time.
	 */
	@Override
	protected Map<String, Object> getParameters(ReportCondition condition) {
		Map<String, Object> map = new HashMap<String, Object>();
		String dayBegin = StringHelper.format((Date) condition.get("dayBegin"));
		String dayEnd = StringHelper.format((Date) condition.get("dayEnd"));
		map.put("title", "員工出勤報表(個人)\r\n(" + dayBegin + "至" + dayEnd + ")" );

		Date now = new Date();
		String today = StringHelper.format(now);
		map.put("today", today);
		return map;
	}

}
