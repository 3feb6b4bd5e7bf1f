/*
 * Declares one call that turns a plain string into a digest.
 */
package mo.com.widebox.mdatt.services;

public interface PasswordService {

	String digest(String string);

}
