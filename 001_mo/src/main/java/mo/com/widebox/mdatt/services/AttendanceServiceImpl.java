/*
 * Builds and recalculates daily attendance records for staff from rosters, position records,
 * approved leave, exemptions, holidays and punch-card times, and serves them to calendar and
 * approval screens. createAttendance seeds one AUTO record per active staff member per date.
 * autoCalculate, which every calculateAttendance variant uses, clears an AUTO record, and
 * calculate then re-derives its type, matches punch cards to the four duty slots, and computes
 * late and early minutes and a NORMAL or ABNORMAL status. autoCalculate skips MANUAL records, such
 * as those signCard produces, so manual sign-offs survive later runs. Punch cards are shared
 * state: calculate releases a record's cards and getNextTime reassigns them one by one, saving
 * each change at once.
 */
package mo.com.widebox.mdatt.services;

import info.privonor.tapestry5.hibernate.Dao;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import mo.com.widebox.mdatt.dtos.BasicUserRight;
import mo.com.widebox.mdatt.dtos.CalendarData;
import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.Exemption;
import mo.com.widebox.mdatt.entities.Holiday;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.Roster;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.ApplicationStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceMethod;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceType;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.ExemptionType;
import mo.com.widebox.mdatt.entities.enums.PunchCardStatus;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.internal.TimeHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;
import org.slf4j.Logger;

public class AttendanceServiceImpl implements AttendanceService
{
    /**
     * Minutes in a day, 24 × 60 = 1440.
     */
    public static final Integer MINUTES_OF_DAY = 1440;

    public static final Integer MINUTES_AN_HOUR = 60;

    public static final Integer MIN_VALID_OVER_TIME = 30;

    /**
     * Deducted from early-leave minutes for department DEPT_12 in calculateMinute2, so such staff
     * can leave up to 30 minutes early without it counting.
     */
    public static final Integer HALF_AN_HOUR = 30;

    @Inject
    private Logger logger;
    @Inject
    private Session session;
    @Inject
    private Dao dao;
    @Inject
    private Messages messages;
    @Inject
    private StaffService staffService;
    @Inject
    private PunchCardService punchCardService;
    @Inject
    private HolidayService holidayService;
    @Inject
    private AnnualPolicyService annualPolicyService;
    @Inject
    private AppService appService;
    @Inject
    private RosterService rosterService;
    @Inject
    private UserRightService userRightService;

    /**
     * Maps the attendance type to the roster type stored on the record. HOLIDAY, LEAVE, DAY_OFF
     * and INTERDICTED all store DAY_OFF_ID, whatever the roster says. Any other type takes the
     * day's roster type, or the position record's default roster type when the roster has none. It
     * must be called after the attendance type has been set.
     */
    private Long findRosterTypeId(Date date, Staff staff, Attendance attendance, Roster roster,
                                  PositionRecord positionRecord)
    {
        AttendanceType type = attendance.getType();
        switch (type)
        {
            case HOLIDAY:
                return RosterType.DAY_OFF_ID;
            case LEAVE:
                return RosterType.DAY_OFF_ID;
            case DAY_OFF:
                return RosterType.DAY_OFF_ID;
            case INTERDICTED:
                return RosterType.DAY_OFF_ID;
            default:
                return roster.getTypeId() != null ? roster.getTypeId() : positionRecord.getRosterTypeId();
        }
    }

    private Roster findRosterByDateAndStaffId(Date date, Long staffId)
    {
        // Callers test getId() of the result to tell "no roster for that day", so the returned
        // object is used without a null check.
        return dao.findOne(Roster.class, Arrays.asList(
                Restrictions.eq("staff.id", staffId)
                , Restrictions.eq("date", date)
        ));
    }

    @Override
    public void createAttendance(Date date, Long staffId)
    {
        // Creates a missing AUTO record for each staff member with an active position record on
        // the date: all staff when staffId is null, one when given. Existing records for that date
        // and staff are left untouched, so running it again adds nothing.
        logger.info("createAttendance(), begin");
        List<PositionRecord> positionRecords = listActiveStaff(staffId, date);
        logger.info("positionRecords.size=" + positionRecords.size());
        for (PositionRecord positionRecord : positionRecords)
        {
            Staff staff = positionRecord.getStaff();
            // staffId is reassigned to each position record's staff; with null input it walks
            // every active staff member in turn.
            staffId = staff.getId();
            List<Attendance> attendances = listAttendance(Arrays.asList(Restrictions.eq("date", date),
                    Restrictions.eq("staff.id", staffId)));
            logger.info("attendances.size=" + attendances.size());
            if (attendances.isEmpty())
            {
                Attendance attendance = new Attendance();
                attendance.setStaffId(staffId);
                attendance.setDate(date);
                attendance.setMethod(AttendanceMethod.AUTO);
                attendance.setStatus(AttendanceStatus.NORMAL);
                Roster roster = findRosterByDateAndStaffId(date, staffId);
                AttendanceType type = getLeaveType(date, staff);
                Exemption exemption = findExemption(date, staffId);
                // Only an ALLDAY exemption makes the whole day exempt; HALFOFTHEDAY exemptions are
                // applied later in initIgnores.
                boolean isExemption = ExemptionType.ALLDAY.equals(exemption.getExemptionType());
                // First match wins: past last day gives INTERDICTED, approved leave gives LEAVE, a
                // T_ID roster gives BUSINESS, a day-off or tune-off roster gives HOLIDAY on a
                // holiday date or DAY_OFF otherwise, and a full-day exemption gives EXEMPTION.
                // Anything else is PENDING. calculate repeats this order with a hire-date check in
                // front.
                if (isInterdicted(date, staff))
                {
                    attendance.setType(AttendanceType.INTERDICTED);
                }
                else if (AttendanceType.LEAVE.equals(type))
                {
                    attendance.setType(type);
                }
                else if (roster.getId() != null && RosterType.T_ID.equals(roster.getTypeId()))
                {
                    attendance.setType(AttendanceType.BUSINESS);
                }
                else if (roster.getId() != null && (RosterType.DAY_OFF_ID.equals(roster.getTypeId()) || RosterType.TUNE_OFF_ID.equals(roster.getTypeId())))
                {
                    attendance.setType(isHolidayFull(date) ? AttendanceType.HOLIDAY : AttendanceType.DAY_OFF);
                }
                else if (isExemption)
                {
                    attendance.setType(AttendanceType.EXEMPTION);
                }
                else
                {
                    attendance.setType(type != null ? type : AttendanceType.PENDING);
                }
                // Ignore flags start false, so every required punch counts until a sign-off sets
                // them.
                attendance.setStartIgnore(false);
                attendance.setStartIgnore2(false);
                attendance.setEndIgnore(false);
                attendance.setEndIgnore2(false);
                attendance.setExemptionPunch(isExemption);
                // Done after the type is fixed, because findRosterTypeId depends on it.
                attendance.setRosterTypeId(findRosterTypeId(date, staff, attendance, roster, positionRecord));
                dao.saveOrUpdate(attendance);
            }
        }
        logger.info("createAttendance(), end");
    }

