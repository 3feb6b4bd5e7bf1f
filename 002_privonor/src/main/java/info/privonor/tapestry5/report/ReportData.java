package info.privonor.tapestry5.report;

import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;

/**
 * The parameters and the data source that one report is filled with.
 */
public class ReportData {
	private final Map<String, Object> parameters;

	private final JRDataSource dataSource;

	public ReportData(Map<String, Object> parameters, JRDataSource dataSource) {
		this.parameters = parameters;
		this.dataSource = dataSource;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	public JRDataSource getDataSource() {
		return dataSource;
	}
}
