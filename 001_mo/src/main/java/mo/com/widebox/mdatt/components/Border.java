/*
 * Builds the application's navigation frame: which menu tabs a user sees, which tab is
 * highlighted, the user's display name, and the switch between general and advanced mode for
 * department heads. getTabs picks a fixed set of static Tab groups based on forced-action flags
 * and role checks inherited from BaseComponent. The accessors getPageNameOfTab, getTabLabel and
 * getTabCss all read the shared tab field for the tab being rendered. The two action handlers
 * change the mode flags. onActionFromAdvanced also fills several session attributes (department
 * and staff id lists) from AppService and then sends the user to Home.
 */
package mo.com.widebox.mdatt.components;

import com.google.common.base.CaseFormat;

import info.privonor.utils.CalendarHelper;

import java.util.Date;
import java.util.List;
import java.util.Set;

import mo.com.widebox.mdatt.internal.Tab;
import mo.com.widebox.mdatt.pages.AdvancedRosterDetails;
import mo.com.widebox.mdatt.pages.AlLeaveLogInfo;
import mo.com.widebox.mdatt.pages.AnnualPolicyDetails;
import mo.com.widebox.mdatt.pages.AttendanceDetails;
import mo.com.widebox.mdatt.pages.AttendanceListing;
import mo.com.widebox.mdatt.pages.CompensationLeave2LogInfo;
import mo.com.widebox.mdatt.pages.CompensationLeaveLogInfo;
import mo.com.widebox.mdatt.pages.DepartmentDetails;
import mo.com.widebox.mdatt.pages.DepartmentManagerDetails;
import mo.com.widebox.mdatt.pages.EducationExperienceDetails;
import mo.com.widebox.mdatt.pages.ExemptionDetails;
import mo.com.widebox.mdatt.pages.ForceChangePassword;
import mo.com.widebox.mdatt.pages.ForceStaffDetails;
import mo.com.widebox.mdatt.pages.GradingDetails;
import mo.com.widebox.mdatt.pages.HandleAttendance;
import mo.com.widebox.mdatt.pages.HolidayDetails;
import mo.com.widebox.mdatt.pages.HolidayListing;
import mo.com.widebox.mdatt.pages.Home;
import mo.com.widebox.mdatt.pages.InternDetails;
import mo.com.widebox.mdatt.pages.InternListing;
import mo.com.widebox.mdatt.pages.InternUploadPhoto;
import mo.com.widebox.mdatt.pages.LeaveDetails;
import mo.com.widebox.mdatt.pages.LeaveFileDetails;
import mo.com.widebox.mdatt.pages.LeaveManagement;
import mo.com.widebox.mdatt.pages.LeaveSelectStaff;
import mo.com.widebox.mdatt.pages.LeaveTypeDetails;
import mo.com.widebox.mdatt.pages.PositionDetails;
import mo.com.widebox.mdatt.pages.PositionRecordDetails;
import mo.com.widebox.mdatt.pages.PunchCardListing;
import mo.com.widebox.mdatt.pages.Reports;
import mo.com.widebox.mdatt.pages.ResetPassword;
import mo.com.widebox.mdatt.pages.ResetStaffPassword;
import mo.com.widebox.mdatt.pages.RosterManagement;
import mo.com.widebox.mdatt.pages.RosterTypeDetails;
import mo.com.widebox.mdatt.pages.SelectAdvancedRosterStaff;
import mo.com.widebox.mdatt.pages.SelectDepartmentManager;
import mo.com.widebox.mdatt.pages.SelectSpeManager;
import mo.com.widebox.mdatt.pages.SelectSpeManagerEntry;
import mo.com.widebox.mdatt.pages.SpeManSettingDetails;
import mo.com.widebox.mdatt.pages.SpecialUserRightDetails;
import mo.com.widebox.mdatt.pages.StaffDetails;
import mo.com.widebox.mdatt.pages.StaffFileDetails;
import mo.com.widebox.mdatt.pages.StaffIdDocumentDetails;
import mo.com.widebox.mdatt.pages.StaffListing;
import mo.com.widebox.mdatt.pages.SystemManagement;
import mo.com.widebox.mdatt.pages.TfLeaveLogInfo;
import mo.com.widebox.mdatt.pages.UploadPhoto;
import mo.com.widebox.mdatt.pages.UserDetails;
import mo.com.widebox.mdatt.pages.UserListing;
import mo.com.widebox.mdatt.pages.UserRightDetails;
import mo.com.widebox.mdatt.pages.WorkingExperienceDetails;
import mo.com.widebox.mdatt.pages.dept.DeptAdvancedRosterDetails;
import mo.com.widebox.mdatt.pages.dept.DeptAnnualPolicyDetails;
import mo.com.widebox.mdatt.pages.dept.DeptAnnualPolicyListing;
import mo.com.widebox.mdatt.pages.dept.DeptAttendanceDetails;
import mo.com.widebox.mdatt.pages.dept.DeptAttendanceListing;
import mo.com.widebox.mdatt.pages.dept.DeptHandleAttendance;
import mo.com.widebox.mdatt.pages.dept.DeptInternDetails;
import mo.com.widebox.mdatt.pages.dept.DeptInternListing;
import mo.com.widebox.mdatt.pages.dept.DeptInternUploadPhoto;
import mo.com.widebox.mdatt.pages.dept.DeptLeaveDetails;
import mo.com.widebox.mdatt.pages.dept.DeptLeaveFileDetails;
import mo.com.widebox.mdatt.pages.dept.DeptLeaveManagement;
import mo.com.widebox.mdatt.pages.dept.DeptLeaveSelectStaff;
import mo.com.widebox.mdatt.pages.dept.DeptPunchCardListing;
import mo.com.widebox.mdatt.pages.dept.DeptReports;
import mo.com.widebox.mdatt.pages.dept.DeptRosterManagement;
import mo.com.widebox.mdatt.pages.dept.DeptSelectAdvancedRosterStaff;
import mo.com.widebox.mdatt.pages.staff.MyAlLeaveLogInfo;
import mo.com.widebox.mdatt.pages.staff.MyAnnualPolicyDetails;
import mo.com.widebox.mdatt.pages.staff.MyAttendanceDetails;
import mo.com.widebox.mdatt.pages.staff.MyAttendanceListing;
import mo.com.widebox.mdatt.pages.staff.MyCompensationLeave2LogInfo;
import mo.com.widebox.mdatt.pages.staff.MyCompensationLeaveLogInfo;
import mo.com.widebox.mdatt.pages.staff.MyHolidayListing;
import mo.com.widebox.mdatt.pages.staff.MyLeaveDetails;
import mo.com.widebox.mdatt.pages.staff.MyLeaveFileDetails;
import mo.com.widebox.mdatt.pages.staff.MyLeaveManagement;
import mo.com.widebox.mdatt.pages.staff.MyPunchCardListing;
import mo.com.widebox.mdatt.pages.staff.MyRosterListing;
import mo.com.widebox.mdatt.pages.staff.MyTfLeaveLogInfo;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.annotations.Import;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.annotations.SessionAttribute;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.Symbol;
import org.apache.tapestry5.services.ComponentClassResolver;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

