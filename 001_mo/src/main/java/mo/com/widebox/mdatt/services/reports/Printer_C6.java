/*
 * Builds the data source for a one-day staff attendance report from lists passed in the report
 * condition. For each staff member it picks the matching attendance record, that person's punch
 * cards and the day descriptions that apply to them, and turns these into one row that holds a
 * nested sub-data-source. When "group" is true, each department first adds a header row carrying
 * only its name and code, followed by the rows of staff whose department id matches it. Otherwise
 * staff rows follow the order of the staff list. getParameters supplies a title built from the
 * date and its weekday, plus today's date.
 */
package mo.com.widebox.mdatt.services.reports;

import info.privonor.tapestry5.report.JasperReportPrinter5;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.mdatt.dtos.DayDescription;
import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.AttendanceMethod;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.internal.StringHelper;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.apache.commons.lang.StringUtils;

public class Printer_C6 extends JasperReportPrinter5 {

  @Override
  protected JRDataSource getDataSource(ReportCondition reportCondition) {
    List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
    List<Attendance> attendances = (List<Attendance>) reportCondition.get("attendances");
    List<Department> departments = (List<Department>) reportCondition.get("departments");
    List<Staff> staffs = (List<Staff>) reportCondition.get("staffs");
    List<PunchCard> punchCards = (List<PunchCard>) reportCondition.get("punchCards");
    List<DayDescription> dayDescriptions = (List<DayDescription>) reportCondition.get("dayDescriptions");
    Date date = (Date) reportCondition.get("date");
    // Unboxing the Boolean means a missing "group" entry throws NullPointerException instead of
    // defaulting to false.
    boolean group = (Boolean) reportCondition.get("group");
    boolean saturdayOrSunday = CalendarHelper.isSaturdayOrSunday(date);

    if (group) {
      for (Department department : departments) {
        // Passing only the department makes createRow build a header row with just the
        // "department" key and no "items".
        rows.add(createRow(null, null, null, null, department));
        for (Staff staff : staffs) {
          // A staff member is listed only under a department whose id equals their department id,
          // so in grouped mode anyone matching no listed department is left out.
          if (department.getId().equals(staff.getDepartmentId())) {
            addRows(rows, attendances, punchCards, dayDescriptions, saturdayOrSunday, staff);
          }
        }
      }

    } else {
      for (Staff staff : staffs) {
        addRows(rows, attendances, punchCards, dayDescriptions, saturdayOrSunday, staff);
      }
    }

    return new JRMapCollectionDataSource(rows);
  }

  private void addRows(List<Map<String, ?>> rows, List<Attendance> attendances,
      List<PunchCard> punchCards, List<DayDescription> dayDescriptions, boolean saturdayOrSunday,
      Staff staff) {
    Long staffId = staff.getId();
    // If no attendance matches, a new Attendance is used, and getItems treats a null id as "no
    // record" and shows only the name.
    Attendance attendance = getAttendanceThisStaff(attendances, staffId);
    List<PunchCard> punchCards2 = getPunchCardThisStaff(punchCards, staffId);
    List<DayDescription> dayDescriptions2 = getDayDescriptionThisStaff(dayDescriptions, staffId);
    rows.add(createRow(staff, attendance, punchCards2, dayDescriptions2, null));
  }

  private List<DayDescription> getDayDescriptionThisStaff(List<DayDescription> dayDescriptions,
      Long staffId) {
    List<DayDescription> dayDescriptions2 = new ArrayList<DayDescription>();
    for (DayDescription dayDescription : dayDescriptions) {
      // Descriptions with a null staff id apply to everyone, so they are kept for every staff
      // member along with that person's own.
      if (staffId.equals(dayDescription.getStaffId())
          || dayDescription.getStaffId() == null) {
        dayDescriptions2.add(dayDescription);
      }
    }
    return dayDescriptions2;
  }

  private List<PunchCard> getPunchCardThisStaff(List<PunchCard> punchCards, Long staffId) {
    List<PunchCard> punchCards2 = new ArrayList<PunchCard>();
    for (PunchCard punchCard : punchCards) {
      if (staffId.equals(punchCard.getStaffId())) {
        punchCards2.add(punchCard);
      }
    }
    // Sorting uses PunchCard's natural ordering, and getTimes keeps that order when it lists the
    // times.
    Collections.sort(punchCards2);
    return punchCards2;
  }

