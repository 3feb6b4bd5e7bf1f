/*
 * Lists attendance records in a grid filtered by session-persisted search fields, lets users tick
 * rows to sign card for them, and exports the current result as an Excel report. getCriteria
 * combines a Hibernate Example built from the example bean with explicit restrictions from the
 * filter fields, joined through staff and department aliases. beginRender sets defaults, builds
 * the data source once so the grid can report its sort column, maps grid property names onto
 * Hibernate paths, and rebuilds the source with that ordering. onPrepareForSubmit rebuilds it the
 * same way for submissions. Row checkboxes read and write selectedIds, which persists across
 * requests until signing succeeds.
 */
package mo.com.widebox.mdatt.pages;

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

public class AttendanceListing extends AdminPage {
	@Component
	private MyGrid grid;
	@Inject
	private Messages messages;
	@Inject
	private Block viewBlock;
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
	@Property
	private StandardGridDataSource<Attendance> rows;
	/**
	 * The named report service that turns the attendance list into the A7 Excel export.
	 */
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

	/**
	 * 是否不是第一次访问
	 */
	@Persist
	@Property
	private boolean isNotFirst;

	/**
	 * Holds a Hibernate property path such as staff.staffNo rather than the grid's column name,
	 * because it is passed straight to Order.
	 */
	@Persist
	@Property
	private String sortColumnName;
	@Persist
	@Property
	private ColumnSort columnSort;
	@Property
	private boolean selectPage;
	/**
	 * Session-persisted so ticks made on one grid page survive paging; reset to null after a
	 * successful sign.
	 */
	@Persist
	@Property
	private List<Long> selectedIds;

	public void setAlertManager(final String text) {
		alertManager.info(text);
	}

	public int getRowCount() {
		// Delegates to the data source, so it reflects the current criteria rather than one page.
		return rows.getAvailableRows();
	}

	public void onPrepareForSubmit() {
		// Rebuilds the source with the persisted sort, so during submission the grid iterates rows
		// in the same order as when rendered and checkbox values match their rows.
		rows = new StandardGridDataSource<Attendance>(Attendance.class, getCriteria(),
				getSortColumnMapping(), ColumnSort.ASCENDING.equals(columnSort) ? Order
						.asc(sortColumnName) : Order.desc(sortColumnName), Order.desc("date"),
				Order.asc("staff.staffNo"));
	}

