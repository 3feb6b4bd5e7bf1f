/*
 * Lists the staff assigned to one advanced roster, given by the required advancedRosterId
 * parameter, sorted by staff number by default, and lets a row be removed. A delete first writes a
 * log entry holding the row as JSON. @CommitAfter then commits the transaction once the handler
 * returns.
 */
package mo.com.widebox.mdatt.components;

import java.util.List;

import mo.com.widebox.mdatt.entities.AdvancedRosterStaff;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.services.RosterService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 部门预先编更 Component class.
 */
public class DeptAdvancedRosterStaffListing extends  BaseComponent{
    
    @Parameter(name = "advancedRosterId", required = true,allowNull =false,defaultPrefix = BindingConstants.PROP)
    @Property
    private Long advancedRosterId;
    
    @Parameter(name = "departmentId", required = true,allowNull =false,defaultPrefix = BindingConstants.PROP)
    @Property
    private Long departmentId;

    @Component
    private MyGrid grid;
    
    @Inject
    private RosterService rosterService;
    
    @Inject
    private Messages message;
    
    @Property
    private List<AdvancedRosterStaff> rows;
    
    @Property
    private AdvancedRosterStaff row;
    
    public int getRowCount(){
        return rows.size();
    }
    
    @BeginRender
    public void beginRender(){
        rows = rosterService.listAdvancedRosterStaff(advancedRosterId);
    }
    
    @BeforeRenderTemplate
    public void setupGrid() {
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0)
            grid.getSortModel().updateSort("staffNo");
    }
    
    @CommitAfter
    public void onActionFromDelete(Long id){
        AdvancedRosterStaff advancedRosterStaff = rosterService.findAdvancedRosterStaff(id);
        // If the roster found for the row's advancedRosterId has a null id, the handler returns
        // without logging or deleting.
        if (rosterService.findAdvancedRoster(advancedRosterStaff.getAdvancedRosterId()).getId() == null)
            return;
        // Logged before the delete, while the row's data can still be serialised.
        log(getClass().getSimpleName(),"主管從預先編更移除職員",toJson(advancedRosterStaff));

        rosterService.deleteAdvancedRosterStaff(id);
    }
    
    public String getDepartmentText(){
        // Follows row → staff → department for the department column, so both the staff and its
        // department must be set.
        return row.getStaff().getDepartment().getLabel();
    }
    
    /**
     * Follows the same path to the staff's position label.
     */
    public String getPostitionText(){
        Staff staff = row.getStaff();
        return staff.getPosition().getLabel();
    }
}
