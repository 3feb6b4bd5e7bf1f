/*
 * An ID type is PERMANENT or TEMP, in that ordinal order.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum IdType {
	PERMANENT, TEMP
}
