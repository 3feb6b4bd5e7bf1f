/*
 * Prints one department's monthly roster as a PDF through the printer_A5 service. beginRender
 * fills missing persisted form values with the current year, the current month and ACTIVE status.
 * onSuccess then builds that month's range, loads the roster rows for the department's staff with
 * that status, and passes them to the printer along with the roster and leave types.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.tapestry5.report.ReportOutputFormat;
import info.privonor.tapestry5.report.ReportPrinter;
import info.privonor.utils.CalendarHelper;

import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.dtos.RosterRow;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.RosterService;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.Session;

public class RosterMonthReport extends BaseComponent {
	@Inject
	private Session session;
	@Inject
	private RosterService rosterService;
	@Inject
	private AppService appService;
	@InjectService("printer_A5")
	private ReportPrinter printer_A5;

	@Persist
	@Property
	private Long departmentId;
	@Persist
	@Property
	private Integer year;
	@Persist
	@Property
	private Integer month;
	@Persist
	@Property
	private StaffStatus staffStatus;

	@BeginRender
	public void beginRender() {
		if (year == null) {
			year = CalendarHelper.yearOfToday();
		}
		if (month == null) {
			// Adds one so month holds the 1-based value that onSuccess turns back into an index
			// with month - 1.
			month = CalendarHelper.monthOfToday() + 1;
		}
		if (staffStatus == null) {
			staffStatus = StaffStatus.ACTIVE;
		}
	}

	public StreamResponse onSuccess() {
		ReportCondition condition = new ReportCondition();
		Date begin = CalendarHelper.createDate(year, month - 1, 1);
		Date end = CalendarHelper.createDate(year, month, 0);
		// Passes null where RosterListing passes its staffNo field.
		List<RosterRow> rows = rosterService.createListRosterRow(begin, end, departmentId, null, staffStatus);

		condition.put("departmentId", departmentId);
		condition.put("year", year);
		condition.put("month", month);
		condition.put("beginDate", begin);
		condition.put("endDate", end);
		condition.put("rows", rows);
		// The roster types go to the printer as loaded, so the T_ID type that RosterListing
		// removes stays in.
		condition.put("rosterTypes", listRosterType(begin, end));
		condition.put("leaveTypes", listLeaveTypes());

		return printer_A5.print(condition, ReportOutputFormat.PDF);
	}

	private List<LeaveType> listLeaveTypes() {
		return appService.listLeaveType();
	}

	private List<RosterType> listRosterType(Date beginDate, Date endDate) {
		return appService.listRosterTypeByDepartmentIdAndDateRange(departmentId, beginDate, endDate);
	}
}
