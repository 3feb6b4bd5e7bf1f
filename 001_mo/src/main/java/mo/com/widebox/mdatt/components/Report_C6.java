/*
 * Produces a PDF daily attendance report for one date. Staff are selected with the inherited
 * findStaff at that date, then their valid punch cards for the day are loaded. When hasPunchCard
 * is set, the id list and department set are narrowed in place to staff who punched, before
 * attendance, holidays and leaves are queried with the resulting ids. Holidays on the date and
 * approved leaves covering it become DayDescription rows, and everything goes into a
 * ReportCondition for the C6 printer together with the group flag.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.tapestry5.report.ReportOutputFormat;
import info.privonor.tapestry5.report.ReportPrinter;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mo.com.widebox.mdatt.dtos.DayDescription;
import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.Holiday;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.AttendanceType;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.PunchCardStatus;
import mo.com.widebox.mdatt.entities.enums.ReportOrder;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.examples.PunchCardExample;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.services.AttendanceService;
import mo.com.widebox.mdatt.services.HolidayService;
import mo.com.widebox.mdatt.services.LeaveService;
import mo.com.widebox.mdatt.services.PunchCardService;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class Report_C6 extends BaseReportComponent {

    @InjectService("printer_C6")
    private ReportPrinter printer_C6;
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

    @Component
    private Form reportForm;

    @Persist
    @Property
    private Date date;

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

    /**
     * When true, the report keeps only staff with at least one valid punch card on the date.
     */
    @Persist
    @Property
    private boolean hasPunchCard;

    @Persist
    @Property
    private boolean group;

    /**
     * The date is the only required field; a recorded error keeps onSuccess from running, so the
     * later queries and the one-day window can use date directly.
     */
    public void onValidateFromReportForm() {
        if (date == null) {
            reportForm.recordError(getMessages().get("date-no-null"));
        }
    }

    @SuppressWarnings("unchecked")
    public StreamResponse onSuccess() {
        ReportCondition condition = new ReportCondition();
        // Filled only by handleHasPunchCardStaff; it stays empty when hasPunchCard is false, and
        // the condition then uses the full staffs list instead.
        List<Staff> staffsWithPunchCard = new ArrayList<Staff>();
        List<Staff> staffs = findStaff(positionId, departmentId, staffNo, chiName, engName, reportColumn, reportOrder, staffStatus, date);
        Set<Department> departmentSet = new HashSet<Department>();
        List<Long> staffIds = new ArrayList<Long>();
        // placeholder id keeps the IN clause non-empty
        staffIds.add(ApplicationConstants.NEGATIVE_ONE);
        for (Staff staff : staffs) {
            staffIds.add(staff.getId());
            departmentSet.add(staff.getDepartment());
        }

        // Loaded with the full id list before any narrowing, so these punch cards decide which
        // staff count as having punched.
        List<PunchCard> punchCards = listPunchCard(staffIds);

        // Must run before the department list is built and before the attendance and
        // day-description queries, because it rewrites the staffIds and departmentSet those steps
        // read.
        if (hasPunchCard) {
            handleHasPunchCardStaff(staffsWithPunchCard, staffs, departmentSet, staffIds, punchCards);
        }
        List<Department> departments = new ArrayList<Department>(departmentSet);
        Collections.sort(departments);

        List<Attendance> attendances = listAttendance(staffIds);

        List<DayDescription> dayDescriptions = findDayDescriptions(staffIds);

        condition.put("departments", departments);
        condition.put("attendances", attendances);
        condition.put("staffs", hasPunchCard ? staffsWithPunchCard : staffs);
        condition.put("punchCards", punchCards);
        condition.put("date", date);
        condition.put("dayDescriptions", dayDescriptions);
        condition.put("group", group);

        return printer_C6.print(condition, ReportOutputFormat.PDF);
    }

    private List<Attendance> listAttendance(List<Long> staffIds) {
        // Exact match on date, unlike the punch-card query's one-day window.
        return attendanceService.listAttendance(Arrays.asList(Restrictions.eq("date", date), Restrictions.in("staff.id", staffIds)));
    }

    private List<PunchCard> listPunchCard(List<Long> staffIds) {
        List<Criterion> crits = new ArrayList<Criterion>();
        // Upper bound of the half-open window [date, date + 1 day) used for punch times.
        Date endDate = CalendarHelper.increaseDays(date, 1);
        crits.add(Restrictions.ge("time", date));
        crits.add(Restrictions.lt("time", endDate));
        crits.add(Restrictions.eq("status", PunchCardStatus.VALID));
        crits.add(Restrictions.in("staff.id", staffIds));
        return punchCardService.listPunchCard(new PunchCardExample(), crits);
    }

    /**
     * Mutates its arguments rather than returning new ones. staffIds is cleared and refilled with
     * the placeholder plus the kept staff ids, and departmentSet is rebuilt so departments without
     * punching staff drop out. Example: staff A, B and C with punch cards only from A and C leave
     * ids [placeholder, A, C].
     */
    private void handleHasPunchCardStaff(List<Staff> staffsWithPunchCard, List<Staff> staffs, Set<Department> departmentSet, List<Long> staffIds,
            List<PunchCard> punchCards) {
        List<Staff> staffOfHasPunchCard = getStaffOfHasPunchCard(staffs, punchCards);
        staffsWithPunchCard.addAll(staffOfHasPunchCard);
        staffIds.clear();
        staffIds.add(ApplicationConstants.NEGATIVE_ONE);
        departmentSet.clear();
        for (Staff staff : staffsWithPunchCard) {
            staffIds.add(staff.getId());
            departmentSet.add(staff.getDepartment());
        }
    }

    /**
     * Keeps the order of staffs and lists each staff once, however many punch cards they have, by
     * testing membership in a set of punch-card staff ids.
     */
    private List<Staff> getStaffOfHasPunchCard(List<Staff> staffs, List<PunchCard> punchCards) {
        List<Staff> list = new ArrayList<Staff>();
        Set<Long> staffIdSet = new HashSet<Long>();
        for (PunchCard punchCard : punchCards) {
            staffIdSet.add(punchCard.getStaffId());
        }
        for (Staff staff : staffs) {
            if (staffIdSet.contains(staff.getId())) {
                list.add(staff);
            }
        }
        return list;
    }

    private List<DayDescription> findDayDescriptions(List<Long> staffIds) {
        List<DayDescription> dayDescriptions = new ArrayList<DayDescription>();
        // Holidays are added before leaves, so holiday rows come first in the list.
        addHolidayToDayDes(dayDescriptions);
        addLeaveToDayDes(staffIds, dayDescriptions);
        return dayDescriptions;
    }

    private void addLeaveToDayDes(List<Long> staffIds, List<DayDescription> dayDescriptions) {
        // Selects leaves whose span covers the date, with both ends inclusive, limited to approved
        // leaves of the staff ids left after any punch-card narrowing.
        List<Leave> leaves =
                leaveService.listLeave(Arrays.asList(Restrictions.in("staff.id", staffIds), Restrictions.le("beginDate", date), Restrictions.ge("endDate", date),
                        Restrictions.eq("status", DataStatus.APPROVED)));
        for (Leave leave : leaves) {
            addDayDescription(dayDescriptions, leave.getTypeName(), leave.getBeginDate(), leave.getEndDate(), AttendanceType.LEAVE, leave.getStaffId(),
                    leave.getDescription());
        }
    }

    private void addHolidayToDayDes(List<DayDescription> dayDescriptions) {
        List<Holiday> holidays = holidayService.listHoliday(Arrays.asList(Restrictions.eq("date", date)));
        for (Holiday holiday : holidays) {
            // This local shadows the date field: it is the holiday's own date, passed as both ends
            // of the span.
            Date date = holiday.getDate();
            // Holiday rows carry a null staff id and a null remark.
            addDayDescription(dayDescriptions, holiday.getDescription(), date, date, AttendanceType.HOLIDAY, null, null);
        }

    }

    /**
     * Expands one span into one DayDescription per date returned by
     * CalendarHelper.getDatesBetween, so a multi-day leave also adds rows for dates other than the
     * report date.
     */
    private void addDayDescription(List<DayDescription> dayDescriptions, String description, Date dayBegin, Date dayEnd, AttendanceType attendanceType,
            Long staffId, String remark) {
        Date[] dates = CalendarHelper.getDatesBetween(dayBegin, dayEnd);
        for (Date date : dates) {
            DayDescription dayDescription = new DayDescription();
            dayDescription.setStaffId(staffId);
            dayDescription.setDate(date);
            dayDescription.setDescription(description);
            dayDescription.setAttendanceType(attendanceType);
            dayDescription.setRemark(remark);
            dayDescriptions.add(dayDescription);
        }
    }
}
