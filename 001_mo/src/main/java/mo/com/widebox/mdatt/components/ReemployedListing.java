/*
 * Lists active staff whose birthday this year falls between today and REEMPLOYED_REMIND days
 * ahead, and whose retire date has already passed. Each row carries a remark built from the day
 * after the retire date. Rows come from the staff view on every render, and the grid columns are
 * not sortable.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.CalendarHelper;
import info.privonor.utils.TapestryHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.StaffView;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class ReemployedListing extends BaseComponent
{
  @Inject
  private Messages messages;
  @Inject
  private BeanModelSource beanModelSource;
  @Inject
  private StaffService staffService;
  @Property
  private List<StaffView> rows;
  @Property
  private StaffView row;

  public int getRowCount()
  {
    return rows.size();
  }

  @BeginRender
  public void beginRender()
  {
    rows = staffService.listStaffView(getCriterions());
  }

  public String getRemarkText()
  {
    // The day after the retire date is formatted by StringHelper.formatChinese and wrapped in
    // fixed text; a retire date of 31 December gives 1 January.
    return "自"+StringHelper.formatChinese(CalendarHelper.increaseDays(row.getRetireDate(), 1))+"返聘";
  }

  public List<Criterion> getCriterions()
  {
    List<Criterion> crits = new ArrayList<Criterion>();
    crits.add(Restrictions.eq("staffStatus", StaffStatus.ACTIVE));
    Date begin = CalendarHelper.today();
    Date end=CalendarHelper.increaseDays(begin, ApplicationConstants.REEMPLOYED_REMIND);
    // between includes both ends, so with a reminder span of 30 days a birthday today or exactly
    // 30 days ahead still matches.
    crits.add(Restrictions.between("birthdateCurrentYear", begin, end));
    // Strictly before today, so staff whose retire date is today are not listed yet.
    crits.add(Restrictions.lt("retireDate", begin));
    return crits;
  }

  public BeanModel<StaffView> getModel()
  {
    BeanModel<StaffView> model = beanModelSource.createDisplayModel(
        StaffView.class, messages);
    TapestryHelper.unSortAllColumns(model);
    return model;
  }
}
