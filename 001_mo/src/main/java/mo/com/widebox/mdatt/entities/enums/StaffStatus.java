/*
 * Five staff states, of which RETIREMENT is the one that intern states lack.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum StaffStatus {
	ACTIVE, PROBATION, SUSPENDED, SEPARATED, RETIREMENT
}
