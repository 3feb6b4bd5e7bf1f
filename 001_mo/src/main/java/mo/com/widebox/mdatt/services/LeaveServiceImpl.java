/*
 * Handles leave applications, their attached files and the leave balances derived from annual
 * policies. A new leave is stamped as submitted and routed to an opinion giver and an approver
 * through the staff member's user rights. Status changes, deletions and file changes then update
 * the leave row and, for approved leaves, trigger attendance and annual-policy recalculation. Day
 * counts come from the date range minus roster days off. The balance sums and per-type summary
 * rows combine annual-policy fields with the various log tables keyed by annual policy id.
 */
package mo.com.widebox.mdatt.services;

import static org.hibernate.criterion.Restrictions.between;
import static org.hibernate.criterion.Restrictions.eq;
import static org.hibernate.criterion.Restrictions.ge;
import static org.hibernate.criterion.Restrictions.idEq;
import static org.hibernate.criterion.Restrictions.le;
import static org.hibernate.criterion.Restrictions.lt;
import static org.hibernate.criterion.Restrictions.ne;
import static org.hibernate.criterion.Restrictions.or;

import info.privonor.tapestry5.hibernate.Dao;
import info.privonor.utils.CalendarHelper;
import info.privonor.utils.MathHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import mo.com.widebox.mdatt.dtos.BasicUserRight;
import mo.com.widebox.mdatt.dtos.LeaveSummaryData;
import mo.com.widebox.mdatt.entities.AlLeaveLog;
import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.entities.CompensationLeave;
import mo.com.widebox.mdatt.entities.CompensationLeave2Log;
import mo.com.widebox.mdatt.entities.CompensationLeaveLog;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveFile;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.Roster;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.TfLeaveLog;
import mo.com.widebox.mdatt.entities.UserRight;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.entities.examples.LeaveExample;
import mo.com.widebox.mdatt.internal.ApplicationConstants;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public class LeaveServiceImpl implements LeaveService {
  /**
   * The injected dao serves simple lookups and sums by criteria list. The raw session is used
   * where joins with aliases or projections are needed.
   */
  @Inject
  private Dao dao;
  @Inject
  private Session session;
  @Inject
  private AnnualPolicyService annualPolicyService;
  @Inject
  private AttendanceService attendanceService;
  @Inject
  private UserRightService userRightService;
  @Inject
  private Messages messages;
  @Inject
  private AppService appService;

  @Override
  public void saveOrUpdateLeave(Leave leave) {
    // A null id marks a new leave. Only new leaves get default statuses and flags, so editing an
    // existing leave keeps its current workflow state.
    boolean isAdd = leave.getId() == null;
    if (isAdd) {
      leave.setApplyDate(new Date());
      leave.setOpinionStatus(DataStatus.SUBMITTED);
      leave.setStatus(DataStatus.SUBMITTED);
      leave.setSpecialLeave(YesOrNo.NO);
      // The special-leave flag is fixed at creation from the type id and is not recomputed on
      // later edits.
      if (LeaveType.SPECIAL_LEAVE_IDS.contains(leave.getTypeId())) {
        leave.setSpecialLeave(YesOrNo.YES);
      }
    }
    // Routing runs after the defaults because it only acts on SUBMITTED leaves; a new leave always
    // qualifies, while an edited one is re-routed only while still submitted.
    setOpinionIdAndApproverId(leave);
    dao.saveOrUpdate(leave);
  }

  private void setOpinionIdAndApproverId(Leave leave) {
    // Leaves that are already approved or rejected keep whoever handled them.
    if (!DataStatus.SUBMITTED.equals(leave.getStatus())) {
      return;
    }
    // PLC leaves skip user rights entirely: the approver is always the president constant and the
    // opinion id is left unchanged.
    if (LeaveType.PLC_ID.equals(leave.getTypeId())) {
      leave.setApproverId(ApplicationConstants.PRESIDENT_ID);
      return;
    }
    BasicUserRight userRight = userRightService.findUserRight(leave.getStaffId(), leave.getBeginDate());
    // No user right row for the staff member at the leave's begin date means routing cannot be
    // derived, so the leave keeps its existing ids.
    if (userRight.getId() == null) {
      return;
    }
    Long[] array = findOpinionIdAndApproverId(leave, userRight);
    // The opinion giver is replaced only while the opinion step is still pending, so a leave whose
    // opinion was already given keeps the person who gave it.
    if (DataStatus.SUBMITTED.equals(leave.getOpinionStatus())) {
      leave.setOpinionId(array[0]);
    }
    leave.setApproverId(array[1]);
  }

  /**
   * Returns a pair whose element 0 is the opinion giver and element 1 is the approver, chosen by
   * leave type and length. The leave's days must already be set, because it is unboxed for the
   * comparisons.
   */
  private Long[] findOpinionIdAndApproverId(Leave leave, BasicUserRight userRight) {
    Integer days = leave.getDays();
    if (LeaveType.AL_ID.equals(leave.getTypeId())) {
      // Annual leave shorter than 7 days always goes to the first tier, without reading the annual
      // policy.
      if (days < 7) {
        return new Long[]{userRight.getAnnLeaOpinion1Id(), userRight.getAnnLeaRight1Id()};
      }
      Integer year = CalendarHelper.getYear(leave.getBeginDate());
      AnnualPolicy annualPolicy = annualPolicyService.findAnnualPolicyByStaffIdAndYear(leave.getStaffId(), year);
      BigDecimal initAlDays = annualPolicy.getInitAlDays();
      // The tier-3 cutoff depends on the yearly entitlement. If initAlDays is at or below
      // MIN_DAYS_FOR_ANNUAL_LEAVE_RIGHT3, that same constant is the cutoff; otherwise
      // MIN_DAYS_FOR_ANNUAL_LEAVE_RIGHT3_V2 is used. Leaves below the cutoff go to tier 2 and all
      // others to tier 3.
      boolean b1 = initAlDays.compareTo(new BigDecimal(UserRight.MIN_DAYS_FOR_ANNUAL_LEAVE_RIGHT3)) <= 0;
      boolean b2 = days < (b1 ? UserRight.MIN_DAYS_FOR_ANNUAL_LEAVE_RIGHT3
          : UserRight.MIN_DAYS_FOR_ANNUAL_LEAVE_RIGHT3_V2);
      Long opinionId = b2 ? userRight.getAnnLeaOpinion2Id() : userRight.getAnnLeaOpinion3Id();
      Long approverId = b2 ? userRight.getAnnLeaRight2Id() : userRight.getAnnLeaRight3Id();
      return new Long[]{opinionId, approverId};
    } else if (LeaveType.SL_ID.equals(leave.getTypeId())) {
      Long opinionId = null;
      Long approverId = null;
      // Sick leave is tiered by the two thresholds in ascending order. Days below the first go to
      // tier 1, days below the second to tier 2, and everything else to tier 3.
      if (days < UserRight.MIN_DAYS_FOR_SICK_LEAVE_RIGHT2) {
        opinionId = userRight.getSickLeaveOpinion1Id();
        approverId = userRight.getSickLeaveRight1Id();
      } else if (days < UserRight.MIN_DAYS_FOR_SICK_LEAVE_RIGHT3) {
        opinionId = userRight.getSickLeaveOpinion2Id();
        approverId = userRight.getSickLeaveRight2Id();
      } else {
        opinionId = userRight.getSickLeaveOpinion3Id();
        approverId = userRight.getSickLeaveRight3Id();
      }
      return new Long[]{opinionId, approverId};
    } else if (LeaveType.CL_ID.equals(leave.getTypeId())) {
      return new Long[]{userRight.getComLeaOpinionId(), userRight.getComLeaRightId()};
    } else {
      // Every other type shares the general leave opinion and approver.
      return new Long[]{userRight.getLeaveOpinionId(), userRight.getLeaveRightId()};
    }
  }

  /**
   * Finds an approved leave for the staff member whose begin and end dates both enclose the given
   * date.
   */
  private Leave findLeaveByStaffIdAndDate(Long staffId, Date date) {
    return dao.findOne(Leave.class,
        Arrays.asList(eq("staff.id", staffId), le("beginDate", date), ge("endDate", date),
            eq("status", DataStatus.APPROVED)));
  }

  @SuppressWarnings("unchecked")
  @Override
  public Leave findLeave(Long id, Long staffId) {
    // With a staff id the lookup is limited to that staff member's own leave; without one it is
    // delegated to appService.findOneByStaff.
    if (staffId != null) {
      return dao.findOne(Leave.class, Arrays.asList(eq("staff.id", staffId), idEq(id)));
    }
    return appService.findOneByStaff(Leave.class, id, null);
  }

  @Override
  public boolean deleteLeave(Leave leave) {
    // Status, staff and dates are read before the delete, because they are needed afterwards for
    // the recalculation.
    DataStatus status = leave.getStatus();
    Long staffId = leave.getStaffId();
    Date beginDate = leave.getBeginDate();
    Date endDate = leave.getEndDate();
    // Attached file rows are removed before their parent leave.
    deleteLeaveFileByLeaveId(leave.getId());
    dao.delete(leave);
    // Only an approved leave has affected attendance and balances. Attendance is recalculated over
    // the deleted period, and the annual policy is recalculated from the leave's begin year. The
    // method always returns true.
    if (DataStatus.APPROVED.equals(status)) {
      attendanceService.calculateAttendance(staffId, beginDate, endDate);
      annualPolicyService.calculateNextAnnualPolicy(staffId, CalendarHelper.getYear(beginDate));
    }
    return true;
  }

  private void deleteLeaveFileByLeaveId(Long leaveId) {
    List<LeaveFile> leaveFiles = listLeaveFileByLeaveId(leaveId);
    for (LeaveFile leaveFile : leaveFiles) {
      this.dao.delete(leaveFile);
    }
  }

  @Override
  public List<Leave> listLeave(List<? extends Criterion> criterions) {
    return this.dao.list(Leave.class, criterions, Order.desc("beginDate"));
  }

  @Override
  public void saveOrUpdateLeaveFile(LeaveFile sickFile) {
    // The file is saved first so that the following file count includes it.
    this.dao.saveOrUpdate(sickFile);
    updateLeaveHaveFile(sickFile.getLeaveId());
  }

  private void updateLeaveHaveFile(Long leaveId) {
    Leave leave = this.dao.findById(Leave.class, leaveId);
    // A leave with a null id is treated as not found, and nothing is updated.
    if (leave.getId() == null) {
      return;
    }
    List<LeaveFile> list = listLeaveFileByLeaveId(leaveId);
    // haveFile is YES only while at least one file row still references the leave.
    leave.setHaveFile(list.isEmpty() ? YesOrNo.NO : YesOrNo.YES);
    this.dao.saveOrUpdate(leave);
  }

  @Override
  public LeaveFile findLeaveFile(Long id) {
    // Leave and staff are joined under aliases so the extra criteria from appService.handleCrits
    // can refer to staff properties.
    Criteria crit = session.createCriteria(LeaveFile.class)
        .createAlias("leave", "leave", JoinType.LEFT_OUTER_JOIN)
        .createAlias("leave.staff", "staff", JoinType.LEFT_OUTER_JOIN).add(idEq(id));
    List<Criterion> crits = appService.handleCrits(null, false);
    for (Criterion criterion : crits) {
      crit.add(criterion);
    }
    List<LeaveFile> list = crit.list();
    // When nothing matches, an empty LeaveFile is returned instead of null.
    return list.isEmpty() ? new LeaveFile() : list.listIterator().next();
  }

  @Override
  public void deleteLeaveFile(Long id) {
    // The file is loaded first only to learn its leave id, which is needed to refresh that leave's
    // haveFile flag after the delete.
    LeaveFile file = findLeaveFile(id);
    Long leaveId = file.getLeaveId();
    this.dao.delete(LeaveFile.class, id);
    updateLeaveHaveFile(leaveId);
  }


  @Override
  public List<LeaveFile> listLeaveFileByLeaveId(Long leaveId) {
    return this.dao.list(LeaveFile.class, Arrays.asList(eq("leave.id", leaveId)));
  }

  @Override
  public String isRepeatedLeave(Long leaveId, Date beginDate, Date endDate, Long staffId) {
    // Two ranges overlap when each begins no later than the other ends. For example, an existing
    // leave from the 3rd to the 5th and a new one from the 5th to the 8th overlap, since 3 ≤ 8 and
    // 5 ≥ 5.
    List<Criterion> crit = new ArrayList<>();
    crit.add(eq("staff.id", staffId));
    crit.add(le("beginDate", endDate));
    crit.add(ge("endDate", beginDate));
    // Rejected leaves do not block new ones.
    crit.add(ne("status", DataStatus.REJECTED));
    // When an existing leave is being edited, its own row is excluded so it does not clash with
    // itself.
    if (leaveId != null) {
      crit.add(ne("id", leaveId));
    }
    List<Leave> leaves = dao.list(Leave.class, crit);
    Iterator<Leave> iterator = leaves.iterator();
    // An empty string means no overlap. Otherwise the text shows the dates of the first
    // overlapping leave the query returns.
    if (!iterator.hasNext()) {
      return "";
    }
    Leave next = iterator.next();
    return getDateStr(next.getBeginDateText(), next.getEndDateText());
  }

  private String getDateStr(String beginDateText, String endDateText) {
    // A one-day leave shows a single date; a longer one shows "begin - end".
    return !beginDateText.equals(endDateText) ? (beginDateText + " - " + endDateText) : beginDateText;
  }

  @Override
  public void setStatus(Long leaveId, DataStatus status) {
    Leave leave = findLeave(leaveId, null);
    // Days are recounted before the status change, because roster rows may have changed since the
    // leave was submitted.
    Integer days = countDays(leave.getStaffId(), leave.getBeginDate(), leave.getEndDate(), leave.getTypeId());
    leave.setDays(days);
    leave.setOpinionStatus(status);
    leave.setStatus(status);
    dao.saveOrUpdate(leave);
  }

  @Override
  public void setStatus(Long leaveId, DataStatus status, boolean isApprover) {
    Leave leave = findLeave(leaveId, null);
    Integer days = countDays(leave.getStaffId(), leave.getBeginDate(), leave.getEndDate(), leave.getTypeId());
    leave.setDays(days);
    // Days are computed before this check, but the leave is saved only when it was found.
    if (leave.getId() != null) {
      if (DataStatus.REJECTED.equals(status)) {
        leave.setOpinionStatus(status);
        leave.setStatus(status);
      } else if (isApprover) {
        leave.setOpinionStatus(status);

        DataStatus status2 = leave.getStatus();
        leave.setStatus(DataStatus.SUBMITTED.equals(status2) ? status : status2);
      } else {
        leave.setOpinionStatus(status);
      }
      dao.saveOrUpdate(leave);
    }
  }

  @Override
  public List<Leave> listLeave(LeaveExample example, List<? extends Criterion> criterions) {
    return dao.list(Leave.class, example, criterions, new ArrayList<Order>());
  }

  @Override
  public List<Leave> listLeaveByDataStatus() {
    // The window runs from 30 days before today to one day after today, so applications dated at
    // any time today still fall inside the inclusive between bound.
    Date end = CalendarHelper.today();
    Date begin = CalendarHelper.increaseDays(end, -30);
    end = CalendarHelper.increaseDays(end, 1);
    Criteria crit = session.createCriteria(Leave.class)
        .createAlias("staff", "staff")
        .add(eq("status", DataStatus.SUBMITTED))
        .add(between("applyDate", begin, end));
    List<Criterion> crits = appService.handleCrits(null, false);
    for (Criterion criterion : crits) {
      crit.add(criterion);
    }
    crit.addOrder(Order.desc("applyDate"));
    return crit.list();
  }

  @Override
  public List<Leave> listLeaveByDataStatusAndStaffId(Long currenctStaffId) {
    // Matches leaves waiting on this staff member in either role: as the opinion giver while the
    // opinion is pending, or as the approver while the final status is pending.
    Conjunction and1 = Restrictions.conjunction(eq("opinionStatus", DataStatus.SUBMITTED),
        eq("opinionId", currenctStaffId));
    Conjunction and2 = Restrictions.conjunction(eq("status", DataStatus.SUBMITTED),
        eq("approverId", currenctStaffId));
    Criteria crit = session.createCriteria(Leave.class).createAlias("staff", "staff").add(Restrictions.or(and1, and2));
    List<Criterion> crits = appService.handleCrits(null, false);
    for (Criterion criterion : crits) {
      crit.add(criterion);
    }
    crit.addOrder(Order.desc("applyDate"));
    return crit.list();
  }

  @Override
  public Integer countDaysOfLeave(Date beginDate, Date endDate, Long staffId, Long typeId) {
    return countDays(staffId, beginDate, endDate, typeId);
  }

  @Override
  public Integer countDaysOfLeave(Leave leave, Long staffId) {
    return countDays(staffId, leave.getBeginDate(), leave.getEndDate(), leave.getTypeId());
  }

  @Override
  public Integer countDaysOfLeaveToReport(Long staffId, Date beginDate, Date endDate, Long typeId) {
    return countDays(staffId, beginDate, endDate, typeId);
  }

  private Integer countDays(Long staffId, Date beginDate, Date endDate, Long typeId) {
    // Returns null, not zero, when either date is missing or the range is reversed, so callers can
    // tell "not countable" apart from a zero-day leave.
    if (beginDate == null || endDate == null || beginDate.after(endDate)) {
      return null;
    }
    Date[] dates = CalendarHelper.getDatesBetween(beginDate, endDate);
    Integer usedDays = dates.length;
    // Types listed in CONSECUTIVE_DAYS_IDS count every calendar date in the range. All other types
    // subtract the rostered days off, so a 7-date range containing two day-off rosters counts as
    // 5.
    if (LeaveType.CONSECUTIVE_DAYS_IDS.contains(typeId)) {
      return usedDays;
    }
    Integer dayOfDays = countDayOf(beginDate, endDate, staffId);
    return usedDays - dayOfDays;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private Integer countDayOf(Date beginDate, Date endDate, Long staffId) {
    // Counts roster rows in the inclusive date range whose type is day off, tune off, or has the
    // code "MH". The rowCount projection yields the count as a list of numbers, which are summed.
    List<Number> numbers = session.createCriteria(Roster.class)
        .createAlias("type", "type", JoinType.LEFT_OUTER_JOIN)
        .add(ge("date", beginDate))
        .add(le("date", endDate))
        .add(eq("staff.id", staffId))
        .add(or(eq("type.id", RosterType.DAY_OFF_ID), eq("type.id", RosterType.TUNE_OFF_ID),
            eq("type.code", "MH")))
        .setProjection(Projections.rowCount()).list();
    int total = 0;
    for (Number n : numbers) {
      total += n.intValue();
    }
    return total;
  }

  @Override
  public BigDecimal calculateEarnedAL(BigDecimal annualLeave, Long staffId, Integer selectYear, Long annualPolicyId) {
    // Accrues the yearly allowance in proportion to the days elapsed. The period starts on the
    // hire date in the hire year and on 1 January otherwise. It ends on 31 December for past years
    // and on today for the current year.
    Date lastDayOfYear = CalendarHelper.lastDayOfYear(selectYear);
    Staff staff = this.dao.findById(Staff.class, staffId);
    boolean isHireYear = selectYear.equals(CalendarHelper.getYear(staff.getHireDate()));
    Date firstDay = isHireYear ? staff.getHireDate() : CalendarHelper.firstDayOfYear(selectYear);
    Date end = (selectYear < CalendarHelper.yearOfToday()) ? lastDayOfYear : CalendarHelper.today();
    int total = CalendarHelper.getDatesBetween(firstDay, lastDayOfYear).length;
    int days = CalendarHelper.getDatesBetween(firstDay, end).length;
    // For example, with an allowance of 14 and 73 of 365 dates elapsed, 14 × 73 / 365 = 2.8000,
    // stored as 2.80. The days from AL adjustment logs are then added in full, not prorated.
    BigDecimal earnedAL = percentage(annualLeave, days, total);
    earnedAL = earnedAL.setScale(2, BigDecimal.ROUND_HALF_EVEN);
    BigDecimal alLeaveLogDays = calculateAlLeaveLogDays(annualPolicyId);
    return MathHelper.sum(earnedAL, alLeaveLogDays);
  }

  private BigDecimal percentage(BigDecimal b, int days, Integer total) {
    // Multiplies before dividing so the intermediate value is not rounded early. The quotient is
    // kept at 4 decimals with half-even rounding; total must not be zero.
    return MathHelper.multiply(days, b).divide(new BigDecimal(total), 4, BigDecimal.ROUND_HALF_EVEN);
  }

  @Override
  public String findPrompt(Date date, Staff staff) {
    // Labels a roster day by precedence: the approved leave's type name comes first, then the
    // roster type, and finally the "no-data" message.
    if (date == null) {
      return this.messages.get("no-data");
    }
    Long staffId = staff.getId();
    Leave leave = findLeaveByStaffIdAndDate(staffId, date);
    LeaveType leaveType = leave.getType();
    // A leave found by the lookup with no type means there is no approved leave on that date, so
    // the method falls through to the roster.
    if (leaveType != null) {
      return leaveType.getChiName();
    }
    Roster roster = this.dao.findOne(Roster.class, Arrays.asList(eq("staff.id", staffId), eq("date", date)));
    if (roster.getId() == null) {
      return this.messages.get("no-data");
    }
    RosterType rosterType = roster.getType();
    // Day off, trip and tune off get fixed Chinese labels; any other roster type shows its own
    // type info.
    if (RosterType.DAY_OFF_ID.equals(rosterType.getId())) {
      return "輪休";
    } else if (RosterType.T_ID.equals(rosterType.getId())) {
      return "出差";
    } else if (RosterType.TUNE_OFF_ID.equals(rosterType.getId())) {
      return "調休";
    } else {
      return rosterType.getTypeInfo();
    }
  }

  @Override
  public List<CompensationLeave> listCompensationLeave(List<? extends Criterion> criterions) {
    return dao.list(CompensationLeave.class, criterions);
  }

  @Override
  public List<CompensationLeave> listCompensationLeaveForDept(List<? extends Criterion> criterions) {
    return dao.list(CompensationLeave.class, criterions);
  }

  @Override
  public List<CompensationLeave> listCompensationLeaveForStaff(List<? extends Criterion> criterions) {
    return this.dao.list(CompensationLeave.class, criterions);
  }

  @Override
  public String getLeaveProgress(Long leaveId) {
    Leave leave = this.dao.findById(Leave.class, leaveId);
    // An unknown leave id yields an empty progress text.
    if (leave.getId() == null) {
      return "";
    }
    return (getProgress(leave.getOpinionId(),
        leave.getApproverId(),
        leave.getOpinionStatus(),
        leave.getStatus()));
  }

  /**
   * Builds the progress text in workflow order: the opinion step first, then the approver step. An
   * opinion rejection returns immediately, so the approver part is omitted. Opinion parts appear
   * only when an opinion giver is assigned.
   */
  private String getProgress(Long opinionId, Long approverId, DataStatus opinionStatus, DataStatus status) {
    String info = "";
    Staff opinion = this.dao.findById(Staff.class, opinionId);
    Staff approver = this.dao.findById(Staff.class, approverId);
    if (DataStatus.SUBMITTED.equals(opinionStatus) && opinionId != null) {
      info += "等待" + opinion.getChiName() + "意見，";
    }
    if (DataStatus.REJECTED.equals(opinionStatus) && opinionId != null) {
      return opinion.getChiName() + "已經拒絕。";
    }
    if (DataStatus.APPROVED.equals(opinionStatus) && opinionId != null) {
      info += opinion.getChiName() + "意見，";
    }
    if (DataStatus.SUBMITTED.equals(status)) {
      info += "等待" + approver.getChiName() + "簽批。";
    }
    if (DataStatus.REJECTED.equals(status)) {
      info += approver.getChiName() + "已經拒絕。";
    }
    if (DataStatus.APPROVED.equals(status)) {
      info += approver.getChiName() + "已經批准。";
    }
    return info;
  }

  @Override
  public CompensationLeaveLog findCompensationLeaveLog(Long id) {
    return this.dao.findById(CompensationLeaveLog.class, id);
  }

  @Override
  public CompensationLeave2Log findCompensationLeave2Log(Long id) {
    return this.dao.findById(CompensationLeave2Log.class, id);
  }

  @Override
  public List<CompensationLeaveLog> listCompensationLeaveLog(List<? extends Criterion> criterions) {
    return this.dao.list(CompensationLeaveLog.class, criterions);
  }

  @Override
  public List<CompensationLeave2Log> listCompensationLeave2Log(List<? extends Criterion> criterions) {
    return this.dao.list(CompensationLeave2Log.class, criterions);
  }

  @Override
  public void deleteCompensationLeaveLog(Long id) {
    this.dao.delete(CompensationLeaveLog.class, id);
  }

  @Override
  public void deleteCompensationLeave2Log(Long id) {
    this.dao.delete(CompensationLeave2Log.class, id);
  }


  @Override
  public void saveOrUpdateTfLeaveLog(TfLeaveLog tfLeaveLog, Long annualPolicyId) {
    // The log is bound to its annual policy and time-stamped before saving. The policy is
    // recalculated afterwards so its totals include the change.
    tfLeaveLog.setAnnualPolicyId(annualPolicyId);
    tfLeaveLog.setCreateTime(new Date());
    this.dao.saveOrUpdate(tfLeaveLog);
    annualPolicyService.calculateAnnualPolicy(annualPolicyId);
  }

  @Override
  public TfLeaveLog findTfLeaveLog(Long id) {
    return this.dao.findById(TfLeaveLog.class, id);
  }

  @Override
  public List<TfLeaveLog> listTfLeaveLog(List<? extends Criterion> criterions) {
    return this.dao.list(TfLeaveLog.class, criterions);
  }

  @Override
  public void deleteTfLeaveLog(Long annualPolicyId, Long id) {
    // The policy is recalculated after the delete so the removed days drop out of its totals.
    this.dao.delete(TfLeaveLog.class, id);
    annualPolicyService.calculateAnnualPolicy(annualPolicyId);
  }

  @Override
  public void saveOrUpdateAlLeaveLog(AlLeaveLog alLeaveLog, Long annualPolicyId) {
    // The AL adjustment log follows the same save-then-recalculate order as the TF log.
    alLeaveLog.setAnnualPolicyId(annualPolicyId);
    alLeaveLog.setCreateTime(new Date());
    this.dao.saveOrUpdate(alLeaveLog);
    annualPolicyService.calculateAnnualPolicy(annualPolicyId);
  }

  @Override
  public BigDecimal calculateTfLeaveLogDays(Long annualPolicyId) {
    // The TF sum is kept as a BigDecimal, and a null sum, which occurs when there are no rows,
    // becomes zero.
    BigDecimal sum = (BigDecimal) this.dao.sum(TfLeaveLog.class, Arrays.asList(eq("annualPolicy.id", annualPolicyId)), "days");
    return sum == null ? BigDecimal.ZERO : sum;
  }

  @Override
  public BigDecimal calculateAlLeaveLogDays(Long annualPolicyId) {
    Number sum = this.dao.sum(AlLeaveLog.class, Arrays.asList(eq("annualPolicy.id", annualPolicyId)), "days");
    // The AL log sum goes through intValue, so any fractional part of the total is dropped; for
    // example, 1.5 + 1 becomes 2.
    return sum == null ? new BigDecimal(0) : BigDecimal.valueOf(sum.intValue());
  }

  @Override
  public BigDecimal calculateCompensationLeave2LogDays(Long annualPolicyId) {
    Number sum = this.dao.sum(CompensationLeave2Log.class, Arrays.asList(eq("annualPolicy.id", annualPolicyId)), "days");
    // The CL2 log sum is converted the same way, so its fractional part is dropped.
    return sum == null ? new BigDecimal(0) : BigDecimal.valueOf(sum.intValue());
  }

  @Override
  public AlLeaveLog findAlLeaveLog(Long id) {
    return this.dao.findById(AlLeaveLog.class, id);
  }

  @Override
  public List<AlLeaveLog> listAlLeaveLog(List<? extends Criterion> criterions) {
    return this.dao.list(AlLeaveLog.class, criterions);
  }

  @Override
  public void deleteAlLeaveLog(Long annualPolicyId, Long id) {
    this.dao.delete(AlLeaveLog.class, id);
    annualPolicyService.calculateAnnualPolicy(annualPolicyId);
  }

  @Override
  public void recalculateLeave(Long departmentId, Date begin, Date end) {
    // Selects every leave of the department that overlaps the range, whatever its status, and
    // re-stores its day count. Counts depend on roster rows.
    List<Leave> leaves = session.createCriteria(Leave.class)
        .createAlias("staff", "staff", JoinType.LEFT_OUTER_JOIN)
        .add(eq("staff.department.id", departmentId))
        .add(le("beginDate", end))
        .add(ge("endDate", begin)).list();
    for (Leave leave : leaves) {
      Integer days = countDays(leave.getStaffId(), leave.getBeginDate(), leave.getEndDate(), leave.getTypeId());
      leave.setDays(days);
      this.dao.saveOrUpdate(leave);
    }
  }

  @Override
  public void resetOpinionIdAndApproverIdForSubmitted(Long departmentId, Long positionId) {
    // Re-derives routing for all submitted leaves. The department and position filters are each
    // optional; with neither, every submitted leave is processed.
    Criteria crit = session.createCriteria(Leave.class).createAlias("staff", "staff", JoinType.LEFT_OUTER_JOIN)
        .add(eq("status", DataStatus.SUBMITTED));
    if (departmentId != null) {
      crit.add(eq("staff.department.id", departmentId));
    }
    if (positionId != null) {
      crit.add(eq("staff.position.id", positionId));
    }
    List<Leave> leaves = crit.list();
    for (Leave leave : leaves) {
      setOpinionIdAndApproverId(leave);
    }
  }

  @Override
  public BigDecimal sumEntitledAlDays(Long staffId, Integer year) {
    AnnualPolicy annualPolicy = this.annualPolicyService.findAnnualPolicyByStaffIdAndYear(staffId, year);
    BigDecimal alLeaveLogDays = calculateAlLeaveLogDays(annualPolicy.getId());
    BigDecimal tfLeaveLogDays = calculateTfLeaveLogDays(annualPolicy.getId());
    // Entitlement is the initial allowance plus AL logs plus the transferred leave plus TF logs,
    // truncated to whole days. For example, 12 + 1 + 2.5 + 0 = 15.5 gives 15.
    BigDecimal sum = MathHelper.sum(annualPolicy.getInitAlDays(),
        alLeaveLogDays,
        annualPolicy.getTfLeave(),
        tfLeaveLogDays);
    return sum.setScale(0, RoundingMode.DOWN);
  }

  @Override
  public BigDecimal sumUsedAlDays(Long staffId, Integer year, Long leaveId) {
    return sumUsedDaysByTypeId(staffId, year, LeaveType.AL_ID, leaveId);
  }

  private BigDecimal sumUsedDaysByTypeId(Long staffId, Integer year, Long leaveTypeId, Long leaveId) {
    // Only leaves that begin on or after 1 January and end before the next 1 January are counted,
    // so a leave spanning the year boundary is not included in either year.
    Date begin = CalendarHelper.firstDayOfYear(year);
    Date end = CalendarHelper.firstDayOfYear(year + 1);
    List<Criterion> crits = new ArrayList<>();
    crits.add(eq("staff.id", staffId));
    crits.add(eq("type.id", leaveTypeId));
    crits.add(ge("beginDate", begin));
    crits.add(lt("endDate", end));
    // Pending leaves count as used as well as approved ones, so a balance check also reserves days
    // for requests still waiting.
    crits.add(Restrictions.or(eq("status", DataStatus.SUBMITTED), eq("status", DataStatus.APPROVED)));
    // Excluding the given leave lets an edited leave be checked without counting its old days
    // against itself.
    if (leaveId != null) {
      crits.add(ne("id", leaveId));
    }
    Number sum = this.dao.sum(Leave.class, crits, "days");
    return sum == null ? BigDecimal.ZERO : BigDecimal.valueOf(sum.intValue());
  }

  @Override
  public BigDecimal sumTransferClDays(Long staffId, Integer year) {
    // The transferable CL is the previous year's closing CL balance from its annual policy.
    year = year - 1;
    AnnualPolicy annualPolicy = this.annualPolicyService.findAnnualPolicyByStaffIdAndYear(staffId, year);
    return annualPolicy.getClBalance();
  }

  @Override
  public BigDecimal sumEntitledClDays(Long staffId, Integer year) {
    AnnualPolicy annualPolicy = this.annualPolicyService.findAnnualPolicyByStaffIdAndYear(staffId, year);
    Integer clDays = 0;
    Date begin = CalendarHelper.firstDayOfYear(year);
    Date end = CalendarHelper.firstDayOfYear(year + 1);
    // Earned CL is the days of compensation-leave records dated within the year plus the CL log
    // days attached to that year's policy.
    List<CompensationLeave> compensationLeaves = listCompensationLeave(Arrays.asList(eq("staffId", staffId), ge("date", begin), lt("date", end)));
    for (CompensationLeave compensationLeave : compensationLeaves) {
      clDays += compensationLeave.getDays();
    }
    List<CompensationLeaveLog> compensationLeaveLogs = listCompensationLeaveLog(
        Arrays.asList(eq("annualPolicy.id", annualPolicy.getId())));
    for (CompensationLeaveLog compensationLeaveLog : compensationLeaveLogs) {
      clDays += compensationLeaveLog.getDays();
    }
    return BigDecimal.valueOf(clDays);
  }

  @Override
  public BigDecimal sumEntitledCl2Days(Long staffId, Integer year) {
    AnnualPolicy annualPolicy = this.annualPolicyService.findAnnualPolicyByStaffIdAndYear(staffId, year);
    BigDecimal tfLeave = annualPolicy.getTfLeave();
    BigDecimal tfLeaveLogDays = calculateCompensationLeave2LogDays(annualPolicy.getId());
    // CL2 entitlement is the policy's transferred leave plus the CL2 log days.
    return MathHelper.sum(tfLeave, tfLeaveLogDays);
  }

  @Override
  public BigDecimal sumUsedClDays(Long staffId, Integer year, Long leaveId) {
    return sumUsedDaysByTypeId(staffId, year, LeaveType.CL_ID, leaveId);
  }

  @Override
  public BigDecimal sumUsedCl2Days(Long staffId, Integer year, Long leaveId) {
    return sumUsedDaysByTypeId(staffId, year, LeaveType.CL2_ID, leaveId);
  }

  @Override
  public Integer sumApprovedPLCDays(Long staffId, Integer year) {
    Date begin = CalendarHelper.firstDayOfYear(year);
    Date end = CalendarHelper.firstDayOfYear(year + 1);
    // Unlike the used-days sums, only approved PLC leaves count here; zero is returned when there
    // are none.
    Number num = this.dao.sum(Leave.class,
        Arrays.asList(eq("staff.id", staffId), eq("type.id", LeaveType.PLC_ID), ge("beginDate", begin),
            lt("endDate", end), eq("status", DataStatus.APPROVED)), "days");
    return num == null ? 0 : num.intValue();
  }

  @Override
  public List<LeaveSummaryData> listLeaveSummaryData(Long staffId, Integer year) {
    // Builds one row per leave type. Entitled and taken are filled for every type, and AL, CL and
    // CL2 then get their own extra figures.
    List<LeaveSummaryData> rows = new ArrayList<>();
    List<LeaveType> leaveTypes = this.appService.listLeaveType();
    AnnualPolicy annualPolicy = this.annualPolicyService.findAnnualPolicyByStaffIdAndYear(staffId, year);
    for (LeaveType leaveType : leaveTypes) {
      LeaveSummaryData data = new LeaveSummaryData();
      data.setLeaveTypeId(leaveType.getId());
      data.setLeaveTypeName(leaveType.getChiName());
      data.setLeaveTypeCode(leaveType.getCode());
      data.setEntitled(getEntitled(data, annualPolicy));
      data.setTaken(getTaken(data, annualPolicy, staffId, year));
      if (LeaveType.AL_ID.equals(data.getId())) {
        // Before START_YEAR_VERSION_3, annual leave carries transferred days. transferTaken is the
        // smaller of taken and transfer: taken 5 with transfer 3 gives 3.
        if (year < ApplicationConstants.START_YEAR_VERSION_3) {
          BigDecimal tfLeave = annualPolicy.getTfLeave();
          BigDecimal tfLeaveLogDays = calculateTfLeaveLogDays(annualPolicy.getId());
          tfLeave = MathHelper.sum(tfLeave, tfLeaveLogDays);
          data.setTransfer(tfLeave);
          BigDecimal taken = new BigDecimal(data.getTaken());
          BigDecimal transferTaken = taken.compareTo(tfLeave) > 0 ? tfLeave : taken;
          data.setTransferTaken(transferTaken);
        }
        // Earned AL overrides entitlement for the balance. The balance is earned + transfer −
        // taken; for example, 7.50 + 3 − 5 = 5.50.
        BigDecimal earnedAL = calculateEarnedAL(annualPolicy.getInitAlDays(), staffId, year, annualPolicy.getId());
        data.setEarned(earnedAL);
        handleAlBalance(data);
      }
      // CL earned is the year's compensation-leave total, and its balance uses the same formula as
      // annual leave.
      if (LeaveType.CL_ID.equals(data.getId())) {
        BigDecimal entitledClDays = sumEntitledClDays(staffId, year);
        data.setEarned(entitledClDays);
        handleAlBalance(data);
      }
      // From START_YEAR_VERSION_3 on, CL2 replaces its null entitlement with the transferred and
      // CL2 log days, and the balance is entitlement minus taken.
      if (year >= ApplicationConstants.START_YEAR_VERSION_3 && LeaveType.CL2_ID.equals(data.getId())) {
        BigDecimal entitledClDays = sumEntitledCl2Days(staffId, year);
        data.setEntitled(entitledClDays);
        data.setBalance(MathHelper.subtract(data.getEntitled(), new BigDecimal(data.getTaken())));
      }
      // Before START_YEAR_VERSION_3 the CL2 row is computed but left out of the result.
      if (year < ApplicationConstants.START_YEAR_VERSION_3 && LeaveType.CL2_ID.equals(data.getId())) {
        continue;
      }
      rows.add(data);
    }
    return rows;
  }

  private void handleAlBalance(LeaveSummaryData data) {
    data.setBalance(
        MathHelper.subtract(MathHelper.sum(data.getEarned(), data.getTransfer()), new BigDecimal(data.getTaken())));
  }

  private BigDecimal getEntitled(LeaveSummaryData data, AnnualPolicy annualPolicy) {
    // Only the annual-leave row has an entitlement here: the initial allowance plus AL log days.
    // Every other type, and a missing policy, gives null.
    if (annualPolicy.getId() == null) {
      return null;
    }
    if (LeaveType.AL_ID.equals(data.getId())) {
      BigDecimal alLeaveLogDays = calculateAlLeaveLogDays(annualPolicy.getId());
      return MathHelper.sum(annualPolicy.getInitAlDays(), alLeaveLogDays);
    }
    return null;
  }

  private Integer getTaken(LeaveSummaryData data, AnnualPolicy annualPolicy, Long staffId, Integer year) {
    // Maps each type to its used-days field on the policy. PLC is summed from approved leaves
    // instead, and unknown types give zero.
    if (annualPolicy == null) {
      return 0;
    }
    if (LeaveType.AL_ID.equals(data.getId())) {
      return annualPolicy.getAlDaysUsed();
    } else if (LeaveType.CO_ID.equals(data.getId())) {
      return annualPolicy.getCoDaysUsed();
    } else if (LeaveType.MA_ID.equals(data.getId())) {
      return annualPolicy.getMaDaysUsed();
    } else if (LeaveType.ML_ID.equals(data.getId())) {
      return annualPolicy.getMlDaysUsed();
    } else if (LeaveType.SL_ID.equals(data.getId())) {
      return annualPolicy.getSlDaysUsed();
    } else if (LeaveType.CL_ID.equals(data.getId())) {
      return annualPolicy.getClDaysUsed();
    } else if (LeaveType.PL_ID.equals(data.getId())) {
      return annualPolicy.getPlDaysUsed();
    } else if (LeaveType.PLC_ID.equals(data.getId())) {
      return sumApprovedPLCDays(staffId, year);
    } else if (LeaveType.CL2_ID.equals(data.getId())) {
      return annualPolicy.getCl2DaysUsed();
    }
    return 0;
  }

}
