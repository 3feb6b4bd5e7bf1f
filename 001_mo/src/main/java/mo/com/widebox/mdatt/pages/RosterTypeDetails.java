package mo.com.widebox.mdatt.pages;

import java.util.Date;

import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.services.AppService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.FieldTranslator;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;

/**
 * Adds or edits a roster type of one department. Without an id in the context the page adds one.
 * The four duty times are text fields that take the timeOnlyTranslator (translate="prop:
 * timeOnlyTranslator"), which reads "HH:mm" into a time on a fixed date.
 */
public class RosterTypeDetails extends AdminPage {
	@Component
	private Form detailsForm;
	@Inject
	private Messages messages;
	@Inject
	private AppService appService;
	@InjectService("timeOnlyTranslator")
	private FieldTranslator<Date> timeOnlyTranslator;
	
	@Persist
	@Property
	private Long id;
	@Property
	private RosterType row;
	
	public FieldTranslator<Date> getTimeOnlyTranslator() {
		return timeOnlyTranslator;
	}
	
	public void onPrepareForSubmit(){
		row = appService.findRosterType(id);
	}
	
	/**
	 * The code must be unique within the department, because rosters are entered by code. The
	 * effective date must not be after the invalid date.
	 */
	public void onValidateFromDetailsForm(){
		if(appService.isPropertyValueRepeatedForRosterType(row.getId(), row.getDepartmentId(), "code", row.getCode())){
			detailsForm.recordError(messages.format("code-repeated", row.getCode()));
		}
		Date effectiveDate = row.getEffectiveDate();
		Date invalidDate = row.getInvalidDate();
		if(effectiveDate != null && invalidDate != null && effectiveDate.after(invalidDate)){
			detailsForm.recordError(messages.get("date-warning"));
		}
	}
	
	@CommitAfter
	public Object onSuccess(){
		appService.saveOrUpdateRosterType(row);
		log(getClass().getSimpleName(), id == null ? "新增排班類型" : "更新排班類型", toJson(row));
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
		row = appService.findRosterType(id);
		id = row.getId();
	}

}
