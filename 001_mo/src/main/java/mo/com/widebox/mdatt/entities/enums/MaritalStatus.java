/*
 * Four marital states, with SINGLE first and WIDOWED last in ordinal order.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum MaritalStatus {
	SINGLE, MARRIED, DIVORCED, WIDOWED
}
