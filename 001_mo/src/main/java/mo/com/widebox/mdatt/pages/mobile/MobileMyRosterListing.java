/*
 * Builds a month calendar of the logged-in staff member's roster for the mobile pages. Year and
 * month persist in the session. The last/next action handlers step them, and beginRender fills any
 * missing value from today before building the grid. The rows list starts with seven weekday
 * header cells, then blank cells that align the first day, then the day cells returned by the
 * roster service. Lists of the month's roster types and all leave types are loaded alongside it.
 */
package mo.com.widebox.mdatt.pages.mobile;

import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.dtos.CalendarData;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.RosterService;

import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class MobileMyRosterListing extends MobilePage {

	/**
	 * Sunday-first header labels; the blank-cell count computed below depends on this order.
	 */
	private static final String[] WEEK_ARRAY = new String[] { "日", "一", "二", "三", "四", "五", "六" };

	@Inject
	private RosterService rosterService;

	@Inject
	private AppService appService;

	@Inject
	private Messages messages;

	@Property
	private List<CalendarData> rows;

	@Property
	private CalendarData row;

	@Property
	private List<RosterType> rosterTypes;

	@Property
	private RosterType rosterType;

	@Property
	private List<LeaveType> leaveTypes;

	@Property
	private LeaveType leaveType;

	@Persist
	@Property
	private Integer year;

	/**
	 * Month is one-based (1–12) on this page; calls into CalendarHelper subtract one where a
	 * zero-based month is expected, and today's month gets one added.
	 */
	@Persist
	@Property
	private Integer month;

	/**
	 * Steps back one month, so January wraps to December of the previous year. When no month is
	 * stored yet, it jumps to the current month instead of stepping.
	 */
	public void onActionFromLast() {
		if (month == null) {
			year = CalendarHelper.getYear(CalendarHelper.today());
			month = CalendarHelper.getMonth(CalendarHelper.today()) + 1;
		} else {
			if (month == 1) {
				month = 12;
				year -= 1;
			} else {
				month -= 1;
			}
		}
	}

	/**
	 * Steps forward one month, so December wraps to January of the next year; with no stored month
	 * it starts from the current month.
	 */
	public void onActionFromNext() {
		if (month == null) {
			year = CalendarHelper.getYear(CalendarHelper.today());
			month = CalendarHelper.getMonth(CalendarHelper.today()) + 1;
		} else {
			if (month == 12) {
				month = 1;
				year += 1;
			} else {
				month += 1;
			}
		}
	}

	@Override
	public void beginRender() {
		if (year == null) {
			year = CalendarHelper.getYear(CalendarHelper.today());
		}
		if (month == null) {
			month = CalendarHelper.getMonth(CalendarHelper.today()) + 1;
		}

		initCalendarData();

		rosterTypes = listRosterType();
		leaveTypes = appService.listLeaveType();
	}

	public String getCurrentDateText() {
		return year + "年" + month + "月";
	}

	public String[] getWeeks() {
		String[] weekArray = new String[] { "日", "一", "二", "三", "四", "五", "六" };
		return weekArray;
	}

	private void initCalendarData() {
		rows = new ArrayList<CalendarData>();
		for (int i = 0; i < WEEK_ARRAY.length; i++) {
			row = new CalendarData();
			row.setText(WEEK_ARRAY[i]);
			row.setStyle("calendar-cell calendar-header");
			rows.add(row);
		}

		Date beginDate = CalendarHelper.firstDayOfMonth(year, month - 1);
		// A dayOfWeek of 1 puts day one under the first (Sunday) header with no blanks; a value of
		// 4 adds three blank cells so day one lands under the fourth header.
		int dayOfWeek = CalendarHelper.getDayOfWeek(beginDate);

		// blank cells before the first day of the month
		for (int i = 1; i < dayOfWeek; i++) {
			row = new CalendarData();
			row.setStyle("calendar-cell calendar-blank");
			rows.add(row);
		}

		// Day cells are appended after the headers and blanks, so each cell's position in the list
		// decides its column.
		List<CalendarData> list = rosterService.createRosterCalendarDataByYearAndMonth(getCurrentUserId(), year, month);
		rows.addAll(list);
	}

	private List<RosterType> listRosterType() {
		Date beginDate = CalendarHelper.firstDayOfMonth(year, month - 1);
		Date endDate = CalendarHelper.createDate(year, month, 0);
		return rosterService.listRosterTypeByStaffIdAndDateRange(getCurrentUserId(), beginDate, endDate);
	}

	public String getRosterTypeText() {
		return rosterType.getRosterTypeText();
	}

	public String getLeaveTypeName() {
		return leaveType.getLabel();
	}

	public String getLeaveTypeBgCss() {
		return rosterService.getLeaveTypeBgCss(leaveType.getId());
	}
}
