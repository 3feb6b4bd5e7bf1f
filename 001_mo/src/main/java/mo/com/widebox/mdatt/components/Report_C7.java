/*
 * Prints a PDF report through the printer_C7 service from the search values kept in the session by
 * the report form. On a successful submit, onSuccess turns the year and optional month into a date
 * range and fetches the matching staff through findStaff. It then loads their approved leaves in
 * that range and earlier in the year, their non-pending attendances and their annual policies for
 * the year. All of this goes to the printer in one ReportCondition. getReportColumnMode adds two
 * column choices that reach the printer as reportColumnOrder instead of going to findStaff.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.tapestry5.DefaultOptionModel;
import info.privonor.tapestry5.DefaultSelectModel;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.tapestry5.report.ReportOutputFormat;
import info.privonor.tapestry5.report.ReportPrinter;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.AttendanceType;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.ReportOrder;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.services.AnnualPolicyService;
import mo.com.widebox.mdatt.services.AttendanceService;
import mo.com.widebox.mdatt.services.HolidayService;
import mo.com.widebox.mdatt.services.LeaveService;
import mo.com.widebox.mdatt.services.PunchCardService;

import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class Report_C7 extends BaseReportComponent {
	@InjectService("printer_C7")
	private ReportPrinter printer_C7;
	@Inject
	private Messages messages;
	@Inject
	private Session session;
	@Inject
	private AttendanceService attendanceService;
	@Inject
	private PunchCardService punchCardService;
	@Inject
	private HolidayService holidayService;
	@Inject
	private LeaveService leaveService;
	@Inject
	private AnnualPolicyService annualPolicyService;

	@Component
	private Form reportForm;

	@Persist
	@Property
	private Integer year;

	@Persist
	@Property
	private Integer month;

	@Persist
	@Property
	private Long positionId;

	@Persist
	@Property
	private Long departmentId;

	@Persist
	@Property
	private String staffNo;

	@Persist
	@Property
	private String chiName;

	@Persist
	@Property
	private String engName;

	@Persist
	@Property
	private StaffStatus staffStatus;

	@Persist
	@Property
	private String reportColumn;

	@Persist
	@Property
	private ReportOrder reportOrder;

	public void beginRender() {
		// Only the year gets a default; a null month is allowed and makes onSuccess cover the
		// whole year.
		if (year == null) {
			year = CalendarHelper.yearOfToday();
		}
	}

	public void onValidateFromReportForm() {

	}

	public StreamResponse onSuccess() {
		ReportCondition condition = new ReportCondition();

		String reportColumnOrder = "";
		// beLateTime and beLateMinute are not passed to findStaff: they move to reportColumnOrder
		// and findStaff gets staffNo instead. Because reportColumn is persisted, it stays staffNo
		// on later requests.
		if (Arrays.asList("beLateTime", "beLateMinute").contains(reportColumn)) {
			reportColumnOrder = reportColumn;
			reportColumn = "staffNo";
		}

		// The 1-based month becomes the 0-based index firstDayOfMonth takes. For month 3, dayBegin
		// is the first day of index 2 and dayEnd is the day before the first day of index 3, so
		// the whole month. With no month, the range runs from index 0 to the day before index 12,
		// so the whole year.
		Date dayBegin = CalendarHelper.firstDayOfMonth(year, (month != null ? month - 1 : 0));
		Date dayEnd = CalendarHelper.increaseDays(CalendarHelper.firstDayOfMonth(year, (month != null ? month : 12)),
				-1);

		List<Staff> staffs = findStaff(positionId, departmentId, staffNo, chiName, engName, reportColumn,
				reportOrder, staffStatus, dayEnd);

		List<Long> staffIds = new ArrayList<Long>();
		// The sentinel id keeps every staff.id IN restriction below non-empty when no staff match.
		staffIds.add(ApplicationConstants.NEGATIVE_ONE);
		for (Staff staff : staffs) {
			staffIds.add(staff.getId());
		}

		List<Leave> leaves = listLeave(staffIds, dayBegin, dayEnd);
		Date yearBegin = CalendarHelper.firstDayOfYear(year);
		// The year-to-date range runs from the first day of the year to the day before dayBegin.
		// For January or no month, yearEnd falls before yearBegin, so only leaves that start
		// before the year and end on or after its first day can match.
		Date yearEnd = CalendarHelper.increaseDays(dayBegin, -1);
		List<Leave> yearLeaves = listLeave(staffIds, yearBegin, yearEnd);

		List<Attendance> attendances = listAttendance(staffIds, dayBegin, dayEnd);
		List<AnnualPolicy> annualPolicies = listAnnualPolicy(staffIds);

		condition.put("reportColumnOrder", reportColumnOrder);
		condition.put("reportOrder", reportOrder);
		condition.put("annualPolicies", annualPolicies);
		condition.put("attendances", attendances);
		condition.put("staffs", staffs);
		condition.put("leaves", leaves);
		condition.put("leaves2", yearLeaves);
		condition.put("year", year);
		condition.put("month", month);
		condition.put("dayBegin", dayBegin);
		condition.put("dayEnd", dayEnd);

		return printer_C7.print(condition, ReportOutputFormat.PDF);
	}

	private List<AnnualPolicy> listAnnualPolicy(List<Long> staffIds) {
		return annualPolicyService.listAnnualPolicy(Arrays.asList(
				(Criterion) Restrictions.eq("year", year), Restrictions.in("staff.id", staffIds)));
	}

	private List<Attendance> listAttendance(List<Long> staffIds, Date dayBegin, Date dayEnd) {
		return attendanceService.listAttendance(Arrays.asList(
				(Criterion) Restrictions.ne("type", AttendanceType.PENDING), Restrictions.ge("date", dayBegin),
				Restrictions.le("date", dayEnd), Restrictions.in("staff.id", staffIds)));
	}

	/**
	 * Selects approved leaves that overlap the range: end on or after dayBegin and begin before
	 * the day after dayEnd. Moving dayEnd forward a day and using a strict less-than keeps leaves
	 * that begin at any time on the last day.
	 */
	private List<Leave> listLeave(List<Long> staffIds, Date dayBegin, Date dayEnd) {
		dayEnd = CalendarHelper.increaseDays(dayEnd, 1);

		return leaveService.listLeave(Arrays.asList(
				(Criterion) Restrictions.ge("endDate", dayBegin), Restrictions.lt("beginDate", dayEnd),
				Restrictions.eq("status", DataStatus.APPROVED), Restrictions.in("staff.id", staffIds)));
	}

	/**
	 * add beLate order to reportColumnMode
	 */
	@Override
	public SelectModel getReportColumnMode() {
		// Each label comes from the message key made of the value plus -label, such as
		// beLateTime-label.
		String[] columns = { "staffNo", "chiName", "engName", "department.seq", "position.seq", "beLateTime",
				"beLateMinute" };
		List<OptionModel> options = new ArrayList<OptionModel>();
		for (String column : columns) {
			options.add(new DefaultOptionModel(column, messages.get(column + "-label")));
		}
		return new DefaultSelectModel(options);
	}
}
