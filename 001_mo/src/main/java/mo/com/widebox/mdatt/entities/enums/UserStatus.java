/*
 * Two user states, NORMAL and DISABLED, with the same names as the account states.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum UserStatus {
	NORMAL, DISABLED
}
