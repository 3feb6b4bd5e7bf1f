/*
 * Marks a time as AM or PM, where AM has ordinal 0 and PM has ordinal 1.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum AmOrPm {
	AM, PM
}
