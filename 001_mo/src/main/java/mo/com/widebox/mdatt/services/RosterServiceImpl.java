/*
 * Builds monthly roster grids for staff and writes roster records back from those grids, from
 * weekly template rosters or from an uploaded spreadsheet. For display, position records pick the
 * staff, and each staff row is filled from that staff's rosters, approved leaves, the month's
 * holidays and the staff's hire and last days, as per-day codes and CSS class strings in 31 slots.
 * For writing, createRoster or updateRosterByAdvancedRosterId turns day codes into Roster rows and
 * then asks AttendanceService to recalculate attendance; the template path also deletes the
 * affected future rosters first and asks LeaveService to recalculate leave. Spreadsheet parsing
 * produces the same RosterRow shape, marks staff cells it cannot match with an error style and
 * flags the sheet. Day-off totals count day-off and tune-off rosters, minus those falling inside
 * approved leave of one leave type.
 */
package mo.com.widebox.mdatt.services;

import info.privonor.excel.ExcelSheet;
import info.privonor.excel.HtmlCell;
import info.privonor.tapestry5.hibernate.Dao;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mo.com.widebox.mdatt.dtos.CalendarData;
import mo.com.widebox.mdatt.dtos.RosterRow;
import mo.com.widebox.mdatt.entities.AdvancedRoster;
import mo.com.widebox.mdatt.entities.AdvancedRosterStaff;
import mo.com.widebox.mdatt.entities.Holiday;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Roster;
import mo.com.widebox.mdatt.entities.RosterConfirmed;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.entities.examples.AdvancedRosterExample;
import mo.com.widebox.mdatt.entities.examples.StaffExample;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.internal.GaesHtmlCellParser;
import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Every per-month array here has 31 slots; slot k is day k+1 of the month, and slots past the
 * month's last day are padded or left empty.
 */
public class RosterServiceImpl implements RosterService {
  private static final String PRE_FULL = "pre_full_";
  /**
   * Appended by getBgCss after "pre_cell pre_full_" to tell a statutory holiday cell from another
   * holiday cell.
   */
  private static final String HOLIDAY = "holiday";
  private static final String STATUTORY = "statutory";
  /**
   * Zero-based index of the first sheet row read as staff data; rows 0 to 2 are skipped, and row 0
   * is where yearAndMonth reads the year and month.
   */
  private static final int UPLOAD_ROSTER_START_ROW = 3;

  @Inject
  private Dao dao;
  /**
   * Used directly for Criteria queries that need an alias, ordering or optional filters; the
   * simpler lookups go through dao.
   */
  @Inject
  private Session session;
  @Inject
  private AppService appService;
  @Inject
  private StaffService staffService;
  @Inject
  private LeaveService leaveService;
  @Inject
  private HolidayService holidayService;
  @Inject
  private AnnualPolicyService annualPolicyService;
  @Inject
  private AttendanceService attendanceService;

  /**
   * Passes NEGATIVE_ONE as the manager id, which listPositionRecordForRoster treats as no manager,
   * so only the criteria from appService apply.
   */
  @Override
  public List<RosterRow> createListRosterRow(Date beginDate, Date endDate, Long departmentId,
      String staffNo, StaffStatus staffStatus) {
    return createListRosterRow(beginDate, endDate, departmentId, staffNo, staffStatus,
        ApplicationConstants.NEGATIVE_ONE);
  }

  /**
   * Produces one row per distinct staff holding a position in the range. Leaves, rosters and
   * holiday backgrounds are loaded once for all staff, then split per staff in memory.
   */
  @Override
  public List<RosterRow> createListRosterRow(Date beginDate, Date endDate, Long departmentId,
      String staffNo, StaffStatus staffStatus, Long managerId) {
    List<RosterRow> rows = new ArrayList<RosterRow>();
    // These records come back ordered by staff number and then by newest effective date, so the
    // first record met for each staff is that staff's latest position in the range.
    List<PositionRecord> positionRecords = listPositionRecordForRoster(departmentId, staffNo,
        beginDate, endDate, staffStatus, managerId);
    List<Long> staffIds = getStaffIds(positionRecords);
    List<Leave> leaves = listLeave(staffIds, beginDate, endDate);
    List<Roster> rosters = listRoster(staffIds, beginDate, endDate);
    // The holiday background is the same for every row; newRosterRow only reads it, so one array
    // serves all rows.
    String[] bg = initBg(beginDate, endDate);

    Set<Long> staffIdSet = new HashSet<Long>();

    for (PositionRecord positionRecord : positionRecords) {
      Long staffId = positionRecord.getStaffId();
      // Set.add returns false for a staff already seen, so older position records of the same
      // staff are skipped and each staff gets exactly one row.
      if (staffIdSet.add(staffId)) {
        List<Roster> staffRosters = new ArrayList<Roster>();
        for (Roster roster : rosters) {
          if (staffId.equals(roster.getStaffId())) {
            staffRosters.add(roster);
          }
        }
        RosterRow rosterRow =
            newRosterRow(staffRosters, bg, positionRecord.getStaff(), leaves, beginDate, endDate);
        rows.add(rosterRow);
      }

    }
    return rows;
  }

  /**
   * NEGATIVE_ONE is always the first element, so the IN list handed to the queries is never empty
   * even when no position record matched. A staff with several records appears more than once,
   * which does not change an IN result.
   */
  private List<Long> getStaffIds(List<PositionRecord> positionRecords) {
    List<Long> ids = new ArrayList<Long>();
    ids.add(ApplicationConstants.NEGATIVE_ONE);
    for (PositionRecord positionRecord : positionRecords) {
      ids.add(positionRecord.getStaffId());
    }
    return ids;
  }

  @SuppressWarnings("unchecked")
  private List<Leave> listLeave(List<Long> staffIds, Date beginDate, Date endDate) {
    // A leave is included when it overlaps the range at all: it ends on or after beginDate and
    // begins on or before endDate, and only APPROVED leaves count.
    return leaveService.listLeave(Arrays.asList(Restrictions.in("staff.id", staffIds), Restrictions
        .ge("endDate", beginDate), Restrictions.le("beginDate", endDate), Restrictions.eq("status",
        DataStatus.APPROVED)));
  }

  /**
   * With a month of 1 to 12 this returns one row for that month; with a null month it returns
   * twelve rows, January to December.
   */
  @Override
  public List<RosterRow> createListRosterRowByYearAndMonth(Long staffId, Integer year, Integer month) {

    List<RosterRow> rosterRows = new ArrayList<RosterRow>();
    Staff staff = dao.findById(Staff.class, staffId);
    int max = month == null ? 12 : month;
    // m is a zero-based month index. For month 3 the loop runs once with m = 2; for a null month
    // it runs m = 0 to 11.
    for (int m = month == null ? 0 : month - 1; m < max; m++) {
      Date beginDate = CalendarHelper.createDate(year, m, 1);
      // Day 0 of month m + 1 is what the code uses as the end date of month m, paired with day 1
      // of month m as the begin date.
      Date endDate = CalendarHelper.createDate(year, m + 1, 0);
      List<Roster> rosters = listRoster(staffId, beginDate, endDate);
      List<Leave> leaves = listLeave(staffId, beginDate, endDate);
      String[] bg = initBg(beginDate, endDate);
      RosterRow rosterRow = newRosterRow(rosters, bg, staff, leaves, beginDate, endDate);
      // Stored one-based, so m = 2 is shown as "3".
      rosterRow.setMonth(new StringBuilder().append(m + 1).toString());
      rosterRows.add(rosterRow);
    }
    return rosterRows;
  }

