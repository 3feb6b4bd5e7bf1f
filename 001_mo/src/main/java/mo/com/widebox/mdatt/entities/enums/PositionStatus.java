/*
 * A position is REGULAR or PROBATION, in that ordinal order.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum PositionStatus {
	REGULAR, PROBATION
}
