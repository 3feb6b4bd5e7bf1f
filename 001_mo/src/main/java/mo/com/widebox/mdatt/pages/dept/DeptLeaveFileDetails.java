/*
 * Page for attaching a file to a staff member's leave. staffId and leaveId come from the context,
 * are persisted, and are written back by passivation. beginRender loads the leave and redirects
 * home if it is missing. Validation requires a file no larger than
 * ApplicationConstants.FILE_SIZE_LIMIT. Success stores it as a new LeaveFile only when the current
 * user is that staff member and the leave belongs to them, then always returns to the leave
 * details page.
 */
package mo.com.widebox.mdatt.pages.dept;

import info.privonor.ioc.BinaryService;
import info.privonor.tapestry5.RedirectException;

import java.util.Date;

import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveFile;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.pages.Home;
import mo.com.widebox.mdatt.services.LeaveService;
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

public class DeptLeaveFileDetails extends DepartmentPage {

	@Inject
	private Messages messages;
	@Inject
	private LeaveService leaveService;
	@Inject
	private BinaryService binaryService;
	@Inject
	private WebSupport webSupport;

	@Component
	private Form detailsForm;

	@Persist
	@Property
	private Long staffId;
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
		// A missing file and an oversized file are separate errors, and either one blocks
		// onSuccess.
		if (file == null)
			detailsForm.recordError(messages.get("file-required"));
		else if (file.getSize() > ApplicationConstants.FILE_SIZE_LIMIT)
			detailsForm.recordError(messages.get("size-exceeded"));
	}

	@CommitAfter
	public Object onSuccess() {

		// Both canEdit and a leave found for this staff and leave id are required. If either
		// fails, nothing is stored, but the redirect below still happens.
		if (canEdit() && leaveService.findLeave(leaveId, staffId).getId() != null) {
			row = new LeaveFile();
			row.setLeaveId(leaveId);
			row.setSubmittedTime(new Date());
			// The upload is read fully into memory and stored on the entity with its original file
			// name.
			row.setData(binaryService.readBinary(file.getStream()));
			row.setFileName(file.getFileName());
			leaveService.saveOrUpdateLeaveFile(row);
			
			log(getClass().getSimpleName(), "主管新增職員休假附件" , toJson(row));

		}
		return webSupport.createPageRenderLinkWithContext(DeptLeaveDetails.class, staffId, leaveId);

	}

	public String getDetailsLabel() {

		return messages.get("add");
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);

		staffId = null;
		leaveId = null;

		if (eventContext.getCount() > 0) {
			staffId = eventContext.get(Long.class, 0);
		}
		if (eventContext.getCount() > 1) {
			leaveId = eventContext.get(Long.class, 1);
		}

		return null;
	}

	public Long[] onPassivate() {

		return new Long[] { staffId, leaveId };
	}

	@Override
	public void beginRender() {
		super.beginRender();

		// This lookup passes a null staff id, so it does not check ownership; onSuccess does.
		leave = leaveService.findLeave(leaveId, null);
		if (leave.getId() == null) {
			throw new RedirectException(Home.class);
		}
		row = new LeaveFile();
	}

	/**
	 * True only when the logged-in user's id equals the staffId from the context.
	 */
	public boolean canEdit() {
		return getCurrentUserId().equals(staffId);
	}

}
