/*
 * Loads, on each render, the working-experience records whose staff id equals the required
 * non-null staffId parameter, and exposes them with their count.
 */
package mo.com.widebox.mdatt.components;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.mdatt.entities.WorkingExperience;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class WorkingExperienceListing extends BaseComponent {
	@Parameter(name = "staffId", required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
	@Property
	private Long staffId;
	
	@Inject
	private StaffService staffService;
	
	@Property
	private List<WorkingExperience> rows;
	
	@Property
	private WorkingExperience row;
	
	/**
	 * Depends on beginRender having set rows first.
	 */
	public int getRowCount() {
		return rows.size();
	}
	
	@BeginRender
	public void beginRender() {
		// A single equality criterion on staff.id forms the filter list.
		rows = staffService.listWorkingExperience(Arrays.asList(new SimpleExpression[] { Restrictions.eq("staff.id", staffId) }));
	}
}
