package mo.com.widebox.mdatt.pages.staff;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * The staff member's own leave, one block per category. The page falls back to LEAVE when none is
 * active.
 */
public class MyLeaveManagement extends StaffPage {
	public static final String LEAVE = "leave";

	@Inject
	private ComponentResources resources;

	@Override
	public void beginRender() {
		super.beginRender();
		if (getActiveCategory() == null)
			setActiveCategory(LEAVE);
	}

	public Object getActiveBlock() {
		// The block id must equal the active category name.
		return resources.getBlock(getActiveCategory());
	}
}
