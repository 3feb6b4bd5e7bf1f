/*
 * Shows the annual-leave log entries of one annual policy belonging to the current staff member.
 * The policy id arrives as the first page-activation context value, is persisted, and is returned
 * by onPassivate so generated links keep it. beginRender resolves the id through the policy
 * service together with the current user id, redirects to leave management when the result has no
 * id, and loads the logs filtered on that policy. The grid uses a display model with all sorting
 * turned off, and the leave service recomputes the day total on each call.
 */
package mo.com.widebox.mdatt.pages.staff;

import info.privonor.tapestry5.RedirectException;
import info.privonor.utils.TapestryHelper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import mo.com.widebox.mdatt.entities.AlLeaveLog;
import mo.com.widebox.mdatt.entities.AnnualPolicy;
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

public class MyAlLeaveLogInfo extends StaffPage {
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
	private AlLeaveLog row;
	@Property
	private List<AlLeaveLog> rows;

	public String getDetailsLabel() {
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}

	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);

		// Cleared first so a request without context does not reuse the id persisted by an earlier
		// request.
		annualPolicyId = null;
		if (eventContext.getCount() > 0) {
			annualPolicyId = eventContext.get(Long.class, 0);
		}

		return null;
	}

	public Long onPassivate() {
		return annualPolicyId;
	}

	public void beginRender() {
		super.beginRender();
		annualPolicy = annualPolicyService.findAnnualPolicy(annualPolicyId, getCurrentUserId());
		annualPolicyId = annualPolicy.getId();
		if (annualPolicyId == null) {
			throw new RedirectException(MyLeaveManagement.class);
		}
		// A fresh entry with no id, so getDetailsLabel yields the "add" label until row is
		// reassigned.
		row = new AlLeaveLog();
		rows = leaveService.listAlLeaveLog(
				Arrays.asList((SimpleExpression) Restrictions.eq("annualPolicy.id", annualPolicyId)));
	}

	public BigDecimal getAlLeaveLogDays() {
		BigDecimal alLeaveLogDays = leaveService.calculateAlLeaveLogDays(annualPolicyId);
		return alLeaveLogDays;
	}

	public BeanModel<AlLeaveLog> getModel() {
		BeanModel<AlLeaveLog> model = beanModelSource.createDisplayModel(AlLeaveLog.class, messages);
		TapestryHelper.unSortAllColumns(model);
		return model;
	}

}
