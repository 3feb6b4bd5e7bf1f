/*
 * Invalidates the session, creating one first if absent, then sends the visitor to Login.
 */
package mo.com.widebox.mdatt.pages;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Request;

public class Logout {

	@Inject
	private Request request;

	public Object onActivate() {
		request.getSession(true).invalidate();
		return Login.class;
	}
}
