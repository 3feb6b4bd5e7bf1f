/*
 * Tapestry grid component that lists advanced rosters filtered by a session-persisted example
 * object plus optional department and date-range filters. Search and Clear both return the grid to
 * page one, and Clear also resets every persisted filter. On each render, beginRender builds the
 * criteria and loads rows before setupGrid reads their count. getRowCount therefore depends on
 * beginRender having run first.
 */
package mo.com.widebox.mdatt.components;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.AdvancedRoster;
import mo.com.widebox.mdatt.entities.examples.AdvancedRosterExample;
import mo.com.widebox.mdatt.services.RosterService;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class AdvancedRosterListing extends BaseComponent{
	@Component
	private MyGrid grid;
	@Inject
	private RosterService rosterService;
	@Property
	private AdvancedRoster row;
	@Property
	private List<AdvancedRoster> rows;
	@Persist
	@Property
	private AdvancedRosterExample example;
	@Persist
	@Property
	private Long departmentId;
	@Persist
	@Property
	private Date beginDate;
	@Persist
	@Property
	private Date endDate;

	public int getRowCount() {
		return rows.size();
	}
	
	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}
	
	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		example = new AdvancedRosterExample();
		departmentId = null;
		beginDate = null;
		endDate = null;
	}
	
	@BeginRender
	public void beginRender() {
		if (example == null) {
			example = new AdvancedRosterExample();
		}
		rows = rosterService.listAdvancedRoster(example, getCriterions());
	} 
	
	@BeforeRenderTemplate
	public void setupGrid() {
		// Calling updateSort twice on the same column makes it primary ascending, then toggles it,
		// so with no user sort the grid starts on createDate descending.
		if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("createDate");
			grid.getSortModel().updateSort("createDate");
		}
	}
	
	private List<Criterion> getCriterions() {
		List<Criterion> crits = new ArrayList<Criterion>();
		if(departmentId != null) {
			crits.add(Restrictions.eq("department.id", departmentId));
		}
		
		// This is an overlap test: a roster matches when it ends on or after beginDate and starts
		// on or before endDate. For example, a 5–10 March filter matches a roster running 1–6
		// March.
		if (beginDate != null) {
			crits.add(Restrictions.ge("endDate", beginDate));
		}
		if (endDate != null) {
			crits.add(Restrictions.le("beginDate", endDate));
		}
		return crits;
	}

}