  private Attendance getAttendanceThisStaff(List<Attendance> attendances, Long staffId) {
    // Only the first attendance for the staff id is used; any later one for the same staff is
    // ignored.
    for (Attendance attendance : attendances) {
      if (staffId.equals(attendance.getStaffId())) {
        return attendance;
      }
    }
    return new Attendance();
  }

  /**
   * department : String items :
   * 
   * <pre>
   * name : String
   * minute : String
   * time0 : String
   * beLateOrLeaveEarly0 : Boolean
   * time1 : String
   * beLateOrLeaveEarly1 : Boolean
   * time2 : String
   * beLateOrLeaveEarly2 : Boolean
   * time3 : String
   * beLateOrLeaveEarly3 : Boolean
   * items2 : 
   *   time0 : String
   *   time1 : String
   *   time2 : String
   *   time3 : String
   * rmk : String
   * </pre> 
   */
  private Map<String, Object> createRow(Staff staff, Attendance attendance,
      List<PunchCard> punchCards, List<DayDescription> dayDescriptions, Department department) {
    Map<String, Object> row = new HashMap<String, Object>();
    // A row holds either "items" for a staff member or "department" for a group header, never
    // both.
    if (department == null) {
      row.put("items", getItems(attendance, punchCards, dayDescriptions, staff));
    } else {
      // Blank parts are dropped, so a name "Admin" with code "A01" gives "Admin(A01)", while a
      // blank code gives just "Admin".
      String name = StringHelper.isBlank(department.getChiName()) ? "" : department.getChiName();
      String code =
          StringHelper.isBlank(department.getCode()) ? "" : "(" + department.getCode() + ")";
      row.put("department", name + code);
    }
    return row;
  }

  private JRDataSource getItems(Attendance attendance, List<PunchCard> punchCards,
      List<DayDescription> dayDescriptions, Staff staff) {
    List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
    // A null id means no attendance was found, so the row has only the name and no times, minute
    // or remark.
    if (attendance.getId() == null) {
      Map<String, Object> row = new HashMap<String, Object>();
      row.put("name", staff.getChiName());
      rows.add(row);
    } else {

      Map<String, Object> row = new HashMap<String, Object>();
      Date date = attendance.getDate();
      row.put("name", staff.getChiName());
      // getTimes must run before putTimes, because putTimes removes the scheduled times from this
      // list, leaving only the other punches for items2.
      List<String> times = getTimes(punchCards, date);
      putTimes(attendance, row, times);
      putMinute(attendance, row);

      row.put("rmk", getAttendanceType(attendance, dayDescriptions));
      rows.add(row);
    }
    return new JRMapCollectionDataSource(rows);
  }

  private void putMinute(Attendance attendance, Map<String, Object> row) {
    // Adds both late and both early-leave minute fields, counting null as 0; e.g. late 10 plus
    // early 5 gives 15.
    Integer minute = 0;
    minute =
        minute
            + (attendance.getBeLateMinute() != null ? attendance.getBeLateMinute().intValue() : 0);
    minute =
        minute
            + (attendance.getBeLateMinute2() != null ? attendance.getBeLateMinute2().intValue() : 0);
    minute =
        minute
            + (attendance.getLeaveEarlyMinute() != null ? attendance.getLeaveEarlyMinute()
                .intValue() : 0);
    minute =
        minute
            + (attendance.getLeaveEarlyMinute2() != null ? attendance.getLeaveEarlyMinute2()
                .intValue() : 0);
    // With a zero total, no "minute" key is set and the report shows nothing.
    if (minute.intValue() != 0) {
      // The total is placed as minutes after hour 0 of a fixed day and then formatted as a time,
      // so a total of 75 is shown as 1 hour 15 minutes in parentheses.
      Date date = CalendarHelper.createDate(2014, 1, 1, 0, minute);
      row.put("minute", "(" + StringHelper.formatTime(date) + ")");
    }
  }

