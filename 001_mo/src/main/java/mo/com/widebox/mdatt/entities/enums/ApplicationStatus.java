/*
 * Three application states, with NO and YES followed by REJECTED at ordinal 2.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum ApplicationStatus {
	NO, YES, REJECTED
}
