/*
 * Lists and adds day-adjustment log entries for one annual policy, whose id comes from the URL and
 * is kept in the session. beginRender loads the policy, sends the user to LeaveManagement when it
 * has no id, and lists the logs whose annualPolicy.id matches. Each submit binds into a new
 * AlLeaveLog that onSuccess saves against the policy id, and single entries can be deleted.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.RedirectException;
import info.privonor.utils.TapestryHelper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import mo.com.widebox.mdatt.entities.AlLeaveLog;
import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.services.AnnualPolicyService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.criterion.Restrictions;

public class AlLeaveLogInfo extends AdminPage {
  @Inject
  private Messages messages;
  @Inject
  private LeaveService leaveService;
  @Inject
  private AnnualPolicyService annualPolicyService;
  @Inject
  private BeanModelSource beanModelSource;

  @Persist
  @Property
  private Long annualPolicyId;
  @Property
  private AnnualPolicy annualPolicy;
  @Property
  private AlLeaveLog row;
  @Property
  private List<AlLeaveLog> rows;

  /**
   * A fresh entry on every submit means the form only ever adds records; the policy is reloaded
   * because it is not persisted.
   */
  public void onPrepareForSubmit() {
    row = new AlLeaveLog();
    annualPolicy = annualPolicyService.findAnnualPolicy(annualPolicyId, null);
  }

  @CommitAfter
  public void onSuccess() {
    leaveService.saveOrUpdateAlLeaveLog(row, annualPolicyId);
    log(getClass().getSimpleName(), "新增年假可享有的天數修改記錄", toJson(row));
  }

  public String getDetailsLabel() {
    return messages.get(row.getId() == null ? "add" : "view-or-update");
  }

  public Object onActivate(EventContext eventContext) {
    super.onActivate(eventContext);
    annualPolicyId = null;
    if (eventContext.getCount() > 0) {
      annualPolicyId = eventContext.get(Long.class, 0);
    }
    return null;
  }

  public Long onPassivate() {
    return annualPolicyId;
  }

  public void beginRender() {
    super.beginRender();
    annualPolicy = annualPolicyService.findAnnualPolicy(annualPolicyId, null);
    // The id is replaced by the loaded policy's id and a null id redirects, so the listing below
    // runs only for a policy the lookup returned with an id.
    annualPolicyId = annualPolicy.getId();
    if (annualPolicyId == null) {
      throw new RedirectException(LeaveManagement.class);
    }
    row = new AlLeaveLog();
    rows = leaveService.listAlLeaveLog(Arrays.asList(Restrictions.eq("annualPolicy.id", annualPolicyId)));
  }

  public BigDecimal getAlLeaveLogDays() {
    BigDecimal alLeaveLogDays = leaveService.calculateAlLeaveLogDays(annualPolicyId);
    return alLeaveLogDays;
  }

  /**
   * Display model for the log grid, with sorting turned off on every column.
   */
  public BeanModel<AlLeaveLog> getModel() {
    BeanModel<AlLeaveLog> model = beanModelSource.createDisplayModel(AlLeaveLog.class, messages);
    TapestryHelper.unSortAllColumns(model);
    return model;
  }

  @CommitAfter
  public void onActionFromDelete(Long annualPolicyId, Long id) {
    row = leaveService.findAlLeaveLog(id);
    log(getClass().getSimpleName(), "刪除年假可享有的天數修改記錄", toJson(row));
    leaveService.deleteAlLeaveLog(annualPolicyId, id);
  }

}
