/*
 * Resets a staff member's password. The staff id comes from the first context value and is
 * persisted, and beginRender loads the staff and redirects to StaffListing when none is found.
 * Validation checks the two password fields; onSuccess then hands the new one to StaffService with
 * YesOrNo.YES and returns to that staff member's details page.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.RedirectException;

import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.services.StaffService;
import mo.com.widebox.mdatt.services.web.WebSupport;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * Gives a staff member a new password, which they must change at the next login.
 */
public class ResetStaffPassword extends AdminPage {
	@Inject
	private Messages messages;
	@Inject
	private StaffService staffService;
	@Inject
	private WebSupport webSupport;
	@Component
	private Form detailsForm;
	@Persist
	@Property
	private Long staffId;
	@Property
	private Staff staff;
	@Property
	private String newPassword;
	@Property
	private String confirmNewPassword;

	public void onValidateFromDetailsForm() {
		// isEmpty treats null and "" alike, and the else means at most one error is recorded, so a
		// blank password is never also reported as a mismatch.
		if (StringUtils.isEmpty(newPassword)) {
			detailsForm.recordError(messages.get("null-new-password"));
		} else if (!newPassword.equals(confirmNewPassword)) {
			detailsForm.recordError(messages.get("new-confirm-not-equal"));
		}
	}

	@CommitAfter
	public Object onSuccess() {
		staffService.resetPassword(staffId, newPassword, YesOrNo.YES);
		log(getClass().getSimpleName(), "重設職員密碼");
		// The link carries staffId as context, so StaffDetails opens on the same staff member.
		return webSupport.createPageRenderLinkWithContext(StaffDetails.class,
				staffId);
	}

	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Cleared so a URL without an id does not reuse the one persisted from an earlier visit.
		staffId = null;
		if (eventContext.getCount() > 0) {
			staffId = eventContext.get(Long.class, 0);
		}
		return null;
	}

	public Long onPassivate() {
		return staffId;
	}

	public void beginRender() {
		super.beginRender();
		// An unknown staff goes back to the listing.
		staff = staffService.findStaff(staffId, true);
		staffId = staff.getId();
		if (staffId == null) {
			throw new RedirectException(StaffListing.class);
		}
	}

	public String getStaffInfo() {
		return new StringBuilder("(").append(staff.getStaffInfo()).append(")")
				.toString();
	}
}
