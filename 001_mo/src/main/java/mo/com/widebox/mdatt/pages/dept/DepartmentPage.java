/*
 * Base for department pages: each activation continues only when the user is at staff level, is a
 * department head and is in advanced mode, and otherwise redirects to Home.
 */
package mo.com.widebox.mdatt.pages.dept;

import info.privonor.tapestry5.RedirectException;

import mo.com.widebox.mdatt.pages.Home;
import mo.com.widebox.mdatt.pages.ProtectedPage;
import mo.com.widebox.mdatt.services.web.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.ioc.annotations.Inject;

public abstract class DepartmentPage extends ProtectedPage {
    @Inject
    private WebSupport webSupport;

    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        if (isStaffLevel() && isDepartmentHead() && isAdvancedMode()) {

        } else {
            throw new RedirectException(Home.class);
        }
        return null;
    }
}
