/*
 * Builds the attendance-anomaly report as nested Jasper data sources, from department rows to
 * staff rows to detail lists. For each staff member there are late entries of 10 minutes or more,
 * weeks whose lateness tops 30 minutes, early leavings and abnormal days with unpunched times. The
 * getters pull their lists from the ReportCondition, match them to a staff member by id, and sort
 * them by date. getParameters supplies the title with the date range and today's date. Two
 * instance flags, reset before each department and each staff member and raised by the helper
 * methods, decide which rows are kept. This makes one instance unsafe to run two reports at once.
 */
package mo.com.widebox.mdatt.services.reports;

import info.privonor.tapestry5.report.JasperReportPrinter5;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mo.com.widebox.mdatt.dtos.PrinterA8Row;
import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.internal.StringHelper;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.apache.commons.lang.StringUtils;

public class Printer_A8 extends JasperReportPrinter5 {
	/**
	 * A week with exactly one late entry is padded to SET_ROWS lines, and DEFAULT_ROWS is the
	 * smallest number of detail lines in each staff block.
	 */
	private static final Integer MIN_ROWS = 1;
	private static final Integer SET_ROWS = 2;
	private static final Integer DEFAULT_ROWS = 3;
	
	/**
	 * Shared state between the row builders: printDepartment becomes true once any staff row of
	 * the current department is kept, and printStaff once the current staff member has anything to
	 * show.
	 */
	boolean printDepartment;
	boolean printStaff;
	
	public boolean isPrintDepartment() {
		return printDepartment;
	}

	public void setPrintDepartment(boolean printDepartment) {
		this.printDepartment = printDepartment;
	}

	public boolean isPrintStaff() {
		return printStaff;
	}

	public void setPrintStaff(boolean printStaff) {
		this.printStaff = printStaff;
	}

	@Override
	protected JRDataSource getDataSource(ReportCondition condition) {
		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		List<Attendance> attendances =  condition.get("attendances");
		List<Department> departments = condition.get("departments");
		Map<Long, PositionRecord> positionRecordMap = (HashMap)condition.get("positionRecordMap");
		List<Staff> staffs = condition.get("staffs");
		// Staff are matched to the department by departmentId against the department's id, so each
		// staff member lands under at most one department here.
		for (Department department : departments) {
			// Reset before createRow because getStaffItems can only switch the flag on; without
			// the reset a department with nothing to show would inherit the previous department's
			// true and be printed empty.
			setPrintDepartment(false);
			List<Staff> departmentStaffs = new ArrayList<Staff>();
			for (Staff staff : staffs) {
				if (department.getId().equals(staff.getDepartmentId())) {
					departmentStaffs.add(staff);
				}
			}
			Map<String, Object> createRow = createRow(department, departmentStaffs, attendances, positionRecordMap);
			if (isPrintDepartment()) {
				rows.add(createRow);
			}
		}
		return new JRMapCollectionDataSource(rows);
	}

