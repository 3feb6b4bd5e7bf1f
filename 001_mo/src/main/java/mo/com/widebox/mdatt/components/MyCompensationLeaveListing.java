/*
 * Lists the current user's compensation leave records in a grid. The date range filter is kept in
 * the session between requests. Each render reloads the rows through the leave service using
 * getCriterions. setupGrid then sorts by date when there are rows and the user has not chosen a
 * sort. Search and clear both return paging to the first page, and clear also drops both dates.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.CompensationLeave;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class MyCompensationLeaveListing extends BaseComponent
{
  @Component
  private MyGrid grid;
  @Inject
  private LeaveService leaveService;
  @Property
  private List<CompensationLeave> rows;
  @Property
  private CompensationLeave row;
  @Persist
  @Property
  private Date beginDate;
  @Persist
  @Property
  private Date endDate;

  public int getRowCount()
  {
    return rows.size();
  }

  /**
   * Only resets paging so filtered results start on page one; the new dates take effect when
   * beginRender runs the query.
   */
  public void onSelectedFromSearch()
  {
    grid.setCurrentPage(1);
  }
  
  public void onSelectedFromClear()
  {
    grid.setCurrentPage(1);
    beginDate=null;
    endDate=null;
  }

  @BeginRender
  public void beginRender()
  {
    rows = leaveService.listCompensationLeaveForStaff(getCriterions());
  }

  @BeforeRenderTemplate
  public void setupGrid()
  {
    if(getRowCount()>0&&grid.getSortModel().getSortConstraints().size()==0)
    {
      // Tapestry's sort model sorts a newly chosen column ascending and toggles it on a repeat
      // call, so this pair leaves date sorted descending.
      grid.getSortModel().updateSort("date");
      grid.getSortModel().updateSort("date");
    }
  }
  
  public List<Criterion> getCriterions()
  {
    List<Criterion> crit=new ArrayList<Criterion>();
    crit.add(Restrictions.eq("staffId", getCurrentUserId()));
    if(beginDate!=null)
    {
      crit.add(Restrictions.ge("date", beginDate));
    }
    if(endDate!=null)
    {
      // Makes the end date inclusive: for an end date of 10 March the bound becomes date < 11
      // March, which keeps records at any time on the 10th.
      Date date=CalendarHelper.increaseDays(endDate, 1);
      crit.add(Restrictions.lt("date", date));
    }
    return crit;
  }

}
