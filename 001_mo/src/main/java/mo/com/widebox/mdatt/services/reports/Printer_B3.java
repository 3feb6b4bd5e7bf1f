/*
 * Builds a Jasper data source of absence records grouped by department. Each department with at
 * least one leave in the input becomes one outer row, holding a title, today's date and a nested
 * data source of per-staff leave lines. getDataSource reads the leaves, departments, staff, period
 * bounds and position-record map from the ReportCondition and filters leaves and staff by
 * department id. It then passes them to createRow, which hands the detail lines to getItems.
 * getParameters returns an empty map, so all labels travel inside the rows.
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

import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.internal.StringHelper;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

public class Printer_B3 extends JasperReportPrinter5 {

	@Override
	protected JRDataSource getDataSource(ReportCondition condition) {
		List<Map<String,?>> rows = new ArrayList<Map<String,?>>();
		// The condition must hold every key read here; a missing "departments" or "leaves" list
		// makes the for-each loops throw NullPointerException.
		List<Leave> leaves = (List) condition.get("leaves");
		List<Department> departments = (List) condition.get("departments");
		Date beginDate = (Date) condition.get("dayBegin");
		Date endDate = (Date) condition.get("dayEnd");
		List<Staff> staffs = (List) condition.get("staffs");
		Map<Long,PositionRecord> positionRecordMap = (HashMap<Long,PositionRecord>) condition.get("positionRecordMap");
		for (Department department : departments) {
			List<Leave> leaves2 = new ArrayList<Leave>();
			for (Leave leave : leaves) {
				// Leaves are matched through their staff entity's department id, while staff below
				// are matched by their own department id; a null department id on the staff side
				// never equals a department's id.
				if (department.getId().equals(leave.getStaff().getDepartmentId())) {
					leaves2.add(leave);
				}
			}
			// A department with no leave produces no row, even when it has staff.
			if (leaves2.isEmpty()) {
				continue;
			}
			List<Staff> staffs2 = new ArrayList<Staff>();
			for (Staff staff : staffs) {
				if (department.getId().equals(staff.getDepartmentId())) {
					staffs2.add(staff);
				}
			}
			// Sorting uses Leave's natural ordering, but getItems walks staff first, so this order
			// only decides the order of leaves within each staff member.
			Collections.sort(leaves2);
			rows.add(createRow(leaves2, staffs2, department, beginDate, endDate, positionRecordMap));
		}
		return new JRMapCollectionDataSource(rows);
	}


	private Map<String, Object> createRow(List<Leave> leaves, List<Staff> staffs
			, Department department, Date beginDate, Date endDate, Map<Long, PositionRecord> positionRecordMap) {
		Map<String,Object> row = new HashMap<String, Object>();
		// The title is the department's Chinese name, a CRLF line break, then the heading with the
		// formatted begin and end dates of the period.
		row.put("title", department.getChiName() + "\r\n"
				+"擁有缺勤的工作人員名單 於 " + StringHelper.format(beginDate) + "至" + StringHelper.format(endDate));
		String today = StringHelper.format(CalendarHelper.today());
		row.put("today", today);
		row.put("items", getItems(staffs, leaves, positionRecordMap));
		return row;
	}


	/**
	 * Produces one line per leave, walking the staff list in its order and, for each staff member,
	 * the leaves whose staff id matches. Staff without a leave produce no line, and a leave whose
	 * staff is not in the list is dropped.
	 */
	private JRDataSource getItems(List<Staff> staffs, List<Leave> leaves, Map<Long, PositionRecord> positionRecordMap) {
		List<Map<String,?>> rows = new ArrayList<Map<String,?>>();
		for (Staff staff : staffs) {
			Long staffId = staff.getId();
			for (Leave leave : leaves) {
				if (staffId.equals(leave.getStaffId())) {
					Map<String,Object> row = new HashMap<String, Object>();
					row.put("staffNo", staff.getStaffNo());
					row.put("staffName", staff.getChiName());
					// Without a position record for the staff id, the "position" and "department"
					// keys are absent, so those report fields come out empty.
					if (positionRecordMap.containsKey(staffId)) {
						row.put("position", positionRecordMap.get(staffId).getPositionText());
						row.put("department", positionRecordMap.get(staffId).getDepartmentText());
					}
					row.put("startDate", leave.getBeginDateText());
					row.put("endDate", leave.getEndDateText());
					row.put("days", leave.getDays());
					// The remark is the type label, plus a dot and the description when that is
					// not blank; label "A" with description "B" gives "A.B".
					row.put("remark", leave.getTypeLabel() + (StringHelper.isBlank(leave.getDescription()) ? "" : "." + leave.getDescription()) );
					rows.add(row);
				}
			}
		}
		return new JRMapCollectionDataSource(rows);
	}

	
	@Override
	protected Map<String, Object> getParameters(ReportCondition condition) {
		Map<String,Object> map = new HashMap<String, Object>();
		return map;
	}

}
