/*
 * Three choices, PENDING, APPROVED and ALL, with ordinals 0 to 2 in that order.
 */
package mo.com.widebox.mdatt.entities.enums;

/**
 * 状态筛选条件
 */
public enum StatusAction {
	PENDING, APPROVED, ALL
}
