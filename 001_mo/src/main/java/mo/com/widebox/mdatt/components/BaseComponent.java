/*
 * Exposes the logged-in user's session state to Tapestry components and adds shared helpers for
 * templates. Each @SessionAttribute field is bound to a fixed session key, so any page or
 * component using the same key reads and writes the same value. Role checks come from the stored
 * user level, the stored flags and a constant id set. Select models come from constants or from
 * SelectModelService, and the forced-password and forced-details checks load the current user's
 * Staff record on each call.
 */
package mo.com.widebox.mdatt.components;

import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.Gender;
import mo.com.widebox.mdatt.entities.enums.UserLevel;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.pages.Api;
import mo.com.widebox.mdatt.services.GsonService;
import mo.com.widebox.mdatt.services.SelectModelService;
import mo.com.widebox.mdatt.services.StaffService;
import mo.com.widebox.mdatt.services.loggers.AppLogger;
import mo.com.widebox.mdatt.services.web.WebSupport;

import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.annotations.SessionAttribute;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.slf4j.Logger;

public abstract class BaseComponent{
  /**
   * Drives isStaffLevel and isAdminLevel; when it is unset, both return false.
   */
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

  /**
   * Held as a Boolean wrapper, so an unset attribute reaches callers of isShowOneClickSignCard as
   * null rather than false.
   */
  @SessionAttribute("show.one.click.sign.card")
  private Boolean showOneClickSignCard;

  @SessionAttribute("departmentHead")
  private boolean departmentHead;

  @SessionAttribute("advancedMode")
  private boolean advancedMode;

  @SessionAttribute("readInternHead")
  private boolean readInternHead;

  @Inject
  private StaffService staffService;

  @Inject
  private GsonService gsonService;

  @Inject
  private Messages messages;

  @Inject
  protected Logger logger;

  @Inject
  protected AppLogger appLogger;

  @Inject
  private SelectModelService selectModelService;

  @Inject
  private WebSupport webSupport;

  public Long getCurrentUserId() {
    return currentUserId;
  }

  public Long getWebUserId() {
    return webUserId;
  }

  public Long getMobileUserId() {
    return mobileUserId;
  }

  public String getCurrentUsername() {
    return currentUsername;
  }

  public String getCurrentUserDisplayName() {
    return currentUserDisplayName;
  }

  public Boolean isShowOneClickSignCard() {
    return showOneClickSignCard;
  }

  public boolean isAdvancedMode() {
    return advancedMode;
  }

  /**
   * The setter writes through to the session key, so the new value lasts across requests and is
   * seen by every component bound to "advancedMode".
   */
  public void setAdvancedMode(boolean advancedMode) {
    this.advancedMode = advancedMode;
  }

  public boolean isDepartmentHead() {
    return departmentHead;
  }

  public void setDepartmentHead(boolean departmentHead) {
    this.departmentHead = departmentHead;
  }

  /**
   * True only when the session user id is one of the ids in BIG_BOSS_IDS.
   */
  public boolean isBigBoss() {
    return ApplicationConstants.BIG_BOSS_IDS.contains(currentUserId);
  }

  public boolean isReadInternHead() {
    return readInternHead;
  }

  public void setReadInternHead(boolean readInternHead) {
    this.readInternHead = readInternHead;
  }

  public boolean isStaffLevel() {
    // equals is called on the enum constant, so a null level gives false instead of throwing.
    return UserLevel.STAFF.equals(userLevel);
  }

  public boolean isAdminLevel() {
    return UserLevel.ADMIN.equals(userLevel);
  }

  // SelectModels

  public SelectModel getYearModel() {
    // Returns a shared constant, so every caller gets the same model instance.
    return ApplicationConstants.YEAR_MODEL;
  }

  public SelectModel getMonthModel() {
    return ApplicationConstants.MONTH_MODEL;
  }

  public SelectModel getDepartmentModel() {
    return selectModelService.getDepartmentModel();
  }

  public SelectModel getStaffModel() {
    return selectModelService.getStaffModel();
  }

  public SelectModel getStaffActiveModel() {
    return selectModelService.getStaffActiveModel();
  }

  public SelectModel getRosterStaffModel() {
    return selectModelService.getRosterStaffModel();
  }

  public SelectModel getPositionModel() {
    return selectModelService.getPositionModel();
  }

  public SelectModel getGradingModel() {
    return selectModelService.getGradingModel();
  }

  public SelectModel getRosterTypeModel() {
    return selectModelService.getRosterTypeModel();
  }

  public SelectModel getRosterType2Model(Long departmentId) {
    return selectModelService.getRosterType2Model(departmentId);
  }

  public SelectModel getLeaveTypeAllModel() {
    // Passes null for both the gender and the department argument that getLeaveTypeModel otherwise
    // forwards.
    return selectModelService.getLeaveTypeModel(null, null);
  }

  public SelectModel getLeaveTypeModel(Gender staffGender, Long departmentId) {
    return selectModelService.getLeaveTypeModel(staffGender, departmentId);
  }

  public SelectModel getHolidayModel(Integer year) {
    return selectModelService.getHolidayModel(year);
  }

  public String getDateFormat() {
    // A fixed pattern string handed to templates unchanged; nothing in this class parses dates
    // with it.
    return "YYYY-MM-DD";
  }

  /**
   * Only staff-level users can be forced. Admin level or no level returns false without a lookup.
   * The Staff record is fetched on every call, and a missing record gives false. The result is
   * true only when changePasswordRequired is YES, so NO or null give false.
   */
  public boolean isForceChangePassword() {
    if (this.isStaffLevel()) {
      Staff staff = staffService.findStaff(this.getCurrentUserId(), true);
      if(staff == null){
        return false;
      }
      return YesOrNo.YES.equals(staff.getChangePasswordRequired());
    }
    return false;
  }

  /**
   * Follows the same steps as isForceChangePassword but tests the firstLogin flag.
   */
  public boolean isForceStaffDetails() {
    if (this.isStaffLevel()) {
      Staff staff = staffService.findStaff(this.getCurrentUserId(), true);
      if(staff == null){
        return false;
      }
      return YesOrNo.YES.equals(staff.getFirstLogin());
    }
    return false;
  }

  protected String toJson(Object obj) {
    return gsonService.toJson(obj);
  }

  protected void log(String page, String description) {
    // Delegates to the three-argument form with null data.
    this.log(page, description, null);
  }

  protected void log(String page, String description, String data) {
    appLogger.log(page, description, data);
  }

  public String getDateChangeApiUrl(){
    // Builds a page-render URL for the Api page with "dateChange" as its context value.
    return webSupport.createPageRenderLinkUrl(Api.class,"dateChange");
  }
}
