/*
 * Uploads a photo for an existing intern, named by the context id, which is kept in the session.
 * beginRender sends the visitor to Home when no intern has that id. Validation reads the upload
 * and rejects content that is not JPEG. onSuccess reads it again, stores it against the intern and
 * redirects to that intern's details. The current photo is streamed through an event link carrying
 * the intern's id.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.ioc.BinaryService;
import info.privonor.tapestry5.OctetStreamResponse;
import info.privonor.tapestry5.RedirectException;
import info.privonor.tapestry5.hibernate.PersistService;

import java.io.ByteArrayInputStream;

import mo.com.widebox.mdatt.entities.Intern;
import mo.com.widebox.mdatt.services.InternService;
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

public class InternUploadPhoto extends AdminPage {

	@Component
	private Form form;
	@Inject
	private WebSupport webSupport;
	@Inject
	private Messages messages;
	@Inject
	private ComponentResources resources;
	@Inject
	private InternService internService;
	@Inject
	private BinaryService binaryService;
	@Inject
	private PersistService persistService;

	@Persist
	@Property
	private Long id;

	@Property
	private Intern row;
	@Property
	private UploadedFile file;


	public void onValidateFromForm() {

		// A missing or empty upload skips the check and records no error; onSuccess then saves
		// nothing.
		if (file != null && file.getSize() > 0) {
			byte[] binary = binaryService.readBinary(file.getStream());
			// The test runs on the uploaded bytes, not on the file name.
			if (!binaryService.isJPEG(new ByteArrayInputStream(binary))) {
				form.recordError(messages.get("not-jpeg"));
			}
		}
	}

	@CommitAfter
	public Object onSuccess() {
		
		// row is not kept across requests, so it is reloaded from the id kept in the session.
		row = internService.findIntern(id);

		// When the intern is gone or no file came with the form, the page returns itself and
		// re-renders the upload form.
		if (row.getId() != null && file != null && file.getSize() > 0) {
			byte[] binary = binaryService.readBinary(file.getStream());
			internService.savePhoto(id, binary);
			
			log(getClass().getSimpleName(), "上傳職員頭像");

			// The id goes in the link's context, where InternDetails.onActivate reads it.
			return webSupport.createPageRenderLinkWithContext(
					InternDetails.class, id);
		}
		return this;
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Reset so a request with no context leaves id null, which beginRender turns into a
		// redirect.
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

		row = internService.findIntern(id);
		// An absent or unknown id loads an empty intern with a null id.
		if (row.getId() == null) {
			throw new RedirectException(Home.class);
		}
	}

	public Link getPhoto() {
		Link returnLink = resources.createEventLink("photo", row.getId());
		return returnLink;
	}

	public StreamResponse onPhoto(Long internId) {
		byte[] binary = internService.findInternPhotoBinary(internId);

		StreamResponse response = new OctetStreamResponse(binary,
				"intern_photo.jpg");
		return response;
	}

	public String getInternInfo() {
		StringBuilder sb = new StringBuilder();
		// An info of "A" gives "(A)".
		sb.append("(").append(row.getInternInfo()).append(")");
		return sb.toString();
	}
}
