/*
 * Shows one department's roster for a month as an editable table, and lets the user save, check,
 * confirm or print it. Each render rebuilds rows from the roster service for the month and keeps
 * them in the session. A later submit of the details form then validates and saves those same
 * rows. Validation rejects staff whose day-off total would pass the limit. Success, only in edit
 * mode on an unconfirmed month, replaces the stored roster and recalculates leave.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.tapestry5.hibernate.PersistService;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.tapestry5.report.ReportOutputFormat;
import info.privonor.tapestry5.report.ReportPrinter;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mo.com.widebox.mdatt.dtos.RosterRow;
import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.RosterConfirmed;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.LeaveService;
import mo.com.widebox.mdatt.services.RosterService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class DeptRosterListing extends BaseComponent {
	@SuppressWarnings("unused")
	@Parameter(name = "year", required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
	@Property
	private Integer year;
	@SuppressWarnings("unused")
	@Parameter(name = "month", required = true, allowNull = false, defaultPrefix = BindingConstants.PROP)
	@Property
	private Integer month;
	
	/**
	 * Allows null. On the first render beginRender sets it to ACTIVE, and later renders keep
	 * whatever the bound property holds.
	 */
	@Parameter(name = "staffStatus", required = true, allowNull = true, defaultPrefix = BindingConstants.PROP)
	@Property
	private StaffStatus staffStatus;
	
	@Component
	private Form detailsForm;
	
	@Inject
	private AppService appService;
	@Inject
	private RosterService rosterService;
	@Inject
	private LeaveService leaveService;
	
	@Inject
	private PersistService persistService;
	
	@Inject
	private Messages messages;
	@Inject
	private JavaScriptSupport javaScriptSupport;
	@Inject
	private AlertManager alertManager;

	@InjectService(value="printer_A5")
	private ReportPrinter printer_A5;

	/**
	 * Kept in the session because rendering builds it, while the form submit, validation and save
	 * read it on a later request.
	 */
	@Persist
	@Property
	private List<RosterRow> rows;
	@Property
	private RosterRow row;
	@Property
	private List<RosterType> rosterTypes;
	@Property
	private RosterType rosterType;
	
	@Property
	private List<LeaveType> leaveTypes;
	@Property
	private LeaveType leaveType;
	
	@Property
	private Date[] dates;
	@Property
	private List<String> dateShow;

	@Persist
	@Property
	private boolean edit; // 启用 编辑模式

	@Persist
	@Property
	private Long departmentId;
	
	@Persist
	@Property
	private String staffNo;
	
	@Persist
	@Property
	private Date beginDate;
	
	@Persist
	@Property
	private Date endDate;
	
	/**
	 * False only until the first render, so the ACTIVE default for staffStatus is applied once per
	 * session.
	 */
	@Persist
	@Property
	private boolean isNotFirst;
	
	@SuppressWarnings("unused")
	public int getRowCount(){
		return rows.size();
	}
	
	public void onSelectedFromSearch(){
		edit = false;
	}
	
	public void onSelectedFromEdit(){
		edit = true;
	}
	
	public void onValidateFromDetailsForm(){
		// Checks each row on its own and records one error per staff member over the limit. Any
		// recorded error keeps onSuccessFromDetailsForm from running.
		for(RosterRow row:rows){
			Long staffId =  row.getStaffId();			
			int dayOffNum = sumDayOffNum(row.formatCells());
			Integer expectedNumOfDayOff = rosterService.sumExpectedNumOfDayOff(staffId, year, month);
			// Example: if the service expects 3 days off and the row's cells hold 2 day-off codes,
			// the total 5 is compared with DAY_OFF_UPPER_LIMIT, and an error is recorded only when
			// 5 exceeds it.
			if(expectedNumOfDayOff+dayOffNum > ApplicationConstants.DAY_OFF_UPPER_LIMIT){
				detailsForm.recordError(messages.format("day-off-exceeds-the-upper-limit", row.getStaffNo()+" "+row.getStaffName()));
			} 
		}
	}
	
	private int sumDayOffNum(String[] cells){
		int dayOffNum = 0;
		for(String cell:cells){
			// Cells are upper-cased first so that lower-case input matches DAY_OFF_CHARS too. Each
			// matching cell adds one.
			cell = StringHelper.toUpperCase(cell);
			dayOffNum += RosterType.DAY_OFF_CHARS.contains(cell)?1:0; 
		}
		return dayOffNum;
	}
	
	@CommitAfter
	@SuppressWarnings("unused")
	public void onSuccessFromDetailsForm(){
		// Saving needs both the edit flag and an unconfirmed month. Otherwise the submit changes
		// nothing.
		if(edit && canEdit()){
			// The stored roster for these rows and month is cleared before the edited rows are
			// written.
			rosterService.deleteOriginalRoster(rows, year, month);
			rosterService.createRoster(rows, year, month, departmentId);
			log(this.getClass().getSimpleName(), "編輯編更", toJson(rows.toArray(new RosterRow[0])));
			alertManager.info(messages.get("save-success"));
			edit = false;
			
			// Month is 1-based, so month-1 is this month's calendar index and day 1 its first day.
			// Day 0 of index month gives the end bound, the same range beginRender uses.
			Date begin = CalendarHelper.createDate(year, month-1, 1);
			Date end = CalendarHelper.createDate(year, month, 0);
			leaveService.recalculateLeave(departmentId, begin, end);
			
		}
	}
	
	@SuppressWarnings("unused")
	public String getInclude(){
		String str = "staffName,dayOff";
		// Adds one column name per day after the fixed ones. A 30-day month gives
		// staffName,dayOff,d0 through d29.
		for(int i=0;i<dates.length;i++){
			str = str + ",d" + i;
		}
		return str;
	}
	
	@BeginRender
	public void beginRender(){
		rows = new ArrayList<RosterRow>();
		if(departmentId==null){
			departmentId = appService.getDefaultFirstDepartmentId();
		}
		if(!isNotFirst){
			staffStatus = StaffStatus.ACTIVE;
		}
		isNotFirst = true;
		beginDate = CalendarHelper.firstDayOfMonth(year, month-1); // index 值比一般值少 1
		endDate = CalendarHelper.createDate(year, month, 0);
		// The result replaces the session copy on every render, so unsaved edits from an earlier
		// request are dropped.
		rows = rosterService.createListRosterRow(beginDate, endDate, departmentId, staffNo, staffStatus, getCurrentUserId());
		
		rosterTypes = listRosterType();
		
		leaveTypes = listLeaveTypes();
		initDateShow();
	}
	
	private void initDateShow(){
		dates = CalendarHelper.getDatesBetween(beginDate, endDate);
		Date beginDate = dates[0];
		// The day of week is treated as 1 to 7 and shifted down by one to index the labels, which
		// start from Sunday.
		Integer beginDayOfWeek = CalendarHelper.getDayOfWeek(beginDate);
		int length = dates.length;
		String[] weekArray = new String[] { "日", "一", "二", "三", "四", "五", "六" };
		dateShow = new ArrayList<String>();
		for (int i = 1; i <= length; i++) {
			// Each label is the day number, a line break and the weekday. Example: a month
			// starting on day 6 gets labels at indexes 5, 6, 0, 1, after the wrap below.
			dateShow.add(i + "\r\n" + weekArray[beginDayOfWeek - 1]);
			beginDayOfWeek++;
			beginDayOfWeek = beginDayOfWeek > 7 ? beginDayOfWeek - 7 : beginDayOfWeek;
		}
	}
	
	private List<RosterType> listRosterType(){
		List<RosterType> rosterTypes = appService.listRosterTypeByDepartmentIdAndDateRange(departmentId, beginDate, endDate);
		for(RosterType rosterType:rosterTypes){
			// Drops the first type whose id is T_ID. The break leaves the for-each at once after
			// the list is changed under its iterator.
			if(RosterType.T_ID.equals(rosterType.getId())){
				rosterTypes.remove(rosterType);
				break;
			}
		}
		return rosterTypes;
	}
	
	private List<LeaveType> listLeaveTypes(){
		return appService.listLeaveType();
	}
		
	public String getTitle(){
		Department department = appService.findDepartment(departmentId);
		String mode = messages.get(edit?"editing-mode":"view-mode");
		// The department prefix is added only when an id is set, and the mode text follows the
		// edit flag.
		return (departmentId!=null?department.getLabel()+":":"") + StringHelper.format(beginDate)+"~"+StringHelper.format(endDate) + messages.get("roster-table") + " (" + mode + ")";
	}
	
	@SuppressWarnings("unused")
	public String getRosterTypeText(){
		return rosterType.getRosterTypeText();
	}
	
	@SuppressWarnings("unused")
	public String getLeaveTypeName(){
		return leaveType.getLabel();
	}
	
	public Object onActionFromA5(){
		ReportCondition condition = new ReportCondition();
		// Reloads rows from the service instead of using the session rows, so the PDF shows stored
		// data, not pending edits. Dates and filters come from the last render.
		List<RosterRow> rosterRows = rosterService.createListRosterRow(beginDate, endDate, departmentId, staffNo, staffStatus, getCurrentUserId());
		condition.put("rows", rosterRows);
		condition.put("departmentId", departmentId);
		condition.put("year", year);
		condition.put("month", month);
		condition.put("beginDate", beginDate);
		condition.put("endDate", endDate);
		condition.put("rosterTypes", listRosterType());
		condition.put("leaveTypes", listLeaveTypes());
		
		return printer_A5.print(condition, ReportOutputFormat.PDF);
	}
	
	@CommitAfter
	public void onActionFromConfirm(){
		// Stores a confirmed record for this year and month with the current user's display name.
		// canEdit is the negation of isConfirmedRoster, so a confirmed month blocks both this
		// action and saving.
		if(canEdit()){
			RosterConfirmed rosterConfirmed = new RosterConfirmed();
			rosterConfirmed.setYear(year);
			rosterConfirmed.setMonth(month);
			rosterConfirmed.setLockUser(getCurrentUserDisplayName());
			rosterConfirmed.setConfirmed(YesOrNo.YES);
			persistService.saveOrUpdate(rosterConfirmed);
		}
	}
	
	@SuppressWarnings("unused")
	@CommitAfter
	public void onActionFromBack(){
		edit = false;
	}
	
	public boolean canEdit(){
		return !isConfirmedRoster();
	}
	
	@SuppressWarnings("unused")
	public boolean isConfirmedRoster(){
		return rosterService.isConfirmedRoster(year, month);
	}
	
	public boolean isShow(){
		return !rows.isEmpty();
	}
	
	public void afterRender(){
		// Sends the allowed-input pattern and the edit flag to the rosterTable module. It relies
		// on beginRender having filled rosterTypes.
		javaScriptSupport.require("rosterTable").with(getNumcheck(), edit);
	}
	
	public String getNumcheck(){
		// Example: code AM adds AM, am, A, a, M and m. The set drops duplicates across types, and
		// the join with | comes out in no fixed order.
		Set<String> reg = new HashSet<String>();
		for(RosterType rosterType:rosterTypes){
			String code = rosterType.getCode();
			if(StringHelper.isNotBlank(code)){
				String lowerCode = StringHelper.toLowerCase(code);
				reg.add(code);
				reg.add(lowerCode);
				for(char c : code.toCharArray()){	
					String str = String.valueOf(c);
					String lowerStr = StringHelper.toLowerCase(str);
					reg.add(str);
					reg.add(lowerStr);
				}
			}
		}
		return StringUtils.join(reg.toArray(new String[]{}), "|");
	}
	
	@SuppressWarnings("unused")
	public boolean showConfirmedRoster(){
		return false;
	}
	
	@SuppressWarnings("unused")
	public String getLeaveTypeBgCss(){
		return rosterService.getLeaveTypeBgCss(leaveType.getId());
	}
}
