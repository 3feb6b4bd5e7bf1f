package mo.com.widebox.mdatt.pages;

import java.util.Date;

import mo.com.widebox.mdatt.entities.SpecialUserRight;
import mo.com.widebox.mdatt.services.UserRightService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * Adds or edits the special rights of one staff for a period. Without an id in the context the
 * page adds one.
 */
public class SpecialUserRightDetails extends AdminPage {
	@Inject
	private Messages messages;
	@Component
	private Form detailsForm;
	@Inject
	private UserRightService userRightService;
	
	@Persist
	@Property
	private Long id;
	@Property
	private SpecialUserRight row;
	
	public void onPrepareForSubmit(){
		row = userRightService.findSpecialUserRight(id);
	}
	
	public void onValidateFromDetailsForm(){
		Date beginDate = row.getBeginDate();
		Date endDate = row.getEndDate();
		// The end date may be empty, meaning the right never ends.
		if(beginDate != null && endDate != null && beginDate.compareTo(endDate) > 0){
			detailsForm.recordError(messages.get("begin-after-end"));
		}
	}
	
	@CommitAfter
	public Object onSuccess(){
		userRightService.saveOrUpdateSpecialUserRight(row);
		log(getClass().getSimpleName(), id == null ? "新增特殊權限" : "更新特殊權限", toJson(row));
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
		row = userRightService.findSpecialUserRight(id);
		id = row.getId();
	}

	@CommitAfter
	public Object onActionFromDelete(Long id) {
		// Loaded before deleting so the log keeps the record's content.
		row = userRightService.findSpecialUserRight(id);
		log(getClass().getSimpleName(), "刪除特殊權限", toJson(row));
		userRightService.deleteSpecialUserRight(id);
		return SystemManagement.class;
	}

}