  /**
   * Both ends are inclusive, so rosters on the first and last day are included.
   */
  private List<Roster> listRoster(Long staffId, Date beginDate, Date endDate) {
    return dao.list(Roster.class, Arrays.asList(Restrictions.eq("staff.id", staffId),
        Restrictions.ge("date", beginDate), Restrictions.le("date", endDate)));
  }

  @SuppressWarnings("unchecked")
  private List<Leave> listLeave(Long staffId, Date beginDate, Date endDate) {
    return leaveService.listLeave(Arrays.asList(Restrictions.eq("staff.id", staffId),
        Restrictions.ge("endDate", beginDate), Restrictions.le("beginDate", endDate),
        Restrictions.eq("status", DataStatus.APPROVED)));
  }

  /**
   * month is one-based here (the helpers receive month - 1 for the first day). One CalendarData is
   * produced per day of the month, carrying the roster code as text, the leave code, and a style
   * made from the base calendar classes plus the roster and leave CSS.
   */
  @Override
  public List<CalendarData> createRosterCalendarDataByYearAndMonth(Long staffId, Integer year,
      Integer month) {
    List<CalendarData> rows = new ArrayList<CalendarData>();
    Date beginDate = CalendarHelper.firstDayOfMonth(year, month - 1);
    Date endDate = CalendarHelper.createDate(year, month, 0);
    Date[] dates = CalendarHelper.getDatesBetween(beginDate, endDate);
    // 0=> code 1=> bg
    String[][] rosterTypeCodeAndBg = getRosterTypeCodeAndBg(staffId, beginDate, endDate);
    String[][] leaveTypesCodeAndBg = getLeaveTypeCodeAndBg(staffId, beginDate, endDate);
    for (int i = 0; i < dates.length; i++) {
      CalendarData row = new CalendarData();
      row.setDay(i + 1);
      // Days with no roster or no leave have null entries; replacing them with "" keeps "null" out
      // of the style string.
      String rosterTypeBg = rosterTypeCodeAndBg[1][i] == null ? "" : rosterTypeCodeAndBg[1][i];
      String leaveTypesBg = leaveTypesCodeAndBg[1][i] == null ? "" : leaveTypesCodeAndBg[1][i];
      // Both CSS parts already start with a space, so they can be appended directly after
      // "calendar-day".
      row.setStyle(new StringBuilder("calendar-cell calendar-day").append(rosterTypeBg).append(
          leaveTypesBg).toString());
      row.setText(rosterTypeCodeAndBg[0][i]);
      row.setLeaveCode(leaveTypesCodeAndBg[0][i]);
      rows.add(row);
    }
    return rows;
  }

  /**
   * Row 0 holds roster type codes and row 1 holds " " plus the type's codeCss, each at the day's
   * zero-based offset. If two rosters fall on the same day, the later one in the list wins.
   */
  private String[][] getRosterTypeCodeAndBg(Long staffId, Date beginDate, Date endDate) {
    String[][] array = new String[2][31];
    List<Roster> rosters = listRoster(staffId, beginDate, endDate);
    for (Roster roster : rosters) {
      Date[] dates = CalendarHelper.getDatesBetween(beginDate, roster.getDate());
      // getDatesBetween counts both ends, so a roster on the 5th gives 5 dates and index 4.
      int length = dates.length - 1;
      array[0][length] = roster.getTypeCode();
      array[1][length] = new StringBuilder(" ").append(roster.getType().getCodeCss()).toString();
    }
    return array;
  }

  /**
   * Same layout as the roster version, filled for every day a leave covers. The staff id is
   * wrapped in a list to reuse the list-based leave query, and where leaves overlap, the later one
   * in the list overwrites.
   */
  private String[][] getLeaveTypeCodeAndBg(Long staffId, Date beginDate, Date endDate) {
    String[][] array = new String[2][31];
    List<Leave> leaves = listLeave(Arrays.asList(staffId), beginDate, endDate);
    for (Leave leave : leaves) {
      String code = leave.getTypeCode();
      String colorCss = new StringBuilder(" ").append(getLeaveTypeBgCss(leave.getType().getId()))
          .toString();
      // Each leave is clipped to the month. A leave from 28 January to 3 February viewed for
      // February starts at 1 February and ends on the 3rd, which fills indexes 0 to 2.
      Date begin = beginDate;
      if (leave.getBeginDate().compareTo(beginDate) > 0) {
        begin = leave.getBeginDate();
      }
      Date end = endDate;
      if (leave.getEndDate().compareTo(endDate) < 0) {
        end = leave.getEndDate();
      }
      int index = CalendarHelper.getDatesBetween(beginDate, begin).length - 1;
      int length = CalendarHelper.getDatesBetween(beginDate, end).length - 1;
      while (index <= length) {
        array[0][index] = code;
        array[1][index] = colorCss;
        index++;
      }

    }
    return array;
  }

  @Override
  public List<RosterType> listRosterTypeByStaffIdAndDateRange(Long staffId, Date beginDate,
      Date endDate) {
    // Distinct types of the staff's rosters in the range, sorted again afterwards by RosterType's
    // own ordering rather than left in id order.
    @SuppressWarnings("unchecked")
    List<RosterType> rosterTypes = dao.listByProjection(Roster.class,
        Arrays.asList(Restrictions.eq("staff.id", staffId), Restrictions.ge("date", beginDate),
            Restrictions.le("date", endDate)), Arrays.asList(Order.asc("type.id")), Projections
            .distinct(Projections.property("type")));
    Collections.sort(rosterTypes);
    return rosterTypes;
  }

  /**
   * Resolves each day cell of each row to a roster type id and saves one Roster per resolved day.
   * Blank or unknown codes resolve to null, so nothing is saved for that day. Existing rosters are
   * not removed here; deleteOriginalRoster clears a month for the same rows.
   */
  @Override
  public void createRoster(List<RosterRow> rosterRows, Integer year, Integer month, Long departmentId) {
    Date beginDate = CalendarHelper.firstDayOfMonth(year, month - 1);
    Date endDate = CalendarHelper.createDate(year, month, 0);
    // Only the codes of the roster types this returns for the department and month, plus the fixed
    // codes O, T and TO, can resolve to an id.
    List<RosterType> rosterTypes =
        appService.listRosterTypeByDepartmentIdAndDateRange(departmentId, beginDate, endDate);
    Date[] dates = CalendarHelper.getDatesBetween(beginDate, endDate);
    int length = dates.length;
    for (RosterRow rosterRow : rosterRows) {
      String[] cells = rosterRow.formatCells();
      for (int i = 0; i < length; i++) {
        Long rosterTypeId = getRosterTypeId(rosterTypes, cells[i]);
        if (rosterTypeId != null) {
          Roster roster = new Roster();
          roster.setStaffId(rosterRow.getStaffId());
          roster.setDate(dates[i]);
          roster.setTypeId(rosterTypeId);
          dao.saveOrUpdate(roster);
        }
      }
    }

    // Attendance is recalculated in a second pass, so each recalculation runs after every roster
    // of the batch has been saved.
    for (RosterRow rosterRow : rosterRows) {
      attendanceService.calculateAttendance(rosterRow.getStaffId(), beginDate, endDate);
    }
  }


