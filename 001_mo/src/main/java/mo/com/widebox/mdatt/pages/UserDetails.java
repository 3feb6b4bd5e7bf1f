package mo.com.widebox.mdatt.pages;

import mo.com.widebox.mdatt.entities.User;
import mo.com.widebox.mdatt.services.PasswordService;
import mo.com.widebox.mdatt.services.UserService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * Adds or edits an admin account. Without an id in the context the page adds one; only a new
 * account takes a password here (the password field is shown for it alone), an existing one
 * changes it on ResetPassword.
 */
public class UserDetails extends AdminPage {
	@Component
	private Form detailsForm;
	@Inject
	private Messages messages;
	@Inject
	private UserService userService;
	@Inject
	private PasswordService passwordService;
	
	@Persist
	@Property
	private Long id;
	@Property
	private User row;
	
	public void onPrepareForSubmit(){
		row = userService.findUser(id);
	}
	
	public void onValidateFromDetailsForm(){
		if(userService.isUsernameRepetead(row)){
			detailsForm.recordError(messages.format("username-repeated", row.getUsername()));
		}
	}
	
	@CommitAfter
	public Object onSuccess(){
		if(row.getId() == null){
			row.setDigest(passwordService.digest(row.getPassword()));
			// The plain password is dropped, so the log below does not keep it.
			row.setPassword(null);
		}
		userService.saveOrUpdate(row);
		log(getClass().getSimpleName(), id == null ? "新增用戶" : "更新用戶", toJson(row));
		return UserListing.class;
	}
	
	public String getDetailsLabel(){
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}
	
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		id = null;
		if(eventContext.getCount() > 0){
			id = eventContext.get(Long.class, 0);
		}
		return null;
	}
	
	public Long onPassivate(){
		return id;
	}
	
	public void beginRender() {
		super.beginRender();
		// An unknown id gives an empty row, which is the add case.
		row = userService.findUser(id);
		id = row.getId();
	}

}
