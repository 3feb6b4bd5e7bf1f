/*
 * Shows the position records of the staff member given by the required staffId parameter, in a
 * grid. Each render queries the staff service for records matching staffId. The bean model turns
 * off sorting on every column, and setupGrid sorts by effectiveDate descending when there are rows
 * and no sort is set yet.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.TapestryHelper;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class PositionRecordListing extends BaseComponent
{
  @Parameter(name = "staffId", required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
  @Property
  private Long staffId;
  @Component
  private MyGrid grid;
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
    // Reloaded on every render, so a changed staffId binding shows at once.
    rows = staffService.listPositionRecord(Arrays
        .asList(new SimpleExpression[]{Restrictions.eq("staff.id", staffId)}));
  }

  public BeanModel<PositionRecord> getModel()
  {
    BeanModel<PositionRecord> model = beanModelSource.createDisplayModel(
        PositionRecord.class, messages);
    TapestryHelper.unSortAllColumns(model);
    return model;
  }

  @BeforeRenderTemplate
  public void setupGrid()
  {
    if (getRowCount() > 0
        && grid.getSortModel().getSortConstraints().size() == 0)
    {
      // The second call toggles the first, leaving effectiveDate descending so the latest record
      // comes first.
      grid.getSortModel().updateSort("effectiveDate");
      grid.getSortModel().updateSort("effectiveDate");
    }
  }

}
