/*
 * A yes/no flag with NO declared first, so NO has ordinal 0 and YES has ordinal 1.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum YesOrNo {
	NO, YES
}