  /**
   * Rewrites the rosters of every staff attached to a weekly template, from tomorrow or the
   * template's begin date, whichever is later, through its end date. Each day gets the template
   * type for its day of week.
   */
  @Override
  public void updateRosterByAdvancedRosterId(Long advancedRosterId) {
    AdvancedRoster advancedRoster = findAdvancedRoster(advancedRosterId);
    Date tomorrow = CalendarHelper.tomorrow();
    Date beginDate = advancedRoster.getBeginDate();
    Date endDate = advancedRoster.getEndDate();
    // A lookup that found nothing (null id), missing dates, an end date before tomorrow or a
    // template not marked YES leaves all rosters as they are.
    if (advancedRoster.getId() == null || beginDate == null || endDate == null
        || endDate.before(tomorrow) || !YesOrNo.YES.equals(advancedRoster.getValid())) {
      return;
    }
    // Past days and today are never rewritten. A template for 1 to 30 June applied when tomorrow
    // is 10 June rewrites 10 to 30 June.
    beginDate = beginDate.after(tomorrow) ? beginDate : tomorrow;
    Date[] dates = CalendarHelper.getDatesBetween(beginDate, endDate);
    Integer length = dates.length;
    List<AdvancedRosterStaff> advancedRosterStaffs =
        listAdvancedRosterStaff(advancedRosterId);
    Long[] rosterTypeIds = getRosterTypeIds(advancedRoster);
    // Only the listed staff's rosters inside the clipped range are deleted, so earlier days keep
    // their rosters.
    deleteOriginalRosterByAdvancedRosterId(advancedRosterStaffs, beginDate, endDate);// 先删除原有Roster
    for (AdvancedRosterStaff advancedRosterStaff : advancedRosterStaffs) {
      for (int i = 0; i < length; i++) {
        Roster roster = new Roster();
        roster.setStaffId(advancedRosterStaff.getStaffId());
        roster.setDate(dates[i]);
        Integer dayOfWeek = CalendarHelper.getDayOfWeek(dates[i]);
        // getDayOfWeek is taken to return 1 to 7; subtracting one picks template slot type1 to
        // type7. A slot with no type gives a null type id here.
        roster.setTypeId(rosterTypeIds[dayOfWeek - 1]);
        dao.saveOrUpdate(roster);
      }
    }

    // Attendance is recalculated only up to 31 days after tomorrow, not through the template end.
    // If the clipped begin date lies beyond that window, nothing is recalculated. For example,
    // with tomorrow on 10 June the window ends 11 July, so a template starting 15 July triggers no
    // attendance work.
    Date end = CalendarHelper.increaseDays(tomorrow, 31);
    if (end.after(beginDate)) {
      for (AdvancedRosterStaff advancedRosterStaff : advancedRosterStaffs) {
        attendanceService.calculateAttendance(advancedRosterStaff.getStaffId(), beginDate, end);
      }
    }
    // Leave is recalculated for the template's whole department over the full clipped range,
    // whatever the attendance window.
    leaveService.recalculateLeave(advancedRoster.getDepartmentId(), beginDate, endDate);
  }

  /**
   * Slot 0 holds type1 and slot 6 holds type7, matching the day-of-week index used by
   * updateRosterByAdvancedRosterId.
   */
  private Long[] getRosterTypeIds(AdvancedRoster advancedRoster) {
    Long[] rosterTypes = new Long[7];
    rosterTypes[0] = advancedRoster.getType1Id();
    rosterTypes[1] = advancedRoster.getType2Id();
    rosterTypes[2] = advancedRoster.getType3Id();
    rosterTypes[3] = advancedRoster.getType4Id();
    rosterTypes[4] = advancedRoster.getType5Id();
    rosterTypes[5] = advancedRoster.getType6Id();
    rosterTypes[6] = advancedRoster.getType7Id();
    return rosterTypes;
  }

  /**
   * codes must hold at least seven entries, one per weekday slot; each is resolved like a grid
   * cell, so blank or unknown codes store a null type. The create date is set only when the record
   * has no id yet.
   */
  @Override
  public void saveOrUpdateAdvancedRoster(AdvancedRoster advancedRoster,
      List<RosterType> rosterTypes, String[] codes) {
    boolean isAdd = advancedRoster.getId() == null;
    if (isAdd) {
      advancedRoster.setCreateDate(new Date());
    }
    advancedRoster.setType1Id(getRosterTypeId(rosterTypes, codes[0]));
    advancedRoster.setType2Id(getRosterTypeId(rosterTypes, codes[1]));
    advancedRoster.setType3Id(getRosterTypeId(rosterTypes, codes[2]));
    advancedRoster.setType4Id(getRosterTypeId(rosterTypes, codes[3]));
    advancedRoster.setType5Id(getRosterTypeId(rosterTypes, codes[4]));
    advancedRoster.setType6Id(getRosterTypeId(rosterTypes, codes[5]));
    advancedRoster.setType7Id(getRosterTypeId(rosterTypes, codes[6]));
    dao.saveOrUpdate(advancedRoster);
  }

  /**
   * Input is upper-cased before any comparison. The fixed codes O, T and TO map to constant ids
   * without consulting the list, so "to" gives TUNE_OFF_ID even if the list is empty. Other codes
   * must equal a type's stored code exactly, so a stored code containing lower-case letters never
   * matches.
   */
  private Long getRosterTypeId(List<RosterType> rosterTypes, String cell) {
    if (StringHelper.isBlank(cell)) {
      return null;
    }
    String upperCase = StringHelper.toUpperCase(cell);
    if ("O".equals(upperCase)) {
      return RosterType.DAY_OFF_ID;
    }
    if ("T".equals(upperCase)) {
      return RosterType.T_ID;
    }
    if ("TO".equals(upperCase)) {
      return RosterType.TUNE_OFF_ID;
    }
    for (RosterType rosterType : rosterTypes) {
      String code = rosterType.getCode();
      if (upperCase.equals(code)) {
        return rosterType.getId();
      }
    }
    return null;
  }

  /**
   * Deletes every roster of the listed staff between the two dates inclusive, whatever its type.
   */
  private void deleteOriginalRosterByAdvancedRosterId(
      List<AdvancedRosterStaff> advancedRosterStaffs, Date beginDate, Date endDate) {
    List<Long> staffIds = getStaffIdsFromAdvancedRosterStaffs(advancedRosterStaffs);
    // The list comes fresh from getStaffIdsFromAdvancedRosterStaffs, so adding NEGATIVE_ONE keeps
    // the IN list non-empty without touching the caller's list.
    staffIds.add(ApplicationConstants.NEGATIVE_ONE);
    List<Roster> list = dao.list(Roster.class, Arrays.asList(Restrictions.in("staff.id", staffIds),
        Restrictions.ge("date", beginDate), Restrictions.le("date", endDate)));
    for (Roster roster : list) {
      dao.delete(roster);
    }
  }

