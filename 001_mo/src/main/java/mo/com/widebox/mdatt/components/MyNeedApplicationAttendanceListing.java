/*
 * Lists the current user's attendance records from the last 30 days that have no application and
 * show a problem. A problem means an abnormal status, lateness over a tolerance, or any recorded
 * early leave. Records dated before START_DATE_VERSION_2 and those on or after it are queried
 * separately with different tolerances, then joined into one list. The list gets a default
 * descending date sort when the user has none. The row getters turn the current Attendance into
 * display text: localized labels, work times with lateness marked in HTML spans, and punch card
 * times, some running extra queries for every row.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.enums.AttendanceMethod;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceType;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AttendanceService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class MyNeedApplicationAttendanceListing extends BaseComponent
{
  @Component
  private MyGrid grid;
  @Inject
  private AttendanceService attendanceService;
  @Inject
  private LeaveService leaveService;
  @Inject
  private BeanModelSource beanModelSource;
  @Inject
  private Messages messages;
  @Inject
  private JavaScriptSupport javaScriptSupport;
  @Property
  private List<Attendance> rows;
  @Property
  private Attendance row;

  public int getRowCount()
  {
    return rows.size();
  }

  @BeginRender
  public void beginRender()
  {
    // Rows must be loaded before the sort check, since the default sort is only applied when there
    // are rows.
    listRows();
    if (getRowCount() > 0
        && grid.getSortModel().getSortConstraints().size() == 0)
    {
      // The repeat call toggles the new ascending sort to descending.
      grid.getSortModel().updateSort("date");
      grid.getSortModel().updateSort("date");
    }
  }
  
  private void listRows()
  {
    // Rows under the older rules come first and the newer ones follow; the two date conditions do
    // not overlap, so no record appears twice.
    rows=new ArrayList<Attendance>();
    List<Attendance> attendances1 = attendanceService.listAttendance(getCriterion(true));
    for (Attendance attendance : attendances1) 
    {
      rows.add(attendance);
    }
    List<Attendance> attendances2 = attendanceService.listAttendance(getCriterion(false));
    for (Attendance attendance : attendances2) 
    {
      rows.add(attendance);
    }
  }

  private List<Criterion> getCriterion(boolean isVersionOne)
  {
    List<Criterion> crits = new ArrayList<Criterion>();
    // between is inclusive at both ends, so the window covers today and the 30 days before it.
    Date end = CalendarHelper.today();
    Date begin = CalendarHelper.increaseDays(end, -30);
    crits.add(Restrictions.eq("staff.id", getCurrentUserId()));
    crits.add(Restrictions.between("date", begin, end));
    // The lateness tolerance depends on the rules version; with a tolerance of 5, a record late by
    // 5 minutes is not listed but one late by 6 is.
    Integer looseMinute = isVersionOne?ApplicationConstants.LOOSE_MINUTE:ApplicationConstants.LOOSE_MINUTE2;
    crits.add(isVersionOne?Restrictions.lt("date", ApplicationConstants.START_DATE_VERSION_2):Restrictions.ge("date", ApplicationConstants.START_DATE_VERSION_2));
    // Records that already have an application attached are left out.
    crits.add(Restrictions.isNull("application"));
    // Any one of these conditions is enough; the early-leave fields count whenever they hold a
    // value, with no tolerance applied.
    Disjunction dj = Restrictions.disjunction();
    dj.add(Restrictions.eq("status", AttendanceStatus.ABNORMAL));
    dj.add(Restrictions.and(Restrictions.isNotNull("beLateMinute"),
        Restrictions.gt("beLateMinute", looseMinute)));
    dj.add(Restrictions.isNotNull("leaveEarlyMinute"));
    dj.add(Restrictions.and(Restrictions.isNotNull("beLateMinute2"),
        Restrictions.gt("beLateMinute2", looseMinute)));
    dj.add(Restrictions.isNotNull("leaveEarlyMinute2"));
    crits.add(dj);
    return crits;
  }

  /**
   * Tapestry calls a method with this name in the after-render phase; it loads the
   * attendanceListing script module.
   */
  public void afterRender()
  {
    javaScriptSupport.require("attendanceListing");
  }
  
  public String getDateCss()
  {
    return row.isSaturdayOrSunday() ? "weekend" : "weekdays";
  }

  public String getStatusCss()
  {
    AttendanceStatus s = row.getStatus();
    return AttendanceStatus.ABNORMAL.equals(s) ? "status_error"
        : "status_normal";
  }

  

  public String getTypeText()
  {
    AttendanceType type = row.getType();
    String typeSub = "";
    Long staffId = row.getStaffId();
    Date date = row.getDate();
    // Only leave days get a subtype: the first approved leave of the same staff member whose
    // period covers the date supplies its type's Chinese name.
    if (AttendanceType.LEAVE.equals(type))
    {
      
      List<Leave> leaves = leaveService.listLeave(Arrays.asList(new SimpleExpression[]{
          Restrictions.eq("staff.id", staffId),
          Restrictions.le("beginDate", date),
          Restrictions.ge("endDate", date),
          Restrictions.eq("status", DataStatus.APPROVED)
          }));
      if (!leaves.isEmpty())
      {
        typeSub = leaves.listIterator().next().getType().getChiName();
      }
    }
    // Gives the message for a key such as "AttendanceType.LEAVE", followed by the leave type name
    // in parentheses when one was found, or an empty string when the row has no type.
    return row.getType() == null ? "" : messages
        .get("AttendanceType." + row.getType())
        + (StringHelper.isBlank(typeSub) ? "" : "(" + typeSub + ")");
  }
  
  public String getStatusText()
  {
    return row.getStatus() == null ? "" : messages
        .get("AttendanceStatus." + row.getStatus());
  }
  
  public String getMethodText()
  {
    return AttendanceMethod.MANUAL.equals(row.getMethod()) ? messages
        .get("AttendanceMethod.MANUAL") : "";
  }

  /**
   * An ignore flag of true replaces the lateness mark with the ignore label; otherwise a non-null
   * lateness of 12 is appended as a span with class late holding "(12)".
   */
  public String getWorkStartTime()
  {
    return row.getWorkStartTimeShortText()
        +
        (Boolean.TRUE.equals(row.getStartIgnore()) ? messages
            .get("ignore-label") : (row.getBeLateMinute() == null ? ""
            : (" <span class=\"late\">(" + row.getBeLateMinute() + ")</span>")));
  }

  public String getWorkStartTime2()
  {
    return row.getWorkStartTime2ShortText()
        +
        (Boolean.TRUE.equals(row.getStartIgnore2()) ? messages
            .get("ignore-label") : (row.getBeLateMinute2() == null ? ""
            : (" <span class=\"late\">(" + row.getBeLateMinute2() + ")</span>")));
  }

  /**
   * The end-time getters follow the same pattern, using the leave-early minutes instead of
   * lateness.
   */
  public String getWorkEndTime()
  {
    return row.getWorkEndTimeShortText()
        +
        (Boolean.TRUE.equals(row.getEndIgnore()) ? messages
            .get("ignore-label") : (row.getLeaveEarlyMinute() == null ? ""
            : (" <span class=\"late\">(" + row.getLeaveEarlyMinute() + ")</span>")));
  }

  public String getWorkEndTime2()
  {
    return row.getWorkEndTime2ShortText()
        +
        (Boolean.TRUE.equals(row.getEndIgnore2()) ? messages
            .get("ignore-label") : (row.getLeaveEarlyMinute2() == null ? ""
            : (" <span class=\"late\">(" + row.getLeaveEarlyMinute2() + ")</span>")));
  }

  public BeanModel<Attendance> getModel()
  {
    // Sorting is turned off for the day-of-week column and the four work time columns; every other
    // column keeps the default.
    BeanModel<Attendance> model = beanModelSource.createDisplayModel(
        Attendance.class, messages);
    model.get("dateDayOfWeekText").sortable(false);
    model.get("workStartTime").sortable(false);
    model.get("workEndTime").sortable(false);
    model.get("workStartTime2").sortable(false);
    model.get("workEndTime2").sortable(false);
    return model;
  }
 
  public String getPunchCardTimes()
  {
    List<String> punchTimes=new ArrayList<String>();
    // Punch cards are matched on the row's date, staff, roster type and id, and each time is
    // formatted by StringHelper; with no punch cards the result is an empty string.
    List<PunchCard> punchCards=attendanceService.listPunchCard(row.getDate(),row.getStaffId(),row.getRosterType(),row.getId());
    for (PunchCard punchCard : punchCards) 
    {
      String formatTime = StringHelper.formatTime(punchCard.getTime());
      punchTimes.add(formatTime);
    }
    return StringUtils.join(punchTimes.iterator(), " ");
  }

}