	private Map<String, Object> createRow(Department department, List<Staff> staffs, List<Attendance> attendances, Map<Long, PositionRecord> positionRecordMap) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("department", department.getChiName());
		row.put("items", getStaffItems(staffs, attendances, positionRecordMap));
		return row;
	}

	/**
	 * Builds one row per staff member with identity fields, the padded subItems, weekItems and
	 * subItems3 lists and the noRecord day list, and keeps the row only if a helper raised
	 * printStaff.
	 */
	private JRDataSource getStaffItems(List<Staff> staffs, List<Attendance> attendances, Map<Long, PositionRecord> positionRecordMap) {
		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		for (Staff staff : staffs) {
			// Must come before fifteenAndThirty, getSubItem3 and noRecord, which each only ever
			// set the flag to true and otherwise keep its current value.
			setPrintStaff(false);
			Map<String, Object> row = new HashMap<String, Object>();
			Long staffId = staff.getId();
			row.put("no", staff.getStaffNo());
			row.put("chiName", staff.getChiName());
			row.put("engName", staff.getEngName());
			if (positionRecordMap.containsKey(staffId)) {
				row.put("position", positionRecordMap.get(staffId).getPositionText());
			}
			List<Attendance> staffAttendances = new ArrayList<Attendance>();
			for (Attendance attendance : attendances) {
				if (attendance.getStaffId().equals(staffId)) {
					staffAttendances.add(attendance);
				}
			}
			// fifteenAndThirty walks the list in order to group Monday through Friday, so the
			// records must be sorted first; the order comes from Attendance's own compareTo.
			Collections.sort(staffAttendances);
			List<PrinterA8Row> leaveEarlys = leaveEarly(staffAttendances);
			// The block height is the largest of the early-leave count, DEFAULT_ROWS, the count of
			// 10-minute late entries and the week lines, so the side-by-side lists line up.
			// Example: 1 early leave gives 3, and 5 late entries then raise it to 5.
			int maxRow = leaveEarlys.size();
			maxRow = maxRow > DEFAULT_ROWS ? maxRow : DEFAULT_ROWS;
			maxRow = fifteenAndThirty(row, staffAttendances , maxRow);
			row.put("subItems3", getSubItem3(leaveEarlys, maxRow));
			row.put("noRecord", noRecord(staffAttendances));
			// A kept staff row also marks its department for printing, which getDataSource checks
			// after createRow returns.
			if (isPrintStaff()) {
				setPrintDepartment(true);
				rows.add(row);
			}
		}
		return new JRMapCollectionDataSource(rows);
	}

	private JRDataSource getSubItem3(List<PrinterA8Row> leaveEarlys, int maxRow) {
		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		int size = leaveEarlys.size();
		for (PrinterA8Row item : leaveEarlys) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("date", item.getDate());
			row.put("time", item.getTime());
			row.put("minute", item.getMinute() + "分鐘");
			rows.add(row);
		}
		// Pads the list with empty maps up to maxRow so this column is as tall as the others in
		// the same staff block.
		for (; size < maxRow; size++) {
			Map<String, Object> row = new HashMap<String, Object>();
			rows.add(row);
		}
		setPrintStaff(!leaveEarlys.isEmpty() ? true : isPrintStaff());
		return new JRMapCollectionDataSource(rows);
	}

	private Object noRecord(List<Attendance> attendances) {
		List<String> dates = new ArrayList<String>();
		for (Attendance attendance : attendances) {
			// A day is listed only when its status is ABNORMAL and at least one of the four punch
			// times is missing without its matching ignore flag set.
			if (((attendance.getWorkStartTime() == null && !attendance.getStartIgnore()) 
					|| (attendance.getWorkStartTime2() == null && !attendance.getStartIgnore2())
					|| (attendance.getWorkEndTime() == null && !attendance.getEndIgnore()) 
					|| (attendance.getWorkEndTime2() == null && !attendance.getEndIgnore2())) && AttendanceStatus.ABNORMAL.equals(attendance.getStatus())) {
				String noPunch = StringHelper.toString(CalendarHelper.getDayOfMonth(attendance.getDate()));
				dates.add(noPunch);
			}
		}
		setPrintStaff(!dates.isEmpty() ? true : isPrintStaff());
		// Gives the days of the month joined by commas, for example "3,17", or an empty string
		// when no day qualifies.
		return StringUtils.join(dates.iterator(), ",");
	}

	private List<PrinterA8Row> leaveEarly(List<Attendance> attendances) {
		List<PrinterA8Row> items = new ArrayList<PrinterA8Row>();
		for (Attendance attendance : attendances) {
			// A null minute count is taken as 0, so it adds no row; each attendance can add up to
			// two rows, one per end time.
			int leaveEarlyMinute = attendance.getLeaveEarlyMinute() != null? attendance.getLeaveEarlyMinute() : 0;
			if (leaveEarlyMinute > 0) {
				PrinterA8Row item = new PrinterA8Row();
				item.setDate(attendance.getDate());
				item.setTime(attendance.getWorkEndTimeShortText());
				item.setMinute(leaveEarlyMinute);
				items.add(item);
			}
			int leaveEarlyMinute2 = attendance.getLeaveEarlyMinute2() != null? attendance.getLeaveEarlyMinute2() : 0;
			if (leaveEarlyMinute2 > 0) {
				PrinterA8Row item = new PrinterA8Row();
				item.setDate(attendance.getDate());
				item.setTime(attendance.getWorkEndTime2ShortText());
				item.setMinute(leaveEarlyMinute2);
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Collects late entries over 9 minutes into subItems, and weeks whose late minutes total over
	 * 30 into weekItems keyed by a "Monday至Friday" label. It returns the block height widened to
	 * fit both lists.
	 */
	private int fifteenAndThirty(Map<String, Object> row, List<Attendance> attendances, int maxRow) {
		List<PrinterA8Row> itemOfFifteens = new ArrayList<PrinterA8Row>();
		List<PrinterA8Row> itemOfThirtys = new ArrayList<PrinterA8Row>();
		Map<String, List<PrinterA8Row>> map = new LinkedHashMap<String, List<PrinterA8Row>>();
		int totalMinute = 0;
		int day = 0;
		String wBeLateDate = "";
		int sizeOfThirtys = 0;
		
		for (Attendance attendance : attendances) {
			Date date = attendance.getDate();
			Integer dayOfWeek = CalendarHelper.getDayOfWeek(date);
			int beLateMinute = attendance.getBeLateMinute() != null? attendance.getBeLateMinute() : 0;
			int beLateMinute2 = attendance.getBeLateMinute2() != null? attendance.getBeLateMinute2() : 0;
			// totalMinute is cleared only after a Friday record, so it holds every late minute
			// recorded since the last Friday, including days before the first Monday.
			totalMinute = totalMinute + beLateMinute + beLateMinute2;
			// a week runs from day 2 (Monday) to day 6 (Friday)
			if (dayOfWeek == 2) {
				day = 0;
				wBeLateDate = StringHelper.formatMathTime(date);
			}
			// day counts the records since the last Monday, so a week qualifies only when Monday
			// through Friday each have a record, which makes day equal to 5 on Friday.
			day++;
			addItemOfFifteen(itemOfFifteens, itemOfThirtys, attendance, beLateMinute, beLateMinute2);
			if (dayOfWeek == 6) {
				// Example: Monday late 12 and Wednesday late 25 give 37 > 30, so the week is
				// stored with its 2 entries and sizeOfThirtys grows by 2.
				if (day == 5 && totalMinute > 30) {
					// A week with a single entry is counted as SET_ROWS lines, matching the
					// padding getWeekItem gives it through getSubItem2.
					sizeOfThirtys += itemOfThirtys.size() == MIN_ROWS ? SET_ROWS : itemOfThirtys.size();
					wBeLateDate = wBeLateDate + "至" + StringHelper.formatMathTime(date);
					map.put(wBeLateDate, itemOfThirtys);
				}
				totalMinute = 0;
				// A fresh list is needed because a qualifying week's list is now held in the map
				// under its label.
				itemOfThirtys = new ArrayList<PrinterA8Row>();
			}
		}
		
		int size = itemOfFifteens.size();
		maxRow = maxRow > size ? maxRow : size;
		maxRow = maxRow > sizeOfThirtys ? maxRow : sizeOfThirtys;
		
		// printStaff is raised when either list has content, and otherwise kept as it is.
		setPrintStaff(itemOfFifteens.isEmpty() && map.isEmpty() ? isPrintStaff() : true);
		
		row.put("subItems", getSubItem(itemOfFifteens, maxRow));
		// The week column gets one blank week whose height is the remaining lines. Example: maxRow
		// 5 with 2 week lines gives a blank week of 3 lines, and when blankRow is 0 no blank week
		// is added.
		row.put("weekItems", getWeekItem(map, maxRow - sizeOfThirtys));
		return maxRow;
	}

	private JRDataSource getSubItem(List<PrinterA8Row> itemOfFifteens, int maxRow) {
		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		int size = itemOfFifteens.size();
		for (PrinterA8Row item : itemOfFifteens) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("date", item.getDate());
			row.put("time", item.getTime());
			row.put("minute", item.getMinute() + "分鐘");
			rows.add(row);
		}
		for (; size < maxRow; size++) {
			Map<String, Object> row = new HashMap<String, Object>();
			rows.add(row);
		}
		return new JRMapCollectionDataSource(rows);
	}

	private JRDataSource getWeekItem( Map<String, List<PrinterA8Row>> map, int blankRow) {
		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		if (!map.isEmpty()) {
			Set<String> keySet = map.keySet();
			for (String key : keySet) {
				List<PrinterA8Row> items = map.get(key);
				Map<String, Object> row = new HashMap<String, Object>();
				int minute = 0;
				for (PrinterA8Row item : items) {
					minute += item.getMinute();
				}
				row.put("week", key);
				// Passing 0 adds no padding, while a single-entry week is padded to 2 lines to
				// match the count used in fifteenAndThirty.
				row.put("subItems2", getSubItem2(items, items.size() == MIN_ROWS ? SET_ROWS : 0));
				// The week's minute text is the sum of its stored late entries, or empty if that
				// sum is 0.
				row.put("minute", minute != 0 ? minute + "分鐘" : "");
				rows.add(row);
			}
		}
		if (blankRow > 0) {
			Map<String, Object> blankRowMap = new HashMap<String, Object>();
			blankRowMap.put("week", "");
			blankRowMap.put("subItems2", getSubItem2(new ArrayList<PrinterA8Row>(), blankRow));
			blankRowMap.put("minute", "");
			rows.add(blankRowMap);
		}
		return new JRMapCollectionDataSource(rows);
	}
	
	/**
	 * Padding rows carry explicit null date and empty time and minute values, unlike the empty
	 * maps in getSubItem and getSubItem3.
	 */
	private JRDataSource getSubItem2(List<PrinterA8Row> itemOfThirtys, int maxRow) {
		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		int size = itemOfThirtys.size();
		for (PrinterA8Row item : itemOfThirtys) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("date", item.getDate());
			row.put("time", item.getTime());
			row.put("minute", item.getMinute() + "分鐘");
			rows.add(row);
		}
		for (; size < maxRow; size++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("date", null);
			row.put("time", "");
			row.put("minute", "");
			rows.add(row);
		}
		return new JRMapCollectionDataSource(rows);
	}

	/**
	 * The same row object can go into both lists: any lateness above 0 counts toward the weekly
	 * 30-minute check, and only 10 minutes or more is listed individually. Example: 5 minutes goes
	 * only into itemOfThirtys, while 12 goes into both.
	 */
	private void addItemOfFifteen(List<PrinterA8Row> itemOfFifteens,
			List<PrinterA8Row> itemOfThirtys, Attendance attendance,
			int beLateMinute, int beLateMinute2) {
		PrinterA8Row itemOfFifteen = new PrinterA8Row();
		itemOfFifteen.setDate(attendance.getDate());
		itemOfFifteen.setTime(attendance.getWorkStartTimeShortText());
		itemOfFifteen.setMinute(beLateMinute);
		if (beLateMinute > 0) {
			itemOfThirtys.add(itemOfFifteen);
		}
		if (beLateMinute > 9) {
			itemOfFifteens.add(itemOfFifteen);
		}
		PrinterA8Row itemOfFifteen2 = new PrinterA8Row();
		itemOfFifteen2.setDate(attendance.getDate());
		itemOfFifteen2.setTime(attendance.getWorkStartTime2ShortText());
		itemOfFifteen2.setMinute(beLateMinute2);
		if (beLateMinute2 > 0) {
			itemOfThirtys.add(itemOfFifteen2);
		}
		if (beLateMinute2 > 9) {
			itemOfFifteens.add(itemOfFifteen2);
		}
	}

	@Override
	protected Map<String, Object> getParameters(ReportCondition condition) {
		Map<String, Object> map = new HashMap<String, Object>();
		Date dayBegin = condition.get("dayBegin");
		Date dayEnd = condition.get("dayEnd");
		// The title holds a line break before the date range, for example "(start至end)" formatted
		// by StringHelper.format.
		map.put("title", new StringBuilder("出勤異常狀況表 \r\n(").append(StringHelper.format(dayBegin)).append("至").append(StringHelper.format(dayEnd)).append(")").toString());
		String today = StringHelper.format(CalendarHelper.today());
		map.put("today", today);
		return map;
	}
}
