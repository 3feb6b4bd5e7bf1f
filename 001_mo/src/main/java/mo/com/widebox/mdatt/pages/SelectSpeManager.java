/*
 * Searches staff, active ones by default, optionally within one department, and passes the chosen
 * staff member's id to SpeManSettingDetails. The example and department id are persisted in the
 * session. beginRender rebuilds rows from them on each render, and getRowCount and setupGrid read
 * that list.
 */
package mo.com.widebox.mdatt.pages;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.mdatt.components.MyGrid;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.examples.StaffExample;
import mo.com.widebox.mdatt.services.AutoCompleteService;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

/**
 * Picks the manager of a special manager setting. The link of a row hands its id to
 * SpeManSettingDetails, which keeps its own setting id in the session.
 */
public class SelectSpeManager extends AdminPage {
	@Component
	private MyGrid grid;
	@Inject
	private StaffService staffService;
	@Inject
	private AutoCompleteService autoCompleteService;
	@InjectPage
	private SpeManSettingDetails speManSettingDetails;

	@Property
	private Staff row;
	@Property
	private List<Staff> rows;
	@Persist
	@Property
	private StaffExample example;
	@Persist
	@Property
	private Long departmentId;

	public int getRowCount() {
		return rows.size();
	}

	public void onSelectedFromSearch() {
		// Page 1 again, so a smaller result set does not leave the grid beyond its last page.
		grid.setCurrentPage(1);
	}

	/**
	 * With example set to null, beginRender recreates it with the ACTIVE status filter.
	 */
	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		example = null;
		// Clearing departmentId removes the department restriction from the next query.
		departmentId = null;
	}

	public Object onActionFromSelect(Long id) {
		// The injected page instance gets the staff id and is then returned, so Tapestry renders
		// SpeManSettingDetails next.
		speManSettingDetails.setStaffId(id);
		return speManSettingDetails;
	}

	@Override
	public void beginRender() {
		super.beginRender();
		if (example == null) {
			example = new StaffExample();
			example.setStaffStatus(StaffStatus.ACTIVE);
		}
		// listStaff gets both the example filters and the criteria from getCriterions.
		rows = staffService.listStaff(example, getCriterions());
	}

	public List<Criterion> getCriterions() {
		List<Criterion> crits = new ArrayList<Criterion>();
		if (departmentId != null) {
			crits.add(Restrictions.eq("department.id", departmentId));
		}
		return crits;
	}

	@BeforeRenderTemplate
	public void setupGrid() {
		if (getRowCount() > 0
				&& grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("staffNo");
		}
	}

	public List<String> onProvideCompletionsFromChiName(String partial) {
		return autoCompleteService.getCompletionsOfStaff("chiName", partial);
	}
}
