/*
 * Resets an admin user's password. onActivate takes the user id from the context into a
 * session-persisted field, and beginRender loads the user and redirects to UserListing when none
 * is found. A successful submit stores the digest of the new password and returns to the listing.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.RedirectException;

import mo.com.widebox.mdatt.entities.User;
import mo.com.widebox.mdatt.services.PasswordService;
import mo.com.widebox.mdatt.services.UserService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * Sets a new password for an admin account (context: the user id).
 */
public class ResetPassword extends AdminPage {
	@Inject
	private Messages messages;
	@Inject
	private AlertManager alertManager;
	@Inject
	private UserService userService;
	@Inject
	private PasswordService passwordService;
	
	@Persist
	@Property
	private Long userId;
	@Property
	private User user;
	@Property
	private String newPassword;
	
	@CommitAfter
	public Object onSuccessFromDetailsForm(){
		// Only the digest from PasswordService reaches the user service, and the log records just
		// the user id, never the password.
		userService.resetPassword(userId, passwordService.digest(newPassword));
		log(getClass().getSimpleName(), "重設用戶密碼", toJson(userId));
		alertManager.info(messages.get("save-success"));
		return UserListing.class;
	}
	
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Reset first, so a request without context does not reuse a persisted id.
		userId = null;
		if(eventContext.getCount() > 0){
			userId = eventContext.get(Long.class, 0);
		}
		return null;
	}
	
	public Long onPassivate(){
		return userId;
	}
	
	public void beginRender() {
		super.beginRender();
		// An unknown user goes back to the listing.
		user = userService.findUser(userId);
		userId = user.getId();
		if(userId == null){
			throw new RedirectException(UserListing.class);
		}
	}

}