/**
 * The listed Bootstrap JavaScript modules and stylesheets are imported into every page that
 * renders this component.
 */
@Import(module={"bootstrap/collapse","bootstrap/modal","bootstrap/dropdown","bootstrap/popover","bootstrap/tooltip"},
		stylesheet={"bootstrap-nonresponsive.css","bootstrap-no-border-radius.css","date-picker-no-footer.css","font-awesome-4.6.3/css/font-awesome.min.css","app.css"}
	   )
public class Border extends BaseComponent {
	
	// Each Tab holds the fully qualified class names of the pages that belong to one menu entry.
	// getTabCss compares the current page's class name against these, so a page listed in no Tab
	// leaves every entry unhighlighted.
	private static final Tab TAB_HOME=new Tab(Home.class.getName());
	
	// Single-page tabs that getTabs returns alone, which confines the menu while a password change
	// or staff-details completion is forced.
	private static final Tab FORCE_CHANGE_PASSWORD_TAB_PAGES = new Tab(ForceChangePassword.class.getName());
	private static final Tab FORCE_STAFFDETAILS_TAB_PAGES = new Tab(ForceStaffDetails.class.getName());
	
	// Admin tabs list detail, upload and helper pages beside their listing page so the same entry
	// stays highlighted while the user moves into those pages.
	private static final Tab TAB_INTERN = new Tab(InternListing.class.getName(),InternDetails.class.getName(),InternUploadPhoto.class.getName());
	private static final Tab TAB_STAFF = new Tab(StaffListing.class.getName(),StaffDetails.class.getName(),UploadPhoto.class.getName()
			,StaffIdDocumentDetails.class.getName(),ExemptionDetails.class.getName(),WorkingExperienceDetails.class.getName(),EducationExperienceDetails.class.getName()
			,PositionRecordDetails.class.getName(),StaffFileDetails.class.getName(),ResetStaffPassword.class.getName());
	private static final Tab TAB_ROSTER = new Tab(RosterManagement.class.getName(),AdvancedRosterDetails.class.getName(),SelectAdvancedRosterStaff.class.getName());
	private static final Tab TAB_ATTENDANCE = new Tab(AttendanceListing.class.getName(),HandleAttendance.class.getName(),AttendanceDetails.class.getName());
	private static final Tab TAB_LEAVE = new Tab(LeaveManagement.class.getName(),LeaveSelectStaff.class.getName(),LeaveDetails.class.getName(),AnnualPolicyDetails.class.getName(),LeaveFileDetails.class.getName(),CompensationLeaveLogInfo.class.getName(),TfLeaveLogInfo.class.getName(),AlLeaveLogInfo.class.getName(),CompensationLeave2LogInfo.class.getName());
	private static final Tab TAB_HOLIDAY = new Tab(HolidayListing.class.getName(),HolidayDetails.class.getName());
	private static final Tab TAB_PUNCH = new Tab(PunchCardListing.class.getName());
	private static final Tab TAB_REPORTS = new Tab(Reports.class.getName());
	private static final Tab TAB_USER = new Tab(UserListing.class.getName(),UserDetails.class.getName(),ResetPassword.class.getName());
	private static final Tab TAB_SYSTEMMANAGEMENT = new Tab(SystemManagement.class.getName(),DepartmentDetails.class.getName(),DepartmentManagerDetails.class.getName(),SelectDepartmentManager.class.getName(),PositionDetails.class.getName(),GradingDetails.class.getName(),RosterTypeDetails.class.getName(),LeaveTypeDetails.class.getName(),SpeManSettingDetails.class.getName(),SelectSpeManager.class.getName(),SelectSpeManagerEntry.class.getName(),UserRightDetails.class.getName(),SpecialUserRightDetails.class.getName());
	
