package mo.com.widebox.mdatt.pages;

import mo.com.widebox.mdatt.entities.Position;
import mo.com.widebox.mdatt.services.AppService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * Adds or edits a position. Without an id in the context the page adds one.
 */
public class PositionDetails extends AdminPage {
	@Component
	private Form detailsForm;
	@Inject
	private Messages messages;
	@Inject
	private AppService appService;
	
	@Persist
	@Property
	private Long id;
	@Property
	private Position row;
	
	public void onPrepareForSubmit(){
		row = appService.findPosition(id);
	}
	
	/**
	 * Seq, which is also the position number, and Chinese name must each be unique among
	 * positions. The row's own id is passed so its current values do not count as repeats.
	 */
	public void onValidateFromDetailsForm(){
		if(appService.isPropertyValueRepeated(Position.class, row.getId(), "seq", row.getSeq())){
			detailsForm.recordError(messages.format("seq-repeated", row.getSeq()));
		}
		if(appService.isPropertyValueRepeated(Position.class, row.getId(), "chiName", row.getChiName())){
			detailsForm.recordError(messages.format("name-repeated", row.getChiName()));
		}
	}
	
	@CommitAfter
	public Object onSuccess(){
		appService.saveOrUpdatePosition(row);
		log(getClass().getSimpleName(), id == null ? "新增職位" : "更新職位", toJson(row));
		return SystemManagement.class;
	}
	
	public String getDetailsLabel(){
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}
	
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		id = null;
		if(eventContext.getCount() > 0){
			id = eventContext.get(Long.class, 0);
		}
		return null;
	}
	
	public Long onPassivate(){
		return id;
	}
	
	public void beginRender() {
		super.beginRender();
		// An unknown id gives an empty row, which is the add case.
		row = appService.findPosition(id);
		id = row.getId();
	}

}
