/*
 * Edits one position record under its staff member. The staff id and record id are the first and
 * second context values. onActivate reads them, onPassivate writes them back in that order, and
 * @Persist keeps them in the session. beginRender looks up both and replaces each id with the
 * found entity's id. A missing staff redirects, and a missing record becomes the add case. On
 * submit, onPrepareForSubmit reloads the record, the form writes its fields onto it, and onSuccess
 * saves it.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.RedirectException;

import mo.com.widebox.mdatt.entities.PositionRecord;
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

/**
 * Adds or edits one position record of a staff member, then returns to StaffDetails.
 */
public class PositionRecordDetails extends AdminPage {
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
	private PositionRecord row;
	@Inject
	private StaffService staffService;

	public void onPrepareForSubmit() {
		// Runs before the form writes the submitted values, so they land on the loaded record; row
		// is not kept between requests and would otherwise be null here.
		row = staffService.findPositionRecord(id);
	}

	@CommitAfter
	public Object onSuccess() {
		// Staff is set only when adding; an existing record keeps its staff.
		if (row.getId() == null) {
			row.setStaffId(staffId);
		}
		staffService.saveOrUpdatePositionRecord(row);
		log(getClass().getSimpleName(),
				id == null ? "新增職員職位記錄" : "更新職員職位記錄", toJson(row));
		return StaffDetails.class;
	}

	public String getDetailsLabel() {
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}

	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Both ids are cleared first, so missing context values do not fall back to ids persisted
		// from an earlier visit.
		staffId = null;
		id = null;
		if (eventContext.getCount() > 0) {
			staffId = eventContext.get(Long.class, 0);
		}
		if (eventContext.getCount() > 1) {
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
		if (staffId == null) {
			throw new RedirectException(StaffListing.class);
		}
		row = staffService.findPositionRecord(id);
		id = row.getId();
	}

	@CommitAfter
	public Object onActionFromDelete(Long id) {
		// The event's own id argument, not the field, selects the record, which is loaded before
		// deletion so its content can be logged.
		row = staffService.findPositionRecord(id);
		log(getClass().getSimpleName(), "刪除職員職位記錄", toJson(row));
		staffService.deletePositionRecord(id);
		return StaffDetails.class;
	}

	public String getStaffInfo() {
		return new StringBuilder("(").append(staff.getStaffInfo()).append(")")
				.toString();
	}
}
