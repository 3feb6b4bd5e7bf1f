/*
 * Implements each getter by reading its key from the current HTTP session through WebSupport and
 * casting the raw value to the declared type. Nothing is stored or defaulted here. A missing
 * attribute comes back as null, and a value of the wrong class fails with ClassCastException at
 * the cast.
 */
package mo.com.widebox.mdatt.services.web;

import java.util.List;
import java.util.Set;

import mo.com.widebox.mdatt.entities.enums.UserLevel;

import org.apache.tapestry5.ioc.annotations.Inject;

public class SessionAttributeSupportImpl implements SessionAttributeSupport {
  @Inject
  private WebSupport webSupport;

  @Override
  public UserLevel getCurrentUserLevel() {
    // WebSupport creates a session if none exists, so on a fresh session this returns null instead
    // of failing.
    return (UserLevel) webSupport.getSessionAttribute(USER_LEVEL);
  }

  @Override
  public Long getCurrentUserId() {
    return (Long) webSupport.getSessionAttribute(USER_ID);
  }

  @Override
  public String getCurrentUsername() {
    return (String) webSupport.getSessionAttribute(USERNAME);
  }

  @Override
  public String getCurrentUserChiName() {
    return (String) webSupport.getSessionAttribute(USER_CNAME);
  }

  @Override
  public Boolean isShowOneClickSignCard() {
    // Returns the Boolean wrapper, so a missing flag is null, and unboxing it directly in a
    // condition would throw.
    return (Boolean) webSupport.getSessionAttribute(SHOW_ONE_CLICK_SIGN_CARD);
  }
  
  @Override
  public List<Long> getViewDepIds() {
    // The cast is unchecked. Only the List class is verified at runtime, not the element type.
    return (List<Long>) webSupport.getSessionAttribute(VIEW_DEP_IDS);
  }
  
  @Override
  public List<Long> getEditDepIds() {
    return (List<Long>) webSupport.getSessionAttribute(EDIT_DEP_IDS);
  }
  
  @Override
  public Set<Long> getSupervisorIds() {
    return (Set<Long>) webSupport.getSessionAttribute(SUPERVISOR_IDS);
  }
  
  @Override
  public List<Long> getExtraStaffIds() {
    return (List<Long>) webSupport.getSessionAttribute(EXTRA_STAFF_IDS);
  }
  
  @Override
  public List<Long> getExtraDepIds() {
    return (List<Long>) webSupport.getSessionAttribute(EXTRA_DEP_IDS);
  }
}
