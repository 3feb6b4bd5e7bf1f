/*
 * Builds a yearly per-person leave report for JasperReports. There is one master row per staff
 * member, with a title for the year, identity and position fields, and a legend of that person's
 * leave types. Each row also holds a nested source of twelve month rows whose day columns m1 to
 * m31 hold leave codes or "-". getDataSource walks departments and, for each, the staff whose
 * department text matches its label, gathering their leaves. getItems then has createDates spread
 * every leave over its dates, month by month.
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
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.internal.StringHelper;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.apache.commons.lang.StringUtils;

public class Printer_B2 extends JasperReportPrinter5 {

	/**
	 * Month labels as numerals, indexed 0 to 11 by getItems; createDates declares a local month
	 * that hides this field.
	 */
	private String[] month = { "一", "二", "三", "四", "五", "六", "七", "八", "九",
			"十", "十一", "十二" };

	@SuppressWarnings("unchecked")
	@Override
	protected JRDataSource getDataSource(ReportCondition condition) {
		List<Map<String, ?>> rawData = new ArrayList<Map<String, ?>>();

		List<Leave> leaves = (List<Leave>) condition.get("leaves");
		List<Holiday> holidays = (List<Holiday>) condition.get("holidays");
		// 部門
		List<Department> departments = (List<Department>) condition.get("departments");
		// 年份
		Integer year = (Integer) condition.get("year");
		// 打印的日期
		Date now = new Date();
		// The print date is fixed once, so every master row shows the same value.
		String today = StringHelper.format(now);
		/* 按部門分組 */
		List<Staff> staffs = (List<Staff>) condition.get("staffs");
		Map<Long, PositionRecord> positionRecordMap = (HashMap<Long, PositionRecord>) condition
				.get("positionRecordMap");
		// Staff are matched by label text, not by id, so a person appears once per department
		// whose label equals their department text. Staff matching no label are left out.
		for (Department department : departments) {
			for (Staff staff : staffs) {
				if (department.getLabel().equals(staff.getDepartmentText())) {
					/* 取這個staff的所有請假記錄 */
					Long staffId = staff.getId();
					// Leaves and types are gathered per person, so each legend lists only that
					// person's sorted leave types.
					List<Leave> staffLeaves = new ArrayList<Leave>();
					Set<LeaveType> leaveTypeSet = new HashSet<LeaveType>();
					for (Leave leave : leaves) {
						if (staffId.equals(leave.getStaffId())) {
							staffLeaves.add(leave);
							leaveTypeSet.add(leave.getType());
						}
					}
					List<LeaveType> leaveTypes = new ArrayList<LeaveType>(
							leaveTypeSet);
					Collections.sort(leaveTypes);
					rawData.add(this.createRow(today, year, staff, staffLeaves,
							leaveTypes, holidays, positionRecordMap));
				}
			}
		}
		return new JRMapCollectionDataSource(rawData);
	}

	private Map<String, Object> createRow(String today, Integer year,
			Staff staff, List<Leave> leaves, List<LeaveType> leaveTypes,List<Holiday> holidays,
			Map<Long, PositionRecord> positionRecordMap) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("title", "缺勤情況表(個人)\r\n" + year + "年");
		row.put("today", today);
		row.put("staffNo", staff.getStaffNo());
		row.put("staffName", staff.getChiName());
		Long staffId = staff.getId();
		// Position and department text come only from the position record; without one, both keys
		// are absent.
		if (positionRecordMap.containsKey(staffId)) {
			PositionRecord positionRecord = positionRecordMap.get(staffId);
			row.put("position",positionRecord.getPositionText());
			row.put("department",positionRecord.getDepartmentText());
		}
		row.put("items", this.getItems(leaves, year,holidays));
		row.put("subParameters", this.getSubParameters(leaveTypes));
		return row;
	}

	private JRDataSource getItems(List<Leave> leaves, Integer year,List<Holiday> holidays) {
		List<Map<String, ?>> rawData = new ArrayList<Map<String, ?>>();
		// All leaves are rescanned for each of the twelve months, and createDates keeps only dates
		// in month i + 1 of the report year.
		for (int i = 0; i < 12; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			/* 月 */
			row.put("month", month[i]);
			/* 當月一共休息的天數 */
			int sum = 0;
			for (Leave leave : leaves) {
				// 獲得開始日期和結束日期
				Date beginDate = leave.getBeginDate();
				Date endDate = leave.getEndDate();
				// 請假的天數
				Integer days = leave.getDays();
				// 請假類型代碼
				String code = leave.getTypeCode();
				sum = this.createDates(year, holidays, i, row, sum, beginDate, endDate, code,
						days);
			}
			// sum counts day cells filled with a code in this month; "-" cells are not counted.
			row.put("sum", sum);
			rawData.add(row);
		}

		return new JRMapCollectionDataSource(rawData);
	}

	/**
	 * Spreads a leave the same way as the monthly report but matches both year and month. A leave
	 * running from 30 Jan to 2 Feb fills its January dates on pass i = 0 and its February dates on
	 * pass i = 1.
	 */
	private int createDates(Integer year,List<Holiday> holidays, int i, Map<String, Object> row, int sum,
			Date beginDate, Date endDate, String code, Integer days) {
		// 開始日期到結束的日期，這中間的幾天
		Date[] dates = CalendarHelper.getDatesBetween(beginDate, endDate);
		// 請假天數等於日期跨度時，假期也計為請假
		Boolean isUnWorkDay = days.compareTo(dates.length) == 0;
		// isUnWorkDay holds when days equals the number of dates in the span, so weekend and
		// holiday dates then get the code and are counted too.
		for (Date date : dates) {
			// 這一天所在的年
			int dateYear = CalendarHelper.getYear(date);
			// 這一天所在的月
			int month = CalendarHelper.getMonth(date) + 1;
			// 這一天是幾號
			int day = CalendarHelper.getDayOfMonth(date);
			// getMonth is treated as zero-based, hence the +1 above to match i + 1; year is
			// unboxed here, so a null year fails once any leave has dates.
			if (year == dateYear && (i + 1) == month) {
				// 週末或假期且不計為請假時放入"-"，否則放入請假類型並計數
				if (isHoliday(holidays, date) && !isUnWorkDay) {
					row.put("m" + day, "-");
				} else {
					row.put("m" + day, code);
					sum++;
				}
			}
		}
		return sum;
	}

	/**
	 * Weekend dates, and dates equal to a Holiday date by compareTo, count as holidays; an empty
	 * holidays list leaves only weekends.
	 */
	private boolean isHoliday(List<Holiday> holidays,Date date) {
		// 這一天是星期六或者星期天
		boolean saturdayOrSunday = CalendarHelper.isSaturdayOrSunday(date);
		if(saturdayOrSunday) {
			return true;
		}
		for (Holiday holiday : holidays){
			if(date.compareTo(holiday.getDate()) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Codes and names share one sorted order, so the two legend lines stay aligned; no leave types
	 * give two empty strings.
	 */
	private Map<String, Object> getSubParameters(List<LeaveType> leaveTypes) {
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
	 * No global parameters are set; every field the report needs is placed in each master row.
	 */
	@Override
	protected Map<String, Object> getParameters(ReportCondition condition) {
		Map<String, Object> map = new HashMap<String, Object>();
		return map;
	}

}
