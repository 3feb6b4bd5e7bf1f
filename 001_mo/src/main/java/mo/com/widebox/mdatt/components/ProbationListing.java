/*
 * Lists the position records returned by the staff service's probation query, called with true.
 * They show in a grid whose bean model has sorting turned off on all columns. Rows are fetched
 * again on every render, and nothing else is filtered or sorted here.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.TapestryHelper;

import java.util.List;

import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;

public class ProbationListing extends BaseComponent
{
  @Inject
  private Messages messages;
  @Inject
  private BeanModelSource beanModelSource;
  @Inject
  private StaffService staffService;
  @Property
  private List<PositionRecord> rows;
  @Property
  private PositionRecord row;

  public int getRowCount()
  {
    return rows.size();
  }

  @BeginRender
  public void beginRender()
  {
    rows = staffService.listPositionRecordForProbation(true);
  }

  public BeanModel<PositionRecord> getModel()
  {
    BeanModel<PositionRecord> model = beanModelSource.createDisplayModel(
        PositionRecord.class, messages);
    TapestryHelper.unSortAllColumns(model);
    return model;
  }
}
