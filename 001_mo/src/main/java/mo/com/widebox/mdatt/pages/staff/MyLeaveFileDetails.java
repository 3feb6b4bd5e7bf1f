/*
 * Upload page that attaches one more file to an existing leave of the current user. The leave id
 * arrives in the page context and is kept in the session. beginRender and onSuccess both load the
 * leave scoped to the current user, and they send the user to Home if it cannot be found.
 * Validation requires a file within the size limit before onSuccess stores it.
 */
package mo.com.widebox.mdatt.pages.staff;

import info.privonor.ioc.BinaryService;
import info.privonor.tapestry5.RedirectException;

import java.util.Date;

import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveFile;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.pages.Home;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.upload.services.UploadedFile;

public class MyLeaveFileDetails extends StaffPage {
	@Inject
	private Messages messages;
	@Inject
	private LeaveService leaveService;
	@Inject
	private BinaryService binaryService;
	@Component
	private Form detailsForm;
	@Persist
	@Property
	private Long leaveId;
	@Property
	private Leave leave;
	@Property
	private LeaveFile row;
	@Property
	private UploadedFile file;

	public void onValidateFromDetailsForm() {
		// A missing file and an oversized file are reported separately; success only fires when
		// neither error was recorded.
		if (file == null) {
			detailsForm.recordError(messages.get("file-required"));
		} else if (file.getSize() > ApplicationConstants.FILE_SIZE_LIMIT) {
			detailsForm.recordError(messages.get("size-exceeded"));
		}
	}

	@CommitAfter
	public Object onSuccess() {
		// Loaded again on submit, because leave is not persisted between requests.
		leave = leaveService.findLeave(leaveId, getCurrentUserId());
		// A leave this user cannot load has no id, and no file is stored for it.
		if (leave.getId() == null) {
			return Home.class;
		}
		row = new LeaveFile();
		row.setLeaveId(leave.getId());
		row.setSubmittedTime(new Date());
		row.setData(binaryService.readBinary(file.getStream()));
		row.setFileName(file.getFileName());
		leaveService.saveOrUpdateLeaveFile(row);
		log(getClass().getSimpleName(), "職員新增休假附件", toJson(row));
		return MyLeaveDetails.class;
	}

	public String getDetailsLabel() {
		return messages.get("add");
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		leaveId = null;
		if (eventContext.getCount() > 0) {
			leaveId = eventContext.get(Long.class, 0);
		}
		return null;
	}

	public Long onPassivate() {
		return leaveId;
	}

	@Override
	public void beginRender() {
		super.beginRender();
		leave = leaveService.findLeave(leaveId, getCurrentUserId());
		if (leave.getId() == null) {
			throw new RedirectException(Home.class);
		}
		// Blank entity for the form to render against; the stored row is built fresh in onSuccess.
		row = new LeaveFile();
	}

}
