/*
 * Builds a monthly leave-calendar report for JasperReports. Each master row carries a title, the
 * print date, a legend of the leave types present, and a nested source with one row per staff
 * member. Those rows hold leave-type codes in day columns m1 to m31 and a per-person sum, followed
 * by a closing totals row. With "group" set, getDataSource makes one master row per department
 * from its staff and their leaves; otherwise a single row covers all staff. createDates spreads
 * each leave over its dates, and isHoliday decides which of them show "-".
 */
package mo.com.widebox.mdatt.services.reports;

import info.privonor.tapestry5.report.JasperReportPrinter5;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.Holiday;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.internal.StringHelper;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.apache.commons.lang.StringUtils;

public class Printer_B1 extends JasperReportPrinter5 {

	/**
	 * Size of the totals array: slots 0 to 30 count days 1 to 31, and slot 31 holds the grand
	 * total.
	 */
	private static final Integer NUM = 32;

	/**
	 * Distinct leave types across all leaves, sorted by LeaveType's natural order; used for the
	 * ungrouped legend.
	 */
	private List<LeaveType> getLeaveTypes(List<Leave> leaves) {
		Set<LeaveType> leaveTypeSet = new HashSet<LeaveType>();
		for (Leave leave : leaves) {
			leaveTypeSet.add(leave.getType());
		}
		List<LeaveType> absentTypes = new ArrayList<LeaveType>(leaveTypeSet);
		Collections.sort(absentTypes);
		return absentTypes;
	}
	
	/**
	 * "group" is unboxed, so it must be present; departments are read only in grouped mode.
	 */
	@SuppressWarnings({ "unchecked" })
	@Override
	protected JRDataSource getDataSource(ReportCondition condition) {
		List<Map<String, ?>> rawData = new ArrayList<Map<String, ?>>();
		List<Leave> leaves = (List<Leave>) condition.get("leaves");
		List<Department> departments = (List<Department>) condition
				.get("departments");
		List<Holiday> holidays = (List<Holiday>) condition
				.get("holidays");
		List<Staff> staffs = (List<Staff>) condition.get("staffs");
		Integer year = (Integer) condition.get("year");
		Integer month = (Integer) condition.get("month");
		boolean group = (Boolean) condition.get("group");
		if (group) {
			for (Department department : departments) {
				List<Staff> departmentStaffs = new ArrayList<Staff>();
				List<Leave> staffLeaves = new ArrayList<Leave>();
				Set<LeaveType> leaveTypeSet = new HashSet<LeaveType>();
				// Leaves are gathered staff by staff, so a department's leaves and legend hold
				// only its own staff's records and types.
				for (Staff staff : staffs) {

					if (department.getId().equals(staff.getDepartmentId())) {
						departmentStaffs.add(staff);
						for (Leave leave : leaves) {
							if (staff.getId().equals(leave.getStaffId())) {
								staffLeaves.add(leave);
								leaveTypeSet.add(leave.getType());
							}
						}
					}
				}
				final List<LeaveType> absentTypes = new ArrayList<LeaveType>(
						leaveTypeSet);
				Collections.sort(absentTypes);
				rawData.add(this.createRow(department, departmentStaffs,
						staffLeaves, year, month, holidays, absentTypes));
			}
		} else {
			List<LeaveType> absentTypes = getLeaveTypes(leaves);
			// A new Department has no id, so createRow leaves the department name out of the
			// title.
			rawData.add(this.createRow(new Department(), staffs,
					leaves, year, month, holidays, absentTypes));
		}
		return new JRMapCollectionDataSource(rawData);
	}

	private Map<String, Object> createRow(Department department,
			List<Staff> staffs, List<Leave> leaves, Integer year, Integer month,List<Holiday> holidays,
			List<LeaveType> leaveTypes) {
		Map<String, Object> row = new HashMap<String, Object>();
		// The bracketed department name is added only when the department has an id.
		String departmentText = department.getId() != null ? "("
				+ department.getChiName() + ")" : "";
		row.put("title", "缺勤情況表" + departmentText + "\r\n" + year + "年" + month
				+ "月\r\n");
		String today = StringHelper.format(CalendarHelper.today());
		row.put("today", today);
		row.put("items", this.getItems(staffs, leaves, month,holidays));
		row.put("subParameters",
				this.getSubParameters(department, year, month, leaveTypes));
		return row;
	}

	/**
	 * A new Integer array starts as nulls, so every slot is set to 0 before the += steps in
	 * createDates and getItems.
	 */
	private Integer[] getTotal() {
		Integer[] total = new Integer[NUM];
		for (int i = 0; i < NUM; i++) {
			total[i] = 0;
		}
		return total;
	}

