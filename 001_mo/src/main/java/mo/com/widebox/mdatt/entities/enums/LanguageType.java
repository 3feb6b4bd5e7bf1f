/*
 * Two language choices, with CHINESE at ordinal 0 and PORTUGUESE at ordinal 1.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum LanguageType {
	CHINESE, PORTUGUESE
}