  private List<Long> getStaffIdsFromAdvancedRosterStaffs(
      List<AdvancedRosterStaff> advancedRosterStaffs) {
    List<Long> staffIds = new ArrayList<Long>();
    for (AdvancedRosterStaff advancedRosterStaff : advancedRosterStaffs) {
      staffIds.add(advancedRosterStaff.getStaffId());
    }
    return staffIds;
  }

  /**
   * Removes every roster in the given month (month is one-based) for each row's staff, including
   * days whose cell is blank.
   */
  @Override
  public void deleteOriginalRoster(List<RosterRow> rosterRows, Integer year, Integer month) {
    List<Long> staffIds = new ArrayList<Long>();
    staffIds.add(ApplicationConstants.NEGATIVE_ONE);
    for (RosterRow rosterRow : rosterRows) {
      staffIds.add(rosterRow.getStaffId());
    }
    Date beginDate = CalendarHelper.firstDayOfMonth(year, month - 1);
    Date endDate = CalendarHelper.createDate(year, month, 0);
    List<Roster> rosters = dao.list(Roster.class,
        Arrays.asList(Restrictions.in("staff.id", staffIds), Restrictions.between("date", beginDate,
            endDate)));
    for (Roster roster : rosters) {
      dao.delete(roster);
    }
  }

  /**
   * Child staff links are deleted before the template itself. Returns false when the lookup, which
   * also applies the department criteria, finds nothing.
   */
  @Override
  public boolean deleteAdvancedRoster(Long id) {
    AdvancedRoster advancedRoster = findAdvancedRoster(id);
    if (advancedRoster.getId() != null) {
      List<AdvancedRosterStaff> list = listAdvancedRosterStaff(advancedRoster.getId());
      for (AdvancedRosterStaff advancedRosterStaff : list) {
        dao.delete(advancedRosterStaff);
      }
      dao.delete(advancedRoster);
      return true;
    }
    return false;
  }

  @Override
  public void deleteAdvancedRosterStaff(Long id) {
    dao.delete(AdvancedRosterStaff.class, id);
  }

  /**
   * Returns false when no roster with that id is found; otherwise deletes it by id and returns
   * true.
   */
  @Override
  public boolean deleteRoster(Long id) {
    Roster roster = findRoster(id);
    if (roster.getId() != null) {
      dao.delete(Roster.class, id);
      return true;
    }
    return false;
  }

  /**
   * appService adds its criteria next to the id restriction, so a record that fails them is not
   * returned even though the id exists.
   */
  @Override
  public AdvancedRoster findAdvancedRoster(Long id) {
    List<Criterion> crits = new ArrayList<Criterion>();
    crits.add(Restrictions.idEq(id));
    appService.handleCritsOnlyDept(crits, true);
    return dao.findOne(AdvancedRoster.class, crits);
  }

  @Override
  public AdvancedRosterStaff findAdvancedRosterStaff(Long id) {
    return dao.findById(AdvancedRosterStaff.class, id);
  }

  @Override
  public Roster findRoster(Long id) {
    return dao.findById(Roster.class, id);
  }

  /**
   * Alias on staff makes "staff.id" usable in this Criteria query; results are ordered by date.
   */
  @SuppressWarnings("unchecked")
  private List<Roster> listRoster(List<Long> staffIds, Date beginDate, Date endDate) {
    return session.createCriteria(Roster.class).createAlias("staff", "staff")
        .add(Restrictions.in("staff.id", staffIds)).add(
            Restrictions.between("date", beginDate, endDate)).addOrder(Order.asc("date")).list();
  }

  /**
   * Builds the month-wide background: each day of the month gets "pre_cell", slots past the last
   * day get "pre_cell pre_black", and holidays replace their day's class. For a 28-day month,
   * slots 28 to 30 are blacked out.
   */
  private String[] initBg(Date beginDate, Date endDate) {
    String[] bg = new String[31];
    List<Holiday> holidays = listHoliday(beginDate, endDate);
    Date[] dates = CalendarHelper.getDatesBetween(beginDate, endDate);
    int length = dates.length;
    for (int i = 0; i < length; i++) {
      // The array is newly created, so every day of the month gets "pre_cell" here.
      bg[i] = StringHelper.isBlank(bg[i]) ? "pre_cell" : bg[i];
    }
    while (length < 31) {
      bg[length++] = "pre_cell pre_black";
    }
    for (Holiday holiday : holidays) {
      // The holiday's own date is counted, so a holiday on the 5th gives 5 and writes slot 4.
      int dayCount = CalendarHelper.getDatesBetween(beginDate, holiday.getDate()).length;
      bg[dayCount - 1] = getBgCss(holiday);
    }
    return bg;
  }

  @SuppressWarnings("unchecked")
  private List<Holiday> listHoliday(Date beginDate, Date endDate) {
    return holidayService.listHoliday(Arrays.asList(Restrictions
        .between("date", beginDate, endDate)));
  }

  /**
   * Gives "pre_cell pre_full_statutory" when the holiday is marked statutory, otherwise "pre_cell
   * pre_full_holiday".
   */
  private String getBgCss(Holiday holiday) {
    YesOrNo statutory = holiday.getStatutory();
    return new StringBuilder("pre_cell pre_full_").append(
        (YesOrNo.YES.equals(statutory) ? STATUTORY : HOLIDAY)).toString();
  }

