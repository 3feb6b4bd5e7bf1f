/*
 * An exemption spans either the whole day or half of it.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum ExemptionType {
	ALLDAY, HALFOFTHEDAY
}
