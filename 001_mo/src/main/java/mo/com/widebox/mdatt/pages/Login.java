package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.RedirectException;
import info.privonor.utils.CalendarHelper;

import java.net.MalformedURLException;
import java.util.List;
import java.util.Set;

import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.User;
import mo.com.widebox.mdatt.entities.enums.AccountStatus;
import mo.com.widebox.mdatt.entities.enums.UserLevel;
import mo.com.widebox.mdatt.entities.enums.UserStatus;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.PasswordService;
import mo.com.widebox.mdatt.services.StaffService;
import mo.com.widebox.mdatt.services.UserService;
import mo.com.widebox.mdatt.services.loggers.AppLogger;
import mo.com.widebox.mdatt.services.web.WebSupport;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.InjectComponent;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.annotations.SessionAttribute;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Cookies;
import org.slf4j.Logger;

/**
 * Web login, the twin of MobileLogin: admin accounts (User) get the ADMIN level, staff the STAFF
 * level. First-login staff are let in, so that they are forced through the password change and
 * their details. The optional context is the address of the page that sent the visitor here, which
 * the login goes back to.
 */
public class Login {

	@SessionAttribute("app.user.level")
	private UserLevel userLevel;

	@SessionAttribute("webUserId")
	private Long webUserId;

	@SessionAttribute("mobileUserId")
	private Long mobileUserId;

	@SessionAttribute("app.user.id")
	private Long currentUserId;

	@SessionAttribute("app.user.username")
	private String currentUsername;

	@SessionAttribute("app.user.cname")
	private String currentUserDisplayName;

	@SessionAttribute("app.login.ip")
	private String currentIpAddress;

	@SessionAttribute("view.dep.ids")
	private List<Long> viewDepIds;

	@SessionAttribute("edit.dep.ids")
	private List<Long> editDepIds;

	@SessionAttribute("supervisor.ids")
	private Set<Long> supervisorIds;

	@SessionAttribute("extraStaff.ids")
	private List<Long> extraStaffIds;

	@SessionAttribute("extraDepIds")
	private List<Long> extraDepIds;

	@SessionAttribute("departmentHead")
	private boolean departmentHead;

	@SessionAttribute("advancedMode")
	private boolean advancedMode;

	@SessionAttribute("readInternHead")
	private boolean readInternHead;

	@SessionAttribute("show.one.click.sign.card")
	private Boolean showOneClickSignCard;

	@InjectComponent
	private Form loginForm;

	@Inject
	private Logger logger;

	@Inject
	private AppLogger appLogger;

	@Inject
	private StaffService staffService;

	@Inject
	private UserService userService;

	@Inject
	private PasswordService passwordService;

	@Inject
	private AppService appService;

	@Inject
	private WebSupport webSupport;

	@Inject
	private Cookies cookies;

	@Inject
	private Messages messages;

	@Property
	private String username;

	@Property
	private String password;

	private String returnURI;

	public void onActivate(String returnURI) {
		this.returnURI = returnURI;
	}

	public void onActivate() {
		checkIpAddress();
	}

	public String onPassivate() {
		return returnURI;
	}

	/**
	 * Every rejection records a form error and returns before any session attribute is written.
	 */
	public void onValidateFromLoginForm() {
		if (loginForm.getHasErrors()) {
			return;
		}

		// 管理员登录
		User user = userService.findUserByUsernameAndDigest(username, passwordService.digest(password));
		if (user.getId() != null) {
			if (UserStatus.DISABLED.equals(user.getStatus())) {
				loginForm.recordError(messages.get("account-disabled"));
				return;
			}
			userLevel = UserLevel.ADMIN;
			currentUserId = user.getId();
			currentUsername = user.getUsername();
			currentUserDisplayName = user.getChiName();
			departmentHead = false;
		} else {
			// 员工登录
			Staff staff = staffService.findStaffByNoAndPassword(username, password);
			if (staff.getId() == null) {
				loginForm.recordError(messages.get("not-match"));
				return;
			}
			if (AccountStatus.DISABLED.equals(staff.getStatus())) {
				loginForm.recordError(messages.get("account-disabled"));
				return;
			}
			userLevel = UserLevel.STAFF;
			currentUserId = staff.getId();
			currentUsername = staff.getStaffNo();
			currentUserDisplayName = staff.getChiName();
			departmentHead = !appService.listHighestDeptIdByManagerId(currentUserId, CalendarHelper.today()).isEmpty();
			showOneClickSignCard = appService.isShowOneClickSignCard(currentUserId);
		}
		// The department lists are filled when a department head switches to advanced mode.
		viewDepIds = null;
		editDepIds = null;
		extraDepIds = null;
		supervisorIds = null;
		extraStaffIds = null;
		advancedMode = false;
		readInternHead = false;
		webUserId = currentUserId;
		cookies.writeCookieValue("username", currentUsername);
		appLogger.log("login", "login OK, IP= " + currentIpAddress + ", userId=" + currentUserId
				+ ", username=" + currentUsername);
	}

	/**
	 * Clears mobileUserId so that only the web login is left in this session.
	 */
	public Object onSuccess() throws MalformedURLException {
		mobileUserId = null;
		if (returnURI != null) {
			return webSupport.convertURIToURL(returnURI);
		}
		return Home.class;
	}

	private void checkIpAddress() {
		String ip = webSupport.getIpAddress();
		if (!ip.equals(currentIpAddress)) {
			String url = webSupport.getRequestURL();
			if (currentIpAddress != null) {
				appLogger.log("checkIpAddress", "ip changed from " + currentIpAddress + " to " + ip + ", url=" + url);
			}
			currentIpAddress = ip;
		}
	}

	@BeginRender
	public void beginRender() {
		String url = webSupport.getRequestURL();
		logger.info("beginRender(), url=" + url);
		appLogger.log("render", url);
		// A session already logged in on the web is sent straight to the home page.
		if (webUserId != null) {
			throw new RedirectException(Home.class);
		}
	}
}
