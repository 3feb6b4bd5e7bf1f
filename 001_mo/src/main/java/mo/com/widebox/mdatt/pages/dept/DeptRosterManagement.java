/*
 * Holds the year, month, staff status and active category for the department roster page. It
 * renders the template block whose id equals the active category, and it fills in defaults on the
 * first render.
 */
package mo.com.widebox.mdatt.pages.dept;

import info.privonor.utils.CalendarHelper;

import mo.com.widebox.mdatt.entities.enums.StaffStatus;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class DeptRosterManagement extends DepartmentPage {
	/**
	 * Default category. It must match the id of a block in the page template, because
	 * getActiveBlock looks blocks up by this string.
	 */
	public static final String ROSTER="roster";
	
	@Inject
	private ComponentResources resources;
	
	@Inject
	private Messages messages;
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
			// Stores one more than CalendarHelper.monthOfToday(). Anything that sets or reads
			// month must use the same numbering.
			month=CalendarHelper.monthOfToday()+1;
		}
	}
	
	public Object getActiveBlock() {
		return resources.getBlock(getActiveCategory());
	}
}
