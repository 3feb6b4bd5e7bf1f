/*
 * Computes and stores each staff member's yearly leave figures. Creating or resetting a policy
 * sets its initial annual-leave days from the hire date, grading and years since hiring, prorated
 * in the hire year. Unless the policy is marked manual, it also sets transfer leave carried over
 * from the previous year's policy. Recalculation sums approved leave days by type into the
 * policy's used-day counters, then moves on to the following year, because each year's transfer
 * leave reads the year before it. Data access goes through Dao with Hibernate criteria, and
 * leave-log totals come from LeaveService.
 */
package mo.com.widebox.mdatt.services;

import info.privonor.tapestry5.hibernate.Dao;
import info.privonor.utils.CalendarHelper;
import info.privonor.utils.MathHelper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.entities.Grading;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.internal.ApplicationConstants;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class AnnualPolicyServiceImpl implements AnnualPolicyService {
    public static final BigDecimal DEFAULT_DAYS_OF_YEAR = new BigDecimal(365);
    public static final BigDecimal DEFAULT_SL_DAYS = new BigDecimal(6);
    @Inject
    private Dao dao;
    @Inject
    private Session session;
    @Inject
    private LeaveService leaveService;

    @Inject
    private AppService appService;

    @Inject
    private StaffService staffService;

    /**
     * With a staffId, both restrictions must match, so a policy owned by someone else is not
     * returned; without one, lookup goes through appService.findOneByStaff with a null staff.
     */
    public AnnualPolicy findAnnualPolicy(Long id, Long staffId){
        if(staffId != null){
            return dao.findOne(AnnualPolicy.class,
                    Arrays.asList(Restrictions.eq("staff.id", staffId),
                            Restrictions.idEq(id)));
        }
        return appService.findOneByStaff(AnnualPolicy.class, id, null);
    }

    public AnnualPolicy findAnnualPolicyByStaffIdAndYear(Long staffId, Integer year){
        return dao.findOne(AnnualPolicy.class,
                Arrays.asList(Restrictions.eq("staff.id", staffId),
                        Restrictions.eq("year", year)));
    }

    public List<AnnualPolicy> listAnnualPolicy(List<? extends Criterion> criterions) {
        return dao.list(AnnualPolicy.class, criterions);
    }

    /**
     * Walks forward year by year and stops at the first year whose lookup yields a policy without
     * an id. For example, with policies for 2021 and 2022, a call for 2021 recomputes 2021, then
     * 2022, then finds no 2023 policy and stops.
     */
    public void calculateNextAnnualPolicy(Long staffId, Integer year) {
        AnnualPolicy annualPolicy = findAnnualPolicyByStaffIdAndYear(staffId, year);
        if(annualPolicy.getId() != null) {
            calculateAnnualPolicy(staffId, year, annualPolicy);
            dao.saveOrUpdate(annualPolicy);
            calculateNextAnnualPolicy(staffId, year + 1);
        }
    }

    /**
     * Recomputes the policy with this id, then carries on through the same staff member's later
     * years.
     */
    public void calculateAnnualPolicy(Long id) {
        AnnualPolicy annualPolicy = dao.findById(AnnualPolicy.class, id);
        if(annualPolicy.getId() != null) {
            Long staffId = annualPolicy.getStaffId();
            Integer year = annualPolicy.getYear();
            calculateAnnualPolicy(staffId, year, annualPolicy);
            dao.saveOrUpdate(annualPolicy);
            calculateNextAnnualPolicy(staffId, year + 1);
        }
    }

    private void calculateAnnualPolicy(Long staffId, Integer year, AnnualPolicy annualPolicy){
        Date begin = CalendarHelper.firstDayOfYear(year);
        Date end = CalendarHelper.firstDayOfYear(year + 1);
        // The window runs from the first day of the year up to the first day of the next year.
        // Only leaves beginning on or after begin and ending before end are counted.
        int[] daysUsed = calculateDaysUsed(staffId, begin, end);
        Staff staff = dao.findById(Staff.class, staffId);
        // Manual policies keep their stored transfer leave; only the others are refreshed from the
        // previous year.
        if(!annualPolicy.getManual()) {
            BigDecimal tfLeave = calculateTransferLeave(year, staff);
            annualPolicy.setTfLeave(tfLeave);
        }

        // Positions follow AnnualPolicy.LEAVE_TYPE_ARRAY_ID. Slot 7 is counted but not copied into
        // any field here.
        annualPolicy.setAlDaysUsed(daysUsed[0]);
        annualPolicy.setPlDaysUsed(daysUsed[1]);
        annualPolicy.setMaDaysUsed(daysUsed[2]);
        annualPolicy.setMlDaysUsed(daysUsed[3]);
        annualPolicy.setSmDaysUsed(daysUsed[4]);
        annualPolicy.setCoDaysUsed(daysUsed[5]);
        annualPolicy.setSlDaysUsed(daysUsed[6]);
        annualPolicy.setClDaysUsed(daysUsed[8]);
        annualPolicy.setCl2DaysUsed(daysUsed[9]);
        dao.saveOrUpdate(annualPolicy);
    }

    private int[] calculateDaysUsed(Long staffId, Date begin, Date end){
        // Holds ten counters, one for each position of a leave type id in
        // AnnualPolicy.LEAVE_TYPE_ARRAY_ID.
        int[] daysUsed = new int[10];
        List<Leave> leaves = listApprovedLeaves(staffId, begin, end);
        for (Leave leave : leaves) {
            calculateDaysUsed(daysUsed, leave.getTypeId(), leave.getDays());
        }
        return daysUsed;
    }

    private void calculateDaysUsed(int[] daysUsed, Long typeId, Integer days){
        // Type ids not in the list give -1 and are ignored. A 3-day leave whose type sits at
        // position 2 adds 3 to daysUsed[2], which is stored as MaDaysUsed.
        int index = AnnualPolicy.LEAVE_TYPE_ARRAY_ID.indexOf(typeId);
        if(index > -1) {
            daysUsed[index] = daysUsed[index] + days;
        }
    }

    private List<Leave> listApprovedLeaves(Long staffId, Date begin, Date end){
        // Only APPROVED leaves are counted.
        return leaveService.listLeave(Arrays.asList(Restrictions.eq("staff.id", staffId),
                Restrictions.ge("beginDate", begin),
                Restrictions.lt("endDate", end),
                Restrictions.eq("status", DataStatus.APPROVED)));
    }

    /**
     * Creates a policy only for active or probation staff who have none for the year, so running
     * this again does not duplicate existing policies.
     */
    public void createAnnualPolicyByYear(Integer year) {
        List<Staff> list = dao.list(Staff.class, Arrays.asList(Restrictions.or(
                Restrictions.eq("staffStatus", StaffStatus.ACTIVE),
                Restrictions.eq("staffStatus", StaffStatus.PROBATION))));

        for(Staff staff : list) {
            Integer count = dao.count(AnnualPolicy.class,
                    Arrays.asList(Restrictions.eq("staff.id", staff.getId()),
                            Restrictions.eq("year", year)));
            if(count == 0) {
                createAnnualpolicy(year, staff);
            }
        }
    }

    public void resetInitDaysForAnnualPolicyByYear(Integer year) {
        List<AnnualPolicy> annualPolicies = dao.list(AnnualPolicy.class,
                Arrays.asList(Restrictions.eq("year", year)));
        // Recomputes initial AL days and, for non-manual policies, transfer leave for every stored
        // policy of the year.
        for(AnnualPolicy annualPolicy : annualPolicies) {
            setInitDays(annualPolicy);
        }
    }

    public void setInitDays(AnnualPolicy ap) {
        Integer year = ap.getYear();
        Date lastDayOfYear = CalendarHelper.lastDayOfYear(year);
        Long staffId = ap.getStaffId();
        List<PositionRecord> positionRecords = staffService.listPositionRecord(staffId, lastDayOfYear);
        // A staff member with no position record on the last day of the year is skipped.
        if(!positionRecords.isEmpty()) {
            setInitDays(year, ap.getStaff(), lastDayOfYear, positionRecords, ap);
        }
    }

    public void createAnnualpolicy(Integer year, Staff staff) {
        Date lastDayOfYear = CalendarHelper.lastDayOfYear(year);
        Long staffId = staff.getId();
        List<PositionRecord> positionRecords = staffService.listPositionRecord(staffId, lastDayOfYear);
        // Nothing is created without a position record at year end; the new policy is saved inside
        // setInitDays.
        if(!positionRecords.isEmpty()) {
            AnnualPolicy ap = new AnnualPolicy();
            ap.setStaffId(staffId);
            ap.setYear(year);
            setInitDays(year, staff, lastDayOfYear, positionRecords, ap);
        }
    }

    private void setInitDays(Integer year, Staff staff, Date lastDayOfYear,
            List<PositionRecord> positionRecords, AnnualPolicy ap) {
        if(!ap.getManual()) {
            BigDecimal tfLeave = calculateTransferLeave(year, staff);
            ap.setTfLeave(tfLeave);
        }

        BigDecimal[] arrayDays = getArrayDays(year, staff, lastDayOfYear, positionRecords);
        // Rounded to two decimals, half-even; 14.7945 becomes 14.79.
        ap.setInitAlDays(arrayDays[0].setScale(2, BigDecimal.ROUND_HALF_EVEN));
        dao.saveOrUpdate(ap);
    }

    /**
     * Callers read only slot 0, the annual-leave days. total is the number of dates
     * getDatesBetween returns for the whole year and is used as the proration denominator.
     */
    private BigDecimal[] getArrayDays(Integer year, Staff staff, Date lastDayOfYear, List<PositionRecord> positionRecords){
        BigDecimal [] arrayDays = new BigDecimal[9];
        for(BigDecimal b : arrayDays) {
            b = BigDecimal.ZERO;
        }
        boolean isHireYear = year.equals(CalendarHelper.getYear(staff.getHireDate()));
        Date firstDay = isHireYear ? staff.getHireDate() : CalendarHelper.firstDayOfYear(year);
        Date end = lastDayOfYear;
        BigDecimal total = new BigDecimal(CalendarHelper.getDatesBetween(CalendarHelper.firstDayOfYear(year), lastDayOfYear).length);
        int days = CalendarHelper.getDatesBetween(firstDay, end).length;

        arrayDays[0] = getAlDays(year, staff.getHireDate(), lastDayOfYear, positionRecords, total);
        return arrayDays;
    }

    private BigDecimal getLsDays(Integer year, Date hireDate, Date lastDayOfYear, BigDecimal total) {
        Integer hireYear = CalendarHelper.getYear(hireDate);
        boolean isHireYear = year.equals(hireYear);
        BigDecimal alDays = ApplicationConstants.LS_MORE_20_YEAR_DAYS;
        List<Integer> WORKING_AGE_ARRAY = Arrays.asList(5, 10, 15, 20);
        for(int i = 0; i < WORKING_AGE_ARRAY.size(); i++) {
            Integer workingAge = hireYear + WORKING_AGE_ARRAY.get(i);
            if(year <  workingAge) {
                alDays = ApplicationConstants.LS_DAYS_ARRAY.get(i);
                break;
            }
        }
        if(isHireYear) {
            int days = CalendarHelper.getDatesBetween(hireDate, lastDayOfYear).length;
            return percentage(alDays, days, total);
        } else {
            return appService.sumScale4(alDays);
        }
    }

    /**
     * The base allowance is AL_1_YEAR_DAYS. It becomes AL_20_YEAR_OR_D_LEVEL_DAYS once the year is
     * at least 20 after the hire year (hired 2004, so from 2024) or when the grading is director
     * level.
     */
    private BigDecimal getAlDays(Integer year, Date hireDate, Date lastDayOfYear, List<PositionRecord> positionRecords, BigDecimal total){
        Integer hireYear = CalendarHelper.getYear(hireDate);
        boolean isHireYear = year.equals(hireYear);
        // Only the grading of the first position record counts, in the order staffService returns
        // them.
        Long gradingId = positionRecords.isEmpty() ? null : positionRecords.get(0).getGradingId();
        BigDecimal alDays = ApplicationConstants.AL_1_YEAR_DAYS;
        if(year >= hireYear + 20 || isDirectorLevel(gradingId)) {
            alDays = ApplicationConstants.AL_20_YEAR_OR_D_LEVEL_DAYS;
        }
        if(isHireYear) {
            int days = CalendarHelper.getDatesBetween(hireDate, lastDayOfYear).length;
            // In the hire year the allowance is prorated by the dates from the hire date to year
            // end; for example, an allowance of 20 with 73 of 365 dates gives 20 × 73 / 365 =
            // 4.0000.
            return percentage(alDays, days, total);
        } else {
            return appService.sumScale4(alDays);
        }
    }

    private boolean isDirectorLevel(Long gradingId) {
       // compareTo compares the Long values rather than references; a null grading is never
       // director level.
       if(gradingId != null && Grading.D_LEVEL_ID.compareTo(gradingId) == 0) {
           return true;
       }
        return false;
    }

    private BigDecimal percentage(BigDecimal b, int days, BigDecimal total) {
        // The quotient is kept to four decimals, rounded half-even.
        return MathHelper.multiply(days, b).divide(total, 4, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * The carry-over is the previous year's initial AL days plus its AL and TF leave-log totals,
     * minus its AL days used. Up to START_YEAR_VERSION_3 the previous year's own transfer leave is
     * added as well, so balances chain across years. For example, initial 15, logs 1 and 0, and 12
     * used give 4, or 7 if a previous transfer of 3 is included.
     */
    private BigDecimal calculateTransferLeave(Integer year, Staff staff){
        AnnualPolicy previous = findAnnualPolicyByStaffIdAndYear(staff.getId(), year - 1);
        BigDecimal alLeaveLogDays = leaveService.calculateAlLeaveLogDays(previous.getId());
        BigDecimal tfLeaveLogDays = leaveService.calculateTfLeaveLogDays(previous.getId());
        if(year > ApplicationConstants.START_YEAR_VERSION_3){
            return MathHelper.subtract(
                    MathHelper.sum(new BigDecimal[]{previous.getInitAlDays(), alLeaveLogDays, tfLeaveLogDays}),
                    new BigDecimal(previous.getAlDaysUsed()));
        }
        return MathHelper.subtract(
                MathHelper.sum(new BigDecimal[]{previous.getInitAlDays(), previous.getTfLeave(), alLeaveLogDays, tfLeaveLogDays}),
                new BigDecimal(previous.getAlDaysUsed()));
    }

}
