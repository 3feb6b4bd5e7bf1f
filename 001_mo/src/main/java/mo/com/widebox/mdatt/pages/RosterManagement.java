package mo.com.widebox.mdatt.pages;

import info.privonor.utils.CalendarHelper;

import mo.com.widebox.mdatt.entities.enums.StaffStatus;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * Shows one roster block per category, named after it. The page falls back to ROSTER when none is
 * active.
 */
public class RosterManagement extends AdminPage {
	public static final String ROSTER="roster";
	
	@Inject
	private ComponentResources resources;
	
	@Persist
	private boolean autoSet;
	@Persist
	@Property
	private Integer year;
	@Persist
	@Property
	private Integer month;
	@Persist
	@Property
	private StaffStatus staffStatus;
	
	public boolean isAutoSet() {
		return autoSet;
	}
	public void setAutoSet(boolean autoSet) {
		this.autoSet = autoSet;
	}
	public void beginRender() {
		super.beginRender();
		if(getActiveCategory()==null) {
			setActiveCategory(ROSTER);
		}
		if(year==null) {
			year=CalendarHelper.yearOfToday();
		}
		if(month==null) {
			// month is held 1-based, as RosterListing and UploadRoster read it.
			month=CalendarHelper.monthOfToday()+1;
		}
	}
	
	public Object getActiveBlock() {
		return resources.getBlock(getActiveCategory());
	}
}
