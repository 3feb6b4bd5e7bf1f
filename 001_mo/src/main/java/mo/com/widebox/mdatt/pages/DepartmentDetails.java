/*
 * Edits Department records through one form whose id travels in the page context and is also kept
 * in the session. Both render and submit fetch the row with appService.findDepartment(id).
 * Validation rejects a code, Chinese name or grade that another department already uses. A
 * successful save is logged as JSON and returns to SystemManagement.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.RedirectException;

import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.services.AppService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * Adds a department (no id) or edits an existing one. An unknown id never renders and goes back to
 * SystemManagement.
 */
public class DepartmentDetails extends AdminPage {
	@Component
	private Form detailsForm;
	@Inject
	private Messages messages;
	@Inject
	private AppService appService;
	
	@Persist
	@Property
	private Long id;
	@Property
	private Department row;
	
	public void onPrepareForSubmit(){
		// Reloads the row before the submitted fields are applied, so the form writes onto the
		// stored department, or onto whatever findDepartment returns for a null id when adding.
		row = appService.findDepartment(id);
	}
	
	public void onValidateFromDetailsForm(){
		// Each of the three uniqueness checks passes the row's own id along with the value. Every
		// failing check records its own error, so a single submit can show up to three messages.
		if(appService.isPropertyValueRepeated(Department.class, row.getId(), "code", row.getCode())){
			detailsForm.recordError(messages.format("code-repeated", row.getCode()));
		}
		if(appService.isPropertyValueRepeated(Department.class, row.getId(), "chiName", row.getChiName())){
			detailsForm.recordError(messages.format("name-repeated", row.getChiName()));
		}
		if(appService.isPropertyValueRepeated(Department.class, row.getId(), "grade", row.getGrade())){
			detailsForm.recordError(messages.format("grade-repeated", row.getGrade()));
		}
	}
	
	@CommitAfter
	public Object onSuccess(){
		appService.saveOrUpdateDepartment(row);
		log(getClass().getSimpleName(), "更新部門", toJson(row));
		return SystemManagement.class;
	}
	
	public String getDetailsLabel(){
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}
	
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Cleared first so that a request with no context value means adding, not reusing the id
		// kept in the session.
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
		row = appService.findDepartment(id);
		// Only a non-null id with no matching row redirects; a null id renders the empty add form.
		if(id != null && row.getId() == null){
			throw new RedirectException(SystemManagement.class);
		}
	}

}
