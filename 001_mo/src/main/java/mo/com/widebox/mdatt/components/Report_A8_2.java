/*
 * Builds a PDF attendance report over a user-entered date range for one chosen report column. The
 * form offers column1 to column5 through getColumnModel and checks that both dates are present and
 * in order. onSuccess selects staff with the inherited findStaff, collects their ids and sorted
 * departments, and loads their non-pending attendance inside the range. It passes these with
 * position records, the dates and the column's digit to the printer_A8_2 service.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.tapestry5.DefaultOptionModel;
import info.privonor.tapestry5.DefaultSelectModel;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.tapestry5.report.ReportOutputFormat;
import info.privonor.tapestry5.report.ReportPrinter;

import java.util.ArrayList;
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

import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.SelectModel;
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

public class Report_A8_2 extends BaseReportComponent {
  @InjectService("printer_A8_2")
  private ReportPrinter printer_A8_2;

  @Inject
  private Session session;

  @Component
  private Form reportForm;

  /**
   * Holds one of the option values built in getColumnModel; onSuccess reads only its final
   * character.
   */
  @Persist
  @Property
  private String column;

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
   * Any error recorded here keeps onSuccess from running, so the report is only printed with both
   * dates set and dayBegin on or before dayEnd.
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
    // NEGATIVE_ONE keeps the attendance IN list from being empty when findStaff matches no staff.
    staffIds.add(ApplicationConstants.NEGATIVE_ONE);
    for (Staff staff : staffs) {
      staffIds.add(staff.getId());
      departmentSet.add(staff.getDepartment());
    }
    List<Department> departments = new ArrayList<Department>(departmentSet);
    // Departments come out of the set without repeats and are ordered by Department's natural
    // ordering.
    Collections.sort(departments);
    List<Attendance> attendances = findAttendance(staffIds);
    // Position records are taken at dayEnd, the last day of the range.
    Map<Long, PositionRecord> positionRecordMap = getPositionRecordMap(dayEnd);
    condition.put("positionRecordMap", positionRecordMap);
    condition.put("staffs", staffs);
    condition.put("departments", departments);
    condition.put("attendances", attendances);

    condition.put("dayBegin", dayBegin);
    condition.put("dayEnd", dayEnd);
    // Last character of the chosen column, so column3 gives the string 3. This stays a single
    // digit because every option from getColumnModel ends in one digit.
    condition.put("num", column.substring(column.length() - 1));
    return printer_A8_2.print(condition, ReportOutputFormat.PDF);
  }

  /**
   * Leaves out PENDING records and keeps only the collected staff ids; date bounds are added from
   * getCriterions.
   */
  private List<Attendance> findAttendance(List<Long> staffIds) {
    Criteria criteria = session.createCriteria(Attendance.class)
        .add(Restrictions.ne("type", AttendanceType.PENDING))
        .add(Restrictions.in("staff.id", staffIds));
    for (Criterion c : getCriterions()) {
      criteria.add(c);
    }
    return criteria.list();
  }

  /**
   * Both bounds are inclusive, and each is added only when its date is set.
   */
  private Criterion[] getCriterions() {
    List<Criterion> crits = new ArrayList<Criterion>();
    if (dayBegin != null) {
      crits.add(Restrictions.ge("date", dayBegin));
    }
    if (dayEnd != null) {
      crits.add(Restrictions.le("date", dayEnd));
    }
    return crits.toArray(new Criterion[0]);
  }

  /**
   * Each option's value is the key itself and its label is the message under that same key, so the
   * message catalog needs entries for column1 through column5.
   */
  public SelectModel getColumnModel() {
    String[] columns = new String[] {"column1", "column2", "column3", "column4", "column5"};
    List<OptionModel> options = new ArrayList<OptionModel>();
    for (String column : columns) {
      options.add(new DefaultOptionModel(column, getMessages().get(column)));
    }
    return new DefaultSelectModel(options);
  }
}
