/*
 * Three data states: SUBMITTED is ordinal 0, then REJECTED, then APPROVED.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum DataStatus {
	SUBMITTED, REJECTED, APPROVED
}
