/*
 * Adds a staff-level check to the mobile login guard: after the parent's IP check and login
 * redirect, users below staff level are sent to the mobile login page with the current request URI
 * as its page context.
 */
package mo.com.widebox.mdatt.pages.mobile;

import mo.com.widebox.mdatt.services.web.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.Link;
import org.apache.tapestry5.ioc.annotations.Inject;

public abstract class MobilePage extends MobileProtectedPage {

	@Inject
	private WebSupport webSupport;

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		if (!isStaffLevel()) {
			Link loginLink = webSupport.createPageRenderLinkWithContext(MobileLogin.class,
					webSupport.getRequestURI());
			return loginLink;
		}
		return null;
	}

}
