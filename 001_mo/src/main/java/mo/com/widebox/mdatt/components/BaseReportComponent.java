/*
 * Adds report support on top of the session and select-model helpers of the base component. It
 * builds the selectable report columns from the message catalogue. It passes staff and
 * position-record queries straight to ReportService. It answers the autocomplete events for the
 * Chinese and English name fields through AutoCompleteService.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.tapestry5.DefaultOptionModel;
import info.privonor.tapestry5.DefaultSelectModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.ReportOrder;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.services.AutoCompleteService;
import mo.com.widebox.mdatt.services.ReportService;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public abstract class BaseReportComponent extends BaseComponent {

  @Inject
  private ReportService reportService;

  @Inject
  private StaffService staffService;

  /**
   * Injected here as well because the base class field is private; getMessages makes it available
   * to templates.
   */
  @Inject
  private Messages messages;

  @Inject
  private AutoCompleteService autoCompleteService;

  public Messages getMessages() {
    return messages;
  }

  public SelectModel getReportColumnMode() {
    // Each option's value is the column name, and its label is looked up as name + "-label", so
    // "staffNo" shows the message "staffNo-label". Options keep this array order, and each call
    // builds a new model.
    String[] columns = { "staffNo", "chiName","engName", "department.seq", "position.seq" };
    List<OptionModel> options = new ArrayList<OptionModel>();
    for (String column : columns) {
      options.add(new DefaultOptionModel(column, messages.get(column + "-label")));
    }
    return new DefaultSelectModel(options);
  }

  
  public List<Staff> findStaff(Long positionId, Long departmentId, String staffNo, String chiName, String porName,
                                      String reportColumn, ReportOrder reportOrder, StaffStatus staffStatus, Date dateEnd) {
    // All filters, the sort column and the order are passed through unchanged.
    return reportService.findStaff(positionId, departmentId, staffNo, chiName, porName, reportColumn, reportOrder, staffStatus, dateEnd);
  }

  public Map<Long, PositionRecord> getPositionRecordMap(Date dayEnd) {
    return reportService.getPositionRecordMap(dayEnd);
  }

  /**
   * Tapestry's naming convention makes this handle the provideCompletions event from the component
   * with id "chiName". It returns staff completions for the typed partial text on the chiName
   * field.
   */
  public List<String> onProvideCompletionsFromChiName(String partial) {
    return autoCompleteService.getCompletionsOfStaff("chiName", partial);
  }

  public List<String> onProvideCompletionsFromEngName(String partial) {
    return autoCompleteService.getCompletionsOfStaff("engName", partial);
  }
}
