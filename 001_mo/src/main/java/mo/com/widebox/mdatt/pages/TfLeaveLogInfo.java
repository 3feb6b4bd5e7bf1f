/*
 * Shows the TfLeaveLog entries recorded against one annual policy, with their total in days, and
 * lets the user add or delete entries. The policy id comes from the activation context, is
 * persisted in the session and is returned by onPassivate. Every save and delete is committed and
 * written to the audit log with a JSON snapshot of the entry.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.RedirectException;
import info.privonor.utils.TapestryHelper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.entities.TfLeaveLog;
import mo.com.widebox.mdatt.services.AnnualPolicyService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class TfLeaveLogInfo extends AdminPage {
	@Inject
	private Messages messages;
	@Inject
	private LeaveService leaveService;
	@Inject
	private AnnualPolicyService annualPolicyService;
	@Inject
	private BeanModelSource beanModelSource;
	@Property
	@Persist
	private Long annualPolicyId;
	@Property
	private AnnualPolicy annualPolicy;
	@Property
	private TfLeaveLog row;
	@Property
	private List<TfLeaveLog> rows;

	public void onPrepareForSubmit() {
		// A new entry is created on every submit, so the form only ever adds records. The policy
		// is looked up again because non-persisted fields are empty on the submit request.
		row = new TfLeaveLog();
		annualPolicy = annualPolicyService.findAnnualPolicy(annualPolicyId,
				null);
	}

	@CommitAfter
	public void onSuccess() {
		leaveService.saveOrUpdateTfLeaveLog(row, annualPolicyId);
		log(this.getClass().getSimpleName(), "新增承上年結餘修改記錄", this.toJson(row));
	}

	public String getDetailsLabel() {
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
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
				null);
		// Replacing the id with the lookup result turns an unknown policy into a null id, which
		// redirects to leave management.
		annualPolicyId = annualPolicy.getId();
		if (annualPolicyId == null) {
			throw new RedirectException(LeaveManagement.class);
		}
		row = new TfLeaveLog();

		rows = leaveService
				.listTfLeaveLog(Arrays.asList((SimpleExpression) Restrictions
						.eq("annualPolicy.id", annualPolicyId)));
	}

	public BeanModel<TfLeaveLog> getModel() {
		// Builds the grid's display model from the entity class and makes every column unsortable.
		BeanModel<TfLeaveLog> model = beanModelSource.createDisplayModel(
				TfLeaveLog.class, messages);
		TapestryHelper.unSortAllColumns(model);
		return model;
	}

	@CommitAfter
	public void onActionFromDelete(Long annualPolicyId, Long id) {
		// The entry is read before it is deleted so that its state can still be logged; reversing
		// the two calls would leave nothing to snapshot.
		row = leaveService.findTfLeaveLog(id);
		log(this.getClass().getSimpleName(), "刪除承上年結餘修改記錄", this.toJson(row));
		leaveService.deleteTfLeaveLog(annualPolicyId, id);
	}

	public BigDecimal getTfLeaveLogDays() {
		// The total is computed by the leave service for the current policy on every call; it is
		// not cached.
		return leaveService.calculateTfLeaveLogDays(annualPolicyId);
	}

}