  /**
   * The order of steps shapes each day's final class string. The leave step starts it with
   * "pre_one " or "pre_two " plus the leave CSS and any "pre_black " marks. initDArray then
   * appends the roster's codeCss, and the month background comes last. For example, an
   * annual-leave day with a roster on a holiday ends up as "pre_two pre_annual_leave " + codeCss +
   * " pre_cell pre_full_holiday".
   */
  private RosterRow newRosterRow(List<Roster> rosters, String[] bg, Staff staff,
      List<Leave> leaves, Date beginDate, Date endDate) {
    RosterRow r = new RosterRow();
    r.setStaffId(staff.getId());
    r.setStaffNo(staff.getStaffNo());
    r.setStaffName(staff.getChiName());
    r.setHireDate(staff.getHireDate());
    r.setLastDay(staff.getLastDay());

    String[][] array = initSArrayAndOneselfBg(staff, leaves, beginDate, endDate);
    String[] sArray = array[0];
    String[] oneselfBg = array[1];

    // Besides returning the roster codes, this appends each roster's CSS into oneselfBg, so it
    // must run before the background is appended below.
    String[] dArray = initDArray(rosters, beginDate, endDate, staff, oneselfBg);
    for (int i = 0; i < 31; i++) {
      String s = oneselfBg[i];
      oneselfBg[i] = new StringBuilder(s).append(bg[i]).toString();
    }
    String dayOff = calculateDayOff(staff.getId(), beginDate, endDate, dArray);
    r.setDayOff(dayOff);

    // S fields carry leave codes (null where there is no leave), D fields carry roster codes (""
    // where there is none) and Bg fields carry the combined classes; field k is day k+1.
    r.setS0(sArray[0]);
    r.setS1(sArray[1]);
    r.setS2(sArray[2]);
    r.setS3(sArray[3]);
    r.setS4(sArray[4]);
    r.setS5(sArray[5]);
    r.setS6(sArray[6]);
    r.setS7(sArray[7]);
    r.setS8(sArray[8]);
    r.setS9(sArray[9]);
    r.setS10(sArray[10]);
    r.setS11(sArray[11]);
    r.setS12(sArray[12]);
    r.setS13(sArray[13]);
    r.setS14(sArray[14]);
    r.setS15(sArray[15]);
    r.setS16(sArray[16]);
    r.setS17(sArray[17]);
    r.setS18(sArray[18]);
    r.setS19(sArray[19]);
    r.setS20(sArray[20]);
    r.setS21(sArray[21]);
    r.setS22(sArray[22]);
    r.setS23(sArray[23]);
    r.setS24(sArray[24]);
    r.setS25(sArray[25]);
    r.setS26(sArray[26]);
    r.setS27(sArray[27]);
    r.setS28(sArray[28]);
    r.setS29(sArray[29]);
    r.setS30(sArray[30]);

    r.setD0(dArray[0]);
    r.setD1(dArray[1]);
    r.setD2(dArray[2]);
    r.setD3(dArray[3]);
    r.setD4(dArray[4]);
    r.setD5(dArray[5]);
    r.setD6(dArray[6]);
    r.setD7(dArray[7]);
    r.setD8(dArray[8]);
    r.setD9(dArray[9]);
    r.setD10(dArray[10]);
    r.setD11(dArray[11]);
    r.setD12(dArray[12]);
    r.setD13(dArray[13]);
    r.setD14(dArray[14]);
    r.setD15(dArray[15]);
    r.setD16(dArray[16]);
    r.setD17(dArray[17]);
    r.setD18(dArray[18]);
    r.setD19(dArray[19]);
    r.setD20(dArray[20]);
    r.setD21(dArray[21]);
    r.setD22(dArray[22]);
    r.setD23(dArray[23]);
    r.setD24(dArray[24]);
    r.setD25(dArray[25]);
    r.setD26(dArray[26]);
    r.setD27(dArray[27]);
    r.setD28(dArray[28]);
    r.setD29(dArray[29]);
    r.setD30(dArray[30]);

    r.setBg0(oneselfBg[0]);
    r.setBg1(oneselfBg[1]);
    r.setBg2(oneselfBg[2]);
    r.setBg3(oneselfBg[3]);
    r.setBg4(oneselfBg[4]);
    r.setBg5(oneselfBg[5]);
    r.setBg6(oneselfBg[6]);
    r.setBg7(oneselfBg[7]);
    r.setBg8(oneselfBg[8]);
    r.setBg9(oneselfBg[9]);
    r.setBg10(oneselfBg[10]);
    r.setBg11(oneselfBg[11]);
    r.setBg12(oneselfBg[12]);
    r.setBg13(oneselfBg[13]);
    r.setBg14(oneselfBg[14]);
    r.setBg15(oneselfBg[15]);
    r.setBg16(oneselfBg[16]);
    r.setBg17(oneselfBg[17]);
    r.setBg18(oneselfBg[18]);
    r.setBg19(oneselfBg[19]);
    r.setBg20(oneselfBg[20]);
    r.setBg21(oneselfBg[21]);
    r.setBg22(oneselfBg[22]);
    r.setBg23(oneselfBg[23]);
    r.setBg24(oneselfBg[24]);
    r.setBg25(oneselfBg[25]);
    r.setBg26(oneselfBg[26]);
    r.setBg27(oneselfBg[27]);
    r.setBg28(oneselfBg[28]);
    r.setBg29(oneselfBg[29]);
    r.setBg30(oneselfBg[30]);
    return r;
  }

  // 计算beginDate所在年份的day off（截至今天/全年）
  private String calculateDayOff(Long staffId, Date beginDate, Date endDate, String[] dArray) {
    // The answer has the form "taken/expected", for example "12/52". today is clipped to 31
    // December, so for a past year both counts cover the whole year. For a later year, today falls
    // before 1 January and the BETWEEN range is empty, so it gives "0/expected".
    Integer year = CalendarHelper.getYear(beginDate);
    Date begin = CalendarHelper.firstDayOfYear(year);
    Date end = CalendarHelper.lastDayOfYear(year);
    Date today = CalendarHelper.today();
    today = today.after(end) ? end : today;
    int practical = sumDayOff(staffId, begin, today);
    int expected = sumDayOff(staffId, begin, end);
    return new StringBuilder(String.valueOf(practical)).append("/").append(expected).toString();
  }

  /**
   * Default entries are "", not null. Each roster writes its code at its day offset and appends
   * its type's codeCss plus a space into the caller's bg array, which the caller relies on.
   */
  private String[] initDArray(List<Roster> rosters, Date beginDate, Date endDate, Staff staff,
      String[] bg) {
    String[] dArray = new String[31];
    for (int i = 0; i < 31; i++) {
      dArray[i] = "";
    }
    for (Roster roster : rosters) {
      Date[] dates = CalendarHelper.getDatesBetween(beginDate, roster.getDate());
      int length = dates.length - 1;
      dArray[length] = roster.getTypeCode();
      String s = bg[length];
      bg[length] = new StringBuilder(s).append(roster.getType().getCodeCss()).append(" ")
          .toString();
    }
    handleDArrayHireDateOrLastDay(staff, dArray, beginDate, endDate);
    return dArray;
  }

  /**
   * A hire date after the 1st and within the month blanks the days before it. Hired on the 10th
   * gives 10 - 1 = 9, clearing indexes 0 to 8 (the 1st to the 9th) and keeping the 10th. A last
   * day from the 1st up to the day before the month end blanks the following days: leaving on the
   * 20th clears indexes 20 to 30. A hire on the 1st or a last day on the final day changes
   * nothing.
   */
  private String[] handleDArrayHireDateOrLastDay(Staff staff, String[] dArray, Date begin, Date end) {
    Date hireDate = staff.getHireDate();// 该月入职的
    if (hireDate != null && hireDate.after(begin) && !hireDate.after(end)) {
      int length = CalendarHelper.getDatesBetween(begin, hireDate).length - 1;
      for (int i = 0; i < length; i++) {
        dArray[i] = "";
      }
    }
    Date lastDay = staff.getLastDay();// 该月离职的
    if (lastDay != null && !lastDay.before(begin) && lastDay.before(end)) {
      int length = CalendarHelper.getDatesBetween(begin, lastDay).length;
      while (length < 31) {
        dArray[length] = "";
        length++;
      }
    }
    return dArray;
  }

