/*
 * Shows one staff member's leave request to a supervisor on mobile and lets them approve or reject
 * it. The page context carries staffId and the leave id. onActivate reads them, and beginRender
 * loads the staff and the leave, sending the user back to MobileDeptLeaveListing when either is
 * missing or does not match. On submit, onPrepareForSubmit reloads row, the pressed button sets
 * submitType, and onValidateFromDetailsForm checks dates, overlaps, the opinion and the yearly
 * quota. onSuccess then runs doApprove or doReject, but only when canApproved or canReject still
 * allows it for the current user.
 */
package mo.com.widebox.mdatt.pages.mobile;

import info.privonor.tapestry5.RedirectException;
import info.privonor.utils.CalendarHelper;
import info.privonor.utils.MathHelper;

import java.math.BigDecimal;
import java.util.Date;

import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.SubmitType;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AnnualPolicyService;
import mo.com.widebox.mdatt.services.AttendanceService;
import mo.com.widebox.mdatt.services.LeaveService;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class MobileDeptLeaveDetails extends MobilePage {
    @Component
    private Form detailsForm;

    @Inject
    private Messages                messages;
    @Inject
    private AlertManager            alertManager;

    @Inject
    private LeaveService            leaveService;
    @Inject
    private StaffService            staffService;
    @Inject
    private AnnualPolicyService     annualPolicyService;
    @Inject
    private AttendanceService       attendanceService;

    @Persist
    @Property
    private Long                    id;
    @Persist
    @Property
    private Long                    staffId;
    @Persist
    @Property
    private Leave                   row;
    @Persist
    @Property
    private String                  hireDate;

    /**
     * Not persisted, so it is null at the start of every request until a Reject or Approve button
     * handler sets it.
     */
    @Property
    private SubmitType              submitType;

    public void onPrepareForSubmit() {
        // Reloads the leave before the form writes its fields into row, so edits apply to the
        // stored record for this id and staff.
        row = leaveService.findLeave(id, staffId);
    }

    public void onSelectedFromReject() {
        submitType = SubmitType.REJECT;
    }

    public void onSelectedFromApprove() {
        submitType = SubmitType.APPROVE;
    }

    public void onValidateFromDetailsForm() {
        Date beginDate = row.getBeginDate();

        // A leave with no id gets the page's staff id stamped on it, so the checks below work
        // against that staff member.
        if (id == null && beginDate != null) {
            row.setStaffId(staffId);
        }

        if (beginDate != null && row.getEndDate() != null) {
            if (beginDate.after(row.getEndDate())) {
                detailsForm.recordError(messages.get("date-warning"));
            }
            // A non-blank result names the dates that clash with another leave of this staff
            // member, and the message shows them.
            String dateStr = leaveService.isRepeatedLeave(row.getId(), row.getBeginDate(), row.getEndDate(), staffId);
            if (StringHelper.isNotBlank(dateStr)) {
                detailsForm.recordError(messages.format("leave-repeated", dateStr));
            }
            // Both ends must fall in one calendar year, because the quota checks below use only
            // the begin date's year.
            if (!CalendarHelper.getYear(row.getBeginDate()).equals(CalendarHelper.getYear(row.getEndDate()))) {
                detailsForm.recordError(messages.get("leave-different-year"));
            }
        }

        // The user who is asked for an opinion must enter one before either button can go through.
        if (getCurrentUserId().equals(row.getOpinionId()) && StringHelper.isBlank(row.getOpinion())) {
            detailsForm.recordError(messages.format("required", messages.get("opinion-label")));
        }

        // The day count is stored on row before the quota checks and goes to the service when
        // status is set. A null count skips the quota checks.
        Integer days = leaveService.countDaysOfLeave(row, staffId);
        row.setDays(days);

        if (beginDate != null) {
            // 拒絕的时候，不需要判斷假期次數
            if (!SubmitType.REJECT.equals(submitType) && days != null) {
                Integer year = CalendarHelper.getYear(beginDate);

                // 判斷年假次數
                if (LeaveType.AL_ID.equals(row.getTypeId())) {
                    BigDecimal entitledAlDays = leaveService.sumEntitledAlDays(staffId, year);
                    BigDecimal usedAlDays = leaveService.sumUsedAlDays(staffId, year, row.getId());

                    // An error is raised when used plus requested days exceed the entitlement.
                    // Example: entitled 14, used 10 and 5 requested gives 15, compareTo returns
                    // -1, and the message reports 14 and 10.
                    if (entitledAlDays.compareTo(MathHelper.sum(usedAlDays, new BigDecimal(days))) < 0) {
                        detailsForm.recordError(messages.format("more-than-al-limit", entitledAlDays, usedAlDays));
                    }
                }
                // 判斷CL次數
                if (LeaveType.CL_ID.equals(row.getTypeId())) {
                    BigDecimal entitledClDays = leaveService.sumEntitledClDays(staffId, year);
                    BigDecimal usedClDays = leaveService.sumUsedClDays(staffId, year, row.getId());

                    if (entitledClDays.compareTo(MathHelper.sum(usedClDays, new BigDecimal(days))) < 0) {
                        detailsForm.recordError(messages.format("more-than-cl-limit", entitledClDays, usedClDays));
                    }
                }
                // 判斷CL2次數
                if (LeaveType.CL2_ID.equals(row.getTypeId())) {
                    BigDecimal entitledClDays = leaveService.sumEntitledCl2Days(staffId, year);
                    BigDecimal usedClDays = leaveService.sumUsedCl2Days(staffId, year, row.getId());

                    if (entitledClDays.compareTo(MathHelper.sum(usedClDays, new BigDecimal(days))) < 0) {
                        detailsForm.recordError(messages.format("more-than-cl2-limit", entitledClDays, usedClDays));
                    }
                }
            }
        }

    }

    public void onSuccess() {
        // Computed once and passed down, so the service knows whether the change comes from the
        // approver or from the opinion giver.
        boolean isApprover = getCurrentUserId().equals(row.getApproverId());

        // Permissions are checked again here, not only in the template, because a request could
        // carry a button the user was never shown.
        if (canApproved() && SubmitType.APPROVE.equals(submitType)) {
            doApprove(isApprover);
        }

        if (canReject() && SubmitType.REJECT.equals(submitType)) {
            doReject(isApprover);
        }
    }

    /**
     * CommitAfter commits the status change and the recalculations below together when the method
     * returns.
     */
    @CommitAfter
    public void doReject(boolean isApprover) {
        leaveService.setStatus(row.getId(), DataStatus.REJECTED, isApprover);
        this.log(getClass().getSimpleName(), "主管拒絕職員休假", toJson(row));

        // 重新計算出勤
        Leave leave = leaveService.findLeave(row.getId(), null);
        // The leave is read back so its stored dates, not the submitted ones, set the range for
        // attendance and the year passed on to the annual policy.
        attendanceService.calculateAttendance(staffId, leave.getBeginDate(), leave.getEndDate());
        annualPolicyService.calculateNextAnnualPolicy(staffId, CalendarHelper.getYear(leave.getBeginDate()));

        alertManager.info(messages.get("reject-success"));
    }

    @CommitAfter
    public void doApprove(boolean isApprover) {
        leaveService.setStatus(row.getId(), DataStatus.APPROVED, isApprover);
        this.log(getClass().getSimpleName(), "主管批准職員休假", toJson(row));

        // 重新計算出勤
        Leave leave = leaveService.findLeave(row.getId(), null);
        attendanceService.calculateAttendance(staffId, leave.getBeginDate(), leave.getEndDate());
        annualPolicyService.calculateNextAnnualPolicy(staffId, CalendarHelper.getYear(leave.getBeginDate()));

        alertManager.info(messages.get("approve-success"));
    }

    public String getDetailsLabel() {
        // Picks the "add" heading when the leave has no id yet, otherwise "view-or-update".
        return messages.get(row.getId() == null ? "add" : "view-or-update");
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);

        // Both values are cleared first so that a short context does not leave over ids from an
        // earlier visit. They are restored from context index 0 (staff) and index 1 (leave).
        staffId = null;
        id = null;

        if (eventContext.getCount() > 0) {
            staffId = eventContext.get(Long.class, 0);
        }
        if (eventContext.getCount() > 1) {
            id = eventContext.get(Long.class, 1);
        }
        return null;
    }

    /*
     * page passivate/activate
     */
    public Long[] onPassivate() {
        // Same order as onActivate reads them, so links and form posts come back to the same staff
        // and leave.
        Long[] params = { staffId, id };
        return params;
    }

    @Override
    public void beginRender() {
        super.beginRender();

        // 確認假期屬於該職員，否則返回列表
        Staff staff = staffService.findStaff(staffId, false);
        // Both ids are replaced with what was actually loaded, so the redirect check below sees
        // real records.
        staffId = staff.getId();

        row = leaveService.findLeave(id, staffId);
        id = row.getId();

        // Redirects when the staff or leave did not load, or the leave belongs to a different
        // staff member than the one in the URL.
        if (staffId == null || id == null || (id != null && row.getStaffId().compareTo(staffId) != 0)) {
            throw new RedirectException(MobileDeptLeaveListing.class);
        }

        hireDate = staff.getHireDateText();
    }

    public String getStatusText() {
        // The message key is built from the status, for example "DataStatus.SUBMITTED".
        return messages.get(new StringBuilder("DataStatus.").append(row.getStatus()).toString());
    }

    public boolean canReject() {
        // Rejecting is offered for a saved leave that is not already rejected, and only to its
        // opinion giver or its approver.
        if (id != null && !DataStatus.REJECTED.equals(row.getStatus())
                && (getCurrentUserId().equals(row.getOpinionId()) || getCurrentUserId().equals(row.getApproverId()))) {
            return true;
        }
        return false;
    }

    public boolean canApproved() {
        // Two steps: an opinion giver acts first, then the approver. b2 lets the approver act only
        // once there is no opinion step or the opinion is approved.
        Long opinionId = row.getOpinionId();

        // 意见者
        boolean b1 = getCurrentUserId().equals(opinionId) && DataStatus.SUBMITTED.equals(row.getOpinionStatus());
        // 审批者
        boolean b2 = ((opinionId == null || (opinionId != null && DataStatus.APPROVED.equals(row.getOpinionStatus())))
                && getCurrentUserId().equals(row.getApproverId()) && DataStatus.SUBMITTED.equals(row.getStatus()));

        if (id != null) {
            if (b1 || b2) {
                return true;
            }
        }

        return false;
    }

    public boolean isShowTypeDescription() {
        return StringHelper.isNotBlank(row.getTypeDescription());
    }

    public boolean isShowOpinion() {
        // The opinion box appears when an opinion exists or when the current user is the one asked
        // to give it.
        if (id != null && (StringHelper.isNotBlank(row.getOpinion()) || getCurrentUserId().equals(row.getOpinionId()))) {
            return true;
        }
        return false;
    }

    public boolean canEditOpinion() {
        return getCurrentUserId().equals(row.getOpinionId());
    }

    public String getOpinionLabel() {
        Staff staff = staffService.findStaff(row.getOpinionId(), true);
        // String.valueOf turns a missing Chinese name into the text "null" rather than throwing.
        return new StringBuilder(String.valueOf(staff.getChiName())).append("意見").toString();
    }

    public String getLeaveProgress() {
        return leaveService.getLeaveProgress(id);
    }
}
