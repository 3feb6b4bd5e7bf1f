/*
 * An attendance result is NORMAL or ABNORMAL, with no third state.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum AttendanceStatus {
	NORMAL, ABNORMAL
}