  private List<String> getTimes(List<PunchCard> punchCards, Date date) {
    List<String> times = new ArrayList<String>();
    for (PunchCard punchCard : punchCards) {
      // Both sides are formatted as dates, so any punch on the same calendar day matches, whatever
      // its time.
      if (StringHelper.format(date).equals(StringHelper.format(punchCard.getTime()))) {
        times.add(StringHelper.formatTime(punchCard.getTime()));
      }
    }
    return times;
  }

  private void putTimes(Attendance attendance, Map<String, Object> row, List<String> times) {
    putTime(row, 0, attendance.getWorkStartTimeShortText(), attendance.getBeLateMinute(), times);
    putTime(row, 1, attendance.getWorkEndTimeShortText(), attendance.getLeaveEarlyMinute(), times);
    putTime(row, 2, attendance.getWorkStartTime2ShortText(), attendance.getBeLateMinute2(), times);
    putTime(row, 3, attendance.getWorkEndTime2ShortText(), attendance.getLeaveEarlyMinute2(), times);
    row.put("items2", getItems2(times));
  }


  private void putTime(Map<String, Object> row, Integer i, String timeText,
      Integer beLateOrleaveEarlyMinute, List<String> times) {
    // The flag is true whenever a minute value is present, even if it is 0.
    row.put("beLateOrLeaveEarly" + i, (beLateOrleaveEarlyMinute != null ? true : false));
    // For example, "09:00" with 5 late minutes becomes "09:00 (5)", and with null minutes it stays
    // "09:00".
    row.put("time" + i, timeText
        + (beLateOrleaveEarlyMinute != null ? (" (" + beLateOrleaveEarlyMinute + ")") : ""));
    // Removes only the first punch text equal to the scheduled time, so that punch is not listed
    // again in items2.
    times.remove(timeText);
  }

  private JRDataSource getItems2(List<String> times) {
    List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
    int size = times.size();
    // Rounds size/4 up: 6 leftover times give 2 rows, the first holding time0 to time3 and the
    // second time0 and time1. An empty list gives no rows.
    int time = size % 4 != 0 ? size / 4 + 1 : size / 4;
    for (int k = 0; k < time; k++) {
      Map<String, Object> row = new HashMap<String, Object>();
      for (int i = 0; k * 4 + i < size && i < 4; i++) {
        row.put("time" + i, times.get(k * 4 + i));
      }
      rows.add(row);
    }
    return new JRMapCollectionDataSource(rows);
  }

  private String getAttendanceType(Attendance attendance, List<DayDescription> dayDescriptions) {
    Date date = attendance.getDate();
    List<String> remarks = new ArrayList<String>();
    // The first remark marks a manual method and/or an abnormal status; if neither applies, the
    // text is empty and addRemarks skips it.
    addRemarks(remarks, (AttendanceMethod.MANUAL.equals(attendance.getMethod()) ? "手動 " : "")
        + (AttendanceStatus.ABNORMAL.equals(attendance.getStatus()) ? "異常" : ""));
    for (DayDescription dayDescription : dayDescriptions) {
      // compareTo requires the exact same instant, not just the same day. Only the first
      // description matching both date and attendance type is used, because of the break.
      if (date.compareTo(dayDescription.getDate()) == 0
          && attendance.getType().equals(dayDescription.getAttendanceType())) {
        addRemarks(remarks, dayDescription.getDescription());
        addRemarks(remarks, dayDescription.getRemark());
        break;
      }
    }
    // Each remark goes on its own line, joined with CRLF.
    return StringUtils.join(remarks.iterator(), "\r\n");
  }

  private void addRemarks(List<String> remarks, String str) {
    // Blank strings are skipped, so an empty marker or remark never adds an empty line.
    if (!StringHelper.isBlank(str)) {
      remarks.add(str);
    }
  }

  @Override
  protected Map<String, Object> getParameters(ReportCondition reportCondition) {
    Map<String, Object> map = new HashMap<String, Object>();

    Date date = (Date) reportCondition.get("date");
    // The title is a fixed heading, a line break, the formatted date, and the weekday in
    // parentheses.
    map.put("title",
        new StringBuilder("員工出勤報表\r\n").append(StringHelper.format(date)).append("(")
            .append(StringHelper.formatDayOfWeek(date)).append(")").toString());

    map.put("today", CalendarHelper.today());

    return map;
  }

}
