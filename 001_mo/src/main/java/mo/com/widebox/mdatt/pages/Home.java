package mo.com.widebox.mdatt.pages;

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

	public void beginRender() {
		super.beginRender();
		if (getActiveCategory() == null) {
			setActiveCategory(STAFF_ACCOUNT_INFO);
		}
	}

	public Object getActiveBlock() {
		return resources.getBlock(getActiveCategory());
	}
}
