/*
 * Lists punch card records as a flat Jasper table. Each PunchCard in the "punchCards" condition
 * becomes one row holding the staff number, Chinese name, formatted time, localised status and
 * terminal. The only report parameter is a fixed title.
 */
package mo.com.widebox.mdatt.services.reports;

import info.privonor.tapestry5.report.JasperReportPrinter5;
import info.privonor.tapestry5.report.ReportCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.internal.StringHelper;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * Punch card report
 *
 */
public class Printer_A6 extends JasperReportPrinter5 {

	@Inject private Messages messages;

	@Override
	protected JRDataSource getDataSource(ReportCondition condition) {
		List<Map<String, ?>> rows = new ArrayList<Map<String, ?>>();
		List<PunchCard> punchCards = condition.get("punchCards");
		
		for(PunchCard punchCard : punchCards) {
			rows.add(createRow(punchCard));
		}
		return new JRMapCollectionDataSource(rows);
	}

	private Map<String, Object> createRow(PunchCard punchCard) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("staffNo", punchCard.getStaffNo());
		row.put("staffName", punchCard.getStaffChiName());
		row.put("time", StringHelper.formatDateAndTime(punchCard.getTime()));
		// The status is shown through the message catalogue, using the key "PunchCardStatus."
		// followed by the status value, so each status needs a matching message entry.
		row.put("status", messages.get("PunchCardStatus." + punchCard.getStatus()));
		row.put("terminal", punchCard.getTerminal());
		return row;
	}

	@Override
	protected Map<String, Object> getParameters(ReportCondition condition) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The title is a constant and does not depend on the condition.
		map.put("title", "打卡資料");
		return map;
	}
}
