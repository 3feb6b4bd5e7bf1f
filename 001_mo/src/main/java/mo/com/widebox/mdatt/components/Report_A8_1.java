/*
 * Builds a PDF attendance report over a user-entered date range, together with approved leave in
 * that range. Form validation requires both dates and that begin is not after end before onSuccess
 * runs. onSuccess picks staff with the inherited findStaff, gathers their ids and sorted
 * departments, and loads their non-pending attendance between the two dates. It also asks
 * LeaveService for approved leave overlapping the range, and puts everything in a ReportCondition
 * that the printer_A8_1 service renders.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.tapestry5.report.ReportOutputFormat;
import info.privonor.tapestry5.report.ReportPrinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.AttendanceType;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.ReportOrder;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.services.LeaveService;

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

public class Report_A8_1 extends BaseReportComponent {
  @InjectService("printer_A8_1")
  private ReportPrinter printer_A8_1;

  @Inject
  private Session session;

  @Inject
  private LeaveService leaveService;

  @Component
  private Form reportForm;

  /**
   * Inclusive lower bound for attendance dates; kept in the session with dayEnd so the form shows
   * both again on later requests.
   */
  @Persist
  @Property
  private Date dayBegin;

  @Persist
  @Property
  private Date dayEnd;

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
   * Tapestry runs this during form validation, and any recorded error stops onSuccess. onSuccess
   * can therefore count on both dates being set and dayBegin not being after dayEnd. Equal dates
   * pass and give a one-day report.
   */
  public void onValidateFromReportForm() {
    if (dayBegin == null) {
      reportForm.recordError(getMessages().get("dayBegin-no-null"));
    }
    if (dayEnd == null) {
      reportForm.recordError(getMessages().get("dayEnd-no-null"));
    }
    if (dayBegin != null && dayEnd != null && dayBegin.compareTo(dayEnd) > 0) {
      reportForm.recordError(getMessages().get("begin-after-end"));
    }
  }

  public StreamResponse onSuccess() {
    ReportCondition condition = new ReportCondition();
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
    // NEGATIVE_ONE keeps the IN lists for attendance and leave from being empty when findStaff
    // returns no one.
    staffIds.add(ApplicationConstants.NEGATIVE_ONE);
    for (Staff staff : staffs) {
      staffIds.add(staff.getId());
      departmentSet.add(staff.getDepartment());
    }
    List<Department> departments = new ArrayList<Department>(departmentSet);
    // Duplicates were removed by the set; sorting follows Department's natural ordering.
    Collections.sort(departments);
    // Position records are looked up at dayEnd, the last day of the range.
    Map<Long, PositionRecord> positionRecordMap = getPositionRecordMap(dayEnd);
    condition.put("positionRecordMap", positionRecordMap);
    List<Attendance> attendances = findAttendance(staffIds);
    // Overlap test: a leave is kept when it ends on or after dayBegin and starts on or before
    // dayEnd. For a range from the 10th to the 20th, a leave from the 5th to the 12th is kept,
    // while one from the 1st to the 9th is not.
    List<Leave> leaves = leaveService.listLeave(Arrays.asList(
      Restrictions.ge("endDate", dayBegin),
      Restrictions.le("beginDate", dayEnd),
      Restrictions.eq("status", DataStatus.APPROVED),
      Restrictions.in("staff.id", staffIds)
    ));
    condition.put("staffs", staffs);
    condition.put("departments", departments);
    condition.put("attendances", attendances);

    condition.put("dayBegin", dayBegin);
    condition.put("dayEnd", dayEnd);
    condition.put("leaves", leaves);
    return printer_A8_1.print(condition, ReportOutputFormat.PDF);
  }

  /**
   * Joins staff under alias s and limits rows to the collected ids; type and date limits come from
   * getCriterions.
   */
  private List<Attendance> findAttendance(List<Long> staffIds) {
    Criteria criteria = session.createCriteria(Attendance.class);
    criteria.createAlias("staff", "s");
    criteria.add(Restrictions.in("staff.id", staffIds));
    for (Criterion c : getCriterions()) {
      criteria.add(c);
    }
    return criteria.list();
  }

  /**
   * The PENDING exclusion is always added; each date bound is inclusive and added only when its
   * date is set.
   */
  private Criterion[] getCriterions() {
    List<Criterion> crits = new ArrayList<Criterion>();
    crits.add(Restrictions.ne("type", AttendanceType.PENDING));
    if (dayBegin != null) {
      crits.add(Restrictions.ge("date", dayBegin));
    }
    if (dayEnd != null) {
      crits.add(Restrictions.le("date", dayEnd));
    }
    return crits.toArray(new Criterion[0]);
  }
}
