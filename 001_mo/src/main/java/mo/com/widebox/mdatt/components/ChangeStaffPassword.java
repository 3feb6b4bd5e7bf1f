/*
 * Lets the logged-in user change their own password. Render loads the user's Staff into a
 * persisted field so the next form submission can check against it. Validation stops at the first
 * failing check, and only a fully valid form reaches onSuccess, which stores the new password.
 */
package mo.com.widebox.mdatt.components;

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

public class ChangeStaffPassword extends BaseComponent{
	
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
	
	@Persist
	@Property
	private Staff staff;
	
	public String getInfoText(){
		return messages.format("change-password", getCurrentUsername());
	}
	
	public void onValidateFromDetailsForm(){
		
		if(staff.getId()==null){
			detailsForm.recordError(messages.get("staff-not-exist"));
			return;
		}
		
		if(StringUtils.isEmpty(currentPassword)){
			detailsForm.recordError(messages.get("null-current-password"));
			return;
		}else if(!passwordService.digest(currentPassword).equals(staff.getDigest())){
			detailsForm.recordError(messages.get("wrong-current-password"));
			return;
		}else if(StringUtils.isEmpty(newPassword)){
			detailsForm.recordError(messages.get("null-new-password"));
			return;
		}else if(!newPassword.equals(confirmNewPassword)){
			detailsForm.recordError(messages.get("new-confirm-not-equal"));
			return;
		}
	}
	
	@CommitAfter
	public void onSuccess(){
		// The update targets getCurrentUserId(), and the YesOrNo.NO flag is passed to
		// resetPassword.
		staffService.resetPassword(getCurrentUserId(), newPassword, YesOrNo.NO);
		log(getClass().getSimpleName(),"職員修改密碼");
		myAccount.setActiveCategory("staffAccountInfo");
		alertManager.info(messages.get("change-password-successful"));
	}
	
	@BeginRender
	public void beginRender(){
		staff = staffService.findStaff(getCurrentUserId(), true);
	}
}