    /**
     * 取得有效员工
     * @param staffId
     * @param date
     * @return
     */
    private List<PositionRecord> listActiveStaff(Long staffId, Date date)
    {
        // Active means effectiveDate on or before the date and endDate either null (open-ended) or
        // on or after it; both bounds are inclusive. A staff member with several matching records
        // is returned once per record.
        Criteria crit = session.createCriteria(PositionRecord.class).createAlias("staff", "staff")
                .add(Restrictions.le("effectiveDate", date))
                .add(Restrictions.or(
                        Restrictions.and(
                                Restrictions.isNotNull("endDate")
                                , Restrictions.ge("endDate", date)
                        )
                        ,Restrictions.isNull("endDate")
                ));
        if(staffId != null){
            crit.add(Restrictions.eq("staff.id", staffId));
        }
        return crit.list();
    }


    @Override
    public void calculateAttendance(Date date)
    {
        logger.info("calculateAttendance(), date=" + StringHelper.format(date));
        // A null date is a no-op; otherwise every record on that exact date is recalculated.
        if (date == null)
        {
            return;
        }
        List<Attendance> attendances = dao.list(Attendance.class, Arrays.asList(
                Restrictions.eq("date", date))
        );
        logger.info("calculateAttendance(), attendances.siez=" + attendances.size());
        for (Attendance attendance : attendances)
        {
            autoCalculate(attendance);
        }
    }

    @Override
    public void calculateAttendanceByStaff(Date date, Long staffId)
    {
        if (date == null)
        {
            return;
        }
        // Normalised with getExactDate so it matches the stored date values.
        date = CalendarHelper.getExactDate(date);
        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(Restrictions.eq("date", date));
        if (staffId != null)
        {
            crits.add(Restrictions.eq("staff.id", staffId));
        }
        // With a null staffId only the date filters, and findOne returns a single record of that
        // date. When nothing matches, getId() is null and nothing is recalculated.
        Attendance attendance = dao.findOne(Attendance.class, crits);
        if (attendance.getId() != null)
        {
            autoCalculate(attendance);
        }
    }

    @Override
    public void calculateAttendance(Long staffId, Date beginDate, Date endDate)
    {
        // Covers one staff member's records from beginDate to endDate, both inclusive.
        List<Attendance> attendances = listAttendance(staffId, beginDate, endDate);
        for (Attendance attendance : attendances)
        {
            autoCalculate(attendance);
        }
    }

    @Override
    public void autoCalculate(Attendance attendance)
    {
        // MANUAL records are never overwritten. Other records are wiped by clearAttendance and
        // rebuilt by calculate, so results never carry over from an earlier run.
        if (AttendanceMethod.MANUAL.equals(attendance.getMethod()))
        {
            return;
        }
        clearAttendance(attendance);
        calculate(attendance);
    }

    /**
     * 清除打卡记录
     *
     * @param attendance
     */
    private void clearAttendance(Attendance attendance)
    {
        // Repeats autoCalculate's MANUAL guard so a direct call cannot wipe a manual record.
        // Otherwise it resets status, type, punch times, minute counts, ignore flags and roster
        // type, then saves. If calculate later returns early because there is no position record,
        // the record stays in this cleared state.
        if (AttendanceMethod.MANUAL.equals(attendance.getMethod()))
        {
            return;
        }
        attendance.setStatus(AttendanceStatus.NORMAL);
        attendance.setType(AttendanceType.PENDING);
        attendance.setWorkStartTime(null);
        attendance.setWorkEndTime(null);
        attendance.setWorkStartTime2(null);
        attendance.setWorkEndTime2(null);
        attendance.setBeLateMinute(null);
        attendance.setBeLateMinute2(null);
        attendance.setLeaveEarlyMinute(null);
        attendance.setLeaveEarlyMinute2(null);
        attendance.setStartIgnore(false);
        attendance.setStartIgnore2(false);
        attendance.setEndIgnore(false);
        attendance.setEndIgnore2(false);
        attendance.setRosterTypeId(null);
        dao.saveOrUpdate(attendance);
    }

    @Override
    public void setApplicationStatus(Attendance attendance, ApplicationStatus status)
    {
        // Forces the method back to AUTO, so the autoCalculate call that follows does not return
        // early for a MANUAL record.
        attendance.setApplication(status);
        attendance.setMethod(AttendanceMethod.AUTO);
        dao.saveOrUpdate(attendance);
        autoCalculate(attendance);
    }

