package mo.com.widebox.mdatt.pages;

import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * The landing page of every level. Staff see one block per category, named after it; the page
 * falls back to STAFF_ACCOUNT_INFO when none is active.
 */
public class Home extends ProtectedPage {
	public static final String STAFF_ACCOUNT_INFO = "staffAccountInfo";

	@Inject
	private ComponentResources resources;

	@Inject
	private StaffService staffService;

	public void beginRender() {
		super.beginRender();
		if (getActiveCategory() == null) {
			setActiveCategory(STAFF_ACCOUNT_INFO);
		}
	}

	public Object getActiveBlock() {
		return resources.getBlock(getActiveCategory());
	}

	public String getCategoryCss(String category) {
		return category.equals(getActiveCategory()) ? "active" : null;
	}

	/**
	 * The staff member's hire date, for their leave summary.
	 */
	public String getHireDateText() {
		return staffService.findStaff(getCurrentUserId(), true).getHireDateText();
	}
}
