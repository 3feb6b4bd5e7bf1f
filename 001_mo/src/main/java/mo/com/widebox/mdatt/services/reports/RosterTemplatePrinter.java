/*
 * Fills a roster template report with one detail row per PositionRecord, holding staff number and
 * Chinese name, plus parameters for the month layout. getParameters reads year, month, begin and
 * end from the condition and lists the dates between begin and end. The number of dates sets the
 * show29, show30 and show31 flags, which tell the template whether the last day columns apply. Two
 * nested data sources are passed as parameters: items holds one row per day of month, and items2
 * holds roster types packed three to a row. The output filename joins the report name with the
 * formatted begin and end.
 */
package mo.com.widebox.mdatt.services.reports;

import info.privonor.tapestry5.report.JasperReportPrinter5;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.tapestry5.report.ReportOutputFormat;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.internal.StringHelper;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class RosterTemplatePrinter extends JasperReportPrinter5 {
  @Inject
  private Messages messages;

  @Override
  protected JRDataSource getDataSource(ReportCondition condition) {
    List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
    // An empty positionRecords list gives a report with no detail rows.
    List<PositionRecord> positionRecords = (List<PositionRecord>) condition.get("positionRecords");
    for (PositionRecord positionRecord : positionRecords) {
      list.add(createRow(positionRecord));
    }
    return new JRMapCollectionDataSource(list);
  }

  private Map<String, Object> createRow(PositionRecord positionRecord) {
    Map<String, Object> row = new HashMap<String, Object>();
    row.put("no", positionRecord.getStaffNo());
    row.put("chiName", positionRecord.getChiName());
    return row;
  }

  @Override
  protected Map<String, Object> getParameters(ReportCondition condition) {
    Map<String, Object> map = new HashMap<String, Object>();
    List<RosterType> rosterTypes = (List<RosterType>) condition.get("rosterTypes");
    Integer year = (Integer) condition.get("year");
    Integer month = (Integer) condition.get("month");
    Date begin = (Date) condition.get("begin");
    Date end = (Date) condition.get("end");
    Date[] dates = CalendarHelper.getDatesBetween(begin, end);
    int length = dates.length;
    map.put("year", year);
    map.put("month", month);
    // For example, 30 dates set show29 and show30 to true and show31 to false.
    map.put("show29", length > 28);
    map.put("show30", length > 29);
    map.put("show31", length > 30);
    map.put("items", handleItems(dates));
    map.put("items2", handleItems2(rosterTypes));
    return map;
  }

  private JRDataSource handleItems(Date[] dates) {
    List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
    for (Date date : dates) {
      Map<String, Object> row = new HashMap<String, Object>();
      row.put("day", CalendarHelper.getDayOfMonth(date));
      list.add(row);
    }
    return new JRMapCollectionDataSource(list);
  }

  private JRDataSource handleItems2(List<RosterType> rosterTypes) {
    List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
    int size = rosterTypes.size();
    // Two blank RosterType entries are appended so that i+1 and i+2 stay in range on the last row.
    // They are added to the list taken from the condition itself.
    rosterTypes.add(new RosterType());
    rosterTypes.add(new RosterType());
    // The bound is the size before padding, so padding never starts a row of its own. For example,
    // 7 types give rows starting at 0, 3 and 6, and the last row holds type 7 and two blanks.
    for (int i = 0; i < size; i += 3) {
      Map<String, Object> row = new HashMap<String, Object>();
      row.put("code1", rosterTypes.get(i).getCode());
      row.put("desc1", getRosterTypeText(rosterTypes.get(i)));
      row.put("code2", rosterTypes.get(i + 1).getCode());
      row.put("desc2", getRosterTypeText(rosterTypes.get(i + 1)));
      row.put("code3", rosterTypes.get(i + 2).getCode());
      row.put("desc3", getRosterTypeText(rosterTypes.get(i + 2)));
      list.add(row);
    }
    return new JRMapCollectionDataSource(list);
  }

  /**
   * Padding entries have no id, so they show an empty description instead of going through
   * getRosterTypeText.
   */
  public String getRosterTypeText(RosterType rosterType) {
    if (rosterType.getId() == null) {
      return "";
    }
    return rosterType.getRosterTypeText();
  }

  protected String getReportName(ReportCondition condition) {
    return "Roster_Template";
  }

  /**
   * The name has the form Roster_Template(begin ~ end).suffix, with both dates passed through
   * StringHelper.format and the suffix taken from the chosen output format.
   */
  protected String getOutputFilename(ReportCondition condition, ReportOutputFormat outputFormat) {
    Date begin = (Date) condition.get("begin");
    Date end = (Date) condition.get("end");
    return new StringBuilder(getReportName(condition))
        .append("(").append(StringHelper.format(begin))
        .append(" ~ ").append(StringHelper.format(end))
        .append(").").append(getFilenameSurfix(outputFormat))
        .toString();
  }

}
