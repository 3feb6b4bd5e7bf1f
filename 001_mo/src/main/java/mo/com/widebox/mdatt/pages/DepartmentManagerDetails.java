/*
 * Adds, edits or deletes a manager entry for one department, with the staff member chosen
 * separately from the other form fields. The department id and the optional entry id come from the
 * context in that order, and both are kept in the session along with the chosen staffId and the
 * isNotFirst flag. beginRender redirects to SystemManagement when the department is missing; on
 * the first render of an existing entry, it seeds staffId from that entry. Save and delete both
 * call init to clear this staff state and then return to DepartmentDetails.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.RedirectException;

import java.util.Date;

import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.DepartmentManager;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class DepartmentManagerDetails extends AdminPage {
	@Inject
	private Messages messages;
	@Component
	private Form detailsForm;
	
	@Persist
	@Property
	private Long id;
	@Property
	private Department department;
	@Persist
	@Property
	private Long departmentId;
	@Property
	private DepartmentManager row;
	@Inject
	private AppService appService;
	@Inject
	private StaffService staffService;
	/**
	 * Held in the session so that a staff member chosen on the page survives between requests
	 * until init clears it.
	 */
	@Persist
	private Long staffId;
	@Persist
	@Property
	private boolean isNotFirst;
	
	public Long getStaffId() {
		return staffId;
	}

	public void setStaffId(Long staffId) {
		this.staffId = staffId;
	}

	public void onPrepareForSubmit(){
		row = appService.findDepartmentManager(id);
	}
	
	public void onValidateFromDetailsForm(){
		Date beginDate = row.getBeginDate();
		Date endDate = row.getEndDate();
		// Equal dates pass. Only a begin date strictly after the end date is rejected, and the
		// check is skipped when either date is empty.
		if(beginDate != null && endDate != null && beginDate.compareTo(endDate) > 0){
			detailsForm.recordError(messages.get("begin-after-end"));
		}
	}
	
	@CommitAfter
	public Object onSuccess(){
		// The department is set only on a new entry, while the staff member from the session is
		// written on every save.
		if(row.getId() == null){
			row.setDepartmentId(departmentId);
		}
		row.setStaffId(staffId);
		appService.saveOrUpdateDepartmentManager(row);
		log(getClass().getSimpleName(), id == null? "新增部門主管" : "更新部門主管", toJson(row));
		
		// Clears the session staff state so that the next entry opened on this page starts from
		// its stored staff member.
		init();
		return DepartmentDetails.class;
	}
	
	public String getDetailsLabel(){
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}
	
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		departmentId = null;
		id = null;
		if(eventContext.getCount() > 0){
			// Context order is department id first, entry id second; any value that is missing
			// stays null.
			departmentId = eventContext.get(Long.class, 0);
		}
		if(eventContext.getCount() > 1){
			id = eventContext.get(Long.class, 1);
		}
		return null;
	}
	
	public Long[] onPassivate(){
		return new Long[]{departmentId, id};
	}
	
	public void beginRender() {
		super.beginRender();
		department = appService.findDepartment(departmentId);
		// Redirects both when no department id is given and when none matches it.
		if(departmentId == null || department.getId() == null){
			throw new RedirectException(SystemManagement.class);
		}
		departmentId = department.getId();
		
		row = appService.findDepartmentManager(id);
		id = row.getId();
		// take the stored staff only on the first render, so a staff picked on the page is kept
		if(!isNotFirst && id != null){
			staffId = row.getStaffId();
		}
		isNotFirst = true;
	}

	@CommitAfter
	public Object onActionFromDelete(Long id) {
		row = appService.findDepartmentManager(id);
		log(getClass().getSimpleName(), "刪除部門主管", toJson(row));
		appService.deleteDepartmentManager(id);
		
		init();
		return DepartmentDetails.class;
	}
	
	public String getDepartmentManagerInfo(){
		return new StringBuilder("(")
			.append(department.getChiName())
			.append(")")
			.toString();
	}

	public String getStaffName() {
		Staff staff = staffService.findStaff(staffId, false);
		// Returns an empty string when the looked-up staff has no id, for example while no staff
		// member has been chosen yet.
		return staff.getId() == null? "" : staff.getStaffInfo();
	}

	public void init() {
		staffId = null;
		isNotFirst = false;
	}

}
