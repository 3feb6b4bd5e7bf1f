package mo.com.widebox.mdatt.pages.dept;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * Hosts the Report_* components, one block per report, named after the category. The page falls
 * back to A8 when none is active.
 */
public class DeptReports extends DepartmentPage {
	public static final String A8 = "a8";

	@Inject
	private ComponentResources resources;

	@Override
	public void beginRender() {
		super.beginRender();
		if (getActiveCategory() == null) {
			setActiveCategory(A8);
		}
	}

	public Object getActiveBlock() {
		// The block id must equal the active category name.
		return resources.getBlock(getActiveCategory());
	}
}
