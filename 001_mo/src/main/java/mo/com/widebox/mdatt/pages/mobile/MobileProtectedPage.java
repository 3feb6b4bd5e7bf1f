/*
 * Base for mobile pages that need a logged-in user. On activation it records the client IP in the
 * session and redirects to the mobile login page when no mobile user is present. Before rendering,
 * it logs the URL and sends users who must change their password to the forced-change page. It
 * also keeps a session-persisted active category for subclasses and templates.
 */
package mo.com.widebox.mdatt.pages.mobile;

import info.privonor.tapestry5.RedirectException;

import mo.com.widebox.mdatt.components.BaseComponent;
import mo.com.widebox.mdatt.services.web.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.SessionAttribute;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public abstract class MobileProtectedPage extends BaseComponent {

	@SessionAttribute("app.login.ip")
	private String currentIpAddress;

	@Inject
	private WebSupport webSupport;

	@Inject
	private Messages messages;

	@Persist
	private String activeCategory;

	/**
	 * On the first request the session attribute is still null, so the IP is only stored. On later
	 * requests a different address is logged together with the URL, and then it replaces the
	 * stored one.
	 */
	private void checkIpAddress() {
		String ip = webSupport.getIpAddress();
		if (!ip.equals(currentIpAddress)) {
			String url = webSupport.getRequestURL();
			if (currentIpAddress != null) {
				appLogger.log("checkIpAddress",
						"ip changed from " + currentIpAddress + " to " + ip + ", url=" + url);
			}
			currentIpAddress = ip;
		}
	}

	public Object onActivate(EventContext eventContext) {
		logger.debug("onActivate(EventContext)");
		checkIpAddress();
		if (getMobileUserId() == null) {
			throw new RedirectException(MobileLogin.class);
		}
		return null;
	}

	@BeginRender
	public void beginRender() {
		String url = webSupport.getRequestURL();
		logger.info("beginRender(), url=" + url);
		appLogger.log("render", url);
		// Leaving out the forced-change page itself stops that page from redirecting to itself on
		// every render.
		if (!(this instanceof MobileForceChangePassword) && isForceChangePassword()) {
			throw new RedirectException(MobileForceChangePassword.class);
		}
	}

	@AfterRender
	public void afterRender() {
		logger.debug("afterRender()");
	}

	public String getHtmlTitle() {
		return messages.get("html-title");
	}

	public String getActiveCategory() {
		return activeCategory;
	}

	public void setActiveCategory(String activeCategory) {
		this.activeCategory = activeCategory;
	}
}
