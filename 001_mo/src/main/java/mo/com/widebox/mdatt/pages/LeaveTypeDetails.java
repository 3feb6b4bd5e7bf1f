/*
 * Tapestry page for editing an existing leave type. The id comes from the activation context, and
 * beginRender redirects to SystemManagement when no stored type has that id. On submit,
 * onPrepareForSubmit reloads the type, validation rejects a seq or code that another type already
 * uses, and onSuccess saves it and returns to SystemManagement.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.RedirectException;

import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.services.AppService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class LeaveTypeDetails extends AdminPage {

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
	private LeaveType row;

	/**
	 * Reloads the type so submitted fields are written into the stored record.
	 */
	public void onPrepareForSubmit() {
		row = appService.findLeaveType(id);

	}

	/**
	 * Passing the row's own id lets an unchanged seq or code count as not repeated; both checks
	 * run, so both errors can appear together.
	 */
	public void onValidateFromDetailsForm() {
		// seq不能重複
		boolean seqRepeated = appService.isPropertyValueRepeated(LeaveType.class, row.getId(), "seq", row.getSeq());

		if (seqRepeated) {
			detailsForm.recordError(messages.format("seq-repeated", row.getSeq()));
		}
		
		// code不能重複
		boolean codeRepeated = appService.isPropertyValueRepeated(LeaveType.class, row.getId(), "code", row.getCode());

		if (codeRepeated) {
			detailsForm.recordError(messages.format("code-repeated", row.getCode()));
		}

	}

	@CommitAfter
	public Object onSuccess() {

		appService.saveOrUpdateLeaveType(row);
		log(this.getClass().getSimpleName(), "更新休假類別", toJson(row));
		return SystemManagement.class;
	}

	public String getDetailsLabel() {
		return messages.get(row.getId() == null ? "add" : "edit");
	}

	/**
	 * Only the first context value is used, and id is cleared first so a missing value does not
	 * reuse the session one.
	 */
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		id = null;

		if (eventContext.getCount() > 0) {
			id = eventContext.get(Long.class, 0);
		}
		return null;
	}

	public Long onPassivate() {

		return id;
	}

	/**
	 * A result without an id means the type was not found.
	 */
	public void beginRender() {
		super.beginRender();

		row = appService.findLeaveType(id);
		if (row.getId() == null) {
			throw new RedirectException(SystemManagement.class);
		}

	}
}
