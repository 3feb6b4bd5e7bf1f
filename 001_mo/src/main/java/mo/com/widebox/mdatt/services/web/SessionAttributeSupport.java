/*
 * Declares the session attribute keys for the logged-in user's level, id, names, login IP, a
 * display flag, and several department, supervisor and staff id collections. All keys except
 * USER_IP have a typed getter. Each getter returns the value stored under its key, so whatever
 * stores these attributes must use the matching types.
 */
package mo.com.widebox.mdatt.services.web;

import java.util.List;
import java.util.Set;

import mo.com.widebox.mdatt.entities.enums.UserLevel;

public interface SessionAttributeSupport {
  static final String USER_LEVEL = "app.user.level";
  static final String USER_ID = "app.user.id";
  static final String USERNAME = "app.user.username";
  static final String USER_CNAME = "app.user.cname";
  static final String USER_IP = "app.login.ip";
  static final String SHOW_ONE_CLICK_SIGN_CARD = "show.one.click.sign.card";
  static final String VIEW_DEP_IDS = "view.dep.ids";
  static final String EDIT_DEP_IDS = "edit.dep.ids";
  static final String SUPERVISOR_IDS = "supervisor.ids";
  static final String EXTRA_STAFF_IDS = "extraStaff.ids";
  static final String EXTRA_DEP_IDS = "extraDepIds";

  UserLevel getCurrentUserLevel();

  Long getCurrentUserId();

  String getCurrentUsername();

  String getCurrentUserChiName();

  Boolean isShowOneClickSignCard();

  List<Long> getViewDepIds();

  List<Long> getEditDepIds();

  /**
   * Supervisor ids are held as a Set, while the other id collections are Lists.
   */
  Set<Long> getSupervisorIds();

  List<Long> getExtraStaffIds();

  List<Long> getExtraDepIds();
}
