/*
 * A punch record is VALID or INVALID, with no third state.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum PunchCardStatus {
	VALID, INVALID
}
