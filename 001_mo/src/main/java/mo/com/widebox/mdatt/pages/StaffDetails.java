package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.OctetStreamResponse;

import java.util.Date;

import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.services.StaffService;
import org.apache.commons.lang.StringUtils;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.Link;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * Adds or edits a staff member. Without an id the page adds, and a new staff member also needs the
 * first position record (department, position, grading, roster type). The id is persisted and
 * returned from onPassivate, because the detail pages of the staff return StaffDetails.class.
 */
public class StaffDetails extends AdminPage {
	@Component
	private Form detailsForm;
	@Inject
	private Messages messages;
	@Inject
	private StaffService staffService;
	@Inject
	private AlertManager alertManager;
	@Inject
	private ComponentResources resources;

	@Persist
	@Property
	private Long id;
	@Property
	private Staff row;
	@Property
	private PositionRecord positionRecord;

	/**
	 * The hire date stored before the form values are applied, so a change can be handled on save.
	 */
	private Date oldHireDate;

	public void onPrepareForSubmit() {
		row = staffService.findStaff(id, true);
		oldHireDate = row.getHireDate();
		positionRecord = new PositionRecord();
	}

	public void onValidateFromDetailsForm() {
		// Checked as saveOrUpdateStaff saves it: trimmed, then padded with zeros to three characters.
		row.setStaffNo(StringUtils.leftPad(StringUtils.trim(row.getStaffNo()), 3, '0'));
		if (staffService.isStaffNoRepeated(row)) {
			detailsForm.recordError(messages.format("staffNo-repeated", row.getStaffNo()));
		}
	}

	@CommitAfter
	public void onSuccess() {
		// The first position record of a new staff member takes effect on the hire date. An
		// existing staff member's changed hire date moves the first record and the attendance.
		if (row.getId() == null) {
			positionRecord.setEffectiveDate(row.getHireDate());
		} else {
			staffService.handleHireDate(row.getId(), oldHireDate, row.getHireDate());
		}
		staffService.saveOrUpdateStaff(row, positionRecord);
		log(getClass().getSimpleName(), id == null ? "新增職員" : "更新職員", toJson(row));
		id = row.getId();
		alertManager.info(messages.get("save-success"));
	}

	public Link getPhoto() {
		Link returnLink = resources.createEventLink("photo",
				new Object[] { row.getId() });
		return returnLink;
	}

	public StreamResponse onPhoto(Long staffId) {
		byte[] binary = staffService.findStaffPhotoBinary(staffId);
		return new OctetStreamResponse(binary, "staff_photo.jpg");
	}

	public boolean isHasPhoto() {
		return staffService.hasStaffPhoto(row.getId());
	}

	public String getDetailsLabel() {
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}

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

	public void beginRender() {
		super.beginRender();
		// An unknown id gives an empty staff, which is the add case.
		row = staffService.findStaff(id, true);
		id = row.getId();
		positionRecord = new PositionRecord();
	}

}
