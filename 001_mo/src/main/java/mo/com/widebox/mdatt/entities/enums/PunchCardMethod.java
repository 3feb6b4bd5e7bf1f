/*
 * Two punch methods, IC and FP, whose name() values are the constants as written.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum PunchCardMethod {
	IC, FP
}