  /**
   * Fills leave codes and the staff's own per-day classes; every slot starts as "pre_one ", and a
   * leave day turns it into "pre_two " plus the leave CSS. Leaves of other staff in the shared
   * list are ignored.
   */
  private String[][] initSArrayAndOneselfBg(Staff staff, List<Leave> leaves, Date begin, Date end) {
    String[] sArray = new String[31];
    String[] oneselfBg = new String[31];
    for (int i = 0; i < 31; i++) {
      oneselfBg[i] = "pre_one ";
    }
    Long staffId = staff.getId();
    for (Leave leave : leaves) {
      if (staffId.equals(leave.getStaffId())) {
        String code = leave.getTypeCode();
        // 如果该假期只有一天
        if (handleOneDay(oneselfBg, sArray, leave, code, begin)) {
          continue;
        }
        // A multi-day leave is painted in three parts: the first day if it lies in the month, the
        // last day if it lies in the month, then the days between. A leave from the 3rd to the 6th
        // paints index 2, then index 5, then indexes 3 to 4. A leave from 28 January to 3
        // February, viewed for February, skips the first part, paints index 2, then fills indexes
        // 0 to 1.
        Date adjustedBegin = handleLeaveBegin(oneselfBg, sArray, begin, leave, code, leave.getBeginDate());
        Date adjustedEnd = handleLeaveEnd(oneselfBg, sArray, begin, end, leave, code, leave.getEndDate());
        int index = CalendarHelper.getDatesBetween(begin, adjustedBegin).length - 1;
        int length = CalendarHelper.getDatesBetween(begin, adjustedEnd).length - 1;
        while (index <= length) {
          sArray[index] = code;
          oneselfBg[index] =
              new StringBuilder(oneselfBg[index].replace("pre_one", "pre_two")).append(
                  getLeaveTypeBgCss(leave.getType().getId())).append(" ").toString();
          index++;
        }

      }
    }
    // Runs after all leaves, so the "pre_black " marks are appended after any leave CSS.
    handleHireDateOrLastDay(staff, oneselfBg, begin, end);
    return new String[][] {sArray, oneselfBg};
  }

  /**
   * A leave whose begin and end dates are the same day gives one date. Because the loaded leaves
   * overlap the month, that day lies inside the month, and its index is its offset from the
   * month's first day.
   */
  private boolean handleOneDay(String[] bg, String[] sArray, Leave leave, String code, Date begin) {
    int size = CalendarHelper.getDatesBetween(leave.getBeginDate(), leave.getEndDate()).length;
    if (size == 1) {
      int index = CalendarHelper.getDatesBetween(begin, leave.getBeginDate()).length - 1;
      sArray[index] = code;
      bg[index] =
          new StringBuilder(bg[index].replace("pre_one", "pre_two")).append(
              getLeaveTypeBgCss(leave.getType().getId())).append(" ").toString();
      return true;
    }
    return false;
  }

  /**
   * When the leave starts inside the month, paints that day and returns the next day as the start
   * of the in-between fill. Otherwise it returns the month start, and no day is painted here.
   */
  private Date handleLeaveBegin(String[] bg, String[] sArray, Date begin, Leave leave,
      String code, Date beginDate) {
    if (beginDate.compareTo(begin) >= 0) {
      int index = CalendarHelper.getDatesBetween(begin, beginDate).length - 1;
      sArray[index] = code;
      bg[index] =
          new StringBuilder(bg[index].replace("pre_one", "pre_two")).append(
              getLeaveTypeBgCss(leave.getType().getId())).append(" ").toString();
      return CalendarHelper.increaseDays(beginDate, 1);
    }
    return begin;
  }

  /**
   * When the leave ends inside the month, paints that day and returns the day before it, so the
   * in-between loop stops short of it. Otherwise it returns the month end.
   */
  private Date handleLeaveEnd(String[] bg, String[] sArray, Date begin, Date end, Leave leave,
      String code, Date endDate) {
    if (endDate.compareTo(end) <= 0) {
      int index = CalendarHelper.getDatesBetween(begin, endDate).length - 1;
      sArray[index] = code;
      bg[index] =
          new StringBuilder(bg[index].replace("pre_one", "pre_two")).append(
              getLeaveTypeBgCss(leave.getType().getId())).append(" ").toString();
      return CalendarHelper.increaseDays(endDate, -1);
    }
    return end;
  }

  /**
   * Uses the same date ranges as handleDArrayHireDateOrLastDay, but appends "pre_black " to the
   * classes instead of clearing the codes.
   */
  private String[] handleHireDateOrLastDay(Staff staff, String[] oneselfBg, Date begin, Date end) {
    Date hireDate = staff.getHireDate();// 该月入职的
    if (hireDate != null && hireDate.after(begin) && !hireDate.after(end)) {
      int length = CalendarHelper.getDatesBetween(begin, hireDate).length - 1;
      for (int i = 0; i < length; i++) {
        String s = oneselfBg[i];
        oneselfBg[i] = new StringBuilder(s).append("pre_black ").toString();
      }
    }
    Date lastDay = staff.getLastDay();// 该月离职的
    if (lastDay != null && !lastDay.before(begin) && lastDay.before(end)) {
      int length = CalendarHelper.getDatesBetween(begin, lastDay).length;
      while (length < 31) {
        String s = oneselfBg[length];
        oneselfBg[length] = new StringBuilder(s).append("pre_black ").toString();
        length++;
      }
      return oneselfBg;
    }

    return oneselfBg;
  }

