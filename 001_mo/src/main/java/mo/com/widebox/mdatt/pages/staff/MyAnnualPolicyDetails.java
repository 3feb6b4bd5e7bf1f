/*
 * Shows one annual policy of the current staff member, chosen by the first activation context
 * value, which onPassivate writes back. beginRender loads the policy and redirects to leave
 * management unless it has an id and its staff id equals the current user. onPrepareForSubmit
 * reloads it before a form submit. The transferred-leave figure adds the policy's stored value to
 * the days computed from its logs.
 */
package mo.com.widebox.mdatt.pages.staff;

import info.privonor.tapestry5.RedirectException;
import info.privonor.tapestry5.hibernate.PersistService;
import info.privonor.utils.MathHelper;

import java.math.BigDecimal;

import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AnnualPolicyService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class MyAnnualPolicyDetails extends StaffPage {

	@Inject
	private Messages messages;

	@Inject
	private PersistService persistService;

	@Inject
	private AnnualPolicyService annualPolicyService;

	@Inject
	private LeaveService leaveService;

	@Persist
	@Property
	private Long id;

	@Persist
	@Property
	private AnnualPolicy row;

	public void onPrepareForSubmit() {
		row = annualPolicyService.findAnnualPolicy(id, getCurrentUserId());
	}

	public String getDetailsLabel() {
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}

	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);

		// Reset first so a request with no context passes a null id to the lookup, and the owner
		// check in beginRender decides what happens.
		id = null;
		if (eventContext.getCount() > 0) {
			id = eventContext.get(Long.class, 0);
		}

		return null;
	}

	public Long onPassivate() {
		return id;
	}

	public void beginRender() {
		super.beginRender();
		row = annualPolicyService.findAnnualPolicy(id, getCurrentUserId());
		id = row.getId();
		Long staffId = row.getStaffId();
		// only the owner of the policy may view it
		if (id == null || staffId == null || getCurrentUserId().compareTo(staffId) != 0) {
			throw new RedirectException(MyLeaveManagement.class);
		}
	}

	/**
	 * The stored value and the computed log days are summed before formatting; for example, 2 and
	 * 1.5 give 3.5.
	 */
	public String getTfLeaveDays() {
		BigDecimal tfLeaveLogDays = leaveService.calculateTfLeaveLogDays(row.getId());
		return StringHelper.format(MathHelper.sum(row.getTfLeave(), tfLeaveLogDays));
	}

}
