/*
 * Adds, edits or deletes one Exemption period, with a begin and an end date, for one staff member.
 * The staff id and the optional entry id come from the context in that order and are kept in the
 * session. beginRender redirects to StaffListing when the staff member is missing. On submit, the
 * entry is reloaded, the date range is checked for order and for repeats against the staff
 * member's other exemptions, and the save is logged. The page then returns to StaffDetails.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.RedirectException;

import java.util.Date;

import mo.com.widebox.mdatt.entities.Exemption;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class ExemptionDetails extends AdminPage {
	@Inject
	private Messages messages;
	@Component
	private Form detailsForm;
	@Persist
	@Property
	private Long id;
	@Persist
	@Property
	private Long staffId;
	@Property
	private Staff staff;
	@Property
	private Exemption row;
	@Inject
	private StaffService staffService;
	
	public void onPrepareForSubmit(){
		row = staffService.findExemption(id);
	}
	
	public void onValidateFromDetailsForm(){
		Date beginDate = row.getBeginDate();
		Date endDate = row.getEndDate();
		// Runs only when both dates are filled. A reversed range records begin-after-end and skips
		// the repeat check. Otherwise the staff service is asked about this staff member's range,
		// passing this row's id, and any non-blank text it returns is placed into the
		// date-repeated message.
		if(beginDate != null && endDate != null){
			if(beginDate.compareTo(endDate) > 0){
				detailsForm.recordError(messages.get("begin-after-end"));
			} else {
				String msg = staffService.isDateRepeatedOfExemption(staffId, row.getId(), beginDate, endDate);
				if(StringHelper.isNotBlank(msg)){
					detailsForm.recordError(messages.format("date-repeated", msg));
				}
			}
		}
		
	}
	
	@CommitAfter
	public Object onSuccess(){
		// Only a new entry gets the staff id; an existing entry keeps its own.
		if(row.getId() == null){
			row.setStaffId(staffId);
		}
		staffService.saveOrUpdateExemption(row);
		// The log label depends on the page id: a null id logs the add label, otherwise the update
		// label.
		log(getClass().getSimpleName(), 
				id == null? "新增職員不受上下班時間的限制" : "更新職員不受上下班時間的限制", 
					toJson(row));
		return StaffDetails.class;
	}
	
	public String getDetailsLabel(){
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}
	
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		staffId = null;
		id = null;
		// Context order is staff id first, entry id second; any value that is missing stays null.
		if(eventContext.getCount() > 0){
			staffId = eventContext.get(Long.class, 0);
		}
		if(eventContext.getCount() > 1){
			id = eventContext.get(Long.class, 1);
		}
		return null;
	}
	
	public Long[] onPassivate(){
		return new Long[]{staffId, id};
	}
	
	public void beginRender() {
		super.beginRender();
		staff = staffService.findStaff(staffId, true);
		// Read back from the loaded staff so that an unknown staff id becomes null and redirects.
		staffId = staff.getId();
		if(staffId == null){
			throw new RedirectException(StaffListing.class);
		}
		row = staffService.findExemption(id);
		// Sets id to the loaded entry's id, so an unknown entry id is treated as adding.
		id = row.getId();
	}

	@CommitAfter
	public Object onActionFromDelete(Long id) {
		// The entry is loaded and logged as JSON before it is deleted, so the log keeps what was
		// removed.
		row = staffService.findExemption(id);
		log(getClass().getSimpleName(), "刪除職員不受上下班時間的限制", toJson(row));
		staffService.deleteExemption(id);
		return StaffDetails.class;
	}
	
	public String getStaffInfo(){
		return new StringBuilder("(")
			.append(staff.getStaffInfo())
			.append(")")
			.toString();
	}
}