	private JRDataSource getItems(List<Staff> staffs, List<Leave> leaves,
			Integer month,List<Holiday> holidays) {
		List<Map<String, ?>> rawData = new ArrayList<Map<String, ?>>();
		// One totals array per call, so the totals row covers only the staff passed in.
		Integer[] total = this.getTotal();

		for (Staff staff : staffs) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("staffName", staff.getChiName());
			Integer sum = 0;
			for (Leave leave : leaves) {
				if (staff.getId().equals(leave.getStaffId())) {
					Date beginDate = leave.getBeginDate();
					Date endDate = leave.getEndDate();
					Integer days = leave.getDays();
					String code = leave.getTypeCode();
					sum = this.createDates(month,holidays, row, sum, beginDate, endDate, days,
							code, total);
				}
			}
			row.put("sum", sum);
			// Slot NUM-1 accumulates the per-staff sums, which equals the total of the daily
			// slots.
			total[NUM - 1] += sum;
			rawData.add(row);
		}
		Map<String, Object> rowTotal = new HashMap<String, Object>();
		rowTotal.put("staffName", "部門總數");
		// Day i is read from slot i-1; zero days show as an empty string, while the grand total
		// stays numeric even at 0.
		for (int i = 1; i < NUM; i++) {
			Integer value = total[i - 1];
			rowTotal.put("m" + i, value == 0 ? "" : StringHelper.toString(value));
		}
		rowTotal.put("sum", total[NUM - 1]);
		rawData.add(rowTotal);
		return new JRMapCollectionDataSource(rawData);
	}

	/**
	 * Returns sum plus the number of cells this leave filled with its code; weekend or holiday
	 * cells get "-" and are not counted unless isUnWorkDay holds.
	 */
	private Integer createDates(Integer month, List<Holiday> holidays,Map<String, Object> row,
			int sum, Date beginDate, Date endDate, Integer days, String code,
			Integer[] total) {
		// 開始日期到結束的日期，這中間的幾天
		Date[] dates = CalendarHelper.getDatesBetween(beginDate, endDate);
		// 請假天數等於日期跨度時，假期也計為請假
		Boolean isUnWorkDay = days.compareTo(dates.length) == 0;
		// Example: if the span yields 4 dates including a weekend and days is 4, all four get the
		// code and 4 is added; with days 2, the weekend dates show "-" and 2 is added.
		for (Date date : dates) {
			// getMonth is treated as zero-based, hence +1 to compare with the 1-based report
			// month; only the month is matched here.
			int currentMonth = CalendarHelper.getMonth(date) + 1;
			// 這一天是幾號
			int day = CalendarHelper.getDayOfMonth(date);
			if (month == currentMonth) {
				// 週末或假期且不計為請假時放入"-"，否則放入請假類型並計數
				if (isHoliday(holidays,date) && (isUnWorkDay == false)) {
					row.put("m" + day, "-");
				} else {
					row.put("m" + day, code);
					sum++;
					// day runs 1 to 31, so total[day - 1] stays within the 31 daily slots.
					total[day - 1] += 1;
				}
			}

		}
		return sum;
	}
	
	/**
	 * A date is a holiday when it falls on a weekend, or when compareTo finds it equal to a
	 * Holiday date, which needs the same instant and not just the same calendar day.
	 */
	private boolean isHoliday(List<Holiday> holidays,Date date) {
		// 這一天是星期六或者星期天
		boolean saturdayOrSunday = CalendarHelper.isSaturdayOrSunday(date);
		if (saturdayOrSunday) {
			return true;
		}
		for (Holiday holiday : holidays) {
			if (date.compareTo(holiday.getDate()) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Codes and names are joined line by line in the same sorted order, so the two legend columns
	 * line up.
	 */
	private Map<String, Object> getSubParameters(Department department,
			Integer year, Integer month, List<LeaveType> leaveTypes) {
		Map<String, Object> map = new HashMap<String, Object>();
		List<String> num = new ArrayList<String>();
		List<String> name = new ArrayList<String>();
		for (LeaveType leaveType : leaveTypes) {
			num.add(leaveType.getCode());
			name.add(leaveType.getChiName());
		}
		map.put("num", StringUtils.join(num.iterator(), "\r\n"));
		map.put("name", StringUtils.join(name.iterator(), "\r\n"));
		return map;
	}

	/**
	 * Returns no global parameters; the title and print date travel in each master row instead.
	 */
	@Override
	protected Map<String, Object> getParameters(ReportCondition condition) {
		Map<String, Object> map = new HashMap<String, Object>();
		return map;
	}

}
