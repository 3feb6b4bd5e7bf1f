/*
 * Shows a per-leave-type summary for one staff member and year, and decides which rows link to
 * detail pages. The year is kept in the session and defaults to the current year on first render.
 * Changing it re-runs beginRender and returns only the summary zone body for a partial refresh.
 * Columns depend on screen size and on the START_YEAR_VERSION_3 cutoff, and links appear only for
 * currentYear when an annual policy is bound.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.tapestry5.IntegerSelectModel;
import info.privonor.utils.CalendarHelper;
import info.privonor.utils.MathHelper;
import info.privonor.utils.TapestryHelper;

import java.math.BigDecimal;
import java.util.List;

import mo.com.widebox.mdatt.dtos.LeaveSummaryData;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AnnualPolicyService;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.corelib.components.Zone;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;

public class LeaveSummary extends BaseComponent {

	@Parameter(required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private Long staffId;

	@Parameter(required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private String hireDate;

	@Parameter(required = false, allowNull = true, defaultPrefix = "prop")
	@Property
	private Long annualPolicyId;

	@Parameter(defaultPrefix = "prop", value = "false")
	@Property
	private boolean smallScreen;
	
	@Parameter(required = false, allowNull = true, defaultPrefix = "prop")
	@Property
	private Integer currentYear;

	@Component
	private MyGrid grid;

	@Component
	private Zone summaryZone;

	@Inject
	private BeanModelSource beanModelSource;

	@Inject
	private Messages messages;

	@Inject
	private AppService appService;

	@Inject
	private AnnualPolicyService annualPolicyService;

	@Inject
	private LeaveService leaveService;

	@Property
	private List<LeaveSummaryData> rows;

	@Property
	private LeaveSummaryData row;

	@Persist
	@Property
	private Integer year;

	public int getRowCount() {
		return rows.size();
	}

	public String getInclude() {
		// Needs year to be set, which beginRender ensures. For example, smallScreen true with a
		// year before the cutoff gives
		// "leaveTypeName,entitled,transfer,earned,transferTaken,taken,balance".
		return "leaveTypeName," + (smallScreen ? "" : "leaveTypeCode,")
				+ "entitled,"
				+ (year >= ApplicationConstants.START_YEAR_VERSION_3 ? "earned,taken,balance"
						: "transfer,earned,transferTaken,taken,balance");
	}

	@BeginRender
	public void beginRender() {
		if (year == null) {
			year = CalendarHelper.yearOfToday();
		}

		rows = leaveService.listLeaveSummaryData(staffId, year);
	}

	public Object onValueChangedFromYear(Integer year) {
		// The parameter shadows the field, so this assignment stores the chosen year in the
		// persisted field before the rows are reloaded.
		this.year = year;
		beginRender();
		return summaryZone.getBody();
	}

	public String getTitle() {
		return messages.format("leave-summary",
				new Object[] { StringHelper.format(CalendarHelper.today()) });
	}

	@Override
	public SelectModel getYearModel() {
		// Year choices run from 2017 to next year; a year outside them is not offered.
		return new IntegerSelectModel(2017, CalendarHelper.yearOfToday() + 1);
	}

	public BeanModel<LeaveSummaryData> getModel() {
		BeanModel<LeaveSummaryData> model = beanModelSource.createDisplayModel(LeaveSummaryData.class, messages);
		TapestryHelper.unSortAllColumns(model);
		return model;
	}

	public boolean isShowEntitledLink() {
		// True only when an annual policy is bound, the row is the AL or CL2 type and the shown
		// year equals currentYear; a null currentYear never matches.
		if(annualPolicyId != null && (LeaveType.AL_ID.equals(row.getId()) || LeaveType.CL2_ID.equals(row.getId())) && year.equals(currentYear)) {
			return true;
		}
		return false;
	}
	
	public boolean isShowTransferLink() {
		if(annualPolicyId != null && LeaveType.AL_ID.equals(row.getId()) && year.equals(currentYear)) {
			return true;
		}
		return false;
	}
	
	public boolean isShowEarnedLink() {
		if(annualPolicyId != null && LeaveType.CL_ID.equals(row.getId()) && year.equals(currentYear)) {
			return true;
		}
		return false;
	}
	
	public String getPage1() {
		// Admin-level users get the admin page name, and others get the page under staff/.
		return isAdminLevel() ? "tfLeaveLogInfo" : "staff/MyTfLeaveLogInfo";
	}
	
	public String getPage2() {
		return isAdminLevel() ? "compensationLeaveLogInfo" : "staff/MyCompensationLeaveLogInfo";
	}
	
	public String getPage3() {
		// AL rows link to the AL log pages and every other row to the compensationLeave2 pages,
		// each in its admin or staff form.
		if(LeaveType.AL_ID.equals(row.getId())) {
			return isAdminLevel() ? "alLeaveLogInfo" : "staff/MyAlLeaveLogInfo";
		}else {
			return isAdminLevel() ? "compensationLeave2LogInfo" : "staff/MyCompensationLeave2LogInfo";
		}
	}
	
	public String getTakenText() {
		if(!LeaveType.AL_ID.equals(row.getId())) {
			return row.getTakenText();
		}
		// For AL, taken is cut to its integer part before transferTaken is subtracted; for
		// example, taken 7.5 and transferTaken 2 give 5.
		return StringHelper.toString(MathHelper.subtract(new BigDecimal(row.getTaken().intValue()), row.getTransferTaken()));
	}
	

}
