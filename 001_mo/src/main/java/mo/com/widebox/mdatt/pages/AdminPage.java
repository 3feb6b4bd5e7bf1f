/*
 * Base for admin-only pages: activation runs the parent page's checks first, then throws a
 * redirect to the home page when the session user is not at admin level.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.RedirectException;

import mo.com.widebox.mdatt.services.web.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.SessionAttribute;
import org.apache.tapestry5.ioc.annotations.Inject;

public abstract class AdminPage extends ProtectedPage {
  @SessionAttribute("app.user.id")
  private Long currentUserId;
  @SessionAttribute("app.user.username")
  private String currentUsername;
  @Inject
  private WebSupport webSupport;

  /**
   * Returns null so Tapestry goes on rendering the requested page once both checks pass.
   */
  public Object onActivate(EventContext eventContext) {
    super.onActivate(eventContext);
    // Users without admin level are sent back to the home page
    if (!isAdminLevel()) {
      throw new RedirectException(Home.class);
    }
    return null;
  }
}
