/*
 * Shows the signed-in staff member's own attendance records in a paged grid, filtered by a
 * query-by-example bean and an optional date range that both persist in the session. Each render,
 * beginRender fills in default filters and builds a Hibernate Criteria from the example, the
 * current user's staff id and the date bounds, which feeds the grid data source. setupGrid then
 * applies a default date sort. Per-row getters turn the current grid row into display text, CSS
 * classes and HTML fragments, and two of them query the leave and punch-card services once for
 * each row.
 */
package mo.com.widebox.mdatt.pages.staff;

import info.privonor.hibernate.tapestry5.grid.StandardGridDataSource;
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
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.enums.AttendanceMethod;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceType;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.examples.AttendanceExample;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AttendanceService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class MyAttendanceListing extends StaffPage {
	@Component
	private MyGrid grid;

	@Inject
	private Messages messages;

	@Inject
	private JavaScriptSupport javaScriptSupport;

	@Inject
	private Session session;

	@Inject
	private LeaveService leaveService;

	@Inject
	private AttendanceService attendanceService;

	@Inject
	private BeanModelSource beanModelSource;

	/**
	 * Set by the grid to each attendance in turn; every row-level getter below reads it.
	 */
	@Property
	private Attendance row;

	@Property
	private StandardGridDataSource<Attendance> rows;

	/**
	 * Persisted in the session so the search filters survive between requests until Clear resets
	 * them.
	 */
	@Persist
	@Property
	private AttendanceExample example;

	@Persist
	@Property
	private Date beginDate;

	@Persist
	@Property
	private Date endDate;

	/**
	 * Reads rows, so it may only be called after beginRender has built the data source.
	 */
	public int getRowCount() {
		return rows.getAvailableRows();
	}

	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}

	/**
	 * Goes back to page one with an open start, an end of today and an empty example, the same
	 * state beginRender produces on a first visit.
	 */
	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		beginDate = null;
		endDate = CalendarHelper.today();
		example = new AttendanceExample();
	}

	@Override
	public void beginRender() {
		super.beginRender();
		if (example == null) {
			example = new AttendanceExample();
		}
		// endDate defaults to today and is not left null here, although getCriterions still caps
		// it at the month cut-off.
		endDate = endDate == null ? CalendarHelper.today() : endDate;
		rows = new StandardGridDataSource<Attendance>(Attendance.class,
				getCriteria(), getSortColumnMapping());
	}

	@Override
	public void afterRender() {
		javaScriptSupport.require("attendanceListing");
	}

	@BeforeRenderTemplate
	public void setupGrid() {
		// BeforeRenderTemplate runs after beginRender, so rows is already built. The default is
		// applied only when the user has not picked a sort column.
		if (getRowCount() > 0
				&& grid.getSortModel().getSortConstraints().size() == 0) {
			// Each updateSort call advances the column's sort state, so the second call turns the
			// first ascending sort into a descending one, newest dates first.
			grid.getSortModel().updateSort("date");
			grid.getSortModel().updateSort("date");
		}
	}

	/**
	 * Maps the grid's staffNo column to the path through the "s" alias created in getCriteria, so
	 * sorting on it goes through the joined staff.
	 */
	private Map<String, String> getSortColumnMapping() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("staffNo", "s.staffNo");
		return map;
	}

	private Criteria getCriteria() {
		// Query by example: non-null properties of the example bean are matched, and string
		// properties match case-insensitively as substring LIKEs.
		Example e = Example.create(example).enableLike(MatchMode.ANYWHERE)
				.ignoreCase();
		// getCriterions filters on s.id, which depends on the "s" alias created here.
		Criteria crit = session.createCriteria(Attendance.class)
				.createAlias("staff", "s").createAlias("s.department", "department")
				.add(e);
		for (Criterion c : getCriterions()) {
			crit.add(c);
		}
		return crit;
	}

	private Criterion[] getCriterions() {
		List<Criterion> list = new ArrayList<Criterion>();
		// Always restricts to the current user's staff, so no filter combination returns another
		// staff member's rows.
		list.add(Restrictions.eq("s.id", getCurrentUserId()));
		if (beginDate != null)
			list.add(Restrictions.ge("date", beginDate));
		// the end date is capped by the cut-off date from getFirstDayOfMonth()
		Date firstDayOfMonth = getFirstDayOfMonth();
		// An endDate earlier than the cut-off is used as an inclusive bound. An endDate on or
		// after the cut-off, or a null one, is replaced by an exclusive bound at the cut-off
		// itself.
		if (endDate != null && firstDayOfMonth.compareTo(endDate) > 0)
			list.add(Restrictions.le("date", endDate));
		else
			list.add(Restrictions.lt("date", firstDayOfMonth));
		return list.toArray(new Criterion[0]);
	}

	/**
	 * Returns the first day of the month whose month value is today's plus two, carrying into the
	 * next year when the sum passes 11. For example, month 4 becomes 6 in the same year, while
	 * month 10 becomes 0 and month 11 becomes 1, with the year increased by one.
	 */
	private Date getFirstDayOfMonth() {
		Integer month = CalendarHelper.monthOfToday();
		Integer year = CalendarHelper.yearOfToday();
		if (month + 2 > 12 - 1) {
			year = year + 1;
			month = month - 10;
		} else
			month = month + 2;
		Date firstDayOfMonth = CalendarHelper.firstDayOfMonth(year, month);
		return firstDayOfMonth;
	}

	public String getDateCss() {
		return row.isSaturdayOrSunday() ? "weekend" : "weekdays";
	}

	public String getStatusCss() {
		AttendanceStatus s = row.getStatus();
		return AttendanceStatus.ABNORMAL.equals(s) ? "status_error"
				: "status_normal";
	}

	/**
	 * For LEAVE rows, it looks up this staff member's approved leaves whose beginDate to endDate
	 * range covers the row date. It appends the getChiName() value of the first leave's type in
	 * parentheses after the translated type text, which costs one query per leave row. Other types
	 * give only the message text, and a null type gives "".
	 */
	public String getTypeText() {
		AttendanceType type = row.getType();
		String typeSub = "";
		Long staffId = row.getStaffId();
		Date date = row.getDate();
		if (AttendanceType.LEAVE.equals(type)) {
			List<Leave> leaves = leaveService.listLeave(Arrays.asList(
					Restrictions.eq("staff.id", staffId),
					Restrictions.le("beginDate", date),
					Restrictions.ge("endDate", date),
					Restrictions.eq("status", DataStatus.APPROVED)));
			if (!leaves.isEmpty())
				typeSub = leaves.listIterator().next().getType().getChiName();
		}
		return row.getType() == null ? "" : messages.get("AttendanceType."
				+ row.getType())+(StringHelper.isBlank(typeSub) ?"": ("("+typeSub+")"));
	}

	public String getStatusText() {
		return row.getStatus() == null ? "" : messages.get("AttendanceStatus."
				+ row.getStatus());
	}

	public String getMethodText() {
		return AttendanceMethod.MANUAL.equals(row.getMethod()) ? messages
				.get("AttendanceMethod.MANUAL") : "";
	}

	/**
	 * Returns the start time text, then the ignore label if the start is flagged as ignored,
	 * otherwise the late minutes wrapped in a span with class late when present. For example,
	 * beLateMinute 5 adds " <span class="late">(5)</span>". The next three getters follow the same
	 * pattern for the second start and both end times, using leave-early minutes for the ends.
	 */
	public String getWorkStartTime() {
		return row.getWorkStartTimeShortText()
				+ (Boolean.TRUE.equals(row.getStartIgnore()) ? messages
						.get("ignore-label")
						: (row.getBeLateMinute() != null ? " <span class=\"late\">("
								+ row.getBeLateMinute() + ")</span>"
								: ""));
	}

	public String getWorkStartTime2() {
		return row.getWorkStartTime2ShortText()
				+ (Boolean.TRUE.equals(row.getStartIgnore2()) ? messages
						.get("ignore-label")
						: (row.getBeLateMinute2() != null ? " <span class=\"late\">("
								+ row.getBeLateMinute2() + ")</span>"
								: ""));
	}

	public String getWorkEndTime() {
		return row.getWorkEndTimeShortText()
				+ (Boolean.TRUE.equals(row.getEndIgnore()) ? messages
						.get("ignore-label")
						: (row.getLeaveEarlyMinute() != null ? " <span class=\"late\">("
								+ row.getLeaveEarlyMinute() + ")</span>"
								: ""));
	}

	public String getWorkEndTime2() {
		return row.getWorkEndTime2ShortText()
				+ (Boolean.TRUE.equals(row.getEndIgnore2()) ? messages
						.get("ignore-label")
						: (row.getLeaveEarlyMinute2() != null ? " <span class=\"late\">("
								+ row.getLeaveEarlyMinute2() + ")</span>"
								: ""));
	}

	/**
	 * Requires the row to have a roster type.
	 */
	public String getRosterTypeText() {
		RosterType rosterType = row.getRosterType();
		return rosterType.getRosterTypeText();
	}

	/**
	 * Builds a fresh display model on each call and marks the derived day-of-week and four time
	 * columns unsortable, so the grid offers no sort links on them.
	 */
	public BeanModel<Attendance> getModel() {
		BeanModel<Attendance> model = beanModelSource.createDisplayModel(
				Attendance.class, messages);
		model.get("dateDayOfWeekText").sortable(false);
		model.get("workStartTime").sortable(false);
		model.get("workEndTime").sortable(false);
		model.get("workStartTime2").sortable(false);
		model.get("workEndTime2").sortable(false);
		return model;
	}

	/**
	 * Fetches the punch cards for the row's date, staff, roster type and attendance id, formats
	 * each card's time and joins the results with single spaces. No cards yields "".
	 */
	public String getPunchCardTimes() {
		List<String> punchTimes = new ArrayList<String>();
		List<PunchCard> punchCards = attendanceService.listPunchCard(
				row.getDate(), row.getStaffId(), row.getRosterType(),
				row.getId());
		for (PunchCard punchCard : punchCards) {
			String formatTime = StringHelper.formatTime(punchCard.getTime());
			punchTimes.add(formatTime);
		}
		return StringUtils.join(punchTimes.iterator(), " ");
	}
}
