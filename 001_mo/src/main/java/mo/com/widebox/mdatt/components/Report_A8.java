/*
 * Builds a monthly PDF attendance report for a filtered set of staff. The persisted form fields
 * are defaulted to the current year and month before render. On submit, onSuccess turns year and
 * month into the month's first and last day and finds matching staff through the inherited
 * findStaff. It then collects their sorted departments, loads their non-pending attendance over
 * the month stretched to whole Monday-to-Sunday weeks, and hands all of it with position records
 * to the printer_A8 service. The week widening is done by getCriterions and its helper
 * increaseDays.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.tapestry5.report.ReportOutputFormat;
import info.privonor.tapestry5.report.ReportPrinter;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.AttendanceType;
import mo.com.widebox.mdatt.entities.enums.ReportOrder;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.internal.ApplicationConstants;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class Report_A8 extends BaseReportComponent {
  @InjectService("printer_A8")
  private ReportPrinter printer_A8;

  @Inject
  private Session session;

  @Component
  private Form reportForm;

  @Persist
  @Property
  private Integer year;

  /**
   * Kept one above the month number CalendarHelper takes: beginRender adds one to monthOfToday and
   * onSuccess subtracts one before calling firstDayOfMonth.
   */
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
    if (year == null) {
      year = CalendarHelper.yearOfToday();
    }
    if (month == null) {
      month = CalendarHelper.monthOfToday() + 1;
    }
  }

  public StreamResponse onSuccess() {
    ReportCondition condition = new ReportCondition();
    Date dayBegin = CalendarHelper.firstDayOfMonth(year, month - 1);
    // Last day of the selected month, found as the first day of the following month moved back one
    // day.
    Date dayEnd = CalendarHelper.increaseDays(CalendarHelper.firstDayOfMonth(year, month), -1);

    List<Staff> staffs = findStaff(positionId,
        departmentId,
        staffNo,
        chiName,
        engName,
        reportColumn,
        reportOrder,
        staffStatus,
        dayEnd);

    Set<Department> departmentSet = new HashSet<Department>();
    List<Long> staffIds = new ArrayList<Long>();
    // Seeding the id list with NEGATIVE_ONE keeps the IN restriction in findAttendance from
    // receiving an empty collection when no staff match.
    staffIds.add(ApplicationConstants.NEGATIVE_ONE);
    for (Staff staff : staffs) {
      staffIds.add(staff.getId());
      departmentSet.add(staff.getDepartment());
    }
    List<Department> departments = new ArrayList<Department>(departmentSet);
    // The set drops repeats from staff sharing a department; sorting uses Department's own natural
    // ordering, which fixes the order departments appear in the report.
    Collections.sort(departments);
    // Attendance covers the widened week range, so it can hold days outside the dayBegin and
    // dayEnd that are passed to the printer below.
    List<Attendance> attendances = findAttendance(staffIds, dayBegin, dayEnd);
    Map<Long, PositionRecord> positionRecordMap = getPositionRecordMap(dayEnd);
    condition.put("positionRecordMap", positionRecordMap);
    condition.put("staffs", staffs);
    condition.put("departments", departments);
    condition.put("attendances", attendances);

    condition.put("dayBegin", dayBegin);
    condition.put("dayEnd", dayEnd);
    return printer_A8.print(condition, ReportOutputFormat.PDF);
  }

  /**
   * Leaves out PENDING records and limits rows to the collected staff ids; the date bounds come
   * from getCriterions.
   */
  private List<Attendance> findAttendance(List<Long> staffIds, Date dayBegin, Date dayEnd) {
    Criteria criteria = session.createCriteria(Attendance.class)
        .add(Restrictions.ne("type", AttendanceType.PENDING))
        .add(Restrictions.in("staff.id", staffIds));
    for (Criterion c : getCriterions(dayBegin, dayEnd)) {
      criteria.add(c);
    }
    return criteria.list();
  }

  /**
   * Added to Sunday's Calendar value in increaseDays so that Sunday counts as the last day of a
   * Monday-first week.
   */
  private static int WEEK = 7;

  /**
   * Sunday's Calendar value (1) plus WEEK; subtracting a weekday number from it gives the days up
   * to the following Sunday.
   */
  private static int SUBTRAHEND = 8;

  // Widens the range to whole weeks, from the Monday before dayBegin to the Sunday after dayEnd
  private Criterion[] getCriterions(Date dayBegin, Date dayEnd) {
    List<Criterion> crits = new ArrayList<Criterion>();
    Integer dayOfWeek = CalendarHelper.getDayOfWeek(dayBegin);
    Integer endDayOfWeek = CalendarHelper.getDayOfWeek(dayEnd);
    // Calendar numbers days SUNDAY=1 through SATURDAY=7; a Wednesday start (4) goes back 2 days to
    // Monday, while a Monday start is kept as is.
    Date begin = (dayOfWeek.compareTo(Calendar.MONDAY) == 0) ? dayBegin : increaseDays(dayBegin,
        dayOfWeek);
    // A Saturday end (7) moves forward 8-7=1 day to Sunday; a Monday end (2) moves forward 6 days.
    Date end = (endDayOfWeek.compareTo(Calendar.SUNDAY) == 0) ? dayEnd : CalendarHelper
        .increaseDays(dayEnd, SUBTRAHEND - endDayOfWeek);
    crits.add(Restrictions.ge("date", begin));
    crits.add(Restrictions.le("date", end));
    return crits.toArray(new Criterion[0]);
  }

  /**
   * Gives the Monday that opens dayBegin's week: Sunday (1) is treated as 8, so it moves 2-8=-6
   * days back rather than one day forward, keeping Sunday at the end of the previous week.
   */
  private Date increaseDays(Date dayBegin, Integer dayOfWeek) {
    dayOfWeek = (dayOfWeek.compareTo(Calendar.SUNDAY) == 0) ? (dayOfWeek + WEEK) : dayOfWeek;
    return CalendarHelper.increaseDays(dayBegin,  Calendar.MONDAY - dayOfWeek);
  }
}
