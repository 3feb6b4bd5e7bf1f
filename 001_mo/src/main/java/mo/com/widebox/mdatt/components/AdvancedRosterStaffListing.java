/*
 * Tapestry grid component that lists the staff attached to one advanced roster, chosen by the
 * required advancedRosterId parameter. beginRender loads rows before setupGrid checks their count.
 * If the user has not chosen a sort, setupGrid sorts by staffNo ascending. A delete action logs
 * the record as JSON and then removes it, and @CommitAfter commits both steps together after the
 * handler returns.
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

public class AdvancedRosterStaffListing extends BaseComponent {
	@Parameter(required=true, allowNull=false, name="advancedRosterId", defaultPrefix=BindingConstants.PROP)
	@Property
	private Long advancedRosterId;
	@Parameter(required=true, allowNull=false, name="departmentId", defaultPrefix=BindingConstants.PROP)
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
	
	public int getRowCount() {
		return rows.size();
	}
	
	@BeginRender
	public void beginRender() {
		rows = rosterService.listAdvancedRosterStaff(advancedRosterId);
	} 
	
	@BeforeRenderTemplate
	public void setupGrid() {
		if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("staffNo");
		}
	}
	
	@CommitAfter
	public void onActionFromDelete(Long id) {
		// The entity is loaded and serialised before the delete call, so the log keeps its state
		// from before removal.
		AdvancedRosterStaff advancedRosterStaff = rosterService.findAdvancedRosterStaff(id);
		log(getClass().getSimpleName(), "從預先編更移除職員", toJson(advancedRosterStaff));
		rosterService.deleteAdvancedRosterStaff(id);
	}
	
	/**
	 * Chains row to staff to department. A staff with no department makes this throw a
	 * NullPointerException, and the getter relies on the grid having set row.
	 */
	public String getDepartmentText() {
		return row.getStaff().getDepartment().getLabel();
	}
	
	public String getPostitionText() {
		// Same chain as the department text. A staff with no position throws here.
		Staff staff = row.getStaff();
		return staff.getPosition().getLabel();
	}
}
