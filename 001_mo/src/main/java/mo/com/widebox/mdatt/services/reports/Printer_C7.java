/*
 * Builds a data source for a per-staff attendance summary over a period. There is one PrinterC7Row
 * per annual policy, holding late and early-leave counts and minutes, absence, rostered days off,
 * annual leave split between current-year days and carried-over allowance, and sick, special and
 * CL leave days. Leave days for leaves that run past either end of the period are recounted by
 * LeaveService, and days off come from RosterService. Rows are either sorted by a chosen column
 * and direction, or listed in the order of the staff list, matched by staff number. Zero totals
 * become null, so the report shows blank cells.
 */
package mo.com.widebox.mdatt.services.reports;

import info.privonor.tapestry5.hibernate.Dao;
import info.privonor.tapestry5.report.JasperReportPrinter5;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.utils.CalendarHelper;
import info.privonor.utils.MathHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.mdatt.dtos.PrinterC7Row;
import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.entities.enums.ReportOrder;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.LeaveService;
import mo.com.widebox.mdatt.services.RosterService;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_C7 extends JasperReportPrinter5 {
  /**
   * Sorts by late count, or by late minutes when the column is "beLateMinute", then by staff
   * number as a tie-breaker.
   */
  private static class MyComparator implements Comparator<PrinterC7Row> {

    private String reportColumnOrder;
    private ReportOrder reportOrder;

    public MyComparator(String reportColumnOrder, ReportOrder reportOrder) {
      this.reportColumnOrder = reportColumnOrder;
      this.reportOrder = reportOrder;
    }

    @Override
    public int compare(PrinterC7Row o1, PrinterC7Row o2) {
      // Swapping the operands reverses the primary key for any order other than ASC, including
      // null. The staff-number tie-break always uses o1 and o2, so it stays ascending.
      PrinterC7Row p1 = ReportOrder.ASC.equals(reportOrder) ? o1 : o2;
      PrinterC7Row p2 = ReportOrder.ASC.equals(reportOrder) ? o2 : o1;
      if ("beLateMinute".equals(reportColumnOrder)) {
        return new CompareToBuilder().append(p1.getBeLateMinute(), p2.getBeLateMinute())
            .append(o1.getStaffNo(), o2.getStaffNo()).toComparison();
      }
      return new CompareToBuilder().append(p1.getBeLateTime(), p2.getBeLateTime())
          .append(o1.getStaffNo(), o2.getStaffNo()).toComparison();
    }

  }

  @Inject
  private Dao dao;
  @Inject
  private LeaveService leaveService;
  @Inject
  private RosterService rosterService;

  @SuppressWarnings("unchecked")
  @Override
  protected JRDataSource getDataSource(ReportCondition reportCondition) {
    List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
    List<AnnualPolicy> annualPolicies =
        (List<AnnualPolicy>) reportCondition.get("annualPolicies");
    List<Attendance> attendances = (List<Attendance>) reportCondition.get("attendances");
    List<Staff> staffs = (List<Staff>) reportCondition.get("staffs");
    List<Leave> leaves = (List<Leave>) reportCondition.get("leaves");
    List<Leave> leaves2 = (List<Leave>) reportCondition.get("leaves2");
    Date dayBegin = (Date) reportCondition.get("dayBegin");
    Date dayEnd = (Date) reportCondition.get("dayEnd");
    String reportColumnOrder = (String) reportCondition.get("reportColumnOrder");
    ReportOrder reportOrder = (ReportOrder) reportCondition.get("reportOrder");

    List<PrinterC7Row> c7Rows =
        createPrinterC7Row(staffs, attendances, leaves, leaves2, annualPolicies, dayBegin, dayEnd);
    // With a sort column, every built row is output, including rows whose staff is not in the
    // staff list.
    if (StringHelper.isNotBlank(reportColumnOrder)) {
      Collections.sort(c7Rows, new MyComparator(reportColumnOrder, reportOrder));
      for (PrinterC7Row c7Row : c7Rows) {
        rows.add(createRow(c7Row));
      }
      return new JRMapCollectionDataSource(rows);
    }

    // Without a sort column, rows follow the staff list. A row whose staff number matches no
    // listed staff is dropped, and a number matched by several rows outputs each of them.
    for (Staff staff : staffs) {
      for (PrinterC7Row c7Row : c7Rows) {
        if (StringHelper.isEquals(staff.getStaffNo(), c7Row.getStaffNo())) {
          rows.add(createRow(c7Row));
        }
      }
    }

    return new JRMapCollectionDataSource(rows);
  }

  private Map<String, Object> createRow(PrinterC7Row c7Row) {
    Map<String, Object> row = new HashMap<String, Object>();
    row.put("staffNo", c7Row.getStaffNo());
    row.put("department", c7Row.getDepartment());
    row.put("staffName", c7Row.getStaffName());
    row.put("beLateTime", handleInteger(c7Row.getBeLateTime()));
    row.put("beLateMinute", handleInteger(c7Row.getBeLateMinute()));
    row.put("leaveEarlyTime", handleInteger(c7Row.getLeaveEarlyTime()));
    row.put("leaveEarlyMinute", handleInteger(c7Row.getLeaveEarlyMinute()));
    row.put("absenteeism", c7Row.getAbsenteeism());
    row.put("shiftHoliday", c7Row.getShiftHoliday());
    row.put("annualLeave", c7Row.getAnnualLeave());
    row.put("sickLeave", c7Row.getSickLeave());
    row.put("specialLeave", c7Row.getSpecialLeave());
    row.put("clNewYear", c7Row.getClNewYear());
    row.put("clLastYear", c7Row.getClLastYear());
    return row;
  }

  /**
   * Turns 0 into null so the cell prints blank. The counters passed here come from
   * calculateBeLateAndLeaveEarly, which always fills all four.
   */
  private Integer handleInteger(Integer i) {
    return i.intValue() == 0 ? null : i;
  }

  private List<Attendance> getAttendanceThisStaff(List<Attendance> attendances, Long staffId) {
    List<Attendance> list = new ArrayList<Attendance>();
    for (Attendance attendance : attendances) {
      if (staffId.equals(attendance.getStaffId())) {
        list.add(attendance);
      }
    }
    return list;
  }

  private List<Leave> getLeaveThisStaff(List<Leave> leaves, Long staffId) {
    List<Leave> list = new ArrayList<Leave>();
    for (Leave leave : leaves) {
      if (staffId.equals(leave.getStaffId())) {
        list.add(leave);
      }
    }
    return list;
  }

  private List<PrinterC7Row> createPrinterC7Row(List<Staff> staffs, List<Attendance> attendances,
      List<Leave> leaves, List<Leave> leaves2, List<AnnualPolicy> annualPolicies, Date dayBegin,
      Date dayEnd) {
    List<PrinterC7Row> rows = new ArrayList<PrinterC7Row>();
    // Rows come from annual policies rather than from the staff list, so a staff member without a
    // policy gets no row.
    for (AnnualPolicy annualPolicy : annualPolicies) {
      PrinterC7Row row = new PrinterC7Row();
      Staff staff = annualPolicy.getStaff();
      Long staffId = staff.getId();
      List<Attendance> attendanceThisStaff = getAttendanceThisStaff(attendances, staffId);
      List<Leave> leaveThisStaff = getLeaveThisStaff(leaves, staffId);
      List<Leave> leave2ThisStaff = getLeaveThisStaff(leaves2, staffId);
      row.setStaffNo(staff.getStaffNo());
      row.setDepartment(staff.getDepartmentText());
      row.setStaffName(staff.getChiName());
      // Indexes 0 to 3 are late count, late minutes, early-leave count and early-leave minutes, in
      // the order calculateBeLateAndLeaveEarly returns them.
      Integer[] beLateAndLeaveEarly = calculateBeLateAndLeaveEarly(attendanceThisStaff);
      row.setBeLateTime(beLateAndLeaveEarly[0]);
      row.setBeLateMinute(beLateAndLeaveEarly[1]);
      row.setLeaveEarlyTime(beLateAndLeaveEarly[2]);
      row.setLeaveEarlyMinute(beLateAndLeaveEarly[3]);

      row.setAbsenteeism(getAbsenteeism(attendanceThisStaff));
      row.setShiftHoliday(rosterService.sumDayOff(staffId, dayBegin, dayEnd));
      BigDecimal[] arrays =
          calculateAnnualLeave(annualPolicy, leaveThisStaff, leave2ThisStaff, dayBegin, dayEnd);
      row.setAnnualLeave(arrays[0]);
      row.setSickLeave(getLeaveTypeDay(leaveThisStaff,
          Arrays.asList(new Long[] {LeaveType.SL_ID}), dayBegin, dayEnd));
      // Special leave adds up days across three leave types into one figure.
      row.setSpecialLeave(getLeaveTypeDay(leaveThisStaff,
          Arrays.asList(new Long[] {LeaveType.MA_ID, LeaveType.ML_ID, LeaveType.CO_ID}), dayBegin,
          dayEnd));
      row.setClNewYear(getLeaveTypeDay(leaveThisStaff,
          Arrays.asList(new Long[] {LeaveType.CL_ID}), dayBegin, dayEnd));
      row.setClLastYear(arrays[1]);
      rows.add(row);
    }
    return rows;
  }

  private BigDecimal[] calculateAnnualLeave(AnnualPolicy annualPolicy, List<Leave> leaves,
      List<Leave> leaves2, Date dayBegin, Date dayEnd) {
    BigDecimal tfLeave = annualPolicy.getTfLeave();
    BigDecimal tfLeaveLogDays = leaveService.calculateTfLeaveLogDays(annualPolicy.getId());
    // The carried-over allowance is the policy's tfLeave plus the days logged for this policy by
    // leaveService; this replaces the value read just above.
    tfLeave = MathHelper.sum(annualPolicy.getTfLeave(), tfLeaveLogDays);
    BigDecimal[] arrays = new BigDecimal[2]; // 0 = new year, 1 = last year
    BigDecimal date1 = BigDecimal.ZERO; // current
    BigDecimal date2 = BigDecimal.ZERO; // last year

    // Annual-leave days from leaves2 go into date2 and those from leaves into date1, each clipped
    // to the period by getDays.
    for (Leave leave : leaves2) { // count last year's
      if (LeaveType.AL_ID.equals(leave.getTypeId())) {
        Integer days = getDays(leave, dayBegin, dayEnd);
        date2 = MathHelper.sum(date2, new BigDecimal(days));
      }
    }

    for (Leave leave : leaves) { // count current year's
      if (LeaveType.AL_ID.equals(leave.getTypeId())) {
        Integer days = getDays(leave, dayBegin, dayEnd);
        date1 = MathHelper.sum(date1, new BigDecimal(days));
      }
    }
    // last year's is more than tfLeave, it is among current year's
    if (date2.compareTo(tfLeave) >= 0) {
      arrays[0] = date1;
    } else {
      // Otherwise current days first use up the remaining allowance. For example, tfLeave 5 and
      // date2 2 leave 3: with date1 4, annual is 1 and carry-over is 3; with date1 2, carry-over
      // is 2 and annual stays null.
      BigDecimal tfLeave2 = MathHelper.subtract(tfLeave, date2);
      if (date1.compareTo(tfLeave2) >= 0) {
        arrays[0] = MathHelper.subtract(date1, tfLeave2);
        arrays[1] = tfLeave2;
      } else {
        arrays[1] = date1;
      }
    }
    // BigDecimal.equals also compares scale, so only a zero with scale 0 becomes null; a value
    // such as 0.0 is kept.
    arrays[0] = BigDecimal.ZERO.equals(arrays[0]) ? null : arrays[0];
    arrays[1] = BigDecimal.ZERO.equals(arrays[1]) ? null : arrays[1];
    return arrays;
  }

  private Integer getAbsenteeism(List<Attendance> attendances) {
    int time = 0;
    for (Attendance attendance : attendances) {
      // A day counts as absent only when its status is abnormal and all four work times are null.
      if (AttendanceStatus.ABNORMAL.equals(attendance.getStatus())
          && attendance.getWorkStartTime() == null && attendance.getWorkEndTime() == null
          && attendance.getWorkStartTime2() == null && attendance.getWorkEndTime2() == null) {
        ++time;
      }
    }
    // Each absent day counts as 8, so 3 days give 24; no absent days give null.
    return time > 0 ? Integer.valueOf(time * 8) : null;
  }

  private Integer[] calculateBeLateAndLeaveEarly(List<Attendance> attendances) {
    int beLateTimes = 0;
    int beLateMinutes = 0;
    int leaveEarlyTimes = 0;
    int leaveEarlyMinutes = 0;

    // Each non-null minute field adds one occurrence, even when its value is 0, so one attendance
    // can count as late twice.
    for (Attendance attendance : attendances) {
      if (attendance.getBeLateMinute() != null) {
        beLateMinutes = beLateMinutes + attendance.getBeLateMinute();
        ++beLateTimes;
      }
      if (attendance.getBeLateMinute2() != null) {
        beLateMinutes = beLateMinutes + attendance.getBeLateMinute2();
        ++beLateTimes;
      }
      if (attendance.getLeaveEarlyMinute() != null) {
        leaveEarlyMinutes = leaveEarlyMinutes + attendance.getLeaveEarlyMinute();
        ++leaveEarlyTimes;
      }
      if (attendance.getLeaveEarlyMinute2() != null) {
        leaveEarlyMinutes = leaveEarlyMinutes + attendance.getLeaveEarlyMinute2();
        ++leaveEarlyTimes;
      }
    }
    return new Integer[] {beLateTimes, beLateMinutes, leaveEarlyTimes, leaveEarlyMinutes};
  }

  private Integer getLeaveTypeDay(List<Leave> leaves, List<Long> leaveTypeIds, Date dayBegin,
      Date dayEnd) {
    // Adds clipped days for every leave whose type is in the list; a total of 0 becomes null.
    Integer time = 0;
    for (Leave leave : leaves) {
      if (leaveTypeIds.contains(leave.getTypeId())) {
        Integer days = getDays(leave, dayBegin, dayEnd);
        time += days;
      }
    }
    return time > 0 ? time : null;
  }

  private Integer getDays(Leave leave, Date dayBegin, Date dayEnd) {
    Long staffId = leave.getStaffId();
    Long typeId = leave.getTypeId();
    Integer days = 0;
    // before and after are strict, so a leave that starts exactly on dayBegin or ends exactly on
    // dayEnd uses its stored day count. Otherwise the part that overlaps the period is recounted
    // by leaveService.
    if (leave.getBeginDate().before(dayBegin) && leave.getEndDate().after(dayEnd)) {
      days = leaveService.countDaysOfLeaveToReport(staffId, dayBegin, dayEnd, typeId);
    } else if (leave.getBeginDate().before(dayBegin)) {
      days = leaveService.countDaysOfLeaveToReport(staffId, dayBegin, leave.getEndDate(), typeId);
    } else if (leave.getEndDate().after(dayEnd)) {
      days = leaveService.countDaysOfLeaveToReport(staffId, leave.getBeginDate(), dayEnd, typeId);
    } else {
      days = leave.getDays();
    }
    // A null count from either source is treated as 0.
    return days == null ? 0 : days.intValue();
  }

  @Override
  protected Map<String, Object> getParameters(ReportCondition reportCondition) {
    Map<String, Object> map = new HashMap<String, Object>();
    Integer year = (Integer) reportCondition.get("year");
    Integer month = (Integer) reportCondition.get("month");
    // The title is the year, then the month or a whole-year label when month is null, then a fixed
    // heading.
    map.put("title", year + "年" + (month != null ? (month + "月") : "全年") + "考勤統計");
    // Unlike the one-day report, today is passed as a formatted string rather than a Date.
    String today = StringHelper.format(CalendarHelper.today());
    map.put("today", today);
    return map;
  }
}
