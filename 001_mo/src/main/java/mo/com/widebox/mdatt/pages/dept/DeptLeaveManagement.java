/*
 * Page that renders one block picked by the active category, defaulting to "leave" when none is
 * set, and offers a method for posting info alerts.
 */
package mo.com.widebox.mdatt.pages.dept;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.ioc.annotations.Inject;

public class DeptLeaveManagement extends DepartmentPage {
	public static final String LEAVE = "leave";

	@Inject
	private ComponentResources resources;
	@Inject
	private AlertManager alertManager;

	@Override
	public void beginRender() {
		super.beginRender();
		if (getActiveCategory() == null)
			setActiveCategory(LEAVE);
	}

	public Object getActiveBlock() {
		return resources.getBlock(getActiveCategory());
	}

	public void setAlertManagerInfo(String alert) {
		alertManager.info(alert);
	}
}
