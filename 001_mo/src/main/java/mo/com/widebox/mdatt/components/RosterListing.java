/*
 * Shows and edits a department's monthly roster as a grid of staff rows with one cell per day.
 * beginRender loads the rows, the roster and leave types and the day headers, and keeps rows,
 * range and filters in the session so the later submit and PDF action see the same state. On
 * submit, validation caps each row's day-off count, and success replaces the stored roster and
 * recalculates leave, but only in edit mode for an unconfirmed month. afterRender passes the
 * accepted cell codes and the edit flag to the rosterTable script.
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

public class RosterListing extends BaseComponent {
	/**
	 * month is 1-based: every begin date built here uses month - 1.
	 */
	@Parameter(name = "year", required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private Integer year;

	@Parameter(name = "month", required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private Integer month;

	@Parameter(name = "staffStatus", required = true, allowNull = true, defaultPrefix = "prop")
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
	@InjectService("printer_A5")
	private ReportPrinter printer_A5;

	/**
	 * Persisted so the submit's validate and success handlers work on the rows loaded at render.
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
	private boolean edit;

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

	@Persist
	@Property
	private boolean isNotFirst;

	public int getRowCount() {
		return rows.size();
	}

	public void onSelectedFromSearch() {
		edit = false;
	}

	public void onSelectedFromEdit() {
		edit = true;
	}

	/**
	 * For each row, adds the day-off cells just entered to the expected count rosterService
	 * returns for that staff and month. For example, 3 cells plus 2 expected gives 5, which fails
	 * if above DAY_OFF_UPPER_LIMIT. Any recorded error stops onSuccessFromDetailsForm from
	 * running.
	 */
	public void onValidateFromDetailsForm() {
		for (RosterRow row : rows) {
			Long staffId = row.getStaffId();
			int dayOffNum = sumDayOffNum(row.formatCells());
			Integer expectedNumOfDayOff = rosterService.sumExpectedNumOfDayOff(staffId, year, month);
			if (expectedNumOfDayOff + dayOffNum > ApplicationConstants.DAY_OFF_UPPER_LIMIT) {
				detailsForm.recordError(messages.format("day-off-exceeds-the-upper-limit", row.getStaffNo() + " "
						+ row.getStaffName()));
			}
		}
	}

	private int sumDayOffNum(String[] cells) {
		int dayOffNum = 0;
		for (String cell : cells) {
			// Each cell is upper-cased before the DAY_OFF_CHARS lookup, and each match adds one.
			cell = StringHelper.toUpperCase(cell);
			dayOffNum += (RosterType.DAY_OFF_CHARS.contains(cell) ? 1 : 0);
		}
		return dayOffNum;
	}

	@CommitAfter
	public void onSuccessFromDetailsForm() {
		// The old roster is deleted before the new one is created, and @CommitAfter commits the
		// whole handler after it returns.
		if (edit && canEdit()) {
			rosterService.deleteOriginalRoster(rows, year, month);
			rosterService.createRoster(rows, year, month, departmentId);
			// The log label zero-pads the month through getMonthStr: 3 becomes 03, while 11 stays
			// 11.
			this.log(getClass().getSimpleName(), "編輯編更-" + year + getMonthStr(month),
					this.toJson(rows.toArray(new RosterRow[0])));
			alertManager.info(messages.get("save-success"));
			this.edit = false;
			// begin is day 1 of the month and end is day 0 of the next month index, the same form
			// beginRender uses for endDate.
			Date begin = CalendarHelper.createDate(year, month - 1, 1);
			Date end = CalendarHelper.createDate(year, month, 0);

			leaveService.recalculateLeave(departmentId, begin, end);
		}
	}

	private String getMonthStr(Integer month) {
		return month < 10 ? "0" + month : StringHelper.toString(month);
	}

	public String getInclude() {
		// dates comes from beginRender. For n days this gives staffName, dayOff, d0 up to d(n-1),
		// so a 30-day month ends at d29.
		int length = dates.length;
		String include = "staffName,dayOff";
		for (int i = 0; i < length; i++) {
			include += ",d" + i;
		}
		return include;
	}

	@BeginRender
	public void beginRender() {
		this.rows = new ArrayList<RosterRow>();
		if (departmentId == null) {
			departmentId = appService.getDefaultFirstDepartmentId();
		}
		// isNotFirst is persisted, so only the first render in the session forces ACTIVE. Later
		// renders keep the status bound from the container.
		if (!isNotFirst) {
			this.staffStatus = StaffStatus.ACTIVE;
		}
		this.isNotFirst = true;
		// beginDate and endDate are persisted so onActionFromA5 prints the same range that is
		// shown.
		this.beginDate = CalendarHelper.firstDayOfMonth(year, month - 1);
		this.endDate = CalendarHelper.createDate(year, month, 0);
		this.rows = rosterService.createListRosterRow(this.beginDate, this.endDate, departmentId, staffNo, staffStatus);
		this.rosterTypes = listRosterType();
		this.leaveTypes = listLeaveTypes();

		initDateShow();
	}

	private void initDateShow() {
		this.dates = CalendarHelper.getDatesBetween(this.beginDate, this.endDate);
		Date beginDate = dates[0];
		// The code treats day of week as 1 to 7, with 1 mapping to weekArray's first entry, 日
		// (Sunday). Each header is the day number, a line break and the weekday. After 7 the
		// counter wraps back to 1, so a month starting on day 7 labels day 2 with 日.
		Integer beginDayOfWeek = CalendarHelper.getDayOfWeek(beginDate);
		int length = dates.length;
		String[] weekArray = { "日", "一", "二", "三", "四", "五", "六" };
		this.dateShow = new ArrayList<String>();
		for (int i = 1; i <= length; i++) {
			dateShow.add(i + " \r\n " + weekArray[beginDayOfWeek - 1]);
			beginDayOfWeek = beginDayOfWeek + 1;
			beginDayOfWeek = beginDayOfWeek > 7 ? beginDayOfWeek - 7 : beginDayOfWeek;
		}
	}

	private List<RosterType> listRosterType() {
		List<RosterType> rosterTypes = appService.listRosterTypeByDepartmentIdAndDateRange(departmentId, beginDate,
				endDate);
		// 排除t類型
		for (RosterType rosterType : rosterTypes) {
			// Only the first match is removed. The break ends the for-each right after remove,
			// before iterating the changed list would throw ConcurrentModificationException.
			if (RosterType.T_ID.equals(rosterType.getId())) {
				rosterTypes.remove(rosterType);
				break;
			}
		}
		return rosterTypes;
	}

	private List<LeaveType> listLeaveTypes() {
		return appService.listLeaveType();
	}

	public String getTitle() {
		Department department = appService.findDepartment(departmentId);

		String mode = messages.get(edit ? "editing-mode" : "view-mode");
		return (departmentId != null ? department.getLabel() + ":" : "") + StringHelper.format(beginDate) + "至"
				+ StringHelper.format(endDate) + messages.get("roster-table") + " (" + mode + ")";
	}

	public String getRosterTypeText() {
		return rosterType.getRosterTypeText();
	}

	public String getLeaveTypeName() {
		return leaveType.getLabel();
	}

	public Object onActionFromA5() {
		ReportCondition condition = new ReportCondition();
		// Reloads rows for the persisted range and filters instead of using the rows held in the
		// session.
		List<RosterRow> rosterRows = rosterService.createListRosterRow(beginDate, endDate, departmentId, staffNo,
				staffStatus);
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
	public void onActionFromConfirm() {
		if (canEdit()) {
			RosterConfirmed rosterConfirmed = new RosterConfirmed();
			rosterConfirmed.setYear(year);
			rosterConfirmed.setMonth(month);
			rosterConfirmed.setLockUser(this.getCurrentUserDisplayName());
			rosterConfirmed.setConfirmed(YesOrNo.YES);
			persistService.saveOrUpdate(rosterConfirmed);
		}
	}

	// 點擊"返回" 按鈕
	@CommitAfter
	public void onActionFromBack() {
		edit = false;
	}

	/**
	 * 如果編表已經鎖定只能查看, 沒有鎖定就可以編輯
	 */
	public boolean canEdit() {
		return !isConfirmedRoster();
	}

	/**
	 * 編表是否已經鎖定
	 */
	public boolean isConfirmedRoster() {
		return rosterService.isConfirmedRoster(year, month);
	}

	public boolean isShow() {
		return !rows.isEmpty();
	}

	public void afterRender() {
		javaScriptSupport.require("rosterTable").with(getNumcheck(), edit);
	}

	/**
	 * get numcheck
	 */
	public String getNumcheck() {
		// Collects each non-blank code whole and per character, in original and lower case; code
		// AB gives AB, ab, A, a, B, b. The set drops duplicates, and the joined order follows the
		// HashSet.
		Set<String> reg = new HashSet<String>();
		for (RosterType rosterType : rosterTypes) {
			String code = rosterType.getCode();
			if (StringHelper.isNotBlank(code)) {
				String lowerCode = StringHelper.toLowerCase(code);
				reg.add(code);
				reg.add(lowerCode);
				for (char c : code.toCharArray()) {
					String charStr = String.valueOf(c);
					String lowerStr = StringHelper.toLowerCase(charStr);
					reg.add(charStr);
					reg.add(lowerStr);
				}
			}
		}
		return StringUtils.join(reg.toArray(new String[0]), "|");
	}

	public boolean showConfirmedRoster() {
		return false;
	}

	public String getLeaveTypeBgCss() {
		return rosterService.getLeaveTypeBgCss(leaveType.getId());
	}
}
