/*
 * Edits, creates and deletes one user right record for administrators. The record id comes from
 * the page activation context, is kept in the session and is written back into page links by
 * onPassivate. The row is loaded again before render and before a form submit, so the form binds
 * into an entity fetched by that id. On success the row is saved, the leave and attendance
 * services reset approver data for the row's department and position, an audit entry is logged,
 * and the user is sent to SystemManagement.
 */
package mo.com.widebox.mdatt.pages;

import mo.com.widebox.mdatt.entities.UserRight;
import mo.com.widebox.mdatt.services.AttendanceService;
import mo.com.widebox.mdatt.services.LeaveService;
import mo.com.widebox.mdatt.services.UserRightService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class UserRightDetails extends AdminPage {
    @Inject
    private Messages messages;

    @Inject
    private AlertManager alertManager;

    @Inject
    private UserRightService userRightService;

    @Inject
    private LeaveService leaveService;

    @Inject
    private AttendanceService attendanceService;

    @Persist
    @Property
    private Long id;

    @Property
    private UserRight row;

    /**
     * Runs before submitted values are bound, so the form fields write into the entity loaded here
     * instead of a null row.
     */
    public void onPrepareForSubmit() {
        row = userRightService.findUserRight(id);
    }

    public void onValidateFromDetailsForm() {

    }

    @CommitAfter
    public Object onSuccess() {
        userRightService.saveOrUpdateUserRight(row);
        leaveService.resetOpinionIdAndApproverIdForSubmitted(row.getDepartmentId(), row.getPositionId());
        attendanceService.resetApproverIdForApplication(row.getDepartmentId(), row.getPositionId());
        // The add or update log label depends on whether an id came in through the activation
        // context, not on the saved row's id.
        log(this.getClass().getSimpleName(), id == null ? "新增權限" : "更新權限", toJson(row));
        return SystemManagement.class;
    }

    public String getDetailsLabel() {
        return messages.get(row.getId() == null ? "add" : "view-or-update");
    }


    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        id = null;
        if (eventContext.getCount() > 0) {
            id = eventContext.get(Long.class, 0);
        }
        return null;
    }

    public Long onPassivate() {
        return id;
    }

    public void beginRender() {
        super.beginRender();
        row = userRightService.findUserRight(id);
    }

    @CommitAfter
    public Object onActionFromDelete(Long id) {
        row = userRightService.findUserRight(id);
        // A right that canDeleteUserRight rejects is kept, and returning this re-renders the same
        // page with the error alert.
        if (!userRightService.canDeleteUserRight(row)) {
            alertManager.error(messages.get("is-used"));
            return this;
        }
        log(this.getClass().getSimpleName(), "刪除權限", toJson(row));
        userRightService.deleteUserRight(row);
        return SystemManagement.class;
    }

}
