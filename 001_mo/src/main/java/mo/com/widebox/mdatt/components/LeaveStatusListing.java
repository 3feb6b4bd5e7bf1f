/*
 * Lists the leave records returned by LeaveService.listLeaveByDataStatus, reloaded at each render,
 * and shows each leave's type through its chiName.
 */
package mo.com.widebox.mdatt.components;

import java.util.List;

import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class LeaveStatusListing extends BaseComponent {

	@Inject
	private LeaveService leaveService;

	@Property
	private List<Leave> rows;

	@Property
	private Leave row;
	
	public int getRowCount() {
		// Valid only once beginRender has loaded rows.
		return rows.size();
	}

	@BeginRender
	public void beginRender() {
		rows = leaveService.listLeaveByDataStatus();
	}
	
	public String getTypeText() {
		LeaveType type = row.getType();
		return type.getChiName();
	}

}