  /**
   * Same NEGATIVE_ONE convention as the createListRosterRow overload: no manager is added to the
   * visibility rule.
   */
  @SuppressWarnings("unchecked")
  @Override
  public List<PositionRecord> listPositionRecordForRoster(Long departmentId, String staffNo,
      Date beginDate, Date endDate, StaffStatus staffStatus) {
    return listPositionRecordForRoster(departmentId, staffNo, beginDate, endDate, staffStatus,
        ApplicationConstants.NEGATIVE_ONE);
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<PositionRecord> listPositionRecordForRoster(Long departmentId, String staffNo,
      Date beginDate, Date endDate, StaffStatus staffStatus, Long managerId) {
    // A record overlaps the range when it takes effect on or before endDate and has no end date or
    // ends on or after beginDate. The ordering by staff number and then newest effective date is
    // what createListRosterRow relies on to keep each staff's latest record.
    Criteria crit =
        session.createCriteria(PositionRecord.class).createAlias("staff", "staff").add(
            Restrictions.le("effectiveDate", endDate)).add(
            Restrictions.or(Restrictions.isNull("endDate"), Restrictions.and(Restrictions
                .isNotNull("endDate"), Restrictions.ge("endDate", beginDate)))).addOrder(
            Order.asc("staff.staffNo")).addOrder(Order.desc("effectiveDate"));
    // Each null filter argument leaves that restriction out.
    if (staffNo != null) {
      crit.add(Restrictions.eq("staff.staffNo", staffNo));
    }
    if (departmentId != null) {
      crit.add(Restrictions.eq("department.id", departmentId));
    }
    if (staffStatus != null) {
      crit.add(Restrictions.eq("staff.staffStatus", staffStatus));
    }
    // The criteria from appService are ANDed into one conjunction. With a real manager id, the
    // manager's own records are allowed through even when they fail that conjunction.
    Conjunction conjunction = Restrictions.conjunction();
    List<Criterion> crits = appService.handleCrits(null, false);
    for (Criterion criterion : crits) {
      conjunction.add(criterion);
    }
    if (!ApplicationConstants.NEGATIVE_ONE.equals(managerId)) {
      crit.add(Restrictions.or(Restrictions.eq("staff.id", managerId), conjunction));
    } else {
      crit.add(conjunction);
    }
    return crit.list();
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<AdvancedRoster> listAdvancedRoster(AdvancedRosterExample example,
      List<? extends Criterion> criterions) {
    // Results are ordered by id.
    return dao.list(AdvancedRoster.class, example, criterions, Arrays.asList(Order.asc("id")));
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<AdvancedRosterStaff> listAdvancedRosterStaff(Long advancedRosterId) {
    return dao.list(AdvancedRosterStaff.class, Arrays.asList(Restrictions.eq("advancedRoster.id",
        advancedRosterId)));
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<Long> listAdvancedRosterStaffIdsByAdvancedRosterId(Long advancedRosterId) {
    // Returns each staff id once, in ascending order, with NEGATIVE_ONE appended at the end so the
    // list can serve as a non-empty IN list.
    List<Long> list =
        dao.listByProjection(AdvancedRosterStaff.class,
            Restrictions.eq("advancedRoster.id", advancedRosterId), Order.asc("staff.id"),
            Projections.groupProperty("staff.id"));
    list.add(ApplicationConstants.NEGATIVE_ONE);
    return list;
  }

  /**
   * Reads staff rows from UPLOAD_ROSTER_START_ROW onward and stops at the first row whose trimmed
   * first cell equals firstCode, ignoring case. Rows with the first two cells blank are skipped.
   * The error check runs even when no rows were read, and a sheet with three rows or fewer yields
   * no rows.
   */
  @Override
  public List<RosterRow> parseRosterRow(ExcelSheet sheet, Integer year, Integer month,
      String firstCode) {
    List<RosterRow> rows = new ArrayList<RosterRow>();
    HtmlCell[][] cells = sheet.getHtmlCells();
    if (cells.length >= UPLOAD_ROSTER_START_ROW) {
      Map<String, Long> staffMap = listStaffMap();
      List<String> rosterTypeCodes = listRosterTypeCodes();
      for (int i = UPLOAD_ROSTER_START_ROW; i < cells.length; i++) {
        String code = StringHelper.trim(cells[i][0].getText());
        if (firstCode.equalsIgnoreCase(code)) {
          break;
        }
        RosterRow row = parseRosterRow(cells[i], staffMap, rosterTypeCodes);
        if (row != null) {
          rows.add(row);
        }
      }
    }
    checkIfSheetHasErrors(sheet, cells, UPLOAD_ROSTER_START_ROW);
    return rows;
  }

  /**
   * Keys are the staff number, a space and the Chinese name, and each maps to the staff id; if two
   * staff share a key, the later one overwrites.
   */
  private Map<String, Long> listStaffMap() {
    Map<String, Long> map = new HashMap<String, Long>();
    List<Staff> staffs = staffService.listStaff(new StaffExample(), new ArrayList<Criterion>());
    for (Staff staff : staffs) {
      map.put(new StringBuilder(String.valueOf(staff.getStaffNo())).append(" ").append(staff.getChiName())
          .toString(), staff.getId());
    }
    return map;
  }

  /**
   * The codes a day cell may hold: "O", every roster type code and every leave type code, passed
   * to GaesHtmlCellParser.parseRosterType.
   */
  @SuppressWarnings("unchecked")
  private List<String> listRosterTypeCodes() {
    List<String> list = new ArrayList<String>();
    list.add("O");
    List<RosterType> rosterTypes = appService.listRosterTypeAll();
    for (RosterType rosterType : rosterTypes) {
      list.add(rosterType.getCode());
    }
    List<LeaveType> leaveTypes = appService.listLeaveType();
    for (LeaveType leaveType : leaveTypes) {
      list.add(leaveType.getCode());
    }
    return list;
  }

  /**
   * Column 0 is the staff number and column 2 the name; column 1 is read only for the blank-row
   * check. When the number and name do not match a known staff, cell 0 gets the "error" style and
   * a tooltip, and the staff id stays null. The row is still returned, so the later error check
   * can flag the sheet.
   */
  private RosterRow parseRosterRow(HtmlCell[] row, Map<String, Long> staffMap,
      List<String> rosterTypeCodes) {
    if (StringHelper.isBlank(GaesHtmlCellParser.parseString(row[0]))
        && StringHelper.isBlank(GaesHtmlCellParser.parseString(row[1]))) {
      return null;
    }
    RosterRow r = new RosterRow();

    r.setStaffNo(GaesHtmlCellParser.parseRequiredString(row[0]));
    r.setStaffName(GaesHtmlCellParser.parseRequiredString(row[2]));
    String key = new StringBuilder(String.valueOf(r.getStaffNo())).append(" ").append(r.getStaffName()).toString();
    if (staffMap.containsKey(key)) {
      r.setStaffId(staffMap.get(key));
    } else {
      row[0].setStyle("error");
      row[0].setTooltip("\u7de8\u865f\u548c\u4e2d\u6587\u540d\u4e0d\u4e00\u81f4\u3002");
    }
    int length = row.length;

    // Day columns begin at column 3, so column k + 3 fills day slot k.
    r.setD0(GaesHtmlCellParser.parseRosterType(row[3], rosterTypeCodes));
    r.setD1(GaesHtmlCellParser.parseRosterType(row[4], rosterTypeCodes));
    r.setD2(GaesHtmlCellParser.parseRosterType(row[5], rosterTypeCodes));
    r.setD3(GaesHtmlCellParser.parseRosterType(row[6], rosterTypeCodes));
    r.setD4(GaesHtmlCellParser.parseRosterType(row[7], rosterTypeCodes));
    r.setD5(GaesHtmlCellParser.parseRosterType(row[8], rosterTypeCodes));
    r.setD6(GaesHtmlCellParser.parseRosterType(row[9], rosterTypeCodes));
    r.setD7(GaesHtmlCellParser.parseRosterType(row[10], rosterTypeCodes));
    r.setD8(GaesHtmlCellParser.parseRosterType(row[11], rosterTypeCodes));
    r.setD9(GaesHtmlCellParser.parseRosterType(row[12], rosterTypeCodes));
    r.setD10(GaesHtmlCellParser.parseRosterType(row[13], rosterTypeCodes));
    r.setD11(GaesHtmlCellParser.parseRosterType(row[14], rosterTypeCodes));
    r.setD12(GaesHtmlCellParser.parseRosterType(row[15], rosterTypeCodes));
    r.setD13(GaesHtmlCellParser.parseRosterType(row[16], rosterTypeCodes));
    r.setD14(GaesHtmlCellParser.parseRosterType(row[17], rosterTypeCodes));
    r.setD15(GaesHtmlCellParser.parseRosterType(row[18], rosterTypeCodes));
    r.setD16(GaesHtmlCellParser.parseRosterType(row[19], rosterTypeCodes));
    r.setD17(GaesHtmlCellParser.parseRosterType(row[20], rosterTypeCodes));
    r.setD18(GaesHtmlCellParser.parseRosterType(row[21], rosterTypeCodes));
    r.setD19(GaesHtmlCellParser.parseRosterType(row[22], rosterTypeCodes));
    r.setD20(GaesHtmlCellParser.parseRosterType(row[23], rosterTypeCodes));
    r.setD21(GaesHtmlCellParser.parseRosterType(row[24], rosterTypeCodes));
    r.setD22(GaesHtmlCellParser.parseRosterType(row[25], rosterTypeCodes));
    r.setD23(GaesHtmlCellParser.parseRosterType(row[26], rosterTypeCodes));
    r.setD24(GaesHtmlCellParser.parseRosterType(row[27], rosterTypeCodes));
    r.setD25(GaesHtmlCellParser.parseRosterType(row[28], rosterTypeCodes));
    r.setD26(GaesHtmlCellParser.parseRosterType(row[29], rosterTypeCodes));
    r.setD27(GaesHtmlCellParser.parseRosterType(row[30], rosterTypeCodes));
    // Days 29 to 31 are read only when the row has those columns. A row of 31 cells (3 + 28 days)
    // fills d0 to d27, and d28 to d30 stay unset.
    if (length > 31) {
      r.setD28(GaesHtmlCellParser.parseRosterType(row[31], rosterTypeCodes));
      if (length > 32) {
        r.setD29(GaesHtmlCellParser.parseRosterType(row[32], rosterTypeCodes));
        if (length > 33) {
          r.setD30(GaesHtmlCellParser.parseRosterType(row[33], rosterTypeCodes));
        }
      }
    }

    // Uploaded rows get a uniform background, with no holiday, leave or hire-date shading.
    r.setBg0("pre_cell pre_one");
    r.setBg1("pre_cell pre_one");
    r.setBg2("pre_cell pre_one");
    r.setBg3("pre_cell pre_one");
    r.setBg4("pre_cell pre_one");
    r.setBg5("pre_cell pre_one");
    r.setBg6("pre_cell pre_one");
    r.setBg7("pre_cell pre_one");
    r.setBg8("pre_cell pre_one");
    r.setBg9("pre_cell pre_one");
    r.setBg10("pre_cell pre_one");
    r.setBg11("pre_cell pre_one");
    r.setBg12("pre_cell pre_one");
    r.setBg13("pre_cell pre_one");
    r.setBg14("pre_cell pre_one");
    r.setBg15("pre_cell pre_one");
    r.setBg16("pre_cell pre_one");
    r.setBg17("pre_cell pre_one");
    r.setBg18("pre_cell pre_one");
    r.setBg19("pre_cell pre_one");
    r.setBg20("pre_cell pre_one");
    r.setBg21("pre_cell pre_one");
    r.setBg22("pre_cell pre_one");
    r.setBg23("pre_cell pre_one");
    r.setBg24("pre_cell pre_one");
    r.setBg25("pre_cell pre_one");
    r.setBg26("pre_cell pre_one");
    r.setBg27("pre_cell pre_one");
    r.setBg28("pre_cell pre_one");
    r.setBg29("pre_cell pre_one");
    r.setBg30("pre_cell pre_one");
    return r;
  }

  /**
   * The sheet is flagged as soon as any cell in any row carries the "error" style, counting the
   * header rows. When flagged, the marked cells are written back to the sheet so their styles and
   * tooltips travel with it.
   */
  private void checkIfSheetHasErrors(ExcelSheet sheet, HtmlCell[][] cells, int startRow) {
    List<HtmlCell[]> list = new ArrayList<HtmlCell[]>();
    for (int i = 0; i < cells.length; i++) {
      for (int j = 0; j < cells[i].length; j++) {
        if ("error".equals(cells[i][j].getStyle())) {
          sheet.setError(true);
          list.add(cells[i]);
          break;
        }
      }
    }

    if (sheet.isError()) {
      sheet.setHtmlCells(cells);
    }
  }

  /**
   * Year comes from row 0, column 2, and month from row 0, column 7; the sheet must have at least
   * that many cells in its first row.
   */
  @Override
  public Integer[] yearAndMonth(ExcelSheet sheet) {
    HtmlCell[][] cells = sheet.getHtmlCells();
    Integer year = GaesHtmlCellParser.parseYear(cells[0][2]);
    Integer month = GaesHtmlCellParser.parseMonth(cells[0][7]);
    return new Integer[] {year, month};
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean isConfirmedRoster(Integer year, Integer month) {
    // When no record exists for that year and month, the result has a null id and the method
    // answers false; otherwise it answers whether the record is marked YES.
    RosterConfirmed rosterConfirmed =
        (RosterConfirmed) dao.findOne(
            RosterConfirmed.class,
            Arrays.asList(Restrictions.eq("year", year), Restrictions.eq("month", month)));
    return rosterConfirmed.getId() == null ? false : YesOrNo.YES.equals(rosterConfirmed
        .getConfirmed());
  }

  /**
   * Full-year expected days off minus the given month's; for example, 52 for the year and 4 in the
   * month give 48.
   */
  @Override
  public Integer sumExpectedNumOfDayOff(Long staffId, Integer year, Integer month) {
    int expectedAllYear =
        sumDayOff(staffId, CalendarHelper.firstDayOfYear(year), CalendarHelper.lastDayOfYear(year));
    Date begin = CalendarHelper.firstDayOfMonth(year, month - 1);
    Date end = CalendarHelper.createDate(year, month, 0);
    int expectedCurrentMonth = sumDayOff(staffId, begin, end);
    return expectedAllYear - expectedCurrentMonth;
  }

  /**
   * Counts the staff's day-off and tune-off rosters between begin and today inclusive, then
   * subtracts those falling inside approved leaves of type PLC_ID. Each leave is first clipped to
   * the range. For example, 10 such rosters, with one PLC leave covering 2 of them, give 8.
   */
  @Override
  public int sumDayOff(Long staffId, Date begin, Date today) {
    int count = sumDayOffForRoster(staffId, begin, today);
    @SuppressWarnings("unchecked")
    List<Leave> leaves =
        dao.list(Leave.class, Arrays.asList(Restrictions.eq("staff.id", staffId), Restrictions.ge(
            "endDate", begin), Restrictions.le("beginDate", today), Restrictions.eq("type.id",
            LeaveType.PLC_ID), Restrictions.eq("status", DataStatus.APPROVED)));
    for (Leave leave : leaves) {
      Date endDate = leave.getEndDate();
      Date beginDate = leave.getBeginDate().before(begin) ? begin : leave.getBeginDate();
      count -=
          sumDayOffForRoster(staffId, beginDate, endDate.before(today) ? endDate : today);

    }
    return count;
  }

  /**
   * BETWEEN includes both ends, so rosters on begin and today are counted.
   */
  private int sumDayOffForRoster(Long staffId, Date begin, Date today) {
    return dao.count(Roster.class, Arrays.asList(Restrictions.eq("staff.id", staffId), Restrictions
        .or(Restrictions.eq("type.id", RosterType.DAY_OFF_ID), Restrictions.eq("type.id",
            RosterType.TUNE_OFF_ID)), Restrictions.between("date", begin, today)));
  }

  /**
   * Indexed by leave type id minus one: id 1 gives "pre_annual_leave" and id 11 the last entry.
   * Ids outside 1 to 11 would throw ArrayIndexOutOfBoundsException.
   */
  private static final String[] LEAVE_TYPE_BG_CSS_ARRAY = new String[] {"pre_annual_leave",
      "pre_private_affair_leave", "pre_marriage_leave", "pre_maternity_leave", "pre_paternity_leave",
      "pre_compassionate_leave", "pre_sick_leave", "pre_long_sick_leave", "pre_compensation_leave",
      "pre_public_leave", "pre_compensation_leave2"};

  @Override
  public String getLeaveTypeBgCss(Long leaveTypeId) {
    // A null id gives "", so no leave CSS is added.
    return leaveTypeId == null ? "" : LEAVE_TYPE_BG_CSS_ARRAY[leaveTypeId.intValue() - 1];
  }
}
