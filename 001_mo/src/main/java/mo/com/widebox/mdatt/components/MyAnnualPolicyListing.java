/*
 * Lists the logged-in user's annual policies, sorted by year descending unless the user has picked
 * another sort. Each row shows its tfLeave days plus the days LeaveService.calculateTfLeaveLogDays
 * returns for that policy. beginRender filters by getCurrentUserId and applies the default sort in
 * the same step.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.MathHelper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AnnualPolicyService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class MyAnnualPolicyListing extends BaseComponent {

	@Component
	private MyGrid grid;

	@Inject
	private AnnualPolicyService annualPolicyService;
	
	@Inject
	private LeaveService leaveService;
	
	@Property
	private AnnualPolicy row;
	
	@Property
	private List<AnnualPolicy> rows;
	
	public int getRowCount() {
		return rows.size();
	}
	
	@BeginRender
	public void beginRender() {
		rows = annualPolicyService.listAnnualPolicy(
				Arrays.asList((SimpleExpression) Restrictions.eq("staff.id",
						getCurrentUserId())));
		
		if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("year");
			// The second call flips the year sort from ascending to descending.
			grid.getSortModel().updateSort("year");
		}
	}
	
	public String getTfLeaveDays() {
		BigDecimal tfLeaveLogDays = leaveService.calculateTfLeaveLogDays(row.getId());
		// The row's own tfLeave is summed with the logged days for this policy's id and then
		// formatted; for example, 10 and 2 give 12.
		return StringHelper.format(MathHelper.sum(row.getTfLeave(), tfLeaveLogDays));
	}

}
