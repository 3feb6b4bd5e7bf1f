/*
 * Eight attendance categories, from PENDING at ordinal 0 through INTERDICTED at ordinal 7.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum AttendanceType {
	PENDING, NORMAL, HOLIDAY, LEAVE, DAY_OFF, BUSINESS, EXEMPTION, INTERDICTED
}
