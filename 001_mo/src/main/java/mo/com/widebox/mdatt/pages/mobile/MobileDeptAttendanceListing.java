/*
 * Mobile page that lists attendance rows for a single day, with actions to step one day back or
 * forward. The date is kept in the session and defaults to today. beginRender queries Attendance
 * for that date, adds the criteria supplied by appService.handleCrits and sorts by staff number.
 * Per-row getters turn type, status and method into display text.
 */
package mo.com.widebox.mdatt.pages.mobile;

import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.enums.AttendanceMethod;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceType;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class MobileDeptAttendanceListing extends MobilePage {

  @Inject
  private Session session;

  @Inject
  private LeaveService leaveService;

  @Inject
  private AppService appService;


  @Inject
  private Messages messages;

  @Property
  private List<Attendance> rows;

  @Property
  private Attendance row;

  @Persist
  @Property
  private Date date;

  public void onActionFromLast() {
    // With no date yet, both Last and Next land on today instead of moving a day.
    date =
        date == null ? CalendarHelper.today() : CalendarHelper
            .increaseDays(date, Integer.valueOf(-1));
  }

  public void onActionFromNext() {
    date =
        date == null ? CalendarHelper.today() : CalendarHelper
            .increaseDays(date, Integer.valueOf(1));
  }

  @Override
  public void beginRender() {
    if (date == null) {
      date = CalendarHelper.today();
    }
    rows = listAttendance();
  }

  public List<Attendance> listAttendance() {
    Criteria crit = session.createCriteria(Attendance.class);
    // The "staff" alias lets the ordering below, and any criteria added by handleCrits, refer to
    // staff fields.
    crit.createAlias("staff", "staff");

    List<Criterion> crits = new ArrayList<Criterion>();
    crits.add(Restrictions.eq("date", date));
    // handleCrits may add further restrictions to the list before they are applied to the query.
    appService.handleCrits(crits, false);

    for (Criterion criterion : crits) {
      crit.add(criterion);
    }

    crit.addOrder(Order.asc("staff.staffNo"));
    return (List<Attendance>) crit.list();
  }

  
  public String getCurrentDateText() {
    return StringHelper.format(date) + "(" + getWeekText() + ")";  
  }
  
  private String getWeekText(){
    String[] weekArray = {"日","一","二","三","四","五","六"};
    // The index is the day of week minus one, with Sunday first, so a value of 1 gives 日.
    return weekArray[CalendarHelper.getDayOfWeek(date)-1];
  }

  public String getTypeText() {
    AttendanceType type = row.getType();
    Long staffId = row.getStaffId();
    Date date = row.getDate();
    // A null or NORMAL type shows nothing.
    if (type == null || AttendanceType.NORMAL.equals(type)) {
      return "";
    }
    if (AttendanceType.LEAVE.equals(type)) {
      // Looks up approved leaves for this staff member whose begin and end dates enclose the row's
      // date.
      List<Leave> leaves =
          leaveService.listLeave(Arrays.asList(
              (Criterion) Restrictions.eq("staff.id", staffId),
              Restrictions.le("beginDate", date), Restrictions.ge("endDate", date),
              Restrictions.eq("status", DataStatus.APPROVED)));
      if (!leaves.isEmpty()) {
        // Only the first leave found is used. A blank Chinese name yields an empty string, not the
        // generic type text.
        String typeSub = leaves.listIterator().next().getType().getChiName();
        return StringHelper.isBlank(typeSub) ? "" : "(" + typeSub + ")";
      }
    }
    // Reached for other types, and for LEAVE rows with no matching approved leave.
    return "(" + messages.get("AttendanceType." + row.getType()) + ")";
  }

  public String getStatusText() {
    // Status is shown only for dates strictly before today; today and later show nothing.
    return row.getStatus() == null ? "" : row.getDate().before(CalendarHelper.today()) ? messages
        .get("AttendanceStatus." + row.getStatus()) : "";
  }

  public String getStatusCss() {
    AttendanceStatus s = row.getStatus();
    return AttendanceStatus.ABNORMAL.equals(s) ? "status_error" : "status_normal";
  }

  public String getMethodText() {
    if (AttendanceMethod.MANUAL.equals(row.getMethod())) {
      return messages.get("AttendanceMethod.MANUAL");
    }
    // Non-manual rows show a fixed label when an approver id is set; otherwise nothing is shown.
    return row.getApproverId() != null ? "需要簽卡" : "";
  }
}
