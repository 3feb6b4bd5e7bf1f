/*
 * Builds a monthly PDF report of approved leave and holidays for a filtered set of staff. Year and
 * month are defaulted to the current ones before render. onSuccess turns them into a half-open
 * range from the first of the month to the first of the next month and picks staff with the
 * inherited findStaff. It collects their ids and sorted departments, and queries holidays in the
 * range and leave overlapping it. The raw year, month and group flag go with these lists to the
 * printer_B1 service.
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

import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.Holiday;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.ReportOrder;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.services.HolidayService;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class Report_B1 extends BaseReportComponent {
  @InjectService("printer_B1")
  private ReportPrinter printer_B1;

  @Inject
  private Session session;

  @Inject
  private HolidayService holidayService;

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
  private Integer year;

  /**
   * Kept one above the month number CalendarHelper takes: beginRender adds one and onSuccess
   * subtracts one for beginDate.
   */
  @Persist
  @Property
  private Integer month;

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
   * Passed unchanged to the printer under the key group; nothing in this class reads it.
   */
  @Persist
  @Property
  private boolean group;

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
    Date beginDate = CalendarHelper.firstDayOfMonth(year, month - 1);
    // First day of the next month, used as an exclusive upper bound by the lt restrictions below;
    // findStaff also receives this date rather than the month's last day.
    Date endDate = CalendarHelper.firstDayOfMonth(year, month);
    List<Staff> staffs = findStaff(positionId,
        departmentId,
        staffNo,
        chiName,
        engName,
        reportColumn,
        reportOrder,
        staffStatus,
        endDate);
    Set<Department> departmentSet = new HashSet<Department>();
    List<Long> staffIds = new ArrayList<Long>();
    // NEGATIVE_ONE keeps the leave IN list from being empty when no staff match.
    staffIds.add(ApplicationConstants.NEGATIVE_ONE);
    for (Staff staff : staffs) {
      staffIds.add(staff.getId());
      departmentSet.add(staff.getDepartment());
    }
    List<Department> departments = new ArrayList<Department>(departmentSet);
    // Sorting relies on Department's natural ordering; the set already removed repeats.
    Collections.sort(departments);
    List<Leave> leaves = findLeave(staffIds, beginDate, endDate);
    condition.put("holidays", findHolidays(beginDate, endDate));
    condition.put("leaves", leaves);
    condition.put("staffs", staffs);
    condition.put("departments", departments);
    condition.put("year", year);
    condition.put("month", month);
    condition.put("group", group);
    return printer_B1.print(condition, ReportOutputFormat.PDF);
  }

  /**
   * Half-open range: holidays from the first of the month up to but not including the first of the
   * next month.
   */
  private List<Holiday> findHolidays(Date beginDate, Date endDate) {
    return holidayService.listHoliday(Arrays.asList(new SimpleExpression[] {
      Restrictions.ge("date", beginDate),
      Restrictions.lt("date", endDate)
    }));
  }

  /**
   * A leave is kept when it ends on or after the month's first day and starts before the next
   * month begins, so leave spanning either month boundary is included. For example, a leave from
   * the 28th of the previous month to the 3rd is kept. Only APPROVED leave for the collected ids
   * is returned.
   */
  private List<Leave> findLeave(List<Long> staffIds, Date beginDate, Date endDate) {
    return session.createCriteria(Leave.class)
        .add(Restrictions.ge("endDate", beginDate))
        .add(Restrictions.lt("beginDate", endDate))
        .add(Restrictions.in("staff.id", staffIds))
        .add(Restrictions.eq("status", DataStatus.APPROVED)).list();
  }

}
