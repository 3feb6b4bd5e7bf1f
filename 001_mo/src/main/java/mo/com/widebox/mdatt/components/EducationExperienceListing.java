/*
 * Lists a staff member's education records in a grid, newest first by default. beginRender loads
 * the rows for the bound staffId through StaffService. setupGrid runs after it in the same render
 * and sets a default sort only while the grid has none, so a sort the user chose is kept.
 */
package mo.com.widebox.mdatt.components;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.mdatt.entities.EducationExperience;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class EducationExperienceListing extends BaseComponent {

	@Parameter(required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private Long staffId;

	@Component
	private MyGrid grid;

	@Inject
	private StaffService staffService;

	@Property
	private List<EducationExperience> rows;

	@Property
	private EducationExperience row;
	
	public int getRowCount() {
		return rows.size();
	}

	@BeginRender
	public void beginRender() {
		// The restriction matches on the associated staff entity's id, so only this staff member's
		// records come back.
		rows = staffService.listEducationExperience(
				Arrays.asList((SimpleExpression) Restrictions.eq("staff.id", staffId)));
	}
	
	@BeforeRenderTemplate
	public void setupGrid() {
		if(getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0){
			// Tapestry's updateSort toggles a column that is already sorted, so the first call
			// sorts ascending and the second flips it to descending.
			grid.getSortModel().updateSort("beginDate");
			grid.getSortModel().updateSort("beginDate");
		}
	}

}
