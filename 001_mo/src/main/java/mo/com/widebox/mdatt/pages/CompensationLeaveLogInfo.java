/*
 * Shows, for one annual policy, the compensation leave a staff member earned in the policy's year,
 * the manual adjustment entries made against that policy, and a balance derived from both.
 * beginRender loads the policy from the context id and redirects to LeaveManagement if it is
 * missing. It then lists the adjustment entries by annualPolicy.id and the staff member's
 * CompensationLeave records dated within that year. It sums the days of each list into clDays and
 * modifyDays, which getBalance reads. Submitting the form creates a new adjustment entry tied to
 * the policy, and the delete action removes one entry by id.
 */
package mo.com.widebox.mdatt.pages;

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
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class CompensationLeaveLogInfo extends AdminPage {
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
	 * These day totals are computed in beginRender from the two lists, so getBalance relies on
	 * beginRender having run in the same request.
	 */
	@Property
	private Integer clDays;
	@Property
	private Integer modifyDays;
	
	public void onPrepareForSubmit(){
		// Runs before the submitted values are applied, so each submit fills and saves a new entry
		// rather than editing one.
		row = new CompensationLeaveLog();
		annualPolicy = annualPolicyService.findAnnualPolicy(annualPolicyId, null);
	}
	
	@CommitAfter
	public void onSuccess(){
		// The policy id and creation time come from page state, not from the form.
		row.setAnnualPolicyId(annualPolicyId);
		row.setCreateTime(new Date());
		persistService.saveOrUpdate(row);
		log(getClass().getSimpleName(), "新增春節補假修改記錄", toJson(row));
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
		// Reading the id back from the loaded policy means a policy that is not found leaves it
		// null and sends the user to LeaveManagement.
		annualPolicyId = annualPolicy.getId();
		if(annualPolicyId == null){
			throw new RedirectException(LeaveManagement.class);
		}
		row = new CompensationLeaveLog();
		Long staffId = annualPolicy.getStaffId();
		Integer year = annualPolicy.getYear();
		// The window is half-open: begin is the first day of year Y and end is the first day of
		// Y+1. Together with ge and lt below, leave dated on the first day of the next year falls
		// outside it.
		Date begin = CalendarHelper.firstDayOfYear(year);
		Date end = CalendarHelper.firstDayOfYear(year+1);
		
		rows = leaveService.listCompensationLeaveLog(Arrays.asList(
				(SimpleExpression)Restrictions.eq("annualPolicy.id", annualPolicyId)));
		compensationLeaves = leaveService.listCompensationLeave(Arrays.asList(
				(SimpleExpression)Restrictions.eq("staffId", staffId),
				Restrictions.ge("date", begin),
				Restrictions.lt("date", end)));
		
		// For example, leave records of 2 and 3 days give clDays 5.
		clDays = 0;
		for(CompensationLeave compensationLeave : compensationLeaves){
			clDays += compensationLeave.getDays();
		}
		// For example, adjustments of +1 and -2 give modifyDays -1; with 3 days used, the balance
		// is 5 + (-1) - 3 = 1.
		modifyDays = 0;
		for(CompensationLeaveLog compensationLeaveLog : rows){
			modifyDays += compensationLeaveLog.getDays();
		}
	}

	// earned days plus manual adjustments, minus days already used
	public String getBalance(){
		return StringHelper.toString(clDays+modifyDays-annualPolicy.getClDaysUsed());
	}
	
	public BeanModel<CompensationLeaveLog> getModel() {
		BeanModel<CompensationLeaveLog> model = beanModelSource.createDisplayModel(CompensationLeaveLog.class, messages);
		TapestryHelper.unSortAllColumns(model);
		return model;
	}
	
	/**
	 * A second display model, used for the grid of earned leave records, with every column
	 * unsorted just as in getModel.
	 */
	public BeanModel<CompensationLeave> getModel2() {
		BeanModel<CompensationLeave> model = beanModelSource.createDisplayModel(CompensationLeave.class, messages);
		TapestryHelper.unSortAllColumns(model);
		return model;
	}
	
	@CommitAfter
	public void onActionFromDelete(Long id) {
		// The entry is loaded and logged as JSON before it is deleted, so the log records what was
		// removed.
		row = leaveService.findCompensationLeaveLog(id);
		log(getClass().getSimpleName(), "刪除春節補假修改記錄", toJson(row));
		leaveService.deleteCompensationLeaveLog(id);
	}
	
}
