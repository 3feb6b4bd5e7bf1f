/*
 * Lists the adjustment entries (CompensationLeave2Log rows) recorded against one annual policy,
 * shows a total of days, and lets an admin add or delete entries. The policy id arrives in the
 * page context through onActivate, goes back out through onPassivate, and is also held in the
 * session. beginRender loads the policy, redirects to LeaveManagement when it is not found, and
 * queries the entries whose annualPolicy.id matches. A form submit runs onPrepareForSubmit to
 * supply a fresh row, then onSuccess attaches that row to the policy, stamps it and saves it in a
 * committed transaction.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.RedirectException;
import info.privonor.tapestry5.hibernate.PersistService;
import info.privonor.utils.TapestryHelper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.entities.CompensationLeave2Log;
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

public class CompensationLeave2LogInfo extends AdminPage {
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
	private CompensationLeave2Log row;
	@Property
	private List<CompensationLeave2Log> rows;
	
	/**
	 * Runs before the submitted field values are applied, so they always land on a new, unsaved
	 * entry.
	 */
	public void onPrepareForSubmit(){
		row = new CompensationLeave2Log();
		annualPolicy = annualPolicyService.findAnnualPolicy(annualPolicyId, null);
	}
	
	@CommitAfter
	public void onSuccess(){
		// The policy link and creation time come from page state, not from the form, so each entry
		// belongs to the policy in the context.
		row.setAnnualPolicyId(annualPolicyId);
		row.setCreateTime(new Date());
		persistService.saveOrUpdate(row);
		log(getClass().getSimpleName(), "新增去年補假修改記錄", toJson(row));
	}
	
	public String getDetailsLabel(){
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}
	
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Cleared first so that a request without a context value does not reuse the id held in
		// the session.
		annualPolicyId = null;
		if(eventContext.getCount() > 0){
			annualPolicyId = eventContext.get(Long.class, 0);
		}
		return null;
	}
	
	public Long onPassivate(){
		return annualPolicyId;
	}
	
	public void beginRender() {
		super.beginRender();
		annualPolicy = annualPolicyService.findAnnualPolicy(annualPolicyId, null);
		// The id is read back from the loaded policy, so a policy that is not found leaves it null
		// and triggers the redirect.
		annualPolicyId = annualPolicy.getId();
		if(annualPolicyId == null){
			throw new RedirectException(LeaveManagement.class);
		}
		row = new CompensationLeave2Log();
		rows = leaveService.listCompensationLeave2Log(Arrays.asList(
				(SimpleExpression)Restrictions.eq("annualPolicy.id", annualPolicyId)));
	}

	/**
	 * The total comes from the leave service for the current policy id, not from summing the rows
	 * listed on the page.
	 */
	public BigDecimal getCompensationLeave2LogDays(){
		BigDecimal days = leaveService.calculateCompensationLeave2LogDays(annualPolicyId);
		return days;
	}
	
	/**
	 * Builds a read-only display model for the grid on every call and turns off sorting on all
	 * columns.
	 */
	public BeanModel<CompensationLeave2Log> getModel() {
		BeanModel<CompensationLeave2Log> model = beanModelSource.createDisplayModel(CompensationLeave2Log.class, messages);
		TapestryHelper.unSortAllColumns(model);
		return model;
	}
	
	@CommitAfter
	public void onActionFromDelete(Long annualPolicyId, Long id) {
		row = leaveService.findCompensationLeave2Log(id);
		log(getClass().getSimpleName(), "刪除去年補假修改記錄", toJson(row));
		leaveService.deleteCompensationLeave2Log(id);
	}
	
}
