/*
 * Tapestry page that attaches one more file to an existing leave. The context supplies the staff
 * id and leave id, and beginRender sends the user to Home when the leave cannot be found. On
 * submit, validation requires a file within the size limit, then onSuccess stores it as a new
 * LeaveFile linked to the leave and returns to LeaveDetails.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.ioc.BinaryService;
import info.privonor.tapestry5.RedirectException;

import java.util.Date;

import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveFile;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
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

public class LeaveFileDetails extends AdminPage {
	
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
	
	/**
	 * A missing file and an oversized file are separate errors, and only one of them is reported.
	 */
	public void onValidateFromDetailsForm() {
		
		if (file == null) {
			detailsForm.recordError(messages.get("file-required"));
		} else if (file.getSize() > ApplicationConstants.FILE_SIZE_LIMIT) {
			detailsForm.recordError(messages.get("size-exceeded"));
		}
		
	}
	
	/**
	 * Stores the file's whole stream with the current time, linked to the persisted leaveId.
	 */
	@CommitAfter
	public Object onSuccess() {
		row = new LeaveFile();
		row.setLeaveId(leaveId);
		row.setSubmittedTime(new Date());
		row.setData(binaryService.readBinary(file.getStream()));
		row.setFileName(file.getFileName());
		leaveService.saveOrUpdateLeaveFile(row);
		log(this.getClass().getSimpleName(), "新增職員休假文件", toJson(row));
		return LeaveDetails.class;
	}
	
	public String getDetailsLabel() {
		return messages.get("add");
	}
	
	/**
	 * The context is staffId then leaveId; both are cleared first so stale session values are not
	 * reused.
	 */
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
		
		return new Long[]{staffId, leaveId};
	}
	
	/**
	 * A blank leave without an id means no match was found, so the user is redirected.
	 */
	public void beginRender() {
		super.beginRender();
		leave = leaveService.findLeave(leaveId, null);
		if (leave.getId() == null) {
			throw new RedirectException(Home.class);
		}
		row = new LeaveFile();
	}
	
}