    @Override
    public void calculate(Attendance attendance)
    {
        Date date = attendance.getDate();
        Staff staff = attendance.getStaff();
        Long staffId = staff.getId();
        // Without a position record for the staff on that date, the method returns before anything
        // is saved.
        PositionRecord positionRecord = staffService.findLatestPositionRecordByStaffIdAndDate(staffId, date);
        if (positionRecord.getId() == null)
        {
            return;
        }
        Roster roster = findRosterByDateAndStaffId(date, staffId);
        // The day's roster type wins over the position record's default roster type.
        RosterType rosterType = roster.getTypeId() != null ?
                dao.findById(RosterType.class, roster.getTypeId())
                : positionRecord.getRosterType();
        // Candidates are valid cards in the roster type's time window that are either unassigned
        // or already linked to this record.
        List<PunchCard> punchCards = listPunchCard(date, staffId, rosterType, attendance.getId());
        // Unlinking this record's cards before matching lets getNextTime pick them afresh; without
        // it, a card that no longer fits a slot would stay linked. Non-AUTO records keep their
        // links.
        if (AttendanceMethod.AUTO.equals(attendance.getMethod()))
        {
            for (PunchCard punchCard : punchCards)
            {
                punchCard.setAttendanceId(null);
                dao.saveOrUpdate(punchCard);
            }
        }
        attendance.setStatus(AttendanceStatus.NORMAL);
        AttendanceType type = getLeaveType(date, staff);
        Exemption exemption = findExemption(date, staffId);
        boolean isExemption = ExemptionType.ALLDAY.equals(exemption.getExemptionType());
        attendance.setExemptionPunch(isExemption);
        Boolean needToCalculate = false;
        // Days before the hire date stay PENDING and are not calculated. The chain after it
        // follows the same precedence as createAttendance.
        if (date.compareTo(staff.getHireDate()) < 0)
        {
            attendance.setType(AttendanceType.PENDING);
        }
        else if (isInterdicted(date, staff))
        {
            attendance.setType(AttendanceType.INTERDICTED);
        }
        else if (AttendanceType.LEAVE.equals(type))
        {
            attendance.setType(type);
        }
        else if (roster.getId() != null && RosterType.T_ID.equals(roster.getTypeId()))
        {
            attendance.setType(AttendanceType.BUSINESS);
        }
        else if (roster.getId() != null && (RosterType.DAY_OFF_ID.equals(roster.getTypeId()) || RosterType.TUNE_OFF_ID.equals(roster.getTypeId())))
        {
            attendance.setType(isHolidayFull(date) ? AttendanceType.HOLIDAY : AttendanceType.DAY_OFF);
        }
        else if (isExemption)
        {
            attendance.setType(AttendanceType.EXEMPTION);
        }
        else
        {
            attendance.setType(type != null ? type : AttendanceType.PENDING);
            // Only ordinary working days, with no leave, roster exception, exemption or
            // interdiction, go through punch matching and minute calculation. Other types only get
            // onlyShowDate.
            needToCalculate = true;
        }
        if (needToCalculate)
        {
            calculate(attendance, punchCards, rosterType, positionRecord, exemption);
        }
        else
        {
            onlyShowDate(attendance, punchCards, attendance.getExemptionPunch());
        }
        // Unlike createAttendance, the stored id comes from the resolved roster type even for
        // day-off and leave types.
        attendance.setRosterTypeId(rosterType.getId());
        dao.saveOrUpdate(attendance);
    }

    @Override
    public List<PunchCard> listPunchCardByAttendanceId(Long attendanceId)
    {
        // Returns the cards that getNextTime has linked to a record.
        return dao.list(PunchCard.class, Arrays.asList(
                Restrictions.eq("attendanceId", attendanceId)
        ));
    }

    @Override
    public List<PunchCard> listPunchCard(Date date, Long staffId, RosterType rosterType, Long attendanceId)
    {
        Date beginTime;
        Date endTime;
        // With no roster type, the window runs from date up to CalendarHelper.increaseDays(date,
        // 1). Otherwise it is the range from the roster type's getDateRange. The start is
        // inclusive and the end exclusive.
        if (rosterType == null)
        {
            beginTime = date;
            endTime = CalendarHelper.increaseDays(date, 1);
        }
        else
        {
            Date[] dateRange = rosterType.getDateRange(date);
            beginTime = dateRange[0];
            endTime = dateRange[1];
        }
        // Sorted by time ascending, which getNextTime relies on to take the earliest fitting
        // punch.
        return punchCardService.listPunchCard(Arrays.asList(
                (Criterion) Restrictions.eq("status", PunchCardStatus.VALID),
                Restrictions.ge("time", beginTime),
                Restrictions.lt("time", endTime),
                Restrictions.eq("staff.id", staffId),
                Restrictions.or(
                        Restrictions.isNull("attendanceId")
                        , Restrictions.eq("attendanceId", attendanceId))
                ),
                Order.asc("time"));
    }


    private void onlyShowDate(Attendance attendance, List<PunchCard> punchCards,
                              Boolean isExemptionPunch)
    {
        // Only a date already before today is set to NORMAL; today and future dates return
        // unchanged.
        if (!attendance.getDate().before(CalendarHelper.today()))
        {
            return;
        }
        attendance.setStatus(AttendanceStatus.NORMAL);
    }

