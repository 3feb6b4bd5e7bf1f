package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.RedirectException;

import mo.com.widebox.mdatt.components.BaseComponent;
import mo.com.widebox.mdatt.services.web.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.AfterRender;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.SessionAttribute;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * Base of the web pages that need a login: the twin of MobileProtectedPage for the web session.
 */
public abstract class ProtectedPage extends BaseComponent {

	@SessionAttribute("app.login.ip")
	private String currentIpAddress;

	@Inject
	private WebSupport webSupport;

	@Persist
	private String activeCategory;

	/**
	 * The IP change is logged and the new address accepted; the request is never refused for it.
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

	/**
	 * Subclasses ignore the return value, so a visitor who is not logged in on the web is stopped
	 * by a thrown redirect to Login.
	 */
	public Object onActivate(EventContext eventContext) {
		logger.debug("onActivate(EventContext)");
		checkIpAddress();
		if (getWebUserId() == null) {
			throw new RedirectException(Login.class);
		}
		return null;
	}

	@BeginRender
	public void beginRender() {
		String url = webSupport.getRequestURL();
		logger.info("beginRender(), url=" + url);
		appLogger.log("render", url);
		// The forced pages themselves are excluded, or they would keep redirecting to themselves.
		// The password change comes before the staff details, as in Border's tabs.
		if (!(this instanceof ForceChangePassword) && isForceChangePassword()) {
			throw new RedirectException(ForceChangePassword.class);
		}
		if (!(this instanceof ForceChangePassword) && !(this instanceof ForceStaffDetails)
				&& isForceStaffDetails()) {
			throw new RedirectException(ForceStaffDetails.class);
		}
	}

	@AfterRender
	public void afterRender() {
		logger.debug("afterRender()");
	}

	/**
	 * The event of the links that switch a page to another category's block.
	 */
	public void onSwitchCategory(String category) {
		activeCategory = category;
	}

	public String getActiveCategory() {
		return activeCategory;
	}

	public void setActiveCategory(String activeCategory) {
		this.activeCategory = activeCategory;
	}
}
