/*
 * Uploads a JPEG photo for one staff member, whose id arrives in the activation context and stays
 * persisted in the session. Validation reads the uploaded bytes and rejects content that is not
 * JPEG; on success the staff is looked up again, the photo is stored, the action is logged and the
 * user goes to the staff details page. The page also serves the current photo through a "photo"
 * event link that onPhoto handles.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.ioc.BinaryService;
import info.privonor.tapestry5.OctetStreamResponse;
import info.privonor.tapestry5.RedirectException;
import info.privonor.tapestry5.hibernate.PersistService;

import java.io.ByteArrayInputStream;

import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.services.StaffService;
import mo.com.widebox.mdatt.services.web.WebSupport;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.Link;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.upload.services.UploadedFile;

public class UploadPhoto extends AdminPage {

	@Component
	private Form form;
	@Inject
	private WebSupport webSupport;
	@Inject
	private Messages messages;
	@Inject
	private ComponentResources resources;
	@Inject
	private StaffService staffService;
	@Inject
	private BinaryService binaryService;
	@Inject
	private PersistService persistService;
	@Persist
	@Property
	private Long id;
	@Property
	private Staff row;
	@Property
	private UploadedFile file;

	public void onValidateFromForm() {
		// An absent or empty upload skips the JPEG check, and onSuccess then ignores it too.
		if (file != null && file.getSize() > 0) {
			byte[] binary = binaryService.readBinary(file.getStream());
			if (!binaryService.isJPEG(new ByteArrayInputStream(binary))) {
				form.recordError(messages.get("not-jpeg"));
			}
		}
	}

	@CommitAfter
	public Object onSuccess() {
		row = staffService.findStaff(id, true);
		// Saving needs an existing staff member and a non-empty file; otherwise returning this
		// re-renders the same page with nothing changed.
		if (row.getId() != null && file != null && file.getSize() > 0) {
			byte[] binary = binaryService.readBinary(file.getStream());
			staffService.savePhoto(id, binary);
			log(this.getClass().getSimpleName(), "上傳職員頭像");
			return webSupport.createPageRenderLinkWithContext(
					StaffDetails.class, id);
		}
		return this;
	}

	@Override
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

	@Override
	public void beginRender() {
		super.beginRender();
		row = staffService.findStaff(id, true);
		// A staff record with no id counts as not found and redirects home before anything
		// renders.
		if (row.getId() == null) {
			throw new RedirectException(Home.class);
		}
	}

	public Link getPhoto() {
		// The staff id becomes the event context, so the image request for this link reaches
		// onPhoto with that id.
		Link returnLink = resources.createEventLink("photo",
				new Object[] { row.getId() });
		return returnLink;
	}

	public StreamResponse onPhoto(Long staffId) {
		byte[] binary = staffService.findStaffPhotoBinary(staffId);
		// The bytes are sent as an octet stream under one fixed file name, whichever staff member
		// is asked for.
		return new OctetStreamResponse(binary, "staff_photo.jpg");
	}

	public String getStaffInfo() {
		return new StringBuilder("(").append(row.getStaffInfo()).append(")")
				.toString();
	}
}
