/*
 * The id comes from the page context and is kept in the session. An unknown id loads an empty
 * intern, which is the add case. On submit the intern is reloaded, then checked and saved. The
 * generated id is then stored back, so the page stays on the saved record. The photo is served
 * through an event link that carries the intern's id.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.OctetStreamResponse;

import mo.com.widebox.mdatt.entities.Intern;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.InternService;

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
 * 実習生の詳細の画面
 */
public class InternDetails extends AdminPage {
	@Component
	private Form detailsForm;
	
	@Inject
	private Messages messages;

	@Inject
	private InternService internService;

	@Inject
	private AlertManager alertManager;
	
	@Inject
	private AppService appService;
	
	@Inject
	private ComponentResources resources;

	@Persist
	@Property
	private Long id;

	@Persist
	@Property
	private Intern row;

	public void onPrepareForSubmit(){
		row = internService.findIntern(id);
	}

	public void onValidateFromDetailsForm() {
		// The number is trimmed before the check, so surrounding spaces cannot hide a repeat, and
		// the trimmed value is what gets saved.
		row.setInternNo(StringHelper.trim(row.getInternNo()));
		// The page's own id is passed so the record's current number does not count as a repeat;
		// it is null when adding.
		if (appService.isPropertyValueRepeated(Intern.class, id, "internNo", row.getInternNo())) {
			detailsForm.recordError(messages.get("internNo-repeated"));
		} 
	}

	@CommitAfter
	public void onSuccess() {
		internService.saveOrUpdateIntern(row);
		// The add or update wording depends on whether id was still null before this save.
		log(getClass().getSimpleName(), 
				id==null?"\u65b0\u589e\u5be6\u7fd2":"\u66f4\u65b0\u5be6\u7fd2");
		// After a first save, id takes the generated id, so onPassivate puts it in the address and
		// the re-rendered page shows the saved record.
		id = row.getId();
		alertManager.info(messages.get("save-success"));
	}

	public Link getPhoto() {
		// The row id travels as the event context and reaches onPhoto as internId.
		Link returnLink = resources.createEventLink("photo", new Object[]{row.getId()});
		return returnLink;
	}
	
	public StreamResponse onPhoto(Long internId) {
		byte[] binary = internService.findInternPhotoBinary(internId);
		return new OctetStreamResponse(binary, "intern_photo.jpg");
	}
	
	public String getDetailsLabel(){
		return messages.get(row.getId()==null?"add":"view-or-update");
	}
	
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Reset first, so a request with no context means add instead of reusing the id kept in
		// the session.
		id = null;
		if (eventContext.getCount() > 0) {
			id = eventContext.get(Long.class, 0);
		}
		return null;
	}

	public Long onPassivate() {
		return id;
	}
	
	public void beginRender (){
		super.beginRender();
		
		row = internService.findIntern(id);
		// Keeps id in step with what was found, so an unknown id falls back to null.
		id = row.getId();
	}

}
