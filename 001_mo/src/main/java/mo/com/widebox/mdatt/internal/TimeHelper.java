/*
 * Date arithmetic for attendance times: whole-minute gaps between two dates, minutes shown as
 * hours to two decimals, and moving a date forward or back by hours or minutes.
 */
package mo.com.widebox.mdatt.internal;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;

public class TimeHelper {

	/**
	 * minuend - subtrahend in whole minutes; seconds are dropped, truncating toward zero.
	 */
	public static int minusMinutes(Date minuend, Date subtrahend) {
		// A minuend earlier than the subtrahend gives a negative count, so 90 seconds before gives
		// -1.
		return (int) ((minuend.getTime() - subtrahend.getTime()) / 60000L);
	}

	/**
	 * Minutes to hours with 2 decimals, so 450 gives 7.50.
	 */
	public static BigDecimal formatHour(int minutes) {
		return new BigDecimal(minutes).divide(new BigDecimal(60), 2, RoundingMode.HALF_UP);
	}

	public static Date increaseHour(Date date, int hours) {
		return increase(date, Calendar.HOUR_OF_DAY, hours);
	}

	public static Date increaseMinute(Date date, int minutes) {
		return increase(date, Calendar.MINUTE, minutes);
	}

	private static Date increase(Date date, int field, int amount) {
		// Each call builds its own Calendar, so the Date passed in is not changed.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, amount);
		return c.getTime();
	}
}
