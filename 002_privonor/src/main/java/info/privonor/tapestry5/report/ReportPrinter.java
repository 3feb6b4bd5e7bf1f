/*
 * Contract for producing a report as a download response or as raw bytes, in a default or a chosen
 * format.
 */
package info.privonor.tapestry5.report;

import org.apache.tapestry5.StreamResponse;

public interface ReportPrinter {

	public StreamResponse print(ReportCondition condition);

	public StreamResponse print(ReportCondition condition, ReportOutputFormat outputFormat);
	
	public byte[] exportByteArray(ReportCondition condition);

	public byte[] exportByteArray(ReportCondition condition, ReportOutputFormat outputFormat);
}