    private void calculate(Attendance attendance, List<PunchCard> punchCards, RosterType rosterType,
                           PositionRecord positionRecord, Exemption exemption)
    {
        Date date = attendance.getDate();
        // Slot order used by every array below: 0 is start1, 1 is end1, 2 is start2, 3 is end2.
        Date[] rosterTypeTimes = new Date[4];
        rosterTypeTimes[0] = rosterType.getDutyTimeBegin1();
        rosterTypeTimes[1] = rosterType.getDutyTimeEnd1();
        rosterTypeTimes[2] = rosterType.getDutyTimeBegin2();
        rosterTypeTimes[3] = rosterType.getDutyTimeEnd2();
        // noNeedPunchs marks slots that the roster type or a half-day exemption does not require.
        boolean[] noNeedPunchs = initIgnores(rosterType, attendance.getType(), exemption);

        // Only AUTO records re-match punches; other records keep their stored punch times and only
        // get minutes and status recomputed.
        if (AttendanceMethod.AUTO.equals(attendance.getMethod()))
        {
            Long attendanceId = attendance.getId();
            // nextTime chains the slots. Each slot receives the previous slot's match, so its
            // punch must come at least two minutes later (see isContinue). A slot with no match
            // returns null, which lifts that lower bound for the next slot. A skipped slot leaves
            // nextTime unchanged.
            Date nextTime = null;
            if (!noNeedPunchs[0])
            {
                nextTime = getNextTime(punchCards, attendanceId, rosterTypeTimes[0]
                        , false, nextTime, date);
                attendance.setWorkStartTime(nextTime);
            }
            if (!noNeedPunchs[1])
            {
                nextTime = getNextTime(punchCards, attendanceId, rosterTypeTimes[1]
                        , rosterType.getEndNextDate(), nextTime, date);
                attendance.setWorkEndTime(nextTime);
            }
            if (!noNeedPunchs[2])
            {
                nextTime = getNextTime(punchCards, attendanceId, rosterTypeTimes[2]
                        , rosterType.getStartNextDate2(), nextTime, date);
                attendance.setWorkStartTime2(nextTime);
            }
            if (!noNeedPunchs[3])
            {
                nextTime = getNextTime(punchCards, attendanceId, rosterTypeTimes[3]
                        , rosterType.getEndNextDate2(), nextTime, date);
                attendance.setWorkEndTime2(nextTime);
            }
        }
        // A slot is ignored when the roster or exemption does not require it, or when a sign-off
        // set the record's own ignore flag.
        boolean[] ignores = new boolean[]{
                noNeedPunchs[0] || attendance.getStartIgnore(),
                noNeedPunchs[1] || attendance.getEndIgnore(),
                noNeedPunchs[2] || attendance.getStartIgnore2(),
                noNeedPunchs[3] || attendance.getEndIgnore2()
        };
        // With the reduction at 0, calculateMinute compares the raw late minutes against the
        // tolerance.
        Integer reductionBeLateMinute = 0;
        reductionBeLateMinute = reductionBeLateMinute == null ? 0 : reductionBeLateMinute;
        // Dates before START_DATE_VERSION_2 use LOOSE_MINUTE as the late tolerance; later dates
        // use LOOSE_MINUTE2.
        boolean isVersionOne = date.before(ApplicationConstants.START_DATE_VERSION_2);
        attendance.setBeLateMinute(calculateMinute(attendance.getWorkStartTime(), rosterTypeTimes[0],
                ignores[0], false, date, reductionBeLateMinute, isVersionOne));
        // Early-leave minutes have no tolerance, but DEPT_12 gets a half-hour deduction inside
        // calculateMinute2.
        attendance.setLeaveEarlyMinute(calculateMinute2(attendance.getWorkEndTime(), rosterTypeTimes[1],
                ignores[1], rosterType.getEndNextDate(), date, positionRecord.getDepartmentId()));
        attendance.setBeLateMinute2(calculateMinute(attendance.getWorkStartTime2(), rosterTypeTimes[2],
                ignores[2], rosterType.getStartNextDate2(), date, reductionBeLateMinute, isVersionOne));
        attendance.setLeaveEarlyMinute2(calculateMinute2(attendance.getWorkEndTime2(), rosterTypeTimes[3],
                ignores[3], rosterType.getEndNextDate2(), date, positionRecord.getDepartmentId()));
        // Type and status are only settled once the day is over. For roster types ending on the
        // next date, the cut-off is now minus 35 hours, so a record dated at midnight is judged
        // from 11:00 on the following day. Other types are judged from the next midnight.
        Date today = null;
        if (rosterType.isNextDateOfEndTime())
        {
            today = new Date();
            today = TimeHelper.increaseHour(today, -35);
        }
        else
        {
            today = CalendarHelper.today();
        }
        if (date.before(today))
        {
            // A finished day still PENDING becomes NORMAL; other types set earlier are kept.
            AttendanceType type = (AttendanceType.PENDING.equals(attendance.getType()) ? AttendanceType.NORMAL : attendance.getType());
            attendance.setType(type);
            // The result is ABNORMAL when any required slot lacks a punch or any late or early
            // minute value is set. For example, start1 punched with end1 missing and not ignored
            // is ABNORMAL even with no late minutes.
            attendance.setStatus((attendance.getWorkStartTime() == null && !ignores[0] //已经忽略或者没有异常的都算正常。
                    || attendance.getWorkEndTime() == null && !ignores[1]
                    || attendance.getWorkStartTime2() == null && !ignores[2]
                    || attendance.getWorkEndTime2() == null && !ignores[3]
                    || attendance.getBeLateMinute() != null
                    || attendance.getLeaveEarlyMinute() != null
                    || attendance.getBeLateMinute2() != null
                    || attendance.getLeaveEarlyMinute2() != null

            ) ? AttendanceStatus.ABNORMAL : AttendanceStatus.NORMAL);
        }
    }

