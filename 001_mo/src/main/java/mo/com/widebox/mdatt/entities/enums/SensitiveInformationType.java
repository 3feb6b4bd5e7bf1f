/*
 * Three visibility levels for sensitive data: ALL, SOME or INVISIBLE.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum SensitiveInformationType {
	ALL, SOME, INVISIBLE
}
