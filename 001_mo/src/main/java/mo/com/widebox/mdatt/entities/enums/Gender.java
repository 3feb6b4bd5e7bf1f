/*
 * Gender is one of two single-letter constants, M or F.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum Gender {
	M, F
}
