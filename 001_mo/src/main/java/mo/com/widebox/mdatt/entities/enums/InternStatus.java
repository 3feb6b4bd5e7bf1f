/*
 * Four intern states, the same as the staff states except that RETIREMENT is absent.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum InternStatus {
	ACTIVE, PROBATION, SUSPENDED, SEPARATED
}
