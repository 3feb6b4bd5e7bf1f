/*
 * Lets an administrator add, view or replace one identity document file belonging to a staff
 * member, then returns to that staff member's details page. The activation context carries the
 * staff id and, optionally, the document id. Both are kept in session-persisted fields and written
 * back by onPassivate, so links and redirects keep them. A render loads the staff and the
 * document; a form submit reloads the document in onPrepareForSubmit, validates the upload, then
 * fills and saves it in onSuccess. A document whose id is null counts as new, which decides the
 * heading and whether a file is mandatory.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.ioc.BinaryService;
import info.privonor.tapestry5.RedirectException;
import info.privonor.tapestry5.hibernate.PersistService;

import java.util.Date;

import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.StaffIdDocument;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.services.StaffService;
import mo.com.widebox.mdatt.services.web.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.upload.services.UploadedFile;

public class StaffIdDocumentDetails extends AdminPage {
	@Inject
	private Messages messages;
	@Inject
	private StaffService staffService;
	@Inject
	private BinaryService binaryService;
	@Inject
	private PersistService persistService;
	@Inject
	private WebSupport webSupport;
	@Component
	private Form detailsForm;
	@Property
	@Persist
	private Long id;
	@Property
	@Persist
	private Long staffId;
	@Property
	private Staff staff;
	@Property
	private StaffIdDocument row;
	@Property
	private UploadedFile file;

	/**
	 * Runs before form values are bound, so the submitted fields land on a freshly loaded document
	 * instead of a null row left over from the previous request.
	 */
	public void onPrepareForSubmit() {
		row = staffService.findStaffIdDocument(id);
	}

	public void onValidateFromDetailsForm() {
		// A new document needs a file, while an existing one may be saved without replacing its
		// stored data.
		if (row.getId() == null && file == null) {
			detailsForm.recordError(messages.get("file-required"));
		}
		if (file != null && file.getSize() > ApplicationConstants.FILE_SIZE_LIMIT) {
			detailsForm.recordError(messages.get("size-exceeded"));
		}
	}

	@CommitAfter
	public Object onSuccess() {
		// Only a new record gets its owner and submission time; an edit keeps the original values.
		if (id == null) {
			row.setStaffId(staffId);

			row.setSubmittedTime(new Date());
		}

		if (file != null) {
			row.setData(binaryService.readBinary(file.getStream()));
			row.setFileName(file.getFileName());
		}

		persistService.saveOrUpdate(row);

		return webSupport.createPageRenderLinkWithContext(StaffDetails.class,
				staffId);
	}

	public String getDetailsLabel() {
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);

		// Both fields are cleared first because they are persisted, so a URL with fewer context
		// values cannot reuse ids from an earlier visit. For example, context "7" gives staffId 7
		// and id null, which opens an empty document for staff 7.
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

	@CommitAfter
	public Object onActionFromDelete(Long id) {
		staffService.deleteStaffIdDocument(id);
		return webSupport.createPageRenderLinkWithContext(StaffDetails.class,
				staffId);
	}

	@Override
	public void beginRender() {
		super.beginRender();
		staff = staffService.findStaff(staffId, true);
		// The stored ids are replaced by what the lookups return. An unknown staff id therefore
		// sends the user to the listing, and an unknown document id falls back to a new document.
		staffId = staff.getId();
		if (staffId == null) {
			throw new RedirectException(StaffListing.class);
		}
		row = staffService.findStaffIdDocument(id);
		id = row.getId();
	}

	public String getStaffInfo() {
		return new StringBuilder("(").append(staff.getStaffInfo()).append(")")
				.toString();
	}

}
