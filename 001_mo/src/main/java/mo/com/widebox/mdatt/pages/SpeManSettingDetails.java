package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.hibernate.PersistService;

import mo.com.widebox.mdatt.entities.SpeManSetting;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * Adds or edits a special manager setting: one manager (picked on SelectSpeManager) and the staff
 * he manages (SpeManSettingEntryListing, added on SelectSpeManagerEntry once the setting is
 * saved). The chosen manager is held in the session field staffId, apart from the row, so it
 * survives re-renders.
 */
public class SpeManSettingDetails extends AdminPage {
	@Inject
	private Messages messages;
	@Inject
	private AlertManager alertManager;
	@Component
	private Form detailsForm;
	
	@Persist
	@Property
	private Long id;
	@Property
	private SpeManSetting row;
	@Inject
	private AppService appService;
	@Inject
	private StaffService staffService;
	@Inject
	private PersistService persistService;
	@Persist
	private Long staffId;
	@Persist
	@Property
	private boolean isNotFirst;
	
	public Long getStaffId() {
		return staffId;
	}

	public void setStaffId(Long staffId) {
		this.staffId = staffId;
	}

	public void onPrepareForSubmit(){
		row = appService.findSpeManSetting(id);
	}
	
	/**
	 * Stays on the page, so that the staff managed can be added to a new setting once it has an
	 * id.
	 */
	@CommitAfter
	public void onSuccess(){
		// The manager is always taken from the page's choice, not from the form.
		row.setStaffId(staffId);
		persistService.saveOrUpdate(row);
		log(getClass().getSimpleName(), id == null? "新增特殊人員設定" : "更新特殊人員設定", toJson(row));
		alertManager.info(messages.get("save-success"));
		// onPassivate then carries the saved id, so the page re-renders the stored row.
		id = row.getId();
	}
	
	public String getDetailsLabel(){
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}
	
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		Long lastId = id;
		id = null;
		if(eventContext.getCount() > 0){
			id = eventContext.get(Long.class, 0);
		}
		// Another setting (or a new one) drops the manager picked for the last one.
		if(id == null ? lastId != null : !id.equals(lastId)){
			init();
		}
		return null;
	}
	
	public Long onPassivate(){
		return id;
	}
	
	public void beginRender() {
		super.beginRender();
		row = appService.findSpeManSetting(id);
		id = row.getId();
		// take the stored manager only on the first render, so a manager picked on the page is kept
		if(!isNotFirst && id != null){
			staffId = row.getStaffId();
		}
		// Set after the first render so later renders keep the manager picked on the page.
		isNotFirst = true;
	}

	@CommitAfter
	public Object onActionFromDelete(Long id) {
		row = appService.findSpeManSetting(id);
		log(getClass().getSimpleName(), "刪除特殊人員設定", toJson(row));
		appService.deleteSpeManSetting(id);
		
		init();
		return SystemManagement.class;
	}

	public String getStaffName() {
		// No choice or an unknown id is expected to give an empty staff with a null id, shown as
		// blank.
		Staff staff = staffService.findStaff(staffId, false);
		return staff.getId() == null? "" : staff.getStaffInfo();
	}

	public void init() {
		staffId = null;
		isNotFirst = false;
	}

}
