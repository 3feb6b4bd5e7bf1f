/*
 * Four overtime kinds, each either plain or mandatory and either daytime or midnight.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum OverTimeType {
	OVERTIME, MANDATORY_OVERTIME, MIDNIGHT_OVERTIME, MIDNIGHT_MANDATORY_OVERTIME 

}
