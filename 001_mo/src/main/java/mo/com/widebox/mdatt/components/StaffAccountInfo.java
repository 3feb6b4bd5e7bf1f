/*
 * Shows and saves the signed-in user's own staff record. beginRender loads the staff record and
 * the latest position record for the current user id. onPrepareForSubmit loads the record again so
 * the form submission binds into it, and onSuccess then saves it, writes an audit log entry with
 * the record as JSON and shows a success alert, all in one committed transaction. The photo link
 * carries the staff id back into onPhoto, which streams the stored bytes under the name
 * staff_photo.jpg.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.tapestry5.OctetStreamResponse;
import info.privonor.tapestry5.hibernate.PersistService;

import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.PositionStatus;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.Link;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class StaffAccountInfo extends BaseComponent{

	@Inject
	private ComponentResources resources;
	@Inject
	private StaffService staffService;
	@Inject
	private PersistService persistService;
	@Inject
	private Messages messages;
	@Inject
	private AlertManager alertManager;

	@Property
	private Staff row;
	@Property
	private PositionRecord positionRecord;
	
	public void onPrepareForSubmit(){
		row = staffService.findStaff(getCurrentUserId(),true);
	}

	public void onValidateFromDetailsForm(){

	}

	@CommitAfter
	public void onSuccess(){	
		persistService.saveOrUpdate(row);
		
		String userId = getClass().getSimpleName();
		log(userId,"更新職員",toJson(row));

		alertManager.info(messages.get("save-success"));
	}

	@BeginRender
	public void beginRender(){
		row  = staffService.findStaff(getCurrentUserId(),true);
		positionRecord = staffService.findLatestPositionRecordByStaffId(getCurrentUserId());
		// A record without an id is treated as not found, and rendering stops with an exception.
		if(row.getId()==null){
			throw new RuntimeException("staff not found.");
		}
	}

	public Link getPhoto(){
		Link returnLink = resources.createEventLink("photo", row.getId());
		return returnLink;
	}

	public StreamResponse onPhoto(Long staffId){
		byte[] binary = staffService.findStaffPhotoBinary(staffId);
		return new OctetStreamResponse(binary,"staff_photo.jpg");
	}
	
	public String getPositionText(){
		// A probation status appends a fixed marker to the position text.
		return positionRecord.getPositionText()+(PositionStatus.PROBATION.equals(positionRecord.getStatus())?"(試)":"");
	}
	
	public Integer getWorkingYear(){
		return staffService.getWorkingYear(row);
	}
	
	public String getALBalance(){
		return staffService.getALBalance(getCurrentUserId());
	}
}
