/*
 * Reports come in two formats, PDF or EXCEL, with PDF at ordinal 0.
 */
package mo.com.widebox.mdatt.entities.enums;

public enum ReportFormat {
	PDF, EXCEL
}
