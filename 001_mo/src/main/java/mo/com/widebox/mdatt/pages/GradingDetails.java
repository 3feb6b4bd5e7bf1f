package mo.com.widebox.mdatt.pages;

import mo.com.widebox.mdatt.entities.Grading;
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
 * Adds or edits a grading. Without an id in the context the page adds one.
 */
public class GradingDetails extends AdminPage {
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
	private Grading row;
	
	public void onPrepareForSubmit(){
		row = appService.findGrading(id);
	}
	
	/**
	 * Code and Chinese name must each be unique among gradings. The row's own id is passed so its
	 * current values do not count as repeats.
	 */
	public void onValidateFromDetailsForm(){
		if(appService.isPropertyValueRepeated(Grading.class, row.getId(), "code", row.getCode())){
			detailsForm.recordError(messages.format("code-repeated", row.getCode()));
		}
		if(appService.isPropertyValueRepeated(Grading.class, row.getId(), "chiName", row.getChiName())){
			detailsForm.recordError(messages.format("name-repeated", row.getChiName()));
		}
	}
	
	@CommitAfter
	public Object onSuccess(){
		appService.saveOrUpdateGrading(row);
		log(getClass().getSimpleName(), id == null ? "新增分級" : "更新分級", toJson(row));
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
		row = appService.findGrading(id);
		id = row.getId();
	}

}
