/*
 * Makes the logged-in staff member change their password when a forced change is pending.
 * beginRender sends users without that flag to the mobile home page and loads their staff record
 * into the session for the next submit. Validation checks existence, the current password, and the
 * new password pair in a set order, and stops at the first error. onSuccess then resets the
 * password and shows a confirmation.
 */
package mo.com.widebox.mdatt.pages.mobile;

import info.privonor.tapestry5.RedirectException;

import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.pages.Home;
import mo.com.widebox.mdatt.services.PasswordService;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class MobileForceChangePassword extends MobilePage {
    @InjectPage
    private Home myAccount;

    @Component
    private Form detailsForm;

    @Inject
    private AlertManager alertManager;

    @Inject
    private Messages messages;

    @Inject
    private StaffService staffService;

    @Inject
    private PasswordService passwordService;

    @Property
    private String currentPassword;

    @Property
    private String newPassword;

    @Property
    private String confirmNewPassword;

    /**
     * Kept in the session because validation runs in a later request than the render that loaded
     * it.
     */
    @Persist
    @Property
    private Staff staff;

    public String getInfoText() {
        return messages.format("change-password", getCurrentUsername());
    }

    /**
     * Checks run in order: staff exists, current password given, its digest matches the stored
     * one, new password given, confirmation equal. Only the first failure is shown.
     */
    public void onValidateFromDetailsForm() {
        if (staff.getId() == null) {
            detailsForm.recordError(messages.get("staff-not-exist"));
            return;
        }
        if (StringUtils.isEmpty(currentPassword)) {
            detailsForm.recordError(messages.get("null-current-password"));
            return;
        }
        // The entered password is digested and compared with the stored digest; the plain text is
        // never compared.
        if (!passwordService.digest(currentPassword).equals(staff.getDigest())) {
            detailsForm.recordError(messages.get("wrong-current-password"));
            return;
        }
        if (StringUtils.isEmpty(newPassword)) {
            detailsForm.recordError(messages.get("null-new-password"));
            return;
        }

        if (!newPassword.equals(confirmNewPassword)) {
            detailsForm.recordError(messages.get("new-confirm-not-equal"));
            return;
        }
    }

    @CommitAfter
    public void onSuccess() {
        // Uses the current user id rather than the id of the loaded staff record, and passes NO as
        // the flag.
        staffService.resetPassword(getCurrentUserId(), newPassword, YesOrNo.NO);
        log(getClass().getSimpleName(), "職員修改密碼");
        // Sets the active category on the injected Home page.
        myAccount.setActiveCategory("staffAccountInfo");
        alertManager.info(messages.get("change-password-successful"));
    }

    @Override
    @BeginRender
    public void beginRender() {
        // Users with no pending forced change are sent to the mobile home page before anything
        // loads.
        if (!this.isForceChangePassword()) {
            throw new RedirectException(MobileHome.class);
        }
        staff = staffService.findStaff(getCurrentUserId(), true);
    }

}
