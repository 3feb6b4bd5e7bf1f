/*
 * Builds a monthly staff roster report as Jasper data. Each staff row gets a label and 31 nested
 * detail sources, one per day column, and columns past the date range are padded with blank cells.
 * Each day cell reads indexed properties from the RosterRow by reflection: shift text, detail text
 * and a background marker. That marker is turned into a colour key, or "black" for dates outside
 * the staff member's employment. getDataSource and getParameters each rebuild the same date array
 * from beginDate and endDate, so cell detailItems(i+1) lines up with header d(i+1). The parameters
 * also carry a title and two legends, roster types and leave types, packed three entries per
 * legend row.
 */
package mo.com.widebox.mdatt.services.reports;

import info.privonor.tapestry5.report.JasperReportPrinter5;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.mdatt.dtos.RosterRow;
import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.HolidayService;
import mo.com.widebox.mdatt.services.LeaveService;
import mo.com.widebox.mdatt.services.RosterService;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_A5 extends JasperReportPrinter5 {
	
	@Inject private Messages messages;
	@Inject private LeaveService leaveService;
	@Inject private AppService appService;
	@Inject private HolidayService holidayService;
	@Inject private RosterService rosterService;
	
	//Background colour markers, matched in this order
	public static final List<String> BG_COLORS = Arrays.asList("pre_public_leave", "pre_compensation_leave2", "pre_compensation_leave", "pre_long_sick_leave", "pre_sick_leave", "pre_compassionate_leave", "pre_paternity_leave", "pre_maternity_leave", "pre_marriage_leave", "pre_private_affair_leave", "pre_annual_leave", "pre_travel", "pre_tune_off", "pre_day_off", "pre_MH");

	@Override
	protected JRDataSource getDataSource(ReportCondition condition) {
		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		List<RosterRow> rosters = condition.get("rows");
		Date beginDate = condition.get("beginDate");
		Date endDate = condition.get("endDate");
		Date[] dates = CalendarHelper.getDatesBetween(beginDate, endDate);

		for(RosterRow r : rosters) {
			rows.add(createRow(r, dates, condition));
		}
		return new JRMapCollectionDataSource(rows);
	}

	private Map<String, Object> createRow(RosterRow r, Date[] dates, ReportCondition condition) {
		Map<String, Object> row = new HashMap<String, Object>();
		int days = dates.length;

		row.put("staff", r.getStaffNo() + "-" + r.getStaffName());
		// RosterRow properties are 0-based while report keys are 1-based; for example, i = 0 reads
		// s0, d0 and bg0 into detailItems1.
		for(int i=0; i<days; i++) {
			row.put("detailItems" + (i+1), getDetailItems(r, i, dates[i]));
		}
		// Pads the remaining keys up to detailItems31 with a single blank cell, so a 30-day month
		// gets one empty column. When the range has 31 or more days this loop does not run.
		for(int i=days; i<31; i++) {
			row.put("detailItems" + (i+1), this.getEmptyDetailItems());
		}
		return row;
	}

	/**
	 * Both fields are empty strings, so a padded column renders neither text nor a matched colour.
	 */
	private JRDataSource getEmptyDetailItems() {
		List<Map<String,?>> rows = new ArrayList<Map<String,?>>();
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("color", "");
		row.put("day", "");
		rows.add(row);
		return new JRMapCollectionDataSource(rows);
	}

	private JRDataSource getDetailItems(RosterRow r, int i, Date date) {
		List<Map<String,?>> rows = new ArrayList<Map<String,?>>();
		Map<String, Object> row = new HashMap<String, Object>();
		try {
			String s = (String)PropertyUtils.getProperty(r, "s" + i);
			// When the shift text is blank the cell shows only the d value. Otherwise it shows the
			// shift text, a CRLF line break, then the d value, giving two lines in the cell.
			row.put("day", (StringHelper.isBlank(s) ? "" : s + "\r\n") + (String)PropertyUtils.getProperty(r, "d" + i));
			row.put("color", this.getBackdropIndex(r, i, date));
		} catch (Exception e) {
			return null;
		}
		rows.add(row);
		return new JRMapCollectionDataSource(rows);
	}

	private String getBackdropIndex(RosterRow r, int i, Date date) {
		// Dates before hiring or after the last day are blacked out before any background marker
		// is looked at.
		Date hireDate = r.getHireDate();
		Date lastDay = r.getLastDay();
		if(handleHireDateOrLastDay(date, hireDate, lastDay)) {
			return "black";
		}

		String bg;
		try {
			// A null or unreadable bg value ends up in the catch block, and the cell falls through
			// to "default", as does a value that matches no marker.
			bg = (String)PropertyUtils.getProperty(r, "bg" + i);
			for(String color : BG_COLORS) {
				if(bg.contains(color)) {
					return color;
				}
			}
		} catch (Exception e) {
			//Not expect
		}
		return "default";
	}
	
	/**
	 * The comparisons are strict, so the hire date itself and the last day itself are not blacked
	 * out. A null date on either side disables that check.
	 */
	private boolean handleHireDateOrLastDay(Date date, Date hireDate, Date lastDay) {
		if(hireDate != null && hireDate.after(date)) {
			return true;
		}
		if(lastDay != null && lastDay.before(date)) {
			return true;
		}
		return false;
	}

	@Override
	protected Map<String, Object> getParameters(ReportCondition condition) {
		Map<String, Object> map = new HashMap<String, Object>();

		Long departmentId = condition.get("departmentId");
		// The department must be found, because getId is called on the result. A department with a
		// null id selects the fixed "all staff" style title instead of the department name.
		Department department = appService.findDepartment(departmentId);
		Integer year = condition.get("year");
		Integer month = condition.get("month");
		Date beginDate = condition.get("beginDate");
		Date endDate = condition.get("endDate");
		Date[] dates = CalendarHelper.getDatesBetween(beginDate, endDate);
		int days = dates.length;
		map.put("days", days);

		String title = (department.getId() != null ? department.getChiName() + " : " : "(所有人员)") + year + "/" + month + " 編更表";
		map.put("title", title);

		for(int i=0; i<days; i++) {
			// Header values are day-of-month numbers taken from the same date array the detail
			// cells use.
			map.put("d" + (i+1), CalendarHelper.getDayOfMonth(dates[i]).toString());
		}
		map.put("rosterItems", getRosterTypes(condition));
		map.put("leaveItems", getLeaveTypes(condition));
		return map;
	}

	/**
	 * Packs roster types into rows of three (code1..3, text1..3, color1..3). For example, seven
	 * types give rows {1,2,3}, {4,5,6} and {7}, and the last row holds only code1, text1 and
	 * color1. An empty list gives no rows.
	 */
	private JRDataSource getRosterTypes(ReportCondition condition) {
		List<Map<String,?>> rows = new ArrayList<Map<String,?>>();

		List<RosterType> rosterTypes = condition.get("rosterTypes");
		int j = 1;
		Map<String, Object> row = new HashMap<String, Object>();

		int size = rosterTypes.size();
		for(int i = 0; i < size; i++) {
			RosterType type = rosterTypes.get(i);
			// A fresh map is started only when j is back at 1, so the next two types add their
			// keys to the same map.
			row = (j == 1 ? new HashMap<String, Object>() : row);
			row.put("code" + j, type.getCode());
			row.put("text" + j, this.getText(type));
			row.put("color" + j, type.getCodeCss());

			// A row is flushed when it holds three entries or when the last type has been placed,
			// so a partly filled row is not lost.
			if(++j == 4 || i == size - 1) {
				j = 1;
				rows.add(row);
			}
		}
		return new JRMapCollectionDataSource(rows);
	}

	public String getText(RosterType type) {
		return type.getRosterTypeText();
	}

	/**
	 * Uses the same three-per-row packing as the roster legend. The colour here comes from
	 * RosterService by leave type id rather than from the entity itself.
	 */
	private JRDataSource getLeaveTypes(ReportCondition condition) {
		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		List<LeaveType> leaveTypes = condition.get("leaveTypes");

		int j = 1;
		Map<String, Object> row = new HashMap<String, Object>();

		int size = leaveTypes.size();
		for(int i=0; i < size; i++) {

			LeaveType leaveType = leaveTypes.get(i);

			row = (j == 1 ? new HashMap<String, Object>() : row);
			row.put("code" + j, leaveType.getCode());
			row.put("text" + j, leaveType.getChiName());
			row.put("color" + j, rosterService.getLeaveTypeBgCss(leaveType.getId()));

			if(++j == 4 || i == size - 1) {
				j = 1;
				rows.add(row);
			}
		}
		return new JRMapCollectionDataSource(rows);
	}
}
