/*
 * Maintenance page that recalculates stored leave and attendance data in bulk. Submitting the form
 * recalculates the next annual policy of every staff member for the year held in a
 * session-persisted field, inside one committed transaction. Private helpers cover recalculating
 * manual abnormal attendance, recounting PLC leave days, and reassigning a leave's opinion and
 * approver ids from the approval rights valid on its begin date.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.hibernate.Dao;
import info.privonor.utils.CalendarHelper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import mo.com.widebox.mdatt.dtos.BasicUserRight;
import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.UserRight;
import mo.com.widebox.mdatt.entities.enums.AttendanceMethod;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.services.AnnualPolicyService;
import mo.com.widebox.mdatt.services.AttendanceService;
import mo.com.widebox.mdatt.services.LeaveService;
import mo.com.widebox.mdatt.services.UserRightService;

import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class TrimData extends AdminPage {
	@Inject
	private Dao dao;
	@Inject
	private LeaveService leaveService;
	@Inject
	private AttendanceService attendanceService;
	@Inject
	private AnnualPolicyService annualPolicyService;
	@Inject
	private UserRightService userRightService;
	@Persist
	@Property
	private Integer year;

	@CommitAfter
	public void onSuccess() {
		// Everything runs in the single transaction opened for this handler, so all staff members
		// are recalculated and committed together.
		this.handleAnnualPolicy();
	}

	/**
	 * Recalculates the next annual policy of every staff for the selected year.
	 */
	private void handleAnnualPolicy() {
		// Loads every staff record without a status filter, and the persisted year goes to each
		// call unchanged.
		List<Staff> staffs = dao.list(Staff.class);
		for (Staff staff : staffs) {
			annualPolicyService.calculateNextAnnualPolicy(staff.getId(), year);
		}
	}

	/**
	 * Recalculates manual attendances with abnormal status.
	 */
	private void handAttendance() {
		// Only attendances that were entered manually and are still marked abnormal are
		// recalculated.
		List<Attendance> attendances = dao.list(Attendance.class, Arrays
				.asList((SimpleExpression) Restrictions.eq("method",
						AttendanceMethod.MANUAL), Restrictions.eq("status",
						AttendanceStatus.ABNORMAL)));
		for (Attendance attendance : attendances) {
			attendanceService.calculate(attendance);
		}
	}

	/**
	 * Recounts the days of PLC leaves.
	 */
	private void handleLeave() {
		List<Leave> leaves = leaveService.listLeave(Arrays
				.asList((SimpleExpression) Restrictions.eq("type.id",
						LeaveType.PLC_ID)));
		for (Leave leave : leaves) {
			// Each PLC leave's day count is recomputed for its own staff member and saved back at
			// once.
			Integer countDaysOfLeave = leaveService.countDaysOfLeave(leave,
					leave.getStaffId());
			leave.setDays(countDaysOfLeave);
			dao.saveOrUpdate(leave);
		}
	}

	/**
	 * Resets the opinion and approver of the leave and saves it.
	 */
	private void saveOrUpdateLeave(Leave leave) {
		// Both ids are cleared first, so a leave whose rights lookup finds nothing is saved with
		// no opinion and no approver instead of stale values.
		leave.setOpinionId(null);
		leave.setApproverId(null);
		// PLC leaves skip the rights lookup and go to the fixed president approver, with no
		// opinion step.
		if (LeaveType.PLC_ID.equals(leave.getTypeId())) {
			leave.setApproverId(ApplicationConstants.PRESIDENT_ID);
		} else {
			// Rights are looked up at the leave's begin date; a result with a null id means no
			// rights record applies, and the ids stay null.
			BasicUserRight userRight = userRightService.findUserRight(
					leave.getStaffId(), leave.getBeginDate());
			if (userRight.getId() != null) {
				this.setOpinionIdAndApproverId(leave, userRight);
			}
		}
		dao.saveOrUpdate(leave);
	}

	private void setOpinionIdAndApproverId(Leave leave, BasicUserRight userRight) {
		Integer days = leave.getDays();
		// Annual leave uses three tiers. Fewer than 7 days goes to tier 1; longer leaves pick tier
		// 2 or 3 by comparing days with a threshold that depends on the staff member's initial
		// annual leave days for the leave's year.
		if (LeaveType.AL_ID.equals(leave.getTypeId())) {
			if (days < 7) {
				leave.setOpinionId(userRight.getAnnLeaOpinion1Id());
				leave.setApproverId(userRight.getAnnLeaRight1Id());
			} else {
				Integer year = CalendarHelper.getYear(leave.getBeginDate());
				AnnualPolicy annualPolicy = annualPolicyService
						.findAnnualPolicyByStaffIdAndYear(leave.getStaffId(),
								year);
				BigDecimal initAlDays = annualPolicy.getInitAlDays();
				// b1 holds when the initial allowance is at most the RIGHT3 minimum; then days are
				// compared with that minimum, otherwise with the V2 minimum. Days below the chosen
				// threshold give tier 2 and the rest give tier 3.
				boolean b1 = initAlDays.compareTo(new BigDecimal(
						UserRight.MIN_DAYS_FOR_ANNUAL_LEAVE_RIGHT3.intValue())) <= 0;
				boolean b2 = (days < (b1 ? UserRight.MIN_DAYS_FOR_ANNUAL_LEAVE_RIGHT3
						: UserRight.MIN_DAYS_FOR_ANNUAL_LEAVE_RIGHT3_V2));
				leave.setOpinionId(b2 ? userRight.getAnnLeaOpinion2Id()
						: userRight.getAnnLeaOpinion3Id());
				leave.setApproverId(b2 ? userRight.getAnnLeaRight2Id()
						: userRight.getAnnLeaRight3Id());
			}
		} else if (LeaveType.SL_ID.equals(leave.getTypeId())) {
			// Sick leave tiers by the two minimums: below the RIGHT2 minimum is tier 1, from there
			// up to below the RIGHT3 minimum is tier 2, and at or above it is tier 3. days must be
			// non-null, since it is unboxed in these comparisons.
			if (days < UserRight.MIN_DAYS_FOR_SICK_LEAVE_RIGHT2) {
				leave.setOpinionId(userRight.getSickLeaveOpinion1Id());
				leave.setApproverId(userRight.getSickLeaveRight1Id());
			} else if (days < UserRight.MIN_DAYS_FOR_SICK_LEAVE_RIGHT3) {
				leave.setOpinionId(userRight.getSickLeaveOpinion2Id());
				leave.setApproverId(userRight.getSickLeaveRight2Id());
			} else {
				leave.setOpinionId(userRight.getSickLeaveOpinion3Id());
				leave.setApproverId(userRight.getSickLeaveRight3Id());
			}
		} else if (LeaveType.CL_ID.equals(leave.getTypeId())) {
			// CL leaves use a single opinion and approver pair, and every other type falls back to
			// the generic leave pair.
			leave.setOpinionId(userRight.getComLeaOpinionId());
			leave.setApproverId(userRight.getComLeaRightId());
		} else {
			leave.setOpinionId(userRight.getLeaveOpinionId());
			leave.setApproverId(userRight.getLeaveRightId());
		}
	}

	@Override
	public void beginRender() {
		super.beginRender();
	}
}
