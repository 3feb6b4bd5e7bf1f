/*
 * Two account states, NORMAL and DISABLED, with ordinal() following declaration order.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum AccountStatus {
	NORMAL, DISABLED
}
