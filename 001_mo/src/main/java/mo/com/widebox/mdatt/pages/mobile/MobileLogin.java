/*
 * Handles mobile staff login with Tapestry. Form validation looks up the staff by number and
 * password and refuses no match, a disabled account or a first-time login. When every check
 * passes, it fills the session attributes with the user's identity and with department and
 * supervisor scopes, which appService computes for today's date. On success it clears webUserId
 * and moves to MobileHome. onActivate keeps the client IP in the session, and beginRender sends a
 * user who is already logged in straight to the home page.
 */
package mo.com.widebox.mdatt.pages.mobile;

import info.privonor.tapestry5.RedirectException;
import info.privonor.utils.CalendarHelper;

import java.util.Date;
import java.util.List;
import java.util.Set;

import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.AccountStatus;
import mo.com.widebox.mdatt.entities.enums.UserLevel;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.StaffService;
import mo.com.widebox.mdatt.services.UserService;
import mo.com.widebox.mdatt.services.loggers.AppLogger;
import mo.com.widebox.mdatt.services.web.WebSupport;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Import;
import org.apache.tapestry5.annotations.InjectComponent;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.annotations.SessionAttribute;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.slf4j.Logger;

@Import(stylesheet = "mobile.css")
public class MobileLogin {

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
	private AppService appService;

	@Inject
	private WebSupport webSupport;

	@Inject
	private Messages messages;

	@Persist
	@Property
	private Staff staff;

	@Property
	private String username;

	@Property
	private String password;

	/**
	 * Runs after field-level validation, so it stops if fields already failed. Every refusal
	 * records an error on the form, and that error stops onSuccess from firing.
	 */
	public void onValidateFromLoginForm() {
		if (loginForm.getHasErrors()) {
			return;
		}

		// getId is called on the result with no null check, so a returned staff with no id counts
		// as a failed match.
		staff = staffService.findStaffByNoAndPassword(username, password);
		if (staff.getId() == null) {
			loginForm.recordError(messages.get("not-match"));
			return;
		}

		if (AccountStatus.DISABLED.equals(staff.getStatus())) {
			loginForm.recordError(messages.get("account-disabled"));
			return;
		}

		// 员工登录
		staff = staffService.findStaffByNoAndPassword(username, password);
		if (staff.getId() == null) {
			loginForm.recordError(messages.get("not-match-staff"));
			return;
		}

		if (AccountStatus.DISABLED.equals(staff.getStatus())) {
			loginForm.recordError(messages.get("account-disabled"));
			return;
		}

		// Staff still flagged for first login are refused here, even with a correct password.
		if (YesOrNo.YES.equals(staff.getFirstLogin())) {
			loginForm.recordError(messages.get("first-login"));
			return;
		}

		// These session attributes are written only after every check has passed, and they stay
		// set for later pages in the same session.
		userLevel = UserLevel.STAFF;
		currentUserId = staff.getId();
		mobileUserId = staff.getId();
		currentUsername = staff.getStaffNo();
		currentUserDisplayName = staff.getChiName();
		Date today = CalendarHelper.today();
		// Departments this staff heads as of today. An empty list means the staff is not a
		// department head, and the later scope lookups get the same empty input.
		List<Long> highestDeptIdByManagerId = appService
				.listHighestDeptIdByManagerId(currentUserId, today);
		// 如果是部门负责人
		departmentHead = !highestDeptIdByManagerId.isEmpty();
		// 部门负责人可以编辑自己部门和所有下级部门
		editDepIds = appService.listCanEditDeptIdByManagerId(currentUserId,
				today);
		// The view scope comes from the headed departments, not from the editable list computed
		// just above.
		viewDepIds = appService.listCanViewDeptId(highestDeptIdByManagerId);
		extraDepIds = appService.listDepIdForSpeManSettingEntry(currentUserId);
		supervisorIds = appService.getSupervisorIdSet(highestDeptIdByManagerId,
				currentUserId, today);
		extraStaffIds = appService.listStaffIdForSpeManSettingEntry(currentUserId);
		// currentIpAddress was already stored by checkIpAddress during onActivate, so the log line
		// includes the IP of this request.
		appLogger.log("login", "login OK, IP= " + currentIpAddress
				+ ", userId=" + currentUserId + ", username="
				+ currentUsername);
	}

	/**
	 * Clearing webUserId leaves only the mobile identity as the active login for this session.
	 */
	public Object onSuccess() {
		webUserId = null;
		return MobileHome.class;
	}

	/**
	 * On the first request the session IP is null, so the IP is stored without logging. A later IP
	 * change is logged with the URL, and the stored value is replaced.
	 */
	private void checkIpAddress() {
		String ip = webSupport.getIpAddress();
		if (!ip.equals(currentIpAddress)) {
			String url = webSupport.getRequestURL();

			if (currentIpAddress != null)
				appLogger.log("checkIpAddress", "ip changed from "
						+ currentIpAddress + " to " + ip + ", url=" + url);
			currentIpAddress = ip;
		}
	}

	public void onActivate() {
		checkIpAddress();
	}

	/**
	 * A set mobileUserId means this session is already logged in, so rendering stops and the
	 * browser is redirected instead of seeing the login form again.
	 */
	@BeginRender
	public void beginRender() {
		String url = webSupport.getRequestURL();
		logger.info("beginRender(), url=" + url);
		appLogger.log("render", url);
		if (mobileUserId != null) {
			logger.info("beginRender(), alrefady login, redirect to home page.");
			throw new RedirectException(MobileHome.class);
		}
	}
}
