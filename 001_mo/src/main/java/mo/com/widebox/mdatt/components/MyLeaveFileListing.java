/*
 * Shows the files attached to one leave in a grid and lets the user download them, or delete them
 * when canEdit is true. Each render builds a Hibernate-backed grid data source restricted to the
 * leaveId parameter. Both event handlers look files up through the same restriction, so an id
 * belonging to another leave's file finds nothing.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.hibernate.tapestry5.grid.ComplexGridDataSource;
import info.privonor.tapestry5.OctetStreamResponse;

import java.util.HashMap;
import java.util.Map;

import mo.com.widebox.mdatt.entities.LeaveFile;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class MyLeaveFileListing extends BaseComponent
{
  @Parameter(name = "leaveId", required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
  @Property
  private Long leaveId;
  @Parameter(name = "canEdit", required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
  @Property
  private boolean canEdit;
  @Component
  private MyGrid grid;
  @Inject
  private Session session;
  @Property
  @Persist
  private ComplexGridDataSource<LeaveFile> rows;
  
  @Inject
  private LeaveService leaveService;

  @Property
  private LeaveFile row;

  public int getRowCount() {
    return rows.getAvailableRows();
  }

  @BeginRender
  public void beginRender() {
      // Rebuilt on every render so the query always uses the current leaveId, even though the
      // field is persisted.
      rows = new ComplexGridDataSource<LeaveFile>(session, LeaveFile.class,
              getCriteria(), getSortColumnMapping());
  }

  /**
   * Returns an empty map, so the data source is given no sort column mappings.
   */
  private Map<String, String> getSortColumnMapping() {
      Map<String, String> map = new HashMap<String, String>();
      return map;
  }

  private Criteria getCriteria() {
      Criteria criteria = session.createCriteria(LeaveFile.class);
      criteria.add(Restrictions.eq("leave.id", leaveId));
      return criteria;
  }
  
  /**
   * Adds the id condition on top of the leave restriction, so uniqueResult returns null when the
   * file does not exist or belongs to a different leave.
   */
  private LeaveFile findFileOfLeave(Long id) {
      Criteria criteria = getCriteria();
      criteria.add(Restrictions.idEq(id));
      return (LeaveFile) criteria.uniqueResult();
  }
  
  public StreamResponse onActionFromDownload(Long id)
  {
    LeaveFile file=findFileOfLeave(id);
    if(file==null)
    {
      // Returning null from a Tapestry event handler keeps the user on the current page instead of
      // sending a stream.
      return null;
    }
    return new OctetStreamResponse(file.getData(),file.getFileName());
  }
  
  
  @CommitAfter
  public void onActionFromDelete(Long id)
  {
	  LeaveFile file=findFileOfLeave(id);
	  // Nothing is logged or deleted when the file is not found for this leave or the canEdit
	  // parameter is false.
	  if(file==null || !canEdit)
	  {
		  return;
	  }
	  // The file is logged as JSON before deletion, while the entity can still be read;
	  // @CommitAfter commits the transaction once the method returns.
	  log(getClass().getSimpleName(),"職員刪除休假附件",toJson(file));
	  leaveService.deleteLeaveFile(id);
  }

  public boolean canDelete()
  {
    return canEdit;
  }

}
