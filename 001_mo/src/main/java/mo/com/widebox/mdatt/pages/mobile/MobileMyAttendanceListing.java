/*
 * Shows a month calendar of the current staff's attendance, with last and next actions to change
 * the month. year and month are persisted, and month runs from 1 to 12. beginRender fills them
 * with today's values when unset, then builds the cells: seven weekday headers, blanks before the
 * first day, then the service's day cells.
 */
package mo.com.widebox.mdatt.pages.mobile;

import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.dtos.CalendarData;
import mo.com.widebox.mdatt.services.AttendanceService;

import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

public class MobileMyAttendanceListing extends MobilePage {

	@Inject
	private AttendanceService attendanceService;

	@Property
	private List<CalendarData> rows;

	@Property
	private CalendarData row;

	@Persist
	@Property
	private Integer year;

	@Persist
	@Property
	private Integer month;

	/**
	 * A null month jumps to the current month instead of stepping back. January wraps to December
	 * of the previous year, and next wraps December to January the same way.
	 */
	public void onActionFromLast() {

		if (month == null) {
			this.year = CalendarHelper.getYear(CalendarHelper.today());
			// The +1 turns CalendarHelper's month into the 1-to-12 month kept here, matching the
			// month - 1 passed to firstDayOfMonth.
			this.month = CalendarHelper.getMonth(CalendarHelper.today()) + 1;
		} else if (month == 1) {
			this.month = 12;
			this.year = this.year - 1;
		} else {
			this.month--;
		}
	}

	public void onActionFromNext() {
		if (month == null) {
			this.year = CalendarHelper.getYear(CalendarHelper.today());
			this.month = CalendarHelper.getMonth(CalendarHelper.today()) + 1;
		} else if (month == 12) {
			this.month = 1;
			this.year = this.year + 1;
		} else {
			this.month++;
		}
	}

	@Override
	public void beginRender() {
		if (this.year == null)
			this.year = CalendarHelper.getYear(CalendarHelper.today());
		if (this.month == null)
			this.month = CalendarHelper.getMonth(CalendarHelper.today()) + 1;
		initCalendarData();
	}

	private void initCalendarData() {
		rows = new ArrayList<CalendarData>();
		String[] weekArray = new String[] { "日", "一", "二", "三", "四", "五", "六" };
		for (int i = 0; i < weekArray.length; i++) {
			row = new CalendarData();
			row.setText(weekArray[i]);
			row.setStyle("calendar-cell calendar-header");
			rows.add(row);
		}
		Date beginDate = CalendarHelper.firstDayOfMonth(year, month - 1);

		// 月初之前的空白格
		Integer dayOfWeek = CalendarHelper.getDayOfWeek(beginDate);
		// A day-of-week value of 4 adds three blank cells, and a value of 1 adds none, so day 1
		// lines up under its weekday header.
		for (int i = 1; i < dayOfWeek; i++) {
			row = new CalendarData();
			row.setStyle("calendar-cell calendar-blank");
			rows.add(row);
		}

		// The service gets the 1-to-12 month, and its cells follow the blanks in order.
		List<CalendarData> list = attendanceService
				.createAttendanceCalendarDataByYearAndMonth(getCurrentUserId(),
						year, month);

		rows.addAll(list);
	}

	public String getCurrentDateText() {
		return year + "年" + month + "月";
	}

}
