/*
 * Builds the JasperReports data for an attendance-exception report. There is one master row per
 * department, and each holds a nested source with one row per staff member. That row has a single
 * "days" text listing the person's dates for the exception kind chosen by the condition's "num" (1
 * to 5). getDataSource splits staff by department, and getItems splits attendances by staff, sorts
 * them and dispatches to one of four scanners. getSubParameters picks the matching header from
 * columns, and getParameters adds a title with the date range and the print date.
 */
package mo.com.widebox.mdatt.services.reports;

import info.privonor.tapestry5.report.JasperReportPrinter5;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.internal.StringHelper;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.apache.commons.lang.StringUtils;

public class Printer_A8_2 extends JasperReportPrinter5 {

	/**
	 * Headers indexed by num minus one: daily late over 9 minutes, weekly late over 30 minutes,
	 * left early, no punch record, abnormal attendance. The order must match the switch cases in
	 * getItems.
	 */
	private String[] columns = new String[] { "每日遲到超過9分鐘之日期", "每週遲到超過30分鐘之日期", "早退之日期",
			"沒有打卡記錄之日期", "出勤異常之日期" };

	/**
	 * Expects "attendances", "departments", "positionRecordMap", "staffs" and "num" in the
	 * condition; the casts fail at run time if a value has another type.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected JRDataSource getDataSource(ReportCondition condition) {
		List<Map<String, ?>> rawData = new ArrayList<Map<String, ?>>();
		List<Attendance> attendances = (List<Attendance>) condition
				.get("attendances");
		List<Department> departments = (List<Department>) condition
				.get("departments");
		Map<Long, PositionRecord> positionRecordMap = (HashMap<Long, PositionRecord>) condition
				.get("positionRecordMap");
		List<Staff> staffs = (List<Staff>) condition.get("staffs");
		String num = (String) condition.get("num");
		// Each department yields a master row even when no staff belong to it, and its items
		// source is then empty; staff whose department id matches no department are left out.
		for (Department department : departments) {
			List<Staff> departmentStaffs = new ArrayList<Staff>();
			for (Staff staff : staffs) {
				if (department.getId().equals(staff.getDepartmentId())) {
					departmentStaffs.add(staff);
				}
			}
			rawData.add(this.createRow(department, departmentStaffs,
					attendances, positionRecordMap, num));
		}

		return new JRMapCollectionDataSource(rawData);
	}

	private Map<String, Object> createRow(Department department,
			List<Staff> staffs, List<Attendance> attendances,
			Map<Long, PositionRecord> positionRecordMap, String num) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("department", department.getChiName());
		row.put("items",
				this.getItems(staffs, attendances, positionRecordMap, num));
		row.put("subParameters", this.getSubParameters(num));
		return row;
	}

	/**
	 * Attendances are scanned once per staff member, so the cost grows with staff count times
	 * attendance count.
	 */
	private JRDataSource getItems(List<Staff> staffs,
			List<Attendance> attendances,
			Map<Long, PositionRecord> positionRecordMap, String num) {
		List<Map<String, ?>> rawData = new ArrayList<Map<String, ?>>();
		for (Staff staff : staffs) {
			Map<String, Object> row = new HashMap<String, Object>();

			List<Attendance> staffAttendances = new ArrayList<Attendance>();

			Long staffId = staff.getId();
			row.put("name", staff.getChiName());
			// Staff without a position record get no "position" key, which the report reads as
			// null.
			if (positionRecordMap.containsKey(staffId)) {
				row.put("position", positionRecordMap.get(staffId)
						.getPositionText());
			}

			for (Attendance attendance : attendances) {
				if (attendance.getStaffId().equals(staffId)) {
					staffAttendances.add(attendance);
				}
			}

			// fifteenAndThirty treats the list as a timeline and groups records into weeks as they
			// come, so it relies on this order.
			Collections.sort(staffAttendances);
			// num 1 and 2 share one scan that fills "days" with either the daily or the weekly
			// list; a value outside 1 to 5 leaves "days" unset, and getSubParameters would then
			// index outside columns.
			switch (StringHelper.parseInt(num)) {
			case 1:
				this.fifteenAndThirty(row, staffAttendances, num);
				break;
			case 2:
				this.fifteenAndThirty(row, staffAttendances, num);
				break;
			case 3:
				row.put("days", this.leaveEarly(staffAttendances));
				break;
			case 4:
				row.put("days", this.noRecord(staffAttendances));
				break;
			case 5:
				row.put("days", this.abnormalitiesDate(staffAttendances));
				break;
			}
			rawData.add(row);
		}
		return new JRMapCollectionDataSource(rawData);
	}

	// 出勤異常之日期
	private Object abnormalitiesDate(List<Attendance> staffAttendances) {
		// Lists every date whose status is ABNORMAL, joined by " , "; no match gives an empty
		// string.
		List<String> dates = new ArrayList<String>();
		for (Attendance attendance : staffAttendances) {
			if (AttendanceStatus.ABNORMAL.equals(attendance.getStatus())) {
				String anormal = StringHelper.format(attendance.getDate());
				dates.add(anormal);
			}
		}
		return StringUtils.join(dates.iterator(), " , ");
	}

