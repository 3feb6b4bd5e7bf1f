/*
 * Report sort direction, with ASC at ordinal 0 and DESC at ordinal 1.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum ReportOrder {
	ASC, DESC
}
