/*
 * Base for report printers. It derives the template location and the download file name from the
 * concrete subclass. The one-argument print and exportByteArray pass the subclass's default format
 * to the two-argument forms. getOutputFilename joins getReportName, a 14-digit local timestamp and
 * getFilenameSurfix.
 */
package info.privonor.tapestry5.report;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.tapestry5.StreamResponse;

public abstract class AbstractReportPrinter implements ReportPrinter {

	/**
	 * 取得jasper报表模板等定义文件存放的包路径<br>
	 * 默认为取得该class文件存放的路径
	 */
	protected String getReportPath() {
		// Uses the concrete subclass's package, not this one. For a class in
		// info.privonor.tapestry5.report this yields info/privonor/tapestry5/report/ with a
		// trailing slash, so a file name can be appended directly.
		return getClass().getPackage().getName().replaceAll("\\.", "/")+"/";
	}

	/**
	 * 取得jasper报表模板等定义文件的文件名
	 */
	protected String getReportName(ReportCondition condition) {
		// A class named Printer_Sales gives Sales; names without the prefix are returned
		// unchanged.
		return getClass().getSimpleName().replaceFirst("Printer_", "");
	}

	/**
	 * 取得输出文件的文件名<br>
	 * =报表名_yyyyMMddHHmmss.扩展名
	 * @param outputFormat
	 */
	protected String getOutputFilename(ReportCondition condition, ReportOutputFormat outputFormat) {
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		return getReportName(condition)+"_"+time+"."+getFilenameSurfix(outputFormat);
	}

	/**
	 * 取得输出文件的扩展名<br>
	 * 按输出格式取xls, rtf, docx, xlsx, 其它取pdf
	 */
	protected String getFilenameSurfix(ReportOutputFormat outputFormat) {
		switch (outputFormat) {
		case EXCEL:
			return "xls";
		case EXCEL_REMOVE_EMPTY_ROWS:
			return "xls";
		case RTF:
			return "rtf";
		case DOCX:
			return "docx";
		case XLSX:
			return "xlsx";
		default:
			// PDF and any format without its own case fall here.
			return "pdf";
		}
	}

	/**
	 * 以默认的文件格式输出文件流
	 */
	@Override
	public StreamResponse print(ReportCondition condition) {
		return print(condition, getDefaultOutputFormat());
	}

	/**
	 * 以默认的文件格式输出对应的byte数组<br>
	 */
	@Override
	public byte[] exportByteArray(ReportCondition condition) {
		return exportByteArray(condition, getDefaultOutputFormat());
	}

	/**
	 * 默认的文件格式
	 */
	protected abstract ReportOutputFormat getDefaultOutputFormat();
}