	// 沒有打卡記錄之日期
	private Object noRecord(List<Attendance> staffAttendances) {
		// A date counts only when all four punch times are null and the status is ABNORMAL, so a
		// day with any punch recorded is never listed.
		List<String> dates = new ArrayList<String>();
		for (Attendance attendance : staffAttendances) {
			if ((attendance.getWorkStartTime() == null
					&& attendance.getWorkStartTime2() == null
					&& attendance.getWorkEndTime() == null && attendance
					.getWorkEndTime2() == null)
					&& (AttendanceStatus.ABNORMAL.equals(attendance.getStatus()))) {
				String noPunch = StringHelper.format(attendance.getDate());
				dates.add(noPunch);
			}
		}
		return StringUtils.join(dates.iterator(), " , ");
	}

	// 早退之日期
	private Object leaveEarly(List<Attendance> staffAttendances) {
		// Both leave-early values default to 0 when null and are summed; for example, 5 and 6 give
		// 11 and the date is kept, while 4 and 5 give 9 and it is not.
		List<String> dates = new ArrayList<String>();
		for (Attendance attendance : staffAttendances) {
			int leaveEarlyMinute = attendance.getLeaveEarlyMinute() != null ? attendance
					.getLeaveEarlyMinute() : 0;
			int leaveEarlyMinute2 = attendance.getLeaveEarlyMinute2() != null ? attendance
					.getLeaveEarlyMinute2() : 0;
			int leaveEarlyMinutes = leaveEarlyMinute + leaveEarlyMinute2;
			if (leaveEarlyMinutes > 9) {
				String mathTime = StringHelper.format(attendance.getDate());
				dates.add(mathTime);
			}
		}
		return StringUtils.join(dates.iterator(), " , ");
	}

	// 每日遲到超過9分鐘之日期 and 每週遲到超過30分鐘之日期
	private void fifteenAndThirty(Map<String, Object> row,
			List<Attendance> staffAttendances, String num) {

		// 日
		List<String> dayOfDate = new ArrayList<String>();
		// 週
		List<String> weekOfDate = new ArrayList<String>();
		// 每週合計
		int totalMinute = 0;
		// 本週已計的天數
		int day = 0;
		// 週一至週五的日期範圍
		String wBeLateDate = "";
		// 每日遲到的日期
		List<String> dayBeLateDate = new ArrayList<String>();
		// totalMinute adds every record's late minutes and is cleared only on a day-of-week 6
		// record, while day restarts on a day-of-week 2 record. So late minutes on records after a
		// 6 and before the next 2 count toward the next week. A week is reported as a range only
		// when exactly five records ran from its 2 to its 6.
		for (Attendance attendance : staffAttendances) {

			// 星期幾
			Integer dayOfWeek = CalendarHelper.getDayOfWeek(attendance.getDate());
			// 遲到的分鐘
			int beLateMinute = attendance.getBeLateMinute() != null ? attendance
					.getBeLateMinute() : 0;
			int beLateMinute2 = attendance.getBeLateMinute2() != null ? attendance
					.getBeLateMinute2() : 0;
			// 相加每週的分鐘
			totalMinute += (beLateMinute + beLateMinute2);
			// 星期 一
			if (dayOfWeek == 2) {
				// A day-of-week 2 record starts a new range at its date and restarts the record
				// count.
				day = 0;
				wBeLateDate = StringHelper.format(attendance.getDate());
			}
			// 加天數
			day++;
			// 計算每天的狀況
			int beLateMinutes = beLateMinute + beLateMinute2;
			// 日
			if (beLateMinutes > 9) {
				// Daily dates are held per week and only released when the week closes, because a
				// week that passes the weekly test discards them.
				dayBeLateDate.add(StringHelper.format(attendance.getDate()));
			}
			// 星期 五
			if (dayOfWeek == 6) {
				wBeLateDate += "至" + StringHelper.format(attendance.getDate());
				// Late minutes 12, 0, 10, 5, 8 over five records total 35, so the range goes to
				// the weekly list and the two daily dates (12 and 10) are dropped. With 0 on the
				// last day the total is 27, and those two dates go to the daily list instead.
				if (day == 5 && totalMinute > 30) {
					weekOfDate.add(wBeLateDate);
				} else {
					if (dayBeLateDate.isEmpty() == false) {
						dayOfDate.addAll(dayBeLateDate);
					}

				}
				// The weekly total and the pending daily dates reset only here; day resets at the
				// next day-of-week 2.
				totalMinute = 0;
				dayBeLateDate = new ArrayList<String>();
			}

		}

		// Dates after the last day-of-week 6 record, such as a partial final week, would otherwise
		// be lost, so they are flushed without any weekly test.
		if (dayBeLateDate.isEmpty() == false) {
			dayOfDate.addAll(dayBeLateDate);
		}
		// The string "1" selects the daily dates; every other num reaching here gets the weekly
		// ranges.
		row.put("days",
				"1".equals(num) ? StringUtils.join(dayOfDate.iterator(), " , ")
						: StringUtils.join(weekOfDate.iterator(), " , "));
	}

	/**
	 * Relies on num lying in 1 to 5; the header goes to the subreport under "column".
	 */
	private Map<String, Object> getSubParameters(String num) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("column", this.columns[StringHelper.parseInt(num) - 1]);
		return map;
	}

	/**
	 * The title spans both condition dates after a line break; "today" is the print date.
	 */
	@Override
	protected Map<String, Object> getParameters(ReportCondition condition) {
		Map<String, Object> map = new HashMap<String, Object>();
		Date dayBegin = (Date) condition.get("dayBegin");
		Date dayEnd = (Date) condition.get("dayEnd");
		map.put("title", "出勤異常狀況表 \r\n(" + StringHelper.format(dayBegin) + "至"
				+ StringHelper.format(dayEnd) + ")");
		String today = StringHelper.format(CalendarHelper.today());
		map.put("today", today);
		return map;
	}

}
