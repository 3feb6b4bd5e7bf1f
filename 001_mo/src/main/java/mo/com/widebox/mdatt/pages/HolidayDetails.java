package mo.com.widebox.mdatt.pages;

import mo.com.widebox.mdatt.entities.Holiday;
import mo.com.widebox.mdatt.services.HolidayService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * Adds, edits or deletes one holiday. Without an id in the context the page adds.
 */
public class HolidayDetails extends AdminPage {
	@Component
	private Form detailsForm;
	@Inject
	private Messages messages;
	@Inject
	private HolidayService holidayService;
	
	@Persist
	@Property
	private Long id;
	@Property
	private Holiday row;
	
	public void onPrepareForSubmit(){
		row = holidayService.findHoliday(id);
	}
	
	/**
	 * Only one holiday per date. The row's own id is passed so it does not clash with itself.
	 */
	public void onValidateFromDetailsForm(){
		if(row.getDate() != null && holidayService.isDateRepeated(row)){
			detailsForm.recordError(messages.format("date-repeated", row.getDateText()));
		}
	}
	
	@CommitAfter
	public Object onSuccess(){
		holidayService.saveOrUpdateHoliday(row);
		log(getClass().getSimpleName(), id == null ? "新增假期" : "更新假期", toJson(row));
		return HolidayListing.class;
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
		row = holidayService.findHoliday(id);
		id = row.getId();
	}

	@CommitAfter
	public Object onActionFromDelete(Long id) {
		// Loaded before deleting so the log keeps the record's content.
		row = holidayService.findHoliday(id);
		log(getClass().getSimpleName(), "刪除假期", toJson(row));
		holidayService.deleteHoliday(id);
		return HolidayListing.class;
	}
}
