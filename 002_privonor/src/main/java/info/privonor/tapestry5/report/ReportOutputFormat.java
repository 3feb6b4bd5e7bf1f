/*
 * Formats a caller can request; each printer decides which ones it supports.
 */
package info.privonor.tapestry5.report;

public enum ReportOutputFormat {

	PDF,
	EXCEL,
	/**是否行间没有空间 */
	EXCEL_REMOVE_EMPTY_ROWS,
	RTF,
	DOCX,
	XLSX,
	
}