    private Date getNextTime(List<PunchCard> punchCards, Long attendanceId, Date rosterTypeTime,
                             boolean isNextDate, Date currentTime, Date date)
    {
        // Returns null when the slot has no duty time. Otherwise it returns the first card, in
        // time order, that lies in the slot window and is not within two minutes after
        // currentTime. That card is linked to the record and saved at once.
        if (rosterTypeTime == null)
        {
            return null;
        }
        Date beginTime = calculateTime(date, rosterTypeTime, isNextDate, RosterType.EARLY_MINUTE);
        // Seconds are zeroed and endTime is inclusive, so the last accepted instant is the start
        // of minute DELAY_MINUTE − 1 after the duty time.
        Date endTime = calculateTime(date, rosterTypeTime, isNextDate, RosterType.DELAY_MINUTE - 1);
        for (PunchCard punchCard : punchCards)
        {
            Date time = punchCard.getTime();
            if (!isContinue(time, beginTime, endTime, currentTime))
            {
                punchCard.setAttendanceId(attendanceId);
                dao.saveOrUpdate(punchCard);
                return time;
            }
        }
        return null;
    }

    private boolean isContinue(Date time, Date beginTime, Date endTime, Date currentTime)
    {
        // Returns true to skip a card. For example, with currentTime 09:00 a card at 09:01:30 is
        // before 09:02 and skipped even inside the window, while a card at 09:02 goes on to the
        // window test.
        if (currentTime != null)
        {
            Date increaseMinute = TimeHelper.increaseMinute(currentTime, 2);
            if (time.before(increaseMinute))
            {
                return true;
            }
        }
        // Both window bounds are inclusive.
        if (!time.before(beginTime) && !time.after(endTime))
        {
            return false;
        }
        return true;
    }

