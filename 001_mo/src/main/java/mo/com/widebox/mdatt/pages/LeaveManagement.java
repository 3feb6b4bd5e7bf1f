/*
 * Tapestry page that renders the template block named by the active category, falling back to the
 * "leave" block when no category is set.
 */
package mo.com.widebox.mdatt.pages;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.ioc.annotations.Inject;

public class LeaveManagement extends AdminPage {
	public static final String LEAVE = "leave";

	@Inject
	private ComponentResources resources;
	
	@Inject
	private AlertManager alertManager;

	public void beginRender() {
		super.beginRender();
		if (getActiveCategory() == null) {
			setActiveCategory(LEAVE);
		}
	}

	public Object getActiveBlock() {
		return resources.getBlock(getActiveCategory());
	}
	
	/**
	 * Lets callers show an info alert on this page.
	 */
	public void setAlertManagerInfo(String alert) {
		alertManager.info(alert);
	}
}
