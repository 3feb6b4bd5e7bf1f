/*
 * Prints a department's monthly roster as an A5 PDF from choices kept in the session. beginRender
 * fills any missing department, year, month or staff status with a default. A successful form
 * submit then builds the month's date range, loads the roster rows and type lists, and hands them
 * to the printer as one condition.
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

public class DeptRosterMonthReport extends BaseComponent {
	@Inject
	private Session session;
	
	@Inject
	private RosterService rosterService;
	
	@Inject
	private AppService appService;
	
	@InjectService(value="printer_A5")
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
	public void beginRender(){
		if(departmentId==null){
			departmentId = appService.getDefaultFirstDepartmentId();
		}
		if(year == null){
			year = CalendarHelper.yearOfToday();
		}
		if(month == null){
			// monthOfToday is zero-based, so one is added to keep month 1-based like the other
			// fields. Example: index 0 is stored as 1.
			month = CalendarHelper.monthOfToday()+1;
		}
		if(staffStatus == null){
			staffStatus = StaffStatus.ACTIVE;
		}
	}

	public StreamResponse onSuccess(){
		ReportCondition condition = new ReportCondition();
		// month-1 turns the 1-based month back into the calendar index. The end uses day 0 of the
		// next index as its bound.
		Date begin = CalendarHelper.createDate(year, month-1, 1);
		Date end = CalendarHelper.createDate(year, month, 0);
		
		// No staff number is given, and this overload takes no user id.
		List<RosterRow> rows = rosterService.createListRosterRow(begin, end, departmentId, null, staffStatus);
			
		condition.put("departmentId", departmentId);
		condition.put("year", year);
		condition.put("month", month);
		condition.put("beginDate", begin);
		condition.put("endDate", end);
		condition.put("rows", rows);
		// Unlike the listing, no roster type is removed by id here.
		condition.put("rosterTypes", listRosterType(begin, end));
		condition.put("leaveTypes", listLeaveTypes());
		
		return printer_A5.print(condition, ReportOutputFormat.PDF);
	}
	
	private List<LeaveType> listLeaveTypes(){
		return appService.listLeaveType();
	}
	
	private List<RosterType> listRosterType(Date beginDate, Date endDate){
		return appService.listRosterTypeByDepartmentIdAndDateRange(departmentId, beginDate, endDate);
	}

}
