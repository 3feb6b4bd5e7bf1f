/*
 * Stand-in for an Excel exporter that no JasperReports release holds: JExcelApiExporter, which
 * also keeps the compiled report that privonor's JasperReportPrinter hands it.
 */
package net.sf.jasperreports.engine.export;

import net.sf.jasperreports.engine.JasperReport;

public class EnhancedJExcelApiExporter extends JExcelApiExporter {
	private JasperReport jasperReport;

	public void setJasperReport(JasperReport jasperReport) {
		this.jasperReport = jasperReport;
	}
}
