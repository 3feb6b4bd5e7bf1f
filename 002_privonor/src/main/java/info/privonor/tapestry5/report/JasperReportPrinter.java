/*
 * Produces a report from a compiled JasperReports template on the classpath. For each request the
 * subclass supplies parameters and a JRDataSource, and the .jasper file at getReportPath plus
 * getReportName is loaded. JasperFillManager fills the template, and the filled print is exported
 * by format into an in-memory stream. XLS can be written with or without empty rows between rows,
 * and there is RTF; every other value gives PDF, which is also the default.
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
import net.sf.jasperreports.engine.export.EnhancedJExcelApiExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.tapestry5.StreamResponse;

public abstract class JasperReportPrinter extends AbstractReportPrinter {

	@Override
	protected ReportOutputFormat getDefaultOutputFormat() {
		return ReportOutputFormat.PDF;
	}
	
	/**
	 * 取得最终的byte数组
	 */
	public byte[] exportByteArray(ReportCondition condition, ReportOutputFormat outputFormat) {
		try {
			// getData calls getParameters and then getDataSource, both before the template is
			// loaded.
			ReportData data = getData(condition);
			JasperReport jasperReport = createJasperReport(condition);
			JasperPrint jasperPrint = JasperFillManager.fillReport(jasperReport, data.getParameters(), data.getDataSource());
			return exportByteArray(jasperPrint, outputFormat, jasperReport);
		} catch (JRException e) {
			// A JRException from loading, filling or exporting is rethrown wrapped in a
			// RuntimeException.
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
		// PDF and every value without its own case go to the PDF exporter, DOCX and XLSX included.
		default:
			JasperExportManager.exportReportToPdfStream(jasperPrint,os);
			break;
		}
		return os.toByteArray();
	}
	
	private void exportReportToRtfStream(JasperPrint jasperPrint, ByteArrayOutputStream os, JasperReport jasperReport) {
		JRRtfExporter rtfExporter = new JRRtfExporter();
		rtfExporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		rtfExporter.setParameter(JRExporterParameter.OUTPUT_STREAM, os);
		try {
			rtfExporter.exportReport();
		} catch (JRException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @param isRemoveEmptyRows 是否行间没有空间
	 */
	private void exportReportToExcelStream(JasperPrint jasperPrint, ByteArrayOutputStream os, JasperReport jasperReport, Boolean isRemoveEmptyRows) throws JRException {
		EnhancedJExcelApiExporter exporterXLS = new EnhancedJExcelApiExporter();  
		// The exporter is given the compiled report as well as the filled print.
		exporterXLS.setJasperReport(jasperReport);
		
		exporterXLS.setParameter(JRXlsExporterParameter.JASPER_PRINT, jasperPrint);
		// Cell type detection makes numeric values numeric cells rather than text, and the page
		// background is not forced to white.
		exporterXLS.setParameter(JRXlsExporterParameter.IS_DETECT_CELL_TYPE, Boolean.TRUE);
		exporterXLS.setParameter(JRXlsExporterParameter.IS_WHITE_PAGE_BACKGROUND, Boolean.FALSE);
		// TRUE only for EXCEL_REMOVE_EMPTY_ROWS, which collapses blank space between rows.
		exporterXLS.setParameter(JRXlsExporterParameter.IS_REMOVE_EMPTY_SPACE_BETWEEN_ROWS, isRemoveEmptyRows);

		//输出到文件流
		exporterXLS.setParameter(JRXlsExporterParameter.OUTPUT_STREAM, os);
		exporterXLS.exportReport();
	}

	private JasperReport createJasperReport(ReportCondition condition) throws JRException {
		// Uses the same classpath path scheme as the Excel template, with .jasper instead of .xls.
		return (JasperReport) JRLoader.loadObject(getClass().getClassLoader().getResourceAsStream(getReportPath()+getReportName(condition)+".jasper"));
	} 
	
	private ReportData getData(ReportCondition condition) {
		// The argument order fixes the call order: parameters first, then the data source.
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
