/*
 * Three submit actions, SAVE, REJECT and APPROVE, in that ordinal order.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum SubmitType {
	SAVE, REJECT, APPROVE
}
