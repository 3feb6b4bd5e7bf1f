/*
 * Follows the same flow as JasperReportPrinter: subclass parameters and a data source fill a
 * classpath .jasper template, and the filled print is exported into memory by format. It adds DOCX
 * and XLSX exporters. It uses JExcelApiExporter for the XLS formats without passing it the
 * compiled report. It falls back to PDF, the default, for any other value. Each exporter gets the
 * print and the output stream before exportReport, and export failures are rethrown as
 * RuntimeException.
 */
package info.privonor.tapestry5.report;

import info.privonor.tapestry5.OctetStreamResponse;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JExcelApiExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.export.ooxml.JRDocxExporter;
import net.sf.jasperreports.engine.export.ooxml.JRXlsxExporter;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.tapestry5.StreamResponse;

public abstract class JasperReportPrinter5 extends AbstractReportPrinter {

	@Override
	protected ReportOutputFormat getDefaultOutputFormat() {
		return ReportOutputFormat.PDF;
	}
	
	/**
	 * 取得最终的byte数组
	 */
	public byte[] exportByteArray(ReportCondition condition, ReportOutputFormat outputFormat) {
		try {
			// Parameters and the data source are obtained before the template is loaded.
			ReportData data = getData(condition);
			JasperReport jasperReport = createJasperReport(condition);
			JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, data.getParameters(), data.getDataSource());
			return exportByteArray(jasperPrint, outputFormat, jasperReport);
		} catch (JRException e) {
			// Load, fill and PDF or XLS export failures arrive here and are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 以指定的格式输出文件流
	 */
	@Override
	public StreamResponse print(ReportCondition condition, ReportOutputFormat outputFormat) {
		byte[] binary = exportByteArray(condition, outputFormat);
		return new OctetStreamResponse(binary, getOutputFilename(condition, outputFormat));
	}

	private byte[] exportByteArray(JasperPrint jasperPrint, ReportOutputFormat format, JasperReport jasperReport) throws JRException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Six formats map to five paths. EXCEL and EXCEL_REMOVE_EMPTY_ROWS share one exporter and
		// differ only in the empty-row flag, and PDF and anything unlisted take the default.
		switch (format) {
		case EXCEL:
			exportReportToExcelStream(jasperPrint, os, jasperReport, Boolean.FALSE);
			break;
		case EXCEL_REMOVE_EMPTY_ROWS:
			exportReportToExcelStream(jasperPrint, os, jasperReport, Boolean.TRUE);
			break;
		case RTF:
			exportReportToRtfStream(jasperPrint, os, jasperReport);
			break;
		case DOCX:
			exportReportToDocxStream(jasperPrint, os, jasperReport);
			break;
		case XLSX:
			exportReportToXlsxStream(jasperPrint, os, jasperReport);
			break;
		default:
			JasperExportManager.exportReportToPdfStream(jasperPrint,os);
			break;
		}
		// Every exporter writes into os, so the bytes are complete once the chosen export returns.
		return os.toByteArray();
	}
	
	private void exportReportToDocxStream(JasperPrint jasperPrint, ByteArrayOutputStream os, JasperReport jasperReport) {
		JRDocxExporter exporter = new JRDocxExporter();
		// Both parameters must be set before exportReport: the print supplies the pages, and os
		// receives the .docx bytes.
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, os);
		
		try {
			exporter.exportReport();
		} catch (JRException e) {
			throw new RuntimeException(e);
		}
	}

	private void exportReportToXlsxStream(JasperPrint jasperPrint, ByteArrayOutputStream os, JasperReport jasperReport) {
		JRXlsxExporter exporter = new JRXlsxExporter();
		// Same setup as DOCX; the XLSX exporter gets none of the cell-type or empty-row options
		// used for XLS.
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, os);
		
		try {
			exporter.exportReport();
		} catch (JRException e) {
			throw new RuntimeException(e);
		}
	}

	private void exportReportToRtfStream(JasperPrint jasperPrint, ByteArrayOutputStream os, JasperReport jasperReport) {
		JRRtfExporter exporter = new JRRtfExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, os);
		try {
			exporter.exportReport();
		} catch (JRException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @param isRemoveEmptyRows 是否行间没有空间
	 */
	private void exportReportToExcelStream(JasperPrint jasperPrint, ByteArrayOutputStream os, JasperReport jasperReport, Boolean isRemoveEmptyRows) throws JRException {
		// Unlike JasperReportPrinter, the plain exporter here is not given the JasperReport.
		JExcelApiExporter exporterXLS = new JExcelApiExporter();  
		
		exporterXLS.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
		// Numeric values become numeric cells rather than text, and the page background is not
		// forced to white.
		exporterXLS.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
		exporterXLS.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
		// TRUE only for EXCEL_REMOVE_EMPTY_ROWS, which collapses blank space between rows.
		exporterXLS.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, isRemoveEmptyRows);

		//输出到文件流
		exporterXLS.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, os);
		exporterXLS.exportReport();
	}

	private JasperReport createJasperReport(ReportCondition condition) throws JRException {
		// The template path is the subclass's package path plus report name plus .jasper, loaded
		// from the classpath.
		return (JasperReport) JRLoader.loadObject(getClass().getClassLoader().getResourceAsStream(getReportPath()+getReportName(condition)+".jasper"));
	} 
	
	private ReportData getData(ReportCondition condition) {
		// Java evaluates arguments left to right, so getParameters runs before getDataSource.
		return new ReportData(getParameters(condition), getDataSource(condition));
	}

	/**
	 * 取得数据
	 */
	protected abstract JRDataSource getDataSource(ReportCondition condition);

	/**
	 * 取得参数
	 * @param condition
	 * @return
	 */
	protected abstract Map<String, Object> getParameters(ReportCondition condition);
}
