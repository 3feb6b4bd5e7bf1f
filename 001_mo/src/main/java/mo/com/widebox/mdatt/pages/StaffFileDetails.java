/*
 * Handles the form for one personnel file of a staff member. onActivate reads the staff id and the
 * optional file id from the context. beginRender loads the staff, redirects when it is unknown,
 * and then loads the file row. On submit the row is reloaded, validation checks the upload, and
 * onSuccess stores the upload's bytes and name before returning to the staff member's details.
 * Both ids are persisted in the session and handed back by onPassivate.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.ioc.BinaryService;
import info.privonor.tapestry5.RedirectException;

import java.util.Date;

import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.StaffFile;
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

/**
 * Uploads or edits a personnel file of a staff member. Its context is staffId then an optional
 * file id. Files are downloaded and deleted from StaffFileListing.
 */
public class StaffFileDetails extends AdminPage {
	@Inject
	private Messages messages;
	@Inject
	private StaffService staffService;
	@Inject
	private BinaryService binaryService;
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
	private StaffFile row;
	@Property
	private UploadedFile file;

	/**
	 * The row is not persisted, so it is reloaded by the persisted id before the form writes its
	 * values into it.
	 */
	public void onPrepareForSubmit() {
		row = staffService.findStaffFile(id);
	}

	public void onValidateFromDetailsForm() {
		// A new file must come with an upload. An existing one may be saved without it and keeps
		// its stored data.
		if (row.getId() == null && file == null) {
			detailsForm.recordError(messages.get("file-required"));
		}
		// This check holds for new and existing files alike. UploadedFile.getSize gives the size
		// in bytes.
		if (file != null && file.getSize() > ApplicationConstants.FILE_SIZE_LIMIT) {
			detailsForm.recordError(messages.get("size-exceeded"));
		}
	}

	@CommitAfter
	public Object onSuccess() {
		// The persisted id, not the row's, decides the new case. Owner and submission time are set
		// only on creation, so an edit keeps the first submitted time.
		if (id == null) {
			row.setStaffId(staffId);

			row.setSubmittedTime(new Date());
		}

		// With no upload, the stored data and file name stay as they were.
		if (file != null) {
			row.setData(binaryService.readBinary(file.getStream()));
			row.setFileName(file.getFileName());
		}

		staffService.saveOrUpdateStaffFile(row);
		log(getClass().getSimpleName(),
				id == null ? "新增職員人事檔案文件" : "更新職員人事檔案文件", toJson(row));

		return webSupport.createPageRenderLinkWithContext(StaffDetails.class,
				staffId);
	}

	public String getDetailsLabel() {
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Both ids are reset first, so a context value missing this time does not reuse an id
		// persisted from an earlier visit. For example, context [5] gives staffId 5 and a null id,
		// which is an add for staff 5.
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
		// The order is the one onActivate reads: staff id first, file id second.
		return new Long[] { staffId, id };
	}

	@Override
	public void beginRender() {
		super.beginRender();
		staff = staffService.findStaff(staffId, true);
		// The id is taken from the loaded staff, so an unknown staffId becomes null and leads to
		// the redirect.
		staffId = staff.getId();
		if (staffId == null) {
			throw new RedirectException(StaffListing.class);
		}
		row = staffService.findStaffFile(id);
		id = row.getId();
	}

	public String getStaffInfo() {
		return new StringBuilder("(").append(staff.getStaffInfo()).append(")")
				.toString();
	}

}
