/*
 * Builds a one-row Jasper data source for the single staff member stored under "staff" in the
 * report condition. getDataSource wraps the map from createRow in a JRMapCollectionDataSource, and
 * getParameters returns an empty map, so every value the report prints comes from that one row.
 */
package mo.com.widebox.mdatt.services.reports;

import info.privonor.tapestry5.report.JasperReportPrinter5;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.utils.CalendarHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.internal.StringHelper;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_DSF extends JasperReportPrinter5 {
  @Inject
  private Messages messages;

  @Override
  protected JRDataSource getDataSource(ReportCondition condition) {
    List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
    Staff staff = (Staff) condition.get("staff");
    list.add(createRow(staff));
    return new JRMapCollectionDataSource(list);
  }

  private Map<String, Object> createRow(Staff staff) {
    Map<String, Object> row = new HashMap<String, Object>();
    Date terminatedDate = staff.getTerminatedDate();
    // The year and terminatedDate keys are only set when a terminated date exists; otherwise they
    // are absent and the report reads null for them.
    if (terminatedDate != null) {
      row.put("year", StringHelper.toString(CalendarHelper.getYear(terminatedDate)));
      // The date is written as two-digit day, two-digit month and four-digit year, separated by
      // slashes.
      row.put("terminatedDate", (new SimpleDateFormat("dd/MM/yyyy")).format(terminatedDate));
    }
    // Registration number, company name and telephone are fixed literals, the same for every staff
    // member.
    row.put("registrationNo", "0061099");
    row.put("companyName", "Example Corporation");
    row.put("tel", "28000000");
    row.put("taxNo", staff.getTaxNo());
    row.put("name", staff.getChiName());
    // The "(20)" prefix is written directly in front of the ID number with no separator.
    row.put("idText", new StringBuilder("(20)").append(staff.getIdNo()).toString());
    return row;
  }

  @Override
  protected Map<String, Object> getParameters(ReportCondition condition) {
    Map<String, Object> map = new HashMap<String, Object>();
    return map;
  }
}
