/*
 * Two attendance methods, AUTO and MANUAL, in that ordinal order.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum AttendanceMethod {
	AUTO, MANUAL
}
