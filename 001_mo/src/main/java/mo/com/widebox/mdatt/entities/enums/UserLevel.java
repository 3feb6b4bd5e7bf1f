/*
 * Two user levels, with STAFF at ordinal 0 and ADMIN at ordinal 1.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum UserLevel {
	STAFF, ADMIN
}
