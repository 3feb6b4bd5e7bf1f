/*
 * Shows one attendance record to the supervisor set as its approver, and lets them accept the
 * signed-card times, switch the record to manual with ignore flags, set it back to automatic, or
 * reject the application. onActivate and onPassivate carry the record id in the page URL, and
 * beginRender reloads the record from it. Rendering the punch-time text fills the session-kept
 * punchTimes list and select model, and the next form submit checks the chosen times against that
 * list. The two form buttons set isSubmit, which decides both whether validation runs and which
 * branch onSuccess takes.
 */
package mo.com.widebox.mdatt.pages.mobile;

import info.privonor.tapestry5.DefaultOptionModel;
import info.privonor.tapestry5.DefaultSelectModel;
import info.privonor.tapestry5.RedirectException;
import info.privonor.tapestry5.hibernate.PersistService;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.enums.ApplicationStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceMethod;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AttendanceService;
import mo.com.widebox.mdatt.services.PunchCardService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.Block;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class MobileDeptSignCardDetails extends MobilePage {
    @Component
    private Form detailsForm;

    @Inject
    private Messages messages;

    @Inject
    private Block autoBlock;

    @Inject
    private Block manualBlock;

    @Inject
    private PersistService persistService;

    @Inject
    private AttendanceService attendanceService;

    @SuppressWarnings("unused")
    @Inject
    private PunchCardService punchCardService;

    /**
     * Kept in the session and also returned by onPassivate, so the record stays selected across
     * event and render requests.
     */
    @Persist
    @Property
    private Long id;
    @Persist
    @Property
    private Attendance row;

    /**
     * Filled during render by getPunchCardTimes; validation removes each matched entry, so one
     * punch can back only one attendance time.
     */
    @Persist
    @Property
    private List<String> punchTimes;

    @Persist
    @Property
    private DefaultSelectModel model;

    @Inject
    private AlertManager alertManager;
    /**
     * Not persisted, so it is false at the start of every request until the Submit button's
     * selected event sets it.
     */
    @Property
    private boolean isSubmit;

    @Property
    private boolean startIgnore;
    @Property
    private boolean endIgnore;
    @Property
    private boolean startIgnore2;
    @Property
    private boolean endIgnore2;

    /**
     * Records in manual mode get the manual editing block; any other method, including null, gets
     * the automatic block.
     */
    public Object getEditBlock() {
        return AttendanceMethod.MANUAL.equals(row.getMethod()) ? manualBlock : autoBlock;
    }

    /**
     * Reloads the record before the form writes submitted values into it, so edits land on the
     * current database state.
     */
    public void onPrepareForSubmit() {
        row = attendanceService.findAttendance(id, null);
    }

    public void onSelectedFromSubmit() {
        isSubmit = true;
    }

    public void onSelectedFromSetToManual() {
        isSubmit = false;
    }

    /**
     * Skipped for the set-to-manual button, since that path keeps none of the submitted times.
     */
    public void onValidateFromDetailsForm() {
        if (!isSubmit)
            return;

        List<String> attendanceTimes = new ArrayList<String>();
        String workStartTimeShortText = row.getWorkStartTimeShortText();
        String workEndTimeShortText = row.getWorkEndTimeShortText();

        String workStartTime2ShortText = row.getWorkStartTime2ShortText();
        String workEndTime2ShortText = row.getWorkEndTime2ShortText();

        // Blank slots are dropped, so a record with no times at all passes validation.
        if (!StringHelper.isBlank(workStartTimeShortText))
            attendanceTimes.add(workStartTimeShortText);
        if (!StringHelper.isBlank(workEndTimeShortText))
            attendanceTimes.add(workEndTimeShortText);
        if (!StringHelper.isBlank(workStartTime2ShortText))
            attendanceTimes.add(workStartTime2ShortText);
        if (!StringHelper.isBlank(workEndTime2ShortText))
            attendanceTimes.add(workEndTime2ShortText);

        // each attendance time must match a punch time, in order
        int i = 0;
        // Example: times 08:30 and 12:00 against punches 08:25, 08:30, 12:00 give a match at index
        // 1, which is removed; i stays 1 and now points at 12:00, so the second time also matches.
        // Times out of punch order, or an unknown time, record the error.
        for (String time : attendanceTimes) {
            boolean exist = false;
            for (; i < punchTimes.size(); i++) {
                if (time.equals(punchTimes.get(i))) {
                    punchTimes.remove(punchTimes.get(i));
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                detailsForm.recordError(messages.get("time-error"));
                return;
            }
        }

    }

    @CommitAfter
    public void onSuccess() {
        // Only the approver of a record whose application is YES may change it; otherwise the
        // submit does nothing.
        if (!canEdit())
            return;
        if (!isSubmit) {
            // Reloads the record, so any time values bound by the form are dropped and only the
            // four ignore flags are stored.
            row = attendanceService.findAttendance(id, null);
            row.setStartIgnore(startIgnore);
            row.setEndIgnore(endIgnore);
            row.setStartIgnore2(startIgnore2);
            row.setEndIgnore2(endIgnore2);
            row.setMethod(AttendanceMethod.MANUAL);
            persistService.saveOrUpdate(row);
            attendanceService.calculate(row);
            log(getClass().getSimpleName(), "主管設置職員出勤為手動", toJson(row));
            alertManager.info(messages.get("set-to-manual-finished"));
        } else {
            // Stores the record with the form-bound times, then recalculates it.
            persistService.saveOrUpdate(row);
            attendanceService.calculate(row);
            log(getClass().getSimpleName(), "主管更新出勤記錄", toJson(row));
            id = row.getId();
            alertManager.info(messages.get("save-success"));
        }
    }

    public String getDetailsLabel() {
        // A record without an id is labelled as new, and any saved record as view or update.
        return messages.get(row.getId() == null ? "add" : "view-or-update");
    }

    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        id = null;
        if (eventContext.getCount() > 0)
            id = eventContext.get(Long.class, 0);
        return null;
    }

    public Long onPassivate() {
        return id;
    }

    @CommitAfter
    public void onActionFromSetToAuto() {
        // Reloads the record because row from the session may be stale before checking the rights.
        row = attendanceService.findAttendance(id, null);
        if (!canEdit())
            return;
        row.setMethod(AttendanceMethod.AUTO);
        attendanceService.autoCalculate(row);
        alertManager.info(messages.get("set-to-auto-finished"));
    }

    @CommitAfter
    public void onActionFromReject() {
        // Same approver and application check as editing; the status change is then handled by the
        // service.
        row = attendanceService.findAttendance(id, null);
        if (!canReject())
            return;
        attendanceService.setApplicationStatus(row, ApplicationStatus.REJECTED);
        log(getClass().getSimpleName(), "主管拒絕職員的簽卡申請", toJson(row));
        alertManager.info(messages.get("set-to-rejected"));
    }

    @Override
    public void beginRender() {
        super.beginRender();
        // Replaces the record with a fresh load; a result without an id sends the user to the
        // mobile home page.
        row = attendanceService.findAttendance(id, null);
        id = row.getId();
        if (id == null)
            throw new RedirectException(MobileHome.class);
    }

    public String getStatusCss() {
        AttendanceStatus s = row.getStatus();
        // ABNORMAL status gets the error style; every other status, including null, gets the
        // normal style.
        return "form-control readonly " + (AttendanceStatus.ABNORMAL.equals(s) ? "status_error" : "status_normal");
    }

    public String getStatusText() {
        return messages.get("AttendanceStatus." + row.getStatus());
    }

    public String getTypeText() {
        return "(" + messages.get("AttendanceType." + row.getType()) + ")";
    }

    /**
     * Has side effects: it rebuilds both punchTimes and the select model, so it must run during
     * render before the form submit that uses them.
     */
    public String getPunchCardTimes() {
        List<DefaultOptionModel> l = new ArrayList<DefaultOptionModel>();
        punchTimes = new ArrayList<String>();

        List<PunchCard> punchCards = attendanceService.listPunchCard(row.getDate(), row.getStaffId(),
                row.getRosterType(), row.getId());
        for (PunchCard punchCard : punchCards) {
            String formatTime = StringHelper.formatTime(punchCard.getTime());
            punchTimes.add(formatTime);
            // 在select的option要顯示日期
            l.add(new DefaultOptionModel(StringHelper.formatDateAndTime(punchCard.getTime()), formatTime));
        }
        model = new DefaultSelectModel(l);
        return punchTimes.isEmpty() ? messages.get("no-punch-card") : StringUtils.join(punchTimes.iterator(), " ");
    }

    public SelectModel getTimeModel() {
        return model;
    }

    public String getBeLateMinute() {
        // Returns an HTML fragment with the minutes in brackets, or an empty string when no value
        // is set.
        return row.getBeLateMinute() != null ? " <span class=\"late\">(" + row.getBeLateMinute() + ")</span>" : "";
    }

    public String getBeLateMinute2() {
        return row.getBeLateMinute2() != null ? " <span class=\"late\">(" + row.getBeLateMinute2() + ")</span>" : "";
    }

    public String getLeaveEarlyMinute() {
        return row.getLeaveEarlyMinute() != null ? " <span class=\"late\">(" + row.getLeaveEarlyMinute() + ")</span>"
                : "";
    }

    public String getLeaveEarlyMinute2() {
        return row.getLeaveEarlyMinute2() != null ? " <span class=\"late\">(" + row.getLeaveEarlyMinute2() + ")</span>"
                : "";
    }

    public String getRosterTypeText() {
        return row.getRosterType().getRosterTypeText();
    }

    public boolean canEdit() {
        // Needs both an application status of YES and the current user being the record's
        // approver.
        if (ApplicationStatus.YES.equals(row.getApplication()) && hasRightForAttendance())
            return true;
        return false;
    }

    public boolean canReject() {
        if (ApplicationStatus.YES.equals(row.getApplication()) && hasRightForAttendance())
            return true;
        return false;
    }

    public boolean hasRightForAttendance() {
        // Compares with equals on the current user id, so a null user id would fail here.
        return getCurrentUserId().equals(row.getApproverId());
    }

    public boolean isShowProgress() {
        return StringHelper.isNotBlank(row.getReason());
    }

    public String getAttendanceProgress() {
        return attendanceService.getAttendanceProgress(id);
    }

    public String getStartBlockCss() {
        return getNeedIgnoreBlockCss(row.getNeedStartIgnore());
    }

    public String getEndBlockCss() {
        return getNeedIgnoreBlockCss(row.getNeedEndIgnore());
    }

    public String getStart2BlockCss() {
        return getNeedIgnoreBlockCss(row.getNeedStartIgnore2());
    }

    public String getEnd2BlockCss() {
        return getNeedIgnoreBlockCss(row.getNeedEndIgnore2());
    }

    private String getNeedIgnoreBlockCss(Boolean b) {
        // A null flag counts as false, giving no input-group style.
        return b != null && b ? "input-group" : "";
    }
}