    private Date calculateTime(Date currentDate, Date time, boolean isNextDate, Integer increaseMinute)
    {
        // Puts the clock time of `time` on currentDate, adds
        // ApplicationConstants.DEFAULT_HOUR_OF_DAY hours when isNextDate, shifts by increaseMinute
        // and zeroes seconds. GregorianCalendar is lenient by default, so out-of-range fields roll
        // over: minute 00 with an increaseMinute of −15 gives 45 of the previous hour, and hours
        // past 23 move into the next day.
        Calendar calendar = new GregorianCalendar();
        Calendar timeCalendar = new GregorianCalendar();
        timeCalendar.setTime(time);
        calendar.setTime(currentDate);
        calendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY)
                + (isNextDate ? ApplicationConstants.DEFAULT_HOUR_OF_DAY : 0));
        calendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE) + increaseMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * false 代表需要打卡
     *
     * @param rosterType
     * @param attendanceType
     * @param exemption
     * @return
     */
    private boolean[] initIgnores(RosterType rosterType, AttendanceType attendanceType, Exemption exemption)
    {
        // Starts from the roster type's per-slot ignore flags; true means the punch is not
        // required.
        boolean[] noNeedPunchs = new boolean[]{
                rosterType.getStartIgnore(),
                rosterType.getEndIgnore(),
                rosterType.getStartIgnore2(),
                rosterType.getEndIgnore2()
        };
        // A half-day exemption frees the last end punch of the day: end2 when the roster type has
        // a second shift, end1 when dutyTimeEnd2 is null.
        if (ExemptionType.HALFOFTHEDAY.equals(exemption.getExemptionType()))
        {
            Date dutyTimeEnd2 = rosterType.getDutyTimeEnd2();
            noNeedPunchs[dutyTimeEnd2 == null ? 1 : 3] = true;
        }
        return noNeedPunchs;
    }


    private Integer calculateMinute(Date punchTime,
                                    Date rosterTime,
                                    boolean ignore,
                                    boolean isNextDate,
                                    Date calculateDate,
                                    Integer reductionBeLateMinute,
                                    boolean isVersionOne)
    {
        // Null when the punch or duty time is missing or the slot is ignored.
        if (punchTime == null || rosterTime == null || ignore)
        {
            return null;
        }

        rosterTime = handleRosterTime(rosterTime, calculateDate, isNextDate);
        int lateMinute = minusMinutes(punchTime, rosterTime);
        Integer looseMinute = (isVersionOne ? ApplicationConstants.LOOSE_MINUTE : ApplicationConstants.LOOSE_MINUTE2);
        // Returns the full late minutes, not the excess, and only when they exceed the tolerance.
        // For example, a 09:00 start punched at 09:07:59 gives 7, kept only if 7 − 0 is greater
        // than the looseness. A punch before the start gives a negative value and therefore null.
        return (lateMinute - reductionBeLateMinute > looseMinute ? lateMinute : null);
    }

    /**
     * date1 - date2
     *
     * @param date1
     * @param date2
     * @return
     */
    private Integer minusMinutes(Date date1, Date date2)
    {
        // Truncates toward zero: a 479,999 ms gap gives 7, and −59 s gives 0.
        Long diff = date1.getTime() - date2.getTime();
        Long minutes = diff / 60000L;
        return minutes.intValue();
    }

    private Date handleRosterTime(Date rosterTime, Date calculateDate, boolean isNextDate)
    {
        // The same construction as calculateTime without a minute shift; it gives the duty time on
        // the record's date, moved by DEFAULT_HOUR_OF_DAY hours for next-date slots.
        Calendar calendar = new GregorianCalendar();
        Calendar rosterCalendar = new GregorianCalendar();
        rosterCalendar.setTime(rosterTime);
        calendar.setTime(calculateDate);
        calendar.set(Calendar.HOUR_OF_DAY, rosterCalendar.get(Calendar.HOUR_OF_DAY) + (isNextDate ? ApplicationConstants.DEFAULT_HOUR_OF_DAY : 0));
        calendar.set(Calendar.MINUTE, rosterCalendar.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private Integer calculateMinute2(Date punchTime, Date rosterTime, boolean ignore, boolean isNextDate, Date calculateDate, Long departmentId)
    {
        if (punchTime == null || rosterTime == null || ignore)
        {
            return null;
        }
        rosterTime = handleRosterTime(rosterTime, calculateDate, isNextDate);
        // Early leave is duty end minus punch, kept only when positive. For example, an 18:00 end
        // punched at 17:50 gives 10. For DEPT_12 the half-hour deduction makes it −20, so the
        // result is null. A punch after the end time is also null.
        int lateMinute = minusMinutes(rosterTime, punchTime);
        lateMinute -= (Department.DEPT_12.equals(departmentId) ? HALF_AN_HOUR : 0);
        return lateMinute > 0 ? lateMinute : null;
    }

    private AttendanceType getLeaveType(Date date, Staff staff)
    {
        // LEAVE when an APPROVED leave covers the date, with beginDate and endDate inclusive;
        // otherwise null.
        Leave leave = findLeave(date, staff);
        return leave.getId() != null ? AttendanceType.LEAVE : null;
    }

    private Leave findLeave(Date date, Staff staff)
    {
        return dao.findOne(Leave.class, Arrays.asList(
                Restrictions.eq("staff.id", staff.getId()),
                Restrictions.le("beginDate", date),
                Restrictions.ge("endDate", date),
                Restrictions.eq("status", DataStatus.APPROVED)
        ));
    }

    private boolean isHolidayFull(Date date)
    {
        // True when any Holiday row has exactly this date.
        if (dao.count(Holiday.class, Arrays.asList(Restrictions.eq("date", date))) > 0)
        {
            return true;
        }
        return false;
    }

    private Exemption findExemption(Date date, Long staffId)
    {
        // An exemption whose range covers the date, both ends inclusive.
        return dao.findOne(Exemption.class, Arrays.asList(
                Restrictions.le("beginDate", date),
                Restrictions.ge("endDate", date),
                Restrictions.eq("staff.id", staffId)
        ));
    }

    private boolean isInterdicted(Date date, Staff staff)
    {
        // Only dates strictly after lastDay count, so the last day itself is a working day. Staff
        // without a lastDay are never interdicted.
        Date lastDay = staff.getLastDay();
        if (lastDay == null)
        {
            return false;
        }
        return date.after(lastDay);
    }

    @Override
    public void saveOrUpdateAttendanceByStaff(Attendance attendance)
    {
        // Submitting for sign-off needs a user right for the staff on that date, whose
        // attendanceRightId becomes the approver. Without one, nothing is saved.
        BasicUserRight userRight = userRightService.findUserRight(attendance.getStaffId(), attendance.getDate());
        if (userRight.getId() == null)
        {
            return;
        }
        attendance.setApplication(ApplicationStatus.YES);
        attendance.setApproverId(userRight.getAttendanceRightId());
        dao.saveOrUpdate(attendance);
    }

    @Override
    public Attendance findAttendance(Long id, Long staffId)
    {
        // With a staffId, the id must also belong to that staff member. Otherwise the lookup goes
        // through appService.findOneByStaff with the null staffId.
        if (staffId != null)
        {
            return dao.findOne(Attendance.class, Arrays.asList(
                    Restrictions.eq("staff.id", staffId),
                    Restrictions.idEq(id)
            ));
        }
        return appService.findOneByStaff(Attendance.class, id, staffId);
    }

    @Override
    public Attendance findAttendanceByDate(Date date, Long staffId)
    {
        // One staff member's record on an exact date.
        return dao.findOne(Attendance.class, Arrays.asList(
                Restrictions.eq("date", date),
                Restrictions.eq("staff.id", staffId)
        ));
    }

    @Override
    public void deleteAttendance(Long id)
    {
        dao.delete(Attendance.class, id);
    }

    @Override
    public List<Attendance> listAttendance(List<? extends Criterion> criterions)
    {
        return dao.list(Attendance.class, criterions);
    }


    @Override
    public List<Attendance> listAttendanceByStatus()
    {
        // Covers abnormal, non-MANUAL records from the 30 days before today, excluding today since
        // the bound is lt. It is narrowed by appService.handleCrits and returned newest first. The
        // staff alias makes staff.* property paths usable in the criteria.
        Date endDate = CalendarHelper.today();
        Date beginDate = CalendarHelper.increaseDays(endDate, -30);
        Criteria crit = session.createCriteria(Attendance.class).createAlias("staff", "staff")
                .add(Restrictions.eq("status", AttendanceStatus.ABNORMAL))
                .add(Restrictions.ne("method", AttendanceMethod.MANUAL))
                .add(Restrictions.ge("date", beginDate))
                .add(Restrictions.lt("date", endDate));
        List<Criterion> crits = appService.handleCrits(null, false);
        for (Criterion criterion : crits)
        {
            crit.add(criterion);
        }
        crit.addOrder(Order.desc("date"));
        return crit.list();
    }

    @Override
    public List<Attendance> listAttendanceNeedCompensationLeave(Long staffId)
    {
        // Finds days the staff member worked on holiday compensation dates: NORMAL type, roster
        // type neither day off nor tune off, and not yet compensated.
        List<Date> dates = holidayService.listCompensationDateOfHoliday();
        // Returns early because an IN restriction needs at least one value.
        if (dates.isEmpty())
        {
            return new ArrayList<Attendance>();
        }
        List<Attendance> attendances = listAttendance(Arrays.asList(

                Restrictions.eq("staff.id", staffId),
                Restrictions.in("date", dates.toArray()),
                Restrictions.eq("type", AttendanceType.NORMAL),
                Restrictions.and(
                        Restrictions.ne("rosterType.id", RosterType.DAY_OFF_ID),
                        Restrictions.ne("rosterType.id", RosterType.TUNE_OFF_ID)
                ),
                Restrictions.eq("compensation", YesOrNo.NO)

        ));
        return attendances;
    }

    @Override
    public List<CalendarData> createAttendanceCalendarDataByYearAndMonth(Long staffId, Integer year,
                                                                         Integer month)
    {
        // Builds one cell per date in the range, numbered from 1. Text, style and attendance id
        // come from arrays indexed by day of month minus one, so days without a record get null
        // text, null style and null id.
        List<CalendarData> rows = new ArrayList<CalendarData>();
        Date beginDate = CalendarHelper.firstDayOfMonth(year, month - 1);
        Date endDate = CalendarHelper.createDate(year, month, 0);
        List<Attendance> list = listAttendance(staffId, beginDate, endDate);
        Date[] dates = CalendarHelper.getDatesBetween(beginDate, endDate);
        Long[] attendanceIdArray = initCalendarDataAttendanceId(list);
        String[][] data = initCalendarDataText(list);
        String[] textArray = data[0];
        String[] bgArray = data[1];
        for (int i = 0; i < dates.length; i++)
        {
            CalendarData row = new CalendarData();
            row.setDay(i + 1);
            row.setStyle("calendar-cell calendar-day calendar-day-bg");
            row.setText(textArray[i]);
            row.setTextStyle(bgArray[i]);
            row.setAttendanceId(attendanceIdArray[i]);
            rows.add(row);
        }
        return rows;
    }

    private String[][] initCalendarDataText(List<Attendance> list)
    {
        // 31 slots cover any month. A record's day of month picks the slot, so day 15 fills index
        // 14; if two records share a day, the later one in the list wins.
        String[] textArray = new String[31];
        String[] bgArray = new String[31];

        for (Attendance attendance : list)
        {
            Integer index = CalendarHelper.getDayOfMonth(attendance.getDate()) - 1;
            textArray[index] = getStatusText(attendance);
            bgArray[index] = getStatusCss(attendance);
        }
        return new String[][]{textArray, bgArray};
    }

    private Long[] initCalendarDataAttendanceId(List<Attendance> list)
    {
        // Uses the same indexing as initCalendarDataText, so index i in both arrays refers to the
        // same day.
        Long[] attendanceIdArray = new Long[31];
        for (Attendance attendance : list)
        {
            Integer index = CalendarHelper.getDayOfMonth(attendance.getDate()) - 1;
            attendanceIdArray[index] = attendance.getId();
        }
        return attendanceIdArray;
    }

    private List<Attendance> listAttendance(Long staffId, Date beginDate, Date endDate)
    {
        // Both date bounds are inclusive.
        return listAttendance(Arrays.asList(
                Restrictions.eq("staff.id", staffId)
                , Restrictions.ge("date", beginDate)
                , Restrictions.le("date", endDate)
        ));
    }

    public String getStatusText(Attendance attendance)
    {
        // ABNORMAL status wins over type. Otherwise only DAY_OFF, BUSINESS and LEAVE get a
        // localized label, keyed "AttendanceType." plus the type name; any other type shows blank.
        if (AttendanceStatus.ABNORMAL.equals(attendance.getStatus()))
        {
            return messages.get("AttendanceStatus." + attendance.getStatus());
        }
        AttendanceType type = attendance.getType();
        if (AttendanceType.DAY_OFF.equals(type) ||
                AttendanceType.BUSINESS.equals(type) ||
                AttendanceType.LEAVE.equals(type)
                )
        {
            return messages.get("AttendanceType." + type);
        }
        return "";
    }

    public String getStatusCss(Attendance attendance)
    {
        // The CSS class depends only on status, so every non-ABNORMAL status renders as normal.
        return AttendanceStatus.ABNORMAL.equals(attendance.getStatus()) ? "status_error" : "status_normal";
    }


    @Override
    public void maintainAttendance(boolean isNoon)
    {
        //中午时，删除掉过期的考勤记录
        if (isNoon)
        {
            deleteAttendanceByLastDay();
        }


        // Both runs recompute yesterday after any noon deletion. The other run also creates
        // records for today and for 31 days ahead.
        logger.info("maintainAttendance(), isNoon=" + isNoon);
        Date today = CalendarHelper.today();
        Date yesterday = CalendarHelper.increaseDays(today, -1);
        logger.info("maintainAttendance(), calculate-begin");
        calculateAttendance(yesterday); //计算昨天的考勤信息。
        if (!isNoon)
        {
            Date date = CalendarHelper.increaseDays(today, 31);
            createAttendance(today, null);   //创建当天的考勤信息。
            createAttendance(date, null);    //创建31天后的考勤信息。
            Integer day = CalendarHelper.dayOfToday();
            Integer month = CalendarHelper.monthOfToday();
            // When dayOfToday is 1 and monthOfToday is 10, next year's annual policy is created.
            boolean createAnnualpolicy = day == 1 && month == 10;
            if (createAnnualpolicy)
            {
                Integer year = CalendarHelper.yearOfToday() + 1;
                annualPolicyService.createAnnualPolicyByYear(year);
            }
        }
        logger.info("maintainAttendance(), calculate-end");
    }

    /**
     * 删除离职日后的考勤记录
     */
    private void deleteAttendanceByLastDay()
    {
        // Deletes records dated after lastDay for staff whose status is SEPARATED or RETIREMENT.
        // Records of other staff are kept.
        logger.info("deleteAttendanceByLastDay(), begin");
        // The inner join drops records with no staff row. gtProperty compares each record's date
        // with its own staff member's lastDay inside the query, so records dated on lastDay are
        // kept.
        List<Attendance> attendances = session.createCriteria(Attendance.class)
                .createAlias("staff", "staff", JoinType.INNER_JOIN)
                .add(Restrictions.or(
                        Restrictions.eq("staff.staffStatus", StaffStatus.SEPARATED)
                        , Restrictions.eq("staff.staffStatus", StaffStatus.RETIREMENT)
                ))
                .add(Restrictions.isNotNull("staff.lastDay"))
                .add(Restrictions.gtProperty("date", "staff.lastDay"))
                .list();
        for (Attendance attendance : attendances)
        {
            dao.delete(attendance);
        }
        logger.info("deleteAttendanceByLastDay(), end");
    }

    @Override
    public void maintainAttendanceRosterTypeId()
    {
        // For each record without a roster type, all records of its date are recalculated;
        // calculate stores a roster type id on each record it completes, and the listed record is
        // then saved.
        List<Attendance> list = dao.list(Attendance.class, Arrays.asList(
                Restrictions.isNull("rosterType.id")
        ));
        for (Attendance attendance : list)
        {
            calculateAttendance(attendance.getDate());
            dao.saveOrUpdate(attendance);
        }
    }


    @Override
    public void maintainNo()
    {
        // Rebuilds each staff member's staffInfo as staff number, a space and Chinese name, and
        // saves every staff row.
        List<Staff> list = dao.list(Staff.class);
        for (Staff staff : list)
        {
            if (staff.getStaffNo() == null)
            {
                staff.setStaffNo(staff.getStaffNo());
            }
            staff.setStaffInfo(staff.getStaffNo() + " " + staff.getChiName());
            dao.saveOrUpdate(staff);
        }
    }

    @Override
    public String getAttendanceProgress(Long id)
    {
        // An unknown id returns an empty string.
        Attendance attendance = dao.findById(Attendance.class, id);
        if (attendance.getId() == null)
        {
            return "";
        }
        List<String> array = new ArrayList<String>();
        // Collects the slots flagged as needing a sign, joins them with "、", then appends the
        // approver's name and a rejected, signed or waiting ending.
        if (attendance.getNeedStartIgnore() != null && attendance.getNeedStartIgnore())
        {
            array.add("「工作開始1」");
        }
        if (attendance.getNeedEndIgnore() != null && attendance.getNeedEndIgnore())
        {
            array.add("「工作結束1」");
        }
        if (attendance.getNeedStartIgnore2() != null && attendance.getNeedStartIgnore2())
        {
            array.add("「工作開始2」");
        }
        if (attendance.getNeedEndIgnore2() != null && attendance.getNeedEndIgnore2())
        {
            array.add("「工作結束2」");
        }
        String prefix = StringUtils.join(array, "、") + "需要簽卡，";
        Staff approver = dao.findById(Staff.class, attendance.getApproverId());
        String chiName = approver.getChiName();
        // Rejection is checked before MANUAL, so a rejected record reads as rejected even when its
        // method is MANUAL.
        if (ApplicationStatus.REJECTED.equals(attendance.getApplication()))
        {
            return prefix.concat(chiName).concat("已經拒絕簽卡。");
        }
        else if (AttendanceMethod.MANUAL.equals(attendance.getMethod()))
        {
            return prefix.concat(chiName).concat("已簽卡。");
        }
        return prefix.concat("等待").concat(chiName).concat("簽卡。");
    }

    @Override
    public void signCard(List<Long> selectedIds)
    {
        // Ids that match no record are skipped.
        List<Attendance> attendances = dao.list(Attendance.class, Arrays.asList(
                Restrictions.in("id", selectedIds)
        ));
        for (Attendance attendance : attendances)
        {
            // MANUAL makes autoCalculate skip these records from now on. All four slots are
            // ignored and the minute counts cleared, so the signed day stays NORMAL.
            attendance.setMethod(AttendanceMethod.MANUAL);
            attendance.setStartIgnore(true);
            attendance.setEndIgnore(true);
            attendance.setStartIgnore2(true);
            attendance.setEndIgnore2(true);
            attendance.setBeLateMinute(null);
            attendance.setLeaveEarlyMinute(null);
            attendance.setBeLateMinute2(null);
            attendance.setLeaveEarlyMinute2(null);
            AttendanceType type = (AttendanceType.PENDING.equals(attendance.getType()) ? AttendanceType.NORMAL : attendance.getType());
            attendance.setType(type);
            attendance.setStatus(AttendanceStatus.NORMAL);
            dao.saveOrUpdate(attendance);
        }
    }

    @Override
    public void resetApproverIdForApplication(Long departmentId, Long positionId)
    {
        // Re-resolves the approver for open applications, meaning application YES and still AUTO,
        // optionally narrowed to the staff member's department and position.
        Criteria crit = session.createCriteria(Attendance.class).createAlias("staff", "staff", JoinType.LEFT_OUTER_JOIN)
                .add(Restrictions.eq("application", ApplicationStatus.YES))
                .add(Restrictions.eq("method", AttendanceMethod.AUTO));
        if (departmentId != null)
        {
            crit.add(Restrictions.eq("staff.department.id", departmentId));
        }
        if (positionId != null)
        {
            crit.add(Restrictions.eq("staff.position.id", positionId));
        }
        List<Attendance> attendances = crit.list();
        for (Attendance attendance : attendances)
        {
            BasicUserRight userRight = userRightService.findUserRight(attendance.getStaffId(), attendance.getDate());
            // Records with no current user right keep their previous approver.
            if (userRight.getId() != null)
            {
                attendance.setApproverId(userRight.getAttendanceRightId());
                dao.saveOrUpdate(attendance);
            }
        }
    }
}
