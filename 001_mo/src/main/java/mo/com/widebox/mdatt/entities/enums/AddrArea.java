/*
 * Three address areas; adding or reordering constants shifts their ordinal() values.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum AddrArea {
	MACAU, TAIPA, COLOANE
}
