/*
 * Shows and edits one working experience entry belonging to a staff member. The staff id and the
 * entry id travel in the activation context in that order, and both are kept in the session.
 * Before render the staff is looked up, and a staff with no id sends the user back to
 * StaffListing. The entry is loaded before render and before a submit, checked for date order,
 * given the staff id when new, saved and logged.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.RedirectException;

import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.WorkingExperience;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class WorkingExperienceDetails extends AdminPage {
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
	private WorkingExperience row;

	@Inject
	private StaffService staffService;

	public void onPrepareForSubmit() {
		row = staffService.findWorkingExperience(id);
	}

	/**
	 * Order is checked only when both dates are present; an empty date on either side passes.
	 */
	public void onValidateFromDetailsForm() {
		if ((row.getBeginDate() != null) && (row.getEndDate() != null) && row.getBeginDate().after(row.getEndDate())) {
			detailsForm.recordError(messages.get("date-warning"));
		}
	}

	@CommitAfter
	public Object onSuccess() {
		// Only a new entry gets the staff id; an existing one keeps the staff it was saved with.
		if (id == null)
			row.setStaffId(staffId);
		staffService.saveOrUpdateWorkingExperience(row);
		log(this.getClass().getSimpleName(), id == null ? "新增職員工作經驗" : "更新職員工作經驗", toJson(row));
		return StaffDetails.class;
	}

	public String getDetailsLabel() {
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}

	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Both ids are cleared first, so a link with only one value opens an empty entry for that
		// staff; for example, a context of [5] gives staffId 5 and id null.
		staffId = id = null;
		if (eventContext.getCount() > 0) {
			staffId = eventContext.get(Long.class, 0);
		}
		if (eventContext.getCount() > 1)  {
			id = eventContext.get(Long.class, 1);
		}
		return null;
	}

	public Long[] onPassivate() {
		return new Long[] { staffId, id };
	}

	public void beginRender() {
		super.beginRender();
		staff = staffService.findStaff(staffId, true);
		staffId = staff.getId();
		if (staffId == null)
			throw new RedirectException(StaffListing.class);
		row = staffService.findWorkingExperience(id);
		id = row.getId();
	}

	@CommitAfter
	public Object onActionFromDelete(Long id) {
		row = staffService.findWorkingExperience(id);
		log(this.getClass().getSimpleName(), "刪除職員工作經驗", toJson(row));
		staffService.deleteWorkingExperience(id);
		return StaffDetails.class;
	}

	public String getStaffInfo() {
		return new StringBuilder("(").append(staff.getStaffInfo()).append(")").toString();
	}
}