	// Personal tabs for the final fallback branch of getTabs, covering the user's own roster,
	// attendance, leave, holidays and punch records.
	private static final Tab TAB_MY_ROSTER = new Tab(MyRosterListing.class.getName());
	private static final Tab TAB_MY_ATTENDANCE = new Tab(MyAttendanceListing.class.getName(),MyAttendanceDetails.class.getName());
	private static final Tab TAB_MY_LEAVE = new Tab(MyLeaveManagement.class.getName(),MyLeaveDetails.class.getName(),MyLeaveFileDetails.class.getName(),MyTfLeaveLogInfo.class.getName(),MyCompensationLeaveLogInfo.class.getName(),MyAnnualPolicyDetails.class.getName(),MyAlLeaveLogInfo.class.getName(),MyCompensationLeave2LogInfo.class.getName());
	private static final Tab TAB_MY_HOLIDAY = new Tab(MyHolidayListing.class.getName());
	private static final Tab TAB_MY_PUNCH = new Tab(MyPunchCardListing.class.getName());
	
	// Department-scoped tabs for staff-level department heads in advanced mode; TAB_DEPT_INTERN is
	// added only when readInternHead is true.
	private static final Tab TAB_DEPT_INTERN = new Tab(DeptInternListing.class.getName(),DeptInternDetails.class.getName(),DeptInternUploadPhoto.class.getName());
	private static final Tab TAB_DEPT_STAFF = new Tab(DeptAnnualPolicyListing.class.getName(),DeptAnnualPolicyDetails.class.getName());
	private static final Tab TAB_DEPT_ATTENDANCE = new Tab(DeptAttendanceListing.class.getName(),DeptHandleAttendance.class.getName(),DeptAttendanceDetails.class.getName());
	private static final Tab TAB_DEPT_LEAVE = new Tab(DeptLeaveManagement.class.getName(),DeptLeaveSelectStaff.class.getName(),DeptLeaveDetails.class.getName(),DeptLeaveFileDetails.class.getName());
	
	private static final Tab TAB_DEPT_ROSTER = new Tab(DeptRosterManagement.class.getName(),DeptAdvancedRosterDetails.class.getName(),DeptSelectAdvancedRosterStaff.class.getName());
	private static final Tab TAB_DEPT_PUNCH = new Tab(DeptPunchCardListing.class.getName());
	private static final Tab TAB_DEPT_REPORTS = new Tab(DeptReports.class.getName());
	
	@Inject
	private ComponentResources resources;
	
	@Inject
	private ComponentClassResolver componentClassResolver;
	
	@Inject
	private Messages messages;
	
	@Property
	@Inject 
	@Symbol("tapestry.application-version")
	private String appVersion;
	
	// The tab currently being rendered; getPageNameOfTab, getTabLabel and getTabCss all
	// dereference it, so it must be assigned before any of them is called.
	@Property
	private Tab tab;
	
	@Inject
	private AppService appService;
	
	@Inject
	private StaffService staffService;
	
	// Session attributes are stored in the HTTP session under these keys, so other code that
	// declares the same key reads the same value; onActionFromAdvanced is what assigns these lists
	// here.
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
	
	// True only after onActionFromAdvanced when appService.canReadInternStaff allowed it, cleared
	// by onActionFromGeneral; it chooses between the two department tab sets.
	@SessionAttribute("readInternHead")
	private boolean readInternHead;
	
	@Inject
	private JavaScriptSupport javaScriptSupport;

