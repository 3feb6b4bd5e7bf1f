/*
 * Mobile page that adds one attachment to an existing leave of the current user. The leave id
 * comes from the page context and is persisted. beginRender sends the user home when no leave is
 * found for them. Validation demands a file within the size limit, and onSuccess stores it against
 * the leave, then opens that leave's details page.
 */
package mo.com.widebox.mdatt.pages.mobile;

import info.privonor.ioc.BinaryService;
import info.privonor.tapestry5.RedirectException;

import java.util.Date;

import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveFile;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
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

public class MobileMyLeaveFileDetails extends MobilePage {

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
	private Long leaveId;
	@Property
	private Leave leave;
	@Property
	private LeaveFile row;
	@Property
	private UploadedFile file;

	public void onValidateFromDetailsForm() {
		if (file == null) {
			detailsForm.recordError(messages.get("file-required"));
		} else if (file.getSize() > ApplicationConstants.FILE_SIZE_LIMIT) {
			detailsForm.recordError(messages.get("size-exceeded"));
		}
	}

	@CommitAfter
	public Object onSuccess() {
		// Looked up again on submit because leave is not persisted; a lookup with no id sends the
		// user home without saving.
		leave = leaveService.findLeave(leaveId, getCurrentUserId());
		if (leave.getId() == null) {
			return MobileHome.class;
		}
		row = new LeaveFile();
		row.setLeaveId(leave.getId());
		row.setSubmittedTime(new Date());
		row.setData(binaryService.readBinary(file.getStream()));
		row.setFileName(file.getFileName());
		leaveService.saveOrUpdateLeaveFile(row);
		log(getClass().getSimpleName(), "職員新增休假附件", toJson(row));
		// Carries leaveId as context so the details page's onActivate opens the same leave.
		return webSupport.createPageRenderLinkWithContext(MobileMyLeaveDetails.class, leaveId);
	}

	public String getDetailsLabel() {
		return messages.get("add");
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Reset so a request without context holds no stale id.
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
			throw new RedirectException(MobileHome.class);
		}
		row = new LeaveFile();
	}
}
