/*
 * Lists the exemption records of one staff member, given by a required non-null staff id. Rows are
 * queried through StaffService at each render with a single staff.id restriction, and getRowCount
 * reports their count to the template.
 */
package mo.com.widebox.mdatt.components;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.mdatt.entities.Exemption;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;

/**
 * @see Exemption
 */

public class StaffLeaveListing extends BaseComponent{

	@Parameter(name = "staffId", required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
	@Property
	private Long staffId;

	@Inject
	private StaffService staffService;
	
	@Property
	private List<Exemption> rows;
	@Property
	private Exemption row;


	public int getRowCount(){
		return rows.size();
	}

	@BeginRender
	public void beginRender(){
		rows = staffService.listExemption(Arrays.asList(Restrictions.eq("staff.id",staffId)));
	}	

}
