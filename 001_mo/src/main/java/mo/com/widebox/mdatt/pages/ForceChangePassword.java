/*
 * Renders only while isForceChangePassword() holds; otherwise it redirects to Home.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.RedirectException;

public class ForceChangePassword extends ProtectedPage {
	
	public void beginRender() {
		super.beginRender();
		if(!isForceChangePassword()){
			throw new RedirectException(Home.class);
		}
	}

}
