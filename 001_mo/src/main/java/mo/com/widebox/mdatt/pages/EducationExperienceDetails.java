/*
 * Adds, edits or deletes one education entry of a staff member. The staff id and the optional
 * entry id come from the context in that order and are kept in the session. beginRender redirects
 * to StaffListing when the staff member is not found, then loads the entry. On submit, the entry
 * is reloaded before the fields are applied and a begin date later than the end date is rejected.
 * A new entry then gets the staff id, and the page returns to StaffDetails.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.RedirectException;

import mo.com.widebox.mdatt.entities.EducationExperience;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class EducationExperienceDetails extends AdminPage {
	@Inject
	private Messages messages;
	@Component
	private Form detailsForm;
	@Persist
	@Property
	private Long id;
	@Persist
	@Property
	private Long staffId;
	@Property
	private Staff staff;
	@Property
	private EducationExperience row;
	@Inject
	private StaffService staffService;
	
	public void onPrepareForSubmit(){
		// Reloads by the session id so that the submitted values land on the stored entry, or on
		// the lookup result for a null id when adding.
		row = staffService.findEducationExperience(id);
	}
	
	public void onValidateFromDetailsForm(){
		// Only a begin date strictly after the end date fails; equal dates, or an empty date on
		// either side, pass.
		if(row.getBeginDate() != null && row.getEndDate() != null && row.getBeginDate().after(row.getEndDate())){
			detailsForm.recordError(messages.get("date-warning"));
		}
	}
	
	@CommitAfter
	public Object onSuccess(){
		// New versus existing is decided by the page id, not the row id; only a new entry receives
		// the staff id.
		if(id == null){
			row.setStaffId(staffId);
		}
		staffService.saveOrUpdateEducationExperience(row);
		log(getClass().getSimpleName(), id == null? "新增職員學歷" : "更新職員學歷", toJson(row));
		
		return StaffDetails.class;
	}
	
	public String getDetailsLabel(){
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}
	
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		staffId = null;
		id = null;
		if(eventContext.getCount() > 0){
			staffId = eventContext.get(Long.class, 0);
		}
		if(eventContext.getCount() > 1){
			id = eventContext.get(Long.class, 1);
		}
		return null;
	}
	
	public Long[] onPassivate(){
		return new Long[]{staffId, id};
	}
	
	public void beginRender() {
		super.beginRender();
		staff = staffService.findStaff(staffId, true);
		// Reading the id back from the loaded staff means an unknown staff id becomes null and
		// leads to the redirect.
		staffId = staff.getId();
		if(staffId == null){
			throw new RedirectException(StaffListing.class);
		}
		
		row = staffService.findEducationExperience(id);
		// Sets id to the loaded entry's id, so onPassivate and onSuccess treat an unknown entry id
		// the same as adding.
		id = row.getId();
	}

	@CommitAfter
	public Object onActionFromDelete(Long id) {
		row = staffService.findEducationExperience(id);
		log(getClass().getSimpleName(), "刪除職員學歷", toJson(row));
		staffService.deleteEducationExperience(id);
		return StaffDetails.class;
	}
	
	public String getStaffInfo(){
		return new StringBuilder("(")
			.append(staff.getStaffInfo())
			.append(")")
			.toString();
	}
}
