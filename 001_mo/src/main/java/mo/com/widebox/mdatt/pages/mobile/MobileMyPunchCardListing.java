/*
 * Mobile month view of the current user's punch-card records, grouped by day. Year and month are
 * persisted, with month held as 1 to 12. Last and next step the month with wrap across years, and
 * beginRender defaults both to today. beginRender builds the array of days and loads the whole
 * month's punches once, ordered by time. The template loops over dates, setting date, and getRows
 * picks that day's punches from the loaded list.
 */
package mo.com.widebox.mdatt.pages.mobile;

import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.services.PunchCardService;

import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class MobileMyPunchCardListing extends MobilePage {

	@Inject
	private PunchCardService punchCardService;
	/**
	 * Every punch of the displayed month; getRows reads from it for each day.
	 */
	@Property
	private List<PunchCard> rows1;
	@Property
	private PunchCard row;
	@Property
	private Date[] dates;
	@Property
	private Date date;
	@Persist
	@Property
	private Integer year;
	@Persist
	@Property
	private Integer month;

	public void onActionFromLast() {
		if (month == null) {
			year = CalendarHelper.getYear(CalendarHelper.today());
			// With no month chosen yet, the first click shows the current month without stepping.
			// The helper's month is one less than the stored month, so 1 is added here and taken
			// away where firstDayOfMonth is called.
			month = CalendarHelper.getMonth(CalendarHelper.today()) + 1;
		} else {
			// Wraps across the year, so month 1 of a year steps to month 12 of the year before.
			if (month == 1) {
				month = 12;
				year = year - 1;
			} else {
				month = month - 1;
			}
		}
	}

	public void onActionFromNext() {
		if (month == null) {
			year = CalendarHelper.getYear(CalendarHelper.today());
			month = CalendarHelper.getMonth(CalendarHelper.today()) + 1;
		} else {
			if (month == 12) {
				month = 1;
				year = year + 1;
			} else {
				month = month + 1;
			}
		}
	}

	@Override
	public void beginRender() {
		if(year == null) {
			year = CalendarHelper.getYear(CalendarHelper.today());
		}
		if(month == null) {
			month = CalendarHelper.getMonth(CalendarHelper.today()) + 1;
		}
		Date beginDate = CalendarHelper.firstDayOfMonth(year, month - 1);
		// endDate1 ends the list of days, and endDate is the exclusive upper bound of the punch
		// query.
		Date endDate1 = CalendarHelper.createDate(year, month, 0);
		Date endDate = CalendarHelper.createDate(year, month, 1);
		dates = CalendarHelper.getDatesBetween(beginDate, endDate1);
		rows1 = punchCardService.listPunchCard(Arrays.asList(
				Restrictions.eq("staff.id", getCurrentUserId()),
				Restrictions.ge("time", beginDate),
				Restrictions.lt("time", endDate)
		), Order.asc("time"));
	}

	/**
	 * Returns the punches for the day currently being rendered. The start is inclusive and the end
	 * exclusive, so a punch at exactly midnight is listed under the day that it starts.
	 */
	public List<PunchCard> getRows() {
		// The whole month's list is scanned again for every rendered day.
		List<PunchCard> list = new ArrayList<PunchCard>();
	        for (PunchCard row: rows1) {
        		Date end = CalendarHelper.increaseDays(date, 1);
				if(row.getTime().compareTo(date) >= 0 && row.getTime().compareTo(end) < 0) {
					list.add(row);
				}
	        }
		return list;
	}

	public String getCurrentDateText() {
		return year + "年" + month + "月";
	}

	public String getWeek() {
		return "週" + getWeekText();
	}

	private String getWeekText() {
		Integer beginDayOfWeek = CalendarHelper.getDayOfWeek(date);
		String[] weekArray = {"日", "一", "二", "三", "四", "五", "六"};
		// Expects the day of week to count from 1, with the array starting at Sunday, so 1 maps to
		// the first entry.
		return weekArray[beginDayOfWeek - 1];
	}

	public Integer getDayOfMonth() {
		return CalendarHelper.getDayOfMonth(date);
	}

	public String getRowCss() {
		// Rows with ABNORMAL status get the danger background, and every other status gets the
		// default one.
		String css = AttendanceStatus.ABNORMAL.equals(row.getStatus()) ? "p-bg-danger" : "p-bg-default";
		return "p-punch-time " + css;
	}
}
