/*
 * Invalidates the current session on activation, creating a session first if there is none, then
 * sends the user back to the mobile login page.
 */
package mo.com.widebox.mdatt.pages.mobile;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Request;

public class MobileLogout {

	@Inject
	private Request request;

	public Object onActivate() {
		request.getSession(true).invalidate();
		return MobileLogin.class;
	}
}
