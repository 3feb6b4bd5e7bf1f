/*
 * Lists the current user's leave applications in a grid, using filters kept in the session. The
 * filters are a period the leave must overlap, an application date range, a leave type, and a
 * LeaveExample object passed to the leave service. Each render creates the example if it is
 * absent, then queries with both the example and getCriterions. setupGrid gives applyDate a
 * default descending sort when the user has not picked one. Clear resets every filter and paging,
 * while search only returns to the first page.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.examples.LeaveExample;
import mo.com.widebox.mdatt.services.LeaveService;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class MyLeaveListing extends BaseComponent
{
  @Component
  private MyGrid grid;
  @Inject
  private LeaveService leaveService;
  @Inject
  private StaffService staffService;
  @Property
  private Leave row;
  @Property
  private List<Leave> rows;
  /**
   * beginDate and endDate filter on the leave period; the fields ending in 2 filter on the
   * application date.
   */
  @Persist
  @Property
  private Date beginDate;
  @Persist
  @Property
  private Date endDate;
  @Persist
  @Property
  private Date beginDate2;
  @Persist
  @Property
  private Date endDate2;
  
  
  @Persist
  @Property
  private LeaveExample example;
  @Persist
  @Property
  private Long typeId;
  
  

  public int getRowCount()
  {
    return rows.size();
  }

  public void onSelectedFromSearch()
  {
    grid.setCurrentPage(1);
  }

  public void onSelectedFromClear()
  {
    grid.setCurrentPage(1);
    beginDate = null;
    endDate = null;
    beginDate2 = null;
    endDate2 = null;
    typeId = null;
    example = new LeaveExample();
  }

  @BeginRender
  public void beginRender()
  {

     // The persisted example is null on first render, so it is created here before the service
     // call.
     if(example==null)
     {
       example=new LeaveExample();
     }
    rows = leaveService.listLeave(example, 
    		   getCriterions());
  }

  @BeforeRenderTemplate
  public void setupGrid()
  {
    if (getRowCount() > 0
        && grid.getSortModel().getSortConstraints().size() == 0)
    {
      // The second updateSort toggles the first, so applyDate ends up sorted descending.
      grid.getSortModel().updateSort("applyDate");
      grid.getSortModel().updateSort("applyDate");
    }
  }

  public List<Criterion> getCriterions()
  {
    List<Criterion> criterions = new ArrayList<Criterion>();
    criterions.add(Restrictions.eq("staff.id", getCurrentUserId()));
    if (beginDate != null)
    {
      // With the next condition this keeps leaves that overlap the range, not only those inside
      // it: a leave from 1 to 5 March matches a range of 4 to 10 March because it ends on or after
      // the 4th and starts before the 11th.
      criterions.add(Restrictions.ge("endDate", beginDate));
    }
    if (endDate != null)
    {
      Date date = CalendarHelper.increaseDays(endDate, 1);
      criterions.add(Restrictions.lt("beginDate", date));
    }
    if (beginDate2 != null)
    {
      criterions.add(Restrictions.ge("applyDate", beginDate2));
    }
    if (endDate2 != null)
    {
      // One day is added so applyDate values at any time on endDate2 still match.
      Date date = CalendarHelper.increaseDays(endDate2, 1);
      criterions.add(Restrictions.lt("applyDate", date));
    }
    
    if(typeId!=null)
    {
      criterions.add(Restrictions.eq("type.id", typeId));
    }

    return criterions;
  }

  public String getTypeText()
  {
    LeaveType type = row.getType();
    return type.getChiName();
  }

  public SelectModel getLeaveTypeModel()
  {
    // Leave type options depend on the user's gender and department, looked up through the staff
    // service.
    Staff staff = staffService.findStaff(getCurrentUserId(), true);
    return getLeaveTypeModel(staff.getGender(), staff.getDepartmentId());
  }

}
