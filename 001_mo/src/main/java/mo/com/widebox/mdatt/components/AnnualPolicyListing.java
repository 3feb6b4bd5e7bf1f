/*
 * Tapestry component that lists annual leave policies, filtered by year, staff number, Chinese
 * name, staff status and department, with every filter kept in the session across requests. On the
 * first render the year defaults to the current year and the status to ACTIVE. The isNotFirst flag
 * applies that status default only once, so a status the user later clears stays cleared until
 * Clear resets the flag. The create action generates policies for the selected year and puts a
 * formatted message on the LeaveManagement page.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.CalendarHelper;
import info.privonor.utils.MathHelper;

import java.math.BigDecimal;
import java.util.List;

import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.pages.LeaveManagement;
import mo.com.widebox.mdatt.services.AnnualPolicyService;
import mo.com.widebox.mdatt.services.AutoCompleteService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.InjectPage;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class AnnualPolicyListing extends BaseComponent {
	@Component
	private MyGrid grid;
	@Inject
	private Messages messages;
	@Inject
	private Session session;
	@InjectPage
	private LeaveManagement leaveManagement;
	@Inject
	private AnnualPolicyService annualPolicyService;
	@Inject
	private LeaveService leaveService;
	@Inject
	private AutoCompleteService autoCompleteService;
	@Property
	private AnnualPolicy row;
	@Property
	private List<AnnualPolicy> rows;
	
	@Persist
	@Property
	private Integer year;
	@Persist
	@Property
	private String staffNo;
	@Persist
	@Property
	private String staffChiName;
	@Persist
	@Property
	private StaffStatus staffStatus;
	@Persist
	@Property
	private Long departmentId;
	@Persist
	@Property
	private boolean isNotFirst;
	
	public int getRowCount() {
		return rows.size();
	}
	
	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}
	
	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		year = null;
		departmentId = null;
		staffNo = null;
		staffChiName = null;
		staffStatus = null;
		isNotFirst = false;
	}
	
	@BeginRender
	public void beginRender() {
		if (year == null) {
			year = CalendarHelper.yearOfToday();
		}
		if (!isNotFirst) {
			staffStatus = StaffStatus.ACTIVE;
		}
		isNotFirst = true;
		rows =listAnnualPolicy();
		// The default sort is set inside beginRender right after loading. A single updateSort call
		// gives staffNo ascending.
		if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("staffNo");
		}
	} 
	
	public List<AnnualPolicy> listAnnualPolicy() {
		// The staff alias is always joined so that the staff.* restrictions below can use it. The
		// department join is added only when filtering by department. Results are ordered by year,
		// newest first.
		Criteria crit = session.createCriteria(AnnualPolicy.class).createAlias("staff", "staff").addOrder(Order.desc("year"));
		if (year != null) {
			crit.add(Restrictions.eq("year", year));
		}
		if (staffNo != null) {
			crit.add(Restrictions.eq("staff.staffNo", staffNo));
		}
		if (staffChiName != null) {
			// Case-insensitive substring match, so a partial name matches any staff whose Chinese
			// name contains it anywhere.
			crit.add(Restrictions.ilike("staff.chiName", staffChiName, MatchMode.ANYWHERE));
		}
		if (staffStatus != null) {
			crit.add(Restrictions.eq("staff.staffStatus", staffStatus));
		}
		if (departmentId != null) {
			crit.createAlias("staff.department", "department");
			crit.add(Restrictions.eq("department.id", departmentId));
		}
		return crit.list();
	}
	
	public List<String> onProvideCompletionsFromStaffChiName(String partial) {
		return autoCompleteService.getCompletionsOfStaff("chiName", partial);
	}
	
	@CommitAfter
	public void onActionFromCreate() {
		// year is the persisted filter, which beginRender fills with the current year when empty.
		// Creation therefore targets the year the listing last showed.
		annualPolicyService.createAnnualPolicyByYear(year);
		log(this.getClass().getSimpleName(), "創建公司年假季度總表");
		leaveManagement.setAlertManagerInfo(messages.format("created", year));
	}
	
	public BigDecimal getInitAlDays() {
		// The shown initial AL days combine the stored value with the days summed from this
		// policy's annual leave log. For example, 12 stored and 2 logged display as 14.
		BigDecimal alLeaveLogDays = leaveService.calculateAlLeaveLogDays(row.getId());
		return MathHelper.sum(row.getInitAlDays(), alLeaveLogDays);
	}
	
	public String getTfLeaveDays() {
		// Same combination for TF leave: the stored value plus the logged TF days, formatted as
		// text.
		BigDecimal tfLeaveLogDays = leaveService.calculateTfLeaveLogDays(row.getId());
		return StringHelper.format(MathHelper.sum(row.getTfLeave(), tfLeaveLogDays));
	}
}
