/*
 * Shows the compensation-leave-2 log entries of one annual policy of the signed-in staff member,
 * together with a total days figure. The policy id arrives in the page context, persists in the
 * session and is written back by onPassivate. beginRender resolves it against the current user,
 * redirects when the resolved policy has no id, and loads the log rows for that policy.
 */
package mo.com.widebox.mdatt.pages.staff;

import info.privonor.tapestry5.RedirectException;
import info.privonor.utils.TapestryHelper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.entities.CompensationLeave2Log;
import mo.com.widebox.mdatt.pages.LeaveManagement;
import mo.com.widebox.mdatt.services.AnnualPolicyService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class MyCompensationLeave2LogInfo extends StaffPage {
	@Inject
	private Messages messages;

	@Inject
	private LeaveService leaveService;

	@Inject
	private AnnualPolicyService annualPolicyService;

	@Inject
	private BeanModelSource beanModelSource;

	@Persist
	@Property
	private Long annualPolicyId;

	@Property
	private AnnualPolicy annualPolicy;

	@Property
	private CompensationLeave2Log row;

	@Property
	private List<CompensationLeave2Log> rows;

	public String getDetailsLabel() {
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Cleared first so that a request without a context value does not reuse an id left in the
		// session.
		annualPolicyId = null;
		if (eventContext.getCount() > 0) {
			annualPolicyId = eventContext.get(Long.class, 0);
		}
		return null;
	}

	public Long onPassivate() {
		return annualPolicyId;
	}

	@Override
	public void beginRender() {
		super.beginRender();
		// The lookup is scoped by the current user's id and must return an object. A null id on
		// the result sends the user to LeaveManagement.
		annualPolicy = annualPolicyService.findAnnualPolicy(annualPolicyId,
				getCurrentUserId());
		annualPolicyId = annualPolicy.getId();
		if (annualPolicyId == null)
			throw new RedirectException(LeaveManagement.class);
		// A blank log with no id, so getDetailsLabel gives the "add" label for it.
		row = new CompensationLeave2Log();
		rows = leaveService.listCompensationLeave2Log(Arrays
				.asList((SimpleExpression) Restrictions.eq(
						"annualPolicy.id", annualPolicyId)));
	}

	/**
	 * The total comes from the service for the resolved policy, so it is only meaningful after
	 * beginRender has set annualPolicyId.
	 */
	public BigDecimal getCompensationLeave2LogDays() {
		BigDecimal days = leaveService
				.calculateCompensationLeave2LogDays(annualPolicyId);
		return days;
	}

	public BeanModel<CompensationLeave2Log> getModel() {
		BeanModel<CompensationLeave2Log> model = beanModelSource
				.createDisplayModel(CompensationLeave2Log.class, messages);
		TapestryHelper.unSortAllColumns(model);
		return model;
	}

}
