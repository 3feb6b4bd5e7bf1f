/*
 * Base class for staff pages. Activation first runs the ProtectedPage checks, then sends any user
 * below staff level to Login.
 */
package mo.com.widebox.mdatt.pages.staff;

import info.privonor.tapestry5.RedirectException;

import mo.com.widebox.mdatt.pages.Login;
import mo.com.widebox.mdatt.pages.ProtectedPage;
import mo.com.widebox.mdatt.services.web.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.Link;
import org.apache.tapestry5.ioc.annotations.Inject;

public abstract class StaffPage extends ProtectedPage {
    @Inject
    private WebSupport webSupport;

    @Override
    public Object onActivate(EventContext eventContext){
        super.onActivate(eventContext);
        if(!isStaffLevel()){
            // The current request URI is passed as Login page context, so it travels with the
            // redirect.
            Link loginLink = webSupport.createPageRenderLinkWithContext(Login.class, webSupport.getRequestURI());
            throw new RedirectException(loginLink);
        }
        return null;
    }

}
