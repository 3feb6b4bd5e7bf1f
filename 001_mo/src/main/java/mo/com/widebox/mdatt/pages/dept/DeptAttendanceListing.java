/*
 * Lists a department's attendance records in a paged grid and lets the user sign selected records
 * in bulk or export the filtered list to Excel. The filters are persisted search fields plus a
 * case-insensitive query-by-example on an AttendanceExample, all built by getCriteria. beginRender
 * fills in defaults, copies the grid's current sort into sortColumnName and columnSort, then
 * rebuilds the data source ordered by that column, then by date descending, then by staff number.
 * onPrepareForSubmit rebuilds the same source during form submission. The checkbox accessors keep
 * their state in the persisted selectedIds list, which onSuccessFromGridForm hands to the
 * attendance service.
 */
package mo.com.widebox.mdatt.pages.dept;

import info.privonor.hibernate.tapestry5.grid.StandardGridDataSource;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.tapestry5.report.ReportOutputFormat;
import info.privonor.tapestry5.report.ReportPrinter;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.mdatt.components.MyGrid;
import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.enums.ApplicationStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceMethod;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceType;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.entities.examples.AttendanceExample;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.AttendanceService;
import mo.com.widebox.mdatt.services.LeaveService;
import mo.com.widebox.mdatt.services.PunchCardService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.Block;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.grid.ColumnSort;
import org.apache.tapestry5.grid.SortConstraint;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class DeptAttendanceListing extends DepartmentPage {

	@Component
	private MyGrid grid;
	
	@Inject
	private Messages messages;

	@SuppressWarnings("unused")
	@Inject
	private Block viewBlock;
	@SuppressWarnings("unused")
	@Inject
	private Block editBlock;
	
	@Inject
	private JavaScriptSupport javaScriptSupport;

	@Inject
	private AlertManager alertManager;

	@Inject
	private Session session;
	
	@Inject
	private AttendanceService attendanceService;

	@Inject
	private LeaveService leaveService;
	
	@Inject
	private PunchCardService punchCardService;
	
	@Inject
	private AppService appService;

	@Inject
	private BeanModelSource beanModelSource;

	@Property
	private Attendance row;
	
	@Persist
	@Property
	private List<Attendance> editRows;
	
	@Property
	private StandardGridDataSource<Attendance> rows;

	@InjectService("printer_A7")
	private ReportPrinter printer_A7;

	@Persist
	@Property
	private AttendanceExample example;

	@Persist
	@Property
	private String staffNo;

	@Persist
	@Property
	private Date beginDate;

	@Persist
	@Property
	private Date endDate;

	@Persist
	@Property
	private Long departmentId;

	@Persist
	@Property
	private StaffStatus staffStatus;

	@Persist
	@Property
	private YesOrNo needSignCard;

	@Persist
	@Property
	private boolean isNotFirst;
	
	@Persist
	@Property
	private boolean setNoConfirmed;

	@Persist
	@Property
	private String sortColumnName;

	@Persist
	@Property
	private ColumnSort columnSort;

	@Property
	private boolean selectPage;
	
	@Persist
	@Property
	private List<Long> selectedIds;

	/**
	 * DeptHandleAttendance calls this setter before returning this page, so the info alert it
	 * queues appears on the listing.
	 */
	public void setAlertManager(String text) {
		alertManager.info(text);
	}

	public int getRowCount() {
		// This counts the rows matching the current criteria, so rows must already have been built
		// by beginRender or onPrepareForSubmit.
		return rows.getAvailableRows();
	}

	public void onPrepareForSubmit() {
		// rows is not persisted and is empty at the start of each request, so the submit request
		// rebuilds it with the persisted sort and filters before the grid form replays its rows.
		rows = new StandardGridDataSource<Attendance>(Attendance.class,
				getCriteria(), getSortColumnMapping(), new Order[] {
						ColumnSort.ASCENDING.equals(columnSort) ? Order
								.asc(sortColumnName) : Order
								.desc(sortColumnName),
						Order.desc("date"),
						Order.asc("staff.staffNo") });
	}

	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}

	/**
	 * Clear resets endDate to today rather than null. It also sets isNotFirst to false, so the
	 * next beginRender puts staffStatus back to ACTIVE.
	 */
	public void onSelectedFromClear() {
		grid.setCurrentPage(1);

		staffNo = null;
		beginDate = null;
		endDate = CalendarHelper.today();
		departmentId = null;
		staffStatus = null;
		needSignCard = null;
		isNotFirst = false;
		example = new AttendanceExample();
	}
	
	/**
	 * 選択された勤怠を一括でサインカード処理する
	 */
	@CommitAfter
	public void onSuccessFromGridForm(){
		// If nothing was ticked, an error is shown and the service is not called.
		if(selectedIds.size()==0){
			alertManager.error(messages.get("sign-card-error"));
			return;
		}
		
		attendanceService.signCard(selectedIds);
		alertManager.info(messages.get("sign-card-success"));
		// The list is dropped after a successful sign, and the next beginRender replaces it with
		// an empty list, so signed rows start out unticked.
		selectedIds = null;
	}

	public void beginRender() {
		super.beginRender();
		if (example == null) {
			example = new AttendanceExample();
		}
		endDate = endDate == null ? CalendarHelper.today() : endDate;
		if (sortColumnName == null) {
			sortColumnName = "date";
			columnSort = ColumnSort.DESCENDING;
		}
		// staffStatus defaults to ACTIVE only on the first render or after Clear. Later renders
		// keep whatever the user chose, including no status.
		if (!isNotFirst) {
			staffStatus = StaffStatus.ACTIVE;
		}
		if (selectedIds == null) {
			selectedIds = new ArrayList<Long>();
		}
		if(setNoConfirmed){
			setNoConfirmed = false;
		}
		isNotFirst = true;
		
		rows = new StandardGridDataSource<Attendance>(Attendance.class,
				getCriteria(), getSortColumnMapping());
		// The grid's sort model is read here, and the rebuilt source below orders by it. A user's
		// column click therefore survives into the explicit ordering, for example staffEngName
		// descending, then date descending, then staff number.
		setSortColumn();
		
		rows = new StandardGridDataSource<Attendance>(Attendance.class,
				getCriteria(), getSortColumnMapping(), new Order[] {
					ColumnSort.ASCENDING.equals(columnSort) ? Order
							.asc(sortColumnName) : Order
							.desc(sortColumnName),
							Order.desc("date"),
							Order.asc("staff.staffNo") });
	}

	public void afterRender() {
		javaScriptSupport.require("attendanceListing");
		javaScriptSupport.require("select");
	}

	public boolean isSelected() {
		return selectedIds.contains(row.getId());
	}
	
	/**
	 * An id is added only once, and it is removed only if present. The list holds Long values, so
	 * removal goes by value rather than by index.
	 */
	public void setSelected(boolean selected){
		if(selected&&!selectedIds.contains(row.getId())){
			selectedIds.add(row.getId());
		}else if(!selected&&!selectedIds.isEmpty()&&selectedIds.contains(row.getId())){
			selectedIds.remove(row.getId());
		}
	}

	public boolean canShowSelected(){
		// All four conditions must hold before a checkbox is offered: the current user is the
		// row's approver, the application is YES, the method is not MANUAL, and the staff belongs
		// to Department.DEPT_11.
		if(getCurrentUserId().equals(row.getApproverId())
				&&ApplicationStatus.YES.equals(row.getApplication())
				&&!AttendanceMethod.MANUAL.equals(row.getMethod())
				&&Department.DEPT_11.equals(row.getStaffDepartmentId())){
			return true;
		}
		return false;
	}
	
	private void setSortColumn() {
		List<SortConstraint> sortConstraints = grid.getSortModel()
				.getSortConstraints();
		Map<String, String> map = getSortColumnMapping();
		// If the grid reports several constraints, the last one wins. A grid property name is
		// translated to its aliased path when the mapping has it, so staffNo becomes
		// staff.staffNo. Names without a mapping, such as date, are used as they stand.
		for (SortConstraint sortConstraint : sortConstraints) {
			sortColumnName = sortConstraint.getPropertyModel()
					.getPropertyName();
			if (map.containsKey(sortColumnName)) {
				sortColumnName = map.get(sortColumnName);
			}
			this.columnSort = sortConstraint.getColumnSort();
		}
	}

	// 二回呼び出して日付の降順にする
	@BeforeRenderTemplate
	public void setupGrid() {
		// The default sort is applied only when there are rows and the user has chosen no sort, so
		// a sort picked by the user is never overwritten.
		if (getRowCount() > 0
				&& grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("date");
			grid.getSortModel().updateSort("date");
		}
	}

	/**
	 * The keys are grid property names and the values are paths through the staff alias that
	 * getCriteria creates. A new mapping entry only works if its path is reachable through those
	 * aliases.
	 */
	private Map<String, String> getSortColumnMapping() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("staffNo", "staff.staffNo");
		map.put("staffNoInt", "staff.staffNoInt");
		map.put("staffEngName", "staff.engName");
		return map;
	}

	private Criteria getCriteria() {
		// The example matches the non-null properties of the persisted AttendanceExample as
		// case-insensitive substrings. The staff and department aliases are needed by the
		// restrictions in getCriterions and by the sort paths. Each call builds a new Criteria, so
		// the grid and the report do not share query state.
		Example e = Example.create(example).enableLike(MatchMode.ANYWHERE)
				.ignoreCase();
		Criteria crit = session.createCriteria(Attendance.class)
				.createAlias("staff", "staff")
				.createAlias("staff.department", "department").add(e);

		Criterion[] criterions = getCriterions();
		for (Criterion c : criterions) {
			crit.add(c);
		}
		return crit;
	}

	private Criterion[] getCriterions() {
		List<Criterion> crits = new ArrayList<Criterion>();
		if (staffNo != null) {
			crits.add(Restrictions.eq("staff.staffNo", staffNo));
		}
		if (departmentId != null) {
			crits.add(Restrictions.eq("department.id", departmentId));
		}
		if (beginDate != null) {
			crits.add(Restrictions.ge("date", beginDate));
		}
		if (endDate != null) {
			// The upper bound is the day after endDate, and it is exclusive. For endDate 10 March
			// the restriction is date < 11 March, so records at any time on 10 March are still
			// included.
			Date end = CalendarHelper.increaseDays(endDate, 1);
			crits.add(Restrictions.lt("date", end));
		}
		if (staffStatus != null) {
			crits.add(Restrictions.eq("staff.staffStatus", staffStatus));
		}
		// Only YES adds the filter, limiting rows to AUTO-method records with application YES. NO
		// and null both leave the list unfiltered.
		if (YesOrNo.YES.equals(needSignCard)) {
			crits.add(Restrictions.eq("method", AttendanceMethod.AUTO));
			crits.add(Restrictions.eq("application", ApplicationStatus.YES));
		}
		// The list is passed to appService.handleCrits before it is converted to an array, so
		// anything that call adds also reaches the query.
		appService.handleCrits(crits, false);
		
		return crits.toArray(new Criterion[0]);
	}
	
	public String getDateCss(){
		return row.isSaturdayOrSunday()?"weekend":"weekdays";
	}
	
	public String getStatusCss(){
		AttendanceStatus s = row.getStatus();
		return AttendanceStatus.ABNORMAL.equals(s)?"status_error":"status_normal";
	}

	public String getTypeText() {
		AttendanceType type = row.getType();
		String typeSub = "";
		Long staffId = row.getStaffId();
		Date date = row.getDate();
		// For a LEAVE row, the code looks up an approved leave of the same staff member whose date
		// range covers the row's date. The first match's Chinese type name is appended in
		// parentheses. This runs one query for each leave row rendered.
		if(AttendanceType.LEAVE.equals(type)){
			List<Leave> leaves = leaveService.listLeave(Arrays.asList(
						Restrictions.eq("staff.id", staffId),
						Restrictions.le("beginDate", date),
						Restrictions.ge("endDate", date),
						Restrictions.eq("status", DataStatus.APPROVED)));
			if(!leaves.isEmpty()){
				Leave leave = leaves.listIterator().next();
				typeSub = leave.getType().getChiName();
			}
		}
		
		// The label comes from the message key AttendanceType plus the enum name. A row with no
		// type shows an empty string even when a leave was found.
		return row.getType() == null ? "" : messages.get("AttendanceType."
				+ row.getType())
				+ (StringHelper.isBlank(typeSub)?"":"(" + typeSub +")");
	}

	public String getStatusText() {
		return row.getStatus() == null ? "" : messages
				.get("AttendanceStatus." + row.getStatus());
	}

	public String getMethodText() {
		return AttendanceMethod.MANUAL.equals(row.getMethod()) ? messages
				.get("AttendanceMethod.MANUAL") : "";
	}

	public String getWorkStartTime(){
		// An ignored start shows the ignore label instead of the late minutes. Otherwise non-null
		// late minutes are appended in a late span, so 09:05 with 5 minutes late becomes 09:05
		// <span class="late">(5)</span>. The other three time getters follow the same pattern.
		return row.getWorkStartTimeShortText()
				+(Boolean.TRUE.equals(row.getStartIgnore())?messages.get("ignore-label")
						:row.getBeLateMinute()!=null
						?" <span class=\"late\">("+row.getBeLateMinute()+")</span>":"");
	}
	
	public String getWorkStartTime2(){
		return row.getWorkStartTime2ShortText()
				+(Boolean.TRUE.equals(row.getStartIgnore2())?messages.get("ignore-label")
						:row.getBeLateMinute2()!=null
						?" <span class=\"late\">("+row.getBeLateMinute2()+")</span>":"");
	}
	
	public String getWorkEndTime(){
		return row.getWorkEndTimeShortText()
				+(Boolean.TRUE.equals(row.getEndIgnore())?messages.get("ignore-label")
						:row.getLeaveEarlyMinute()!=null
						?" <span class=\"late\">("+row.getLeaveEarlyMinute()+")</span>":"");
	}
	
	public String getWorkEndTime2(){
		return row.getWorkEndTime2ShortText()
				+(Boolean.TRUE.equals(row.getEndIgnore2())?messages.get("ignore-label")
						:row.getLeaveEarlyMinute2()!=null
						?" <span class=\"late\">("+row.getLeaveEarlyMinute2()+")</span>":"");
	}
	
	/**
	 * The report uses the same filters and ordering as the grid but takes every matching row, not
	 * just the current page.
	 */
	public StreamResponse onActionFromReportA7() {
		List<Attendance> attendances = findAttendance();
		ReportCondition condition = new ReportCondition();
		condition.put("attendances", attendances);
		return printer_A7.print(condition, ReportOutputFormat.EXCEL);
	}

	private List<Attendance> findAttendance() {
		Order order = ColumnSort.ASCENDING.equals(columnSort) ? Order
				.asc(sortColumnName) : Order.desc(sortColumnName);
		// The three orders mirror the grid's: the chosen column, then date descending, then staff
		// number ascending.
		return getCriteria().addOrder(order).addOrder(Order.desc("date"))
				.addOrder(Order.asc("staff.staffNo")).list();
	}

	public boolean canShow() {
		if (getRowCount() > 0) {
			return true;
		}
		return false;
	}

	public String getRowCss() {
		// Rows produced by the AUTO method are styled read-only.
		return AttendanceMethod.AUTO.equals(row.getMethod()) ? "gridReadOnly"
				: "";
	}

	public BeanModel<Attendance> getModel() {
		BeanModel<Attendance> model = beanModelSource.createDisplayModel(
				Attendance.class, messages);
		// These columns are made unsortable, so setSortColumn never receives them as a sort
		// property.
		model.get("dateDayOfWeekText").sortable(false);
		model.get("workStartTime").sortable(false);
		model.get("workEndTime").sortable(false);
		model.get("workStartTime2").sortable(false);
		model.get("workEndTime2").sortable(false);
		return model;
	}
	
	public String getPunchCardTimes(){
		List<String> punchTimes = new ArrayList<String>();
		// This calls the service once per rendered row and joins the formatted punch times with
		// single spaces.
		List<PunchCard> punchCards = attendanceService.listPunchCard(row.getDate(),
				row.getStaffId(), row.getRosterType(), row.getId());
		for(PunchCard punchCard:punchCards){
			String formatTime = StringHelper.formatTime(punchCard.getTime());
			punchTimes.add(formatTime);
		}
		return StringUtils.join(punchTimes.iterator(), " ");
	}
}
