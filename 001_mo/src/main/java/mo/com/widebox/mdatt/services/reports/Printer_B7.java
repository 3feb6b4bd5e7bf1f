/*
 * Builds the data source for a yearly leave settlement report. For each staff member it shows the
 * annual-leave days for the year, the days carried over, their sum, the days used and the
 * remaining balance. When the "group" flag is set, sourceByGroup makes one outer row per
 * department that has any annual policy. Otherwise all staff share a single row built with an
 * empty Department. createRow adds the title and nested items. getItems computes the figures,
 * using getAlDays for the year's days and the injected LeaveService for carried-over log days.
 * getSubParameters labels the previous year for the subreport.
 */
package mo.com.widebox.mdatt.services.reports;

import info.privonor.tapestry5.report.JasperReportPrinter5;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.utils.CalendarHelper;
import info.privonor.utils.MathHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.mdatt.entities.AlLeaveLog;
import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.LeaveService;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_B7 extends JasperReportPrinter5 {

	/**
	 * Injected by Tapestry IoC; getItems uses it to total the carried-over leave log days of each
	 * annual policy.
	 */
	@Inject
	private LeaveService leaveService;

	@Override
	protected JRDataSource getDataSource(ReportCondition condition) {
		List<AnnualPolicy> annualPolicys = (List) condition.get("annualPolicys");
		List<AlLeaveLog> alLeaveLogs = (List) condition.get("alLeaveLogs");
		List<Department> departments = (List) condition.get("departments");
		Integer year = (Integer) condition.get("year");
		String today = StringHelper.format(CalendarHelper.today());
		List<Staff> staffs = (List) condition.get("staffs");
		// Unboxing into a primitive throws NullPointerException if the condition has no "group"
		// entry.
		boolean group = (Boolean) condition.get("group");
		Map<Long,PositionRecord> positionRecordMap = (HashMap<Long, PositionRecord>) condition.get("positionRecordMap");
		if (group) {
			List<Map<String,?>> rows = sourceByGroup(annualPolicys, departments, year, today, staffs, positionRecordMap, alLeaveLogs);
			return new JRMapCollectionDataSource(rows);
		} else {
			List<Map<String,?>> rows = new ArrayList<Map<String,?>>();
			// A freshly created Department has no id, which makes createRow leave the department
			// name out of the title.
			rows.add(createRow(staffs, annualPolicys, year, new Department(), today, positionRecordMap, alLeaveLogs));
			return new JRMapCollectionDataSource(rows);
		}
	}

	
	private List<Map<String, ?>> sourceByGroup(List<AnnualPolicy> annualPolicys, List<Department> departments,
			Integer year, String today, List<Staff> staffs, Map<Long,PositionRecord> positionRecordMap, List<AlLeaveLog> alLeaveLogs) {
		List<Map<String,?>> rows = new ArrayList<Map<String,?>>();
		for (Department department : departments) {
			List<AnnualPolicy> annualPolicys2 = new ArrayList<AnnualPolicy>();
			for (AnnualPolicy annualPolicy : annualPolicys) {
				// Policies are grouped by the department of the staff entity they reference;
				// departments that match no policy are skipped below.
				if (department.getId().equals(annualPolicy.getStaff().getDepartmentId())) {
					annualPolicys2.add(annualPolicy);
				}
			}
			if (annualPolicys2.isEmpty()) {
				continue;
			}
			List<Staff> staffs2 = new ArrayList<Staff>();
			for (Staff staff : staffs) {
				if (department.getId().equals(staff.getDepartmentId())) {
					staffs2.add(staff);
				}
			}
			rows.add(createRow(staffs2, annualPolicys2, year, department, today, positionRecordMap, alLeaveLogs));
		}
		return rows;
	}


	protected Map<String, Object> createRow(List<Staff> staffs, List<AnnualPolicy> annualPolicys
			, Integer year, Department department, String today, Map<Long, PositionRecord> positionRecordMap, List<AlLeaveLog> alLeaveLogs) {
		Map<String,Object> row = new HashMap<String, Object>();
		// The department name in parentheses is added only when the department has an id; for year
		// 2015 the title ends with "2015年".
		row.put("title", "工作人員假期結算表" 
				+ (department.getId() != null ? "(" + department.getChiName() + ")" : "")
				+ year + "年");
		row.put("today", today);
		row.put("items", getItems(staffs, annualPolicys, positionRecordMap, alLeaveLogs));
		row.put("subParameters", getSubParameters(year));
		return row;
	}
	

	/**
	 * Walks the staff in list order and, for each, looks for annual policies with the same staff
	 * id. Staff without a policy get no line.
	 */
	private JRDataSource getItems(List<Staff> staffs, List<AnnualPolicy> annualPolicys, Map<Long, PositionRecord> positionRecordMap, List<AlLeaveLog> alLeaveLogs) {
		List<Map<String,?>> rows = new ArrayList<Map<String,?>>();
		
		for (Staff staff : staffs) {
			for (AnnualPolicy annualPolicy : annualPolicys) {
				if (staff.getId().equals(annualPolicy.getStaffId())) {
					Map<String,Object> row = new HashMap<String, Object>();
					row.put("staffNo", staff.getStaffNo());
					row.put("chiName", staff.getChiName());

					Long staffId = staff.getId();
					if (positionRecordMap.containsKey(staffId)) {
						row.put("position", positionRecordMap.get(staffId).getPositionText());
					}
					// Worked example: initial days 10 plus logs of 2 and 1.5 give alDays 13.5;
					// carried-over 3 plus log days 2 give lastAlDays 5; subtotal 18.5; with 4 days
					// used, total is 14.5.
					BigDecimal alDays = getAlDays(alLeaveLogs, annualPolicy);
					row.put("alDays", alDays);
					BigDecimal tfLeave = annualPolicy.getTfLeave();
					// The service looks up the carried-over log days by the policy id, so each
					// line costs one service call.
					BigDecimal tfLeaveLogDays = leaveService.calculateTfLeaveLogDays(annualPolicy.getId());
					tfLeave = MathHelper.sum(tfLeave, tfLeaveLogDays);
					row.put("lastAlDays", tfLeave);
					BigDecimal subtotal = MathHelper.sum(alDays, tfLeave);
					row.put("subtotal", subtotal);
					row.put("deductedDays", annualPolicy.getAlDaysUsed());
					BigDecimal total = MathHelper.subtract(subtotal, new BigDecimal(annualPolicy.getAlDaysUsed().intValue()));
					row.put("total", total);

					rows.add(row);
					// only the first matching policy of each staff is reported
					break;
				}
			}
		}
		return new JRMapCollectionDataSource(rows);
	}


	/**
	 * Adds the days of every leave log whose annual policy id compares equal to this policy's id,
	 * then adds the policy's initial days. With no matching logs the result is the initial days
	 * plus zero.
	 */
	private BigDecimal getAlDays(List<AlLeaveLog> alLeaveLogs, AnnualPolicy annualPolicy) {
		BigDecimal alLeaveLogDays = new BigDecimal(0);
		for (AlLeaveLog alLeaveLog : alLeaveLogs) {
			if (annualPolicy.getId().compareTo(alLeaveLog.getAnnualPolicyId()) == 0) {
				alLeaveLogDays = MathHelper.sum(alLeaveLogDays, alLeaveLog.getDays());
			}
		}
		return MathHelper.sum(annualPolicy.getInitAlDays(), alLeaveLogDays);
	}


	private Map<String, Object> getSubParameters(Integer year) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The subreport gets the previous year as a label; year 2015 yields "2014年". A null year
		// fails on unboxing.
		map.put("year", (year - 1) + "年");
		return map;
	}

	@Override
	protected Map<String, Object> getParameters(ReportCondition condition) {
		Map<String,Object> map = new HashMap<String, Object>();
		return map;
	}

}
