/*
 * Shows one annual policy's compensation leave log for the signed-in staff member, next to the
 * compensation leave recorded in that policy's year, along with a resulting balance. The policy id
 * comes from the page context and persists in the session. beginRender resolves it for the current
 * user or redirects to MyLeaveManagement, then loads both lists and sums their days into clDays
 * and modifyDays. getBalance combines those two sums with the policy's used days.
 */
package mo.com.widebox.mdatt.pages.staff;

import info.privonor.tapestry5.RedirectException;
import info.privonor.tapestry5.hibernate.PersistService;
import info.privonor.utils.CalendarHelper;
import info.privonor.utils.TapestryHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.entities.CompensationLeave;
import mo.com.widebox.mdatt.entities.CompensationLeaveLog;
import mo.com.widebox.mdatt.internal.StringHelper;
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

public class MyCompensationLeaveLogInfo extends StaffPage {
	@Inject
	private Messages messages;

	@Inject
	private PersistService persistService;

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
	private CompensationLeaveLog row;

	@Property
	private List<CompensationLeaveLog> rows;

	@Property
	private List<CompensationLeave> compensationLeaves;

	@Property
	private CompensationLeave compensationLeave;

	/**
	 * Sum of the CompensationLeave days in the policy's year, recomputed on each render.
	 */
	@Property
	private Integer clDays;

	/**
	 * Sum of the days of this policy's log entries, added to clDays in getBalance.
	 */
	@Property
	private Integer modifyDays;

	public String getDetailsLabel() {
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Cleared first so that a request without context does not keep a stale id from the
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
		annualPolicy = annualPolicyService.findAnnualPolicy(annualPolicyId,
				getCurrentUserId());
		// The lookup is scoped by the current user. A null id on the resolved policy redirects to
		// MyLeaveManagement before any list is loaded.
		annualPolicyId = annualPolicy.getId();
		if (annualPolicyId == null)
			throw new RedirectException(MyLeaveManagement.class);
		row = new CompensationLeaveLog();
		Long staffId = annualPolicy.getStaffId();
		Integer year = annualPolicy.getYear();
		// A half-open range that runs from the first day of the policy year up to, but not
		// including, the first day of the next year. It covers the whole year and no day of the
		// following one.
		Date begin = CalendarHelper.firstDayOfYear(year);
		Date end = CalendarHelper.firstDayOfYear(year + 1);
		rows = leaveService.listCompensationLeaveLog(Arrays
				.asList((SimpleExpression) Restrictions.eq("annualPolicy.id",
						annualPolicyId)));
		compensationLeaves = leaveService.listCompensationLeave(Arrays.asList(
				(SimpleExpression) Restrictions.eq("staffId", staffId),
				Restrictions.ge("date", begin),
				Restrictions.lt("date", end)));
		// Both totals start at zero, so an empty list contributes nothing.
		clDays = 0;
		for (CompensationLeave compensationLeave : compensationLeaves) {
			clDays = clDays + compensationLeave.getDays();
		}
		modifyDays = 0;
		for (CompensationLeaveLog compensationLeaveLog : rows) {
			modifyDays = modifyDays + compensationLeaveLog.getDays();
		}
	}

	/**
	 * Balance = clDays + modifyDays - used days. For example, 5 recorded, 1 from the log and 2
	 * used gives "4". It depends on all three values having been set by beginRender.
	 */
	public String getBalance() {
		return StringHelper.toString(Integer.valueOf(clDays + modifyDays
				- annualPolicy.getClDaysUsed()));
	}

	public BeanModel<CompensationLeaveLog> getModel() {
		BeanModel<CompensationLeaveLog> model = beanModelSource
				.createDisplayModel(CompensationLeaveLog.class, messages);
		TapestryHelper.unSortAllColumns(model);
		return model;
	}

	public BeanModel<CompensationLeave> getModel2() {
		BeanModel<CompensationLeave> model = beanModelSource
				.createDisplayModel(CompensationLeave.class, messages);
		TapestryHelper.unSortAllColumns(model);
		return model;
	}

}
