/*
 * Loads the exemptions of the staff member given by the required staffId parameter through
 * StaffService at the start of each render, and exposes them and the current row to the template;
 * no default sort is applied.
 */
package mo.com.widebox.mdatt.components;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.mdatt.entities.Exemption;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class ExemptionListing extends BaseComponent {

	@Parameter(required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private Long staffId;

	@Inject
	private StaffService staffService;

	@Property
	private List<Exemption> rows;

	@Property
	private Exemption row;

	public int getRowCount() {
		// Valid only after beginRender has filled rows.
		return rows.size();
	}

	@BeginRender
	public void beginRender() {
		rows = staffService.listExemption(Arrays
				.asList((SimpleExpression) Restrictions.eq("staff.id", staffId)));
	}

}
