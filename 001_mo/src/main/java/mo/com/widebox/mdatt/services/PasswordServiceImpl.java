/*
 * Delegates to PasswordHelper.digestSHA1 and returns its result unchanged.
 */
package mo.com.widebox.mdatt.services;

import info.privonor.utils.PasswordHelper;

public class PasswordServiceImpl implements PasswordService {

    @Override
    public String digest(String planText) {
	return PasswordHelper.digestSHA1(planText);
    }
}