	public void onSelectedFromSearch() {
		// Jumping back to page 1 keeps a narrower search from landing past its last page.
		grid.setCurrentPage(1);
	}

	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		staffNo = null;
		beginDate = null;
		// Clear resets endDate to today rather than null, matching the render default.
		endDate = CalendarHelper.today();
		departmentId = null;
		staffStatus = null;
		needSignCard = null;
		// False makes the next render restore the ACTIVE staff filter.
		isNotFirst = false;
		example = new AttendanceExample();
	}

	@CommitAfter
	public void onSuccessFromGridForm() {
		// selectedIds is created in beginRender, so it is non-null by the time the form succeeds.
		if (selectedIds.size() == 0) {
			alertManager.error(messages.get("sign-card-error"));
			return;
		}
		attendanceService.signCard(selectedIds);
		alertManager.info(messages.get("sign-card-success"));
		// Nulling it lets the next beginRender start an empty list.
		selectedIds = null;
	}

	@Override
	public void beginRender() {
		super.beginRender();
		if (example == null) {
			example = new AttendanceExample();
		}
		endDate = (endDate == null) ? CalendarHelper.today() : endDate;
		// Default sort is date descending when no sort has been stored.
		if (sortColumnName == null) {
			sortColumnName = "date";
			columnSort = ColumnSort.DESCENDING;
		}
		// Only the first visit, or the first after Clear, forces the ACTIVE staff filter; later
		// visits keep what the user chose, including null.
		if (!isNotFirst) {
			staffStatus = StaffStatus.ACTIVE;
		}
		if (selectedIds == null) {
			selectedIds = new ArrayList<Long>();
		}
		isNotFirst = true;
		// This first source has no explicit order; it exists so setSortColumn can read the grid's
		// sort model before the ordered source is built.
		rows = new StandardGridDataSource<Attendance>(Attendance.class, getCriteria(),
				getSortColumnMapping());
		// 初始化或者条件查询的时候，需要重新设置排序列，并刷新排序，因为上面的查询需要属性名，将属性名转换后才执行排序操作
		setSortColumn();
		// Ties on the chosen column break by date descending, then staff number ascending.
		rows = new StandardGridDataSource<Attendance>(Attendance.class, getCriteria(),
				getSortColumnMapping(), ColumnSort.ASCENDING.equals(columnSort) ? Order
						.asc(sortColumnName) : Order.desc(sortColumnName), Order.desc("date"),
				Order.asc("staff.staffNo"));
	}

	@Override
	public void afterRender() {
		javaScriptSupport.require("attendanceListing");
		javaScriptSupport.require("select");
	}

	public boolean isSelected() {
		return selectedIds.contains(row.getId());
	}

	public void setSelected(boolean selected) {
		// The contains check keeps an id from being added twice when the same row is submitted
		// again.
		if (selected && !selectedIds.contains(row.getId())) {
			selectedIds.add(row.getId());
		} else if (!selected) {
			if (!selectedIds.isEmpty()) {
				if (selectedIds.contains(row.getId())) {
					// row.getId() is a Long, so this is remove(Object), deleting the id by value
					// rather than by index.
					selectedIds.remove(row.getId());
				}
			}
		}
	}

	// 手动状态的考勤不显示选择框
	public boolean canShowSelected() {
		// Only non-manual rows offer a checkbox, so signing targets rows whose method is not
		// MANUAL.
		return !AttendanceMethod.MANUAL.equals(row.getMethod());
	}

	private void setSortColumn() {
		// When several constraints exist, the last one wins, since each pass overwrites both
		// fields.
		List<SortConstraint> sortConstraints = grid.getSortModel().getSortConstraints();
		Map<String, String> map = getSortColumnMapping();
		for (SortConstraint sortConstraint : sortConstraints) {
			sortColumnName = sortConstraint.getPropertyModel().getPropertyName();
			if (map.containsKey(sortColumnName)) {
				// Grid names are translated to join paths, e.g. staffChiName becomes
				// staff.chiName; unmapped names like date pass through unchanged.
				sortColumnName = map.get(sortColumnName);
			}
			columnSort = sortConstraint.getColumnSort();
		}
	}

	@BeforeRenderTemplate
	public void setupGrid() {
		// Runs only when there are rows and the grid has no sort; the second updateSort on the
		// same column moves it to the next sort direction, so date starts descending.
		if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("date");
			grid.getSortModel().updateSort("date");
		}
	}

	private Map<String, String> getSortColumnMapping() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("staffNo", "staff.staffNo");
		map.put("staffNoInt", "staff.staffNoInt");
		map.put("staffChiName", "staff.chiName");
		return map;
	}

	private Criteria getCriteria() {
		// Example skips null properties, and enableLike with ignoreCase makes string fields match
		// case-insensitive substrings anywhere in the value.
		Example e = Example.create(example).enableLike(MatchMode.ANYWHERE).ignoreCase();

		// The staff and department aliases are what make paths like staff.staffNo and
		// department.id usable in the restrictions and orders.
		Criteria crit = session.createCriteria(Attendance.class).createAlias("staff", "staff")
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
			// Staff number matches exactly here, unlike the substring matching of the example
			// bean.
			crits.add(Restrictions.eq("staff.staffNo", staffNo));
		}
		if (departmentId != null) {
			crits.add(Restrictions.eq("department.id", departmentId));
		}
		if (beginDate != null) {
			crits.add(Restrictions.ge("date", (beginDate)));
		}
		if (endDate != null) {
			// Adding one day and using lt makes the end date inclusive even when the stored date
			// carries a time of day.
			final Date end = CalendarHelper.increaseDays(endDate, 1);
			crits.add(Restrictions.lt("date", end));
		}
		if (staffStatus != null) {
			crits.add(Restrictions.eq("staff.staffStatus", staffStatus));
		}
		// 为考勤记录添加签卡,条件处理
		if (YesOrNo.YES.equals(needSignCard)) {
			// The sign-card filter keeps only AUTO records whose application status is YES.
			crits.add(Restrictions.eq("method", AttendanceMethod.AUTO));
			crits.add(Restrictions.eq("application", ApplicationStatus.YES));
		}
		return crits.toArray(new Criterion[] {});
	}

	public String getDateCss() {
		// Weekend dates get their own CSS class.
		return row.isSaturdayOrSunday() ? "weekend" : "weekdays";
	}

	public String getStatusCss() {
		AttendanceStatus s = row.getStatus();
		return AttendanceStatus.ABNORMAL.equals(s) ? "status_error" : "status_normal";
	}

	public String getTypeText() {
		AttendanceType type = row.getType();
		String typeSub = "";
		Long staffId = row.getStaffId();
		Date date = row.getDate();
		if (AttendanceType.LEAVE.equals(type)) {
			// For leave rows, this runs one query per row for approved leave whose range covers
			// the row's date.
			List<Leave> leaves = leaveService.listLeave(Arrays.asList(Restrictions.eq("staff.id",
					staffId), Restrictions.le("beginDate", date), Restrictions.ge("endDate", date),
					Restrictions.eq("status", DataStatus.APPROVED)));
			if (!leaves.isEmpty()) {
				// Only the first matching leave's type name is shown, in parentheses after the
				// type text.
				typeSub = leaves.listIterator().next().getType().getChiName();
			}
		}
		return row.getType() == null ? "" : messages.get(new StringBuilder("AttendanceType.")
				.append(row.getType()).toString())
				+ (StringHelper.isBlank(typeSub) ? "" : new StringBuilder("(").append(typeSub)
						.append(")").toString());
	}

	public String getStatusText() {
		return row.getStatus() == null ? "" : messages.get(new StringBuilder(
				"AttendanceStatus.").append(row.getStatus()).toString());
	}

	public String getMethodText() {
		return AttendanceMethod.MANUAL.equals(row.getMethod()) ? messages
				.get("AttendanceMethod.MANUAL") : "";
	}

	public String getWorkStartTime() {
		return row.getWorkStartTimeShortText()
				+ (Boolean.TRUE.equals(row.getStartIgnore()) ? messages.get("ignore-label")
						: row.getBeLateMinute() != null ? new StringBuilder(" <span class=\"late\">(")
								.append(row.getBeLateMinute()).append(")</span>").toString()
								: "");
	}

	public String getWorkStartTime2() {
		return row.getWorkStartTime2ShortText()
				+ (Boolean.TRUE.equals(row.getStartIgnore2()) ? messages.get("ignore-label")
						: row.getBeLateMinute2() != null ? new StringBuilder(" <span class=\"late\">(")
								.append(row.getBeLateMinute2()).append(")</span>").toString()
								: "");
	}

	public String getWorkEndTime() {
		return row.getWorkEndTimeShortText()
				+ (Boolean.TRUE.equals(row.getEndIgnore()) ? messages.get("ignore-label")
						: row.getLeaveEarlyMinute() != null ? new StringBuilder(" <span class=\"late\">(")
								.append(row.getLeaveEarlyMinute()).append(")</span>").toString()
								: "");
	}

	public String getWorkEndTime2() {
		return row.getWorkEndTime2ShortText()
				+ (Boolean.TRUE.equals(row.getEndIgnore2()) ? messages.get("ignore-label")
						: row.getLeaveEarlyMinute2() != null ? new StringBuilder(" <span class=\"late\">(")
								.append(row.getLeaveEarlyMinute2()).append(")</span>").toString()
								: "");
	}

	public StreamResponse onActionFromReportA7() {
		// Exports every row matching the current filters and sort, not only the visible grid page.
		List<Attendance> attendances = findAttendance();
		ReportCondition condition = new ReportCondition();
		condition.put("attendances", attendances);
		return printer_A7.print(condition, ReportOutputFormat.EXCEL);
	}

	private List<Attendance> findAttendance() {
		// Mirrors the ordering used for the grid so the export matches what the user sees.
		Order order = ColumnSort.ASCENDING.equals(columnSort) ? Order.asc(sortColumnName) : Order
				.desc(sortColumnName);
		return getCriteria().addOrder(order).addOrder(Order.desc("date")).addOrder(
				Order.asc("staff.staffNo")).list();
	}

	/**
	 * 动态的BeanModel，部分列不可排序
	 */
	public BeanModel<Attendance> getModel() {
		// Rebuilt on every call; the time and weekday columns are derived values and are marked
		// unsortable so the grid cannot order by them.
		BeanModel<Attendance> model = beanModelSource.createDisplayModel(Attendance.class, messages);
		model.get("dateDayOfWeekText").sortable(false);
		model.get("workStartTime").sortable(false);
		model.get("workEndTime").sortable(false);

		model.get("workStartTime2").sortable(false);
		model.get("workEndTime2").sortable(false);

		return model;
	}

	public String getPunchCardTimes() {
		// Unlike the details page, this keeps no state and builds no select model, returning only
		// the space-joined times.
		List<String> punchTimes = new ArrayList<String>();

		List<PunchCard> punchCards = attendanceService.listPunchCard(row.getDate(),
				row.getStaffId(), row.getRosterType(), row.getId());
		for (PunchCard punchCard : punchCards) {
			String formatTime = StringHelper.formatTime(punchCard.getTime());
			punchTimes.add(formatTime);
		}
		return StringUtils.join(punchTimes.iterator(), " ");
	}

}