	public Tab[] getTabs(){
				
		// The forced states are checked before any role, so a user who must change password sees
		// only that page even if they are an admin.
		if(isForceChangePassword()){
			return new Tab[]{FORCE_CHANGE_PASSWORD_TAB_PAGES};
		}
		if(isForceStaffDetails()){
			return new Tab[]{FORCE_STAFFDETAILS_TAB_PAGES};
		}
		
		if(isAdminLevel()){	
			return new Tab[]{TAB_HOME,TAB_INTERN,TAB_STAFF,TAB_ROSTER,TAB_ATTENDANCE,TAB_LEAVE,TAB_HOLIDAY,TAB_PUNCH,TAB_REPORTS,TAB_USER,TAB_SYSTEMMANAGEMENT};
		}else if(isStaffLevel()&&isDepartmentHead()&&isAdvancedMode()&&!isReadInternHead()){
			return new Tab[]{TAB_HOME,TAB_DEPT_STAFF,TAB_DEPT_ROSTER,TAB_DEPT_ATTENDANCE,TAB_DEPT_LEAVE,TAB_DEPT_PUNCH,TAB_DEPT_REPORTS};
		}else if(isStaffLevel()&&isDepartmentHead()&&isAdvancedMode()&&isReadInternHead()){
			return new Tab[]{TAB_HOME,TAB_DEPT_INTERN,TAB_DEPT_STAFF,TAB_DEPT_ROSTER,TAB_DEPT_ATTENDANCE,TAB_DEPT_LEAVE,TAB_DEPT_PUNCH,TAB_DEPT_REPORTS};
		}else{
			return new Tab[]{TAB_HOME,TAB_MY_ROSTER,TAB_MY_ATTENDANCE,TAB_MY_LEAVE,TAB_MY_HOLIDAY,TAB_MY_PUNCH};
		}
	}
	
	public String getPageNameOfTab(){
		// Tab names are page class names, and the resolver turns them into Tapestry's logical page
		// names for linking.
		return componentClassResolver.resolvePageClassNameToPageName(tab.getName());
	}
	
	public String getTabLabel(){
		// Converts the tab's simple name from UpperCamel to lower-hyphen and appends "-tab"; for
		// example, if getSimpleName returns "StaffListing", the message key is
		// "staff-listing-tab".
		String labelKey=CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_HYPHEN, tab.getSimpleName())+"-tab";
		return messages.get(labelKey);
	}
	
	public String getTabCss(){
		// resources.getPage() is the page containing this component, so its class name matches the
		// getName() strings the Tabs were built from.
		String currentPageName=resources.getPage().getClass().getName();
		return tab.contains(currentPageName)?"active":null;
	}
	
	public String getUserDisplay(){
		return getCurrentUserDisplayName()+getInfo();
	}
	
	private String getInfo(){
		// A department head gets the advanced or general mode message in parentheses after the
		// name; anyone else gets an empty string.
		return isDepartmentHead()?"("+messages.get(isAdvancedMode()?"advanced-mode-text":"general-mode-text")+")":"";
	}
	
	// Clears both mode flags; returning Home.class makes Tapestry send the browser to the Home
	// page.
	public Object onActionFromGeneral(){
		setAdvancedMode(false);
		setReadInternHead(false);
		return Home.class;
	}
	
	public Object onActionFromAdvanced(){
		setAdvancedMode(true);
		
		// The intern-head flag is recomputed on every switch, so a permission change takes effect
		// the next time the user enters advanced mode.
		boolean readInternStaff=appService.canReadInternStaff(getCurrentUserId());
		setReadInternHead(readInternStaff);
		
		// A single "today" is shared by every date-dependent lookup below, so all of them see the
		// same day.
		Date today=CalendarHelper.today();
		// The top-level departments managed by the user feed both the viewable-department list and
		// the supervisor set below.
		List<Long> highestDeptIdByManagerId = appService.listHighestDeptIdByManagerId(getCurrentUserId(),today);
		
		editDepIds = appService.listCanEditDeptIdByManagerId(getCurrentUserId(),today);
		viewDepIds = appService.listCanViewDeptId(highestDeptIdByManagerId);
		extraDepIds = appService.listDepIdForSpeManSettingEntry(getCurrentUserId());
		
		// With no viewable departments the mode falls back to general. The return value of
		// onActionFromGeneral is ignored here, so supervisorIds and extraStaffIds are still
		// assigned and Home is returned as on the normal path.
		if(viewDepIds.isEmpty()){
			onActionFromGeneral();
		}
		
		supervisorIds = appService.getSupervisorIdSet(highestDeptIdByManagerId,getCurrentUserId(),today);
		extraStaffIds = appService.listStaffIdForSpeManSettingEntry(getCurrentUserId());
		return Home.class;
	}
	
	public void afterRender(){
		// Loads the "app" JavaScript module after this component renders.
		javaScriptSupport.require("app");
	}
}
