/*
 * Lists the leaves that LeaveService returns for the current user's id, reloading them on every
 * render. getTypeText gives the grid the Chinese name of each row's leave type.
 */
package mo.com.widebox.mdatt.components;

import java.util.List;

import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class DeptLeaveStatusListing extends BaseComponent {
    @Inject
    private LeaveService leaveService;

    @Property
    private List<Leave> rows;

    @Property
    private Leave row;

    public int getRowCount() {
        return rows.size();
    }

    @BeginRender
    public void beginRender() {
        rows = leaveService.listLeaveByDataStatusAndStaffId(getCurrentUserId());
    }


    public String getTypeText() {
        // Reads the type of whichever row the grid is currently rendering.
        LeaveType type = row.getType();
        return type.getChiName();
    }

}
