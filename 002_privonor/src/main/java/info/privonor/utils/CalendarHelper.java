/*
 * Static date helpers built on GregorianCalendar in the JVM's default time zone. They read date
 * fields, test weekdays, shift dates by days, months or years, build dates, and list or count the
 * days between two dates. Most methods create a fresh calendar on each call, and no state is
 * shared. Month values follow Calendar's 0-based numbering, except in daysOfMonth, which takes 1
 * to 12.
 */
package info.privonor.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * Calendar助手类.
 */
public class CalendarHelper {
    
    public static Integer getYear(Date date) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }
    
    /**
     * This returns Calendar.MONTH, so January is 0 and December is 11.
     */
    public static Integer getMonth(Date date) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        return c.get(Calendar.MONTH);
    }
    
    public static Integer getDayOfMonth(Date date) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_MONTH);
    }
    
    /**
     * This returns Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7, and the weekday
     * tests below compare against those constants.
     */
    public static Integer getDayOfWeek(Date date) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public static Integer getHourOfDay(Date date) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    public static Integer getMinute(Date date) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        return c.get(Calendar.MINUTE);
    }

    public static Integer getSecond(Date date) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        return c.get(Calendar.SECOND);
    }
    
    public static boolean isSunday(Date date) {
        if (Calendar.SUNDAY == getDayOfWeek(date))
            return true;
        else
            return false;
    }
    
    public static boolean isSaturday(Date date) {
        if (Calendar.SATURDAY == getDayOfWeek(date))
            return true;
        else
            return false;
    }
    
    public static boolean isFriday(Date date) {
        if (Calendar.FRIDAY == getDayOfWeek(date))
            return true;
        else
            return false;
    }
    
    public static boolean isThursday(Date date) {
        if (Calendar.THURSDAY == getDayOfWeek(date))
            return true;
        else
            return false;
    }
    
    public static boolean isWednesday(Date date) {
        if (Calendar.WEDNESDAY == getDayOfWeek(date))
            return true;
        else
            return false;
    }
    
    public static boolean isTuesday(Date date) {
        if (Calendar.TUESDAY == getDayOfWeek(date))
            return true;
        else
            return false;
    }
    
    public static boolean isMonday(Date date) {
        if (Calendar.MONDAY == getDayOfWeek(date))
            return true;
        else
            return false;
    }

	/**
	 * Saturday is checked first, and getDayOfWeek is called a second time only when that check
	 * fails.
	 */
	public static boolean isSaturdayOrSunday(Date date) {
		if (isSaturday(date) || isSunday(date)) {
			return true;
		}
		return false;
	}

    /**
     * calendar.add carries over into larger fields, so adding 3 days to 30 January gives 2
     * February, and a negative count moves backwards.
     */
    public static Date increaseDays(Date date, Integer day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }
    
    /**
     * Adding a month clamps to the last valid day, so 31 January plus one month gives 28 or 29
     * February.
     */
    public static Date increaseMonths(Date date, Integer month) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, month);
        return calendar.getTime();
    }

    public static Date increaseYears(Date date, Integer year) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, year);
        return calendar.getTime();
    }

	/**
	 * 返回两个日期中的所有日期列表.<br>
	 * <br>
	 * 比如, 输入"2008-9-4", "2008-9-6"两个参数, 返回的数组中,<br>
	 * 第一个元素是"2008-9-4", 第二个是"2008-9-5", 第三个是"2008-9-6".
	 * @param dateBegin
	 * @param dateEnd
	 * @return
	 */
	public static Date[] getDatesBetween(Date dateBegin, Date dateEnd) {
		// Both ends are cut to midnight first so the day count ignores the time of day. The dates
		// placed in the result still carry dateBegin's own time.
		long begin = getExactDate(dateBegin).getTime();
		long end = getExactDate(dateEnd).getTime();
		if (begin > end) {
			return new Date[0];
		}
		List<Date> list = new ArrayList<Date>();
		// This is the number of whole days between the two midnights. For 4 and 6 September it is
		// 2, and the loop adds offsets 0, 1 and 2, three dates in all.
		int diff = (int) ((end - begin) / (1000 * 60 * 60 * 24));
		for (int i = 0; i <= diff; i++) {
			list.add(increaseDays(dateBegin, i));
		}
		return list.toArray(new Date[0]);
	}

	/**
	 * 返回两个日期中的所有日期列表, 不包括两个边界日期.
	 * @param dateBegin
	 * @param dateEnd
	 * @return
	 */
	public static Date[] getDatesWithin(Date dateBegin, Date dateEnd) {
		long begin = getExactDate(dateBegin).getTime();
		long end = getExactDate(dateEnd).getTime();
		if (begin > end) {
			return new Date[0];
		}
		List<Date> list = new ArrayList<Date>();
		int diff = (int) ((end - begin) / (1000 * 60 * 60 * 24));
		// Starting at 1 and stopping before diff drops both ends. For 4 and 6 September only the
		// 5th is returned, and equal or adjacent dates give an empty array.
		for (int i = 1; i < diff; i++) {
			list.add(increaseDays(dateBegin, i));
		}
		return list.toArray(new Date[0]);
	}

    public static  Integer yearOfToday() {
        GregorianCalendar today = new GregorianCalendar();
        return today.get(Calendar.YEAR);
    }
    
    public static  Integer monthOfToday() {
        GregorianCalendar today = new GregorianCalendar();
        return today.get(Calendar.MONTH);
    }
    
    public static  Integer dayOfToday() {
        GregorianCalendar today = new GregorianCalendar();
        return today.get(Calendar.DAY_OF_MONTH);
    }
    
  /***
   * 计算一个指定日期在一个月之中的实际天数
   */
	public static Integer daysOfMonth(Integer year, Integer month) {
		// The month here is 1 to 12 and is turned into Calendar's 0-based month. For year 2008 and
		// month 2, the maximum day is 29.
		Calendar c = new GregorianCalendar(year, month - 1, 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		return days;
	}

	/**
	 * 返回一个时间的精确日期, 时分秒都被置为0.
	 * 
	 * @param date
	 * @return
	 */
	public static Date getExactDate(Date date) {
		// The default time zone is used, so the result is local midnight of the given date.
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

    /**
     * 根据年月日建立日期
     */
    public static Date createDate(Integer year, Integer month, Integer dayOfMonth) {
        // The month is 0-based as in Calendar, so createDate(2008, 8, 4) is 4 September 2008.
        Calendar c = new GregorianCalendar(year, month, dayOfMonth);
        return c.getTime();
    }

    /**
     * 根据年月日时分建立日期
     */
	public static Date createDate(Integer year, Integer month,
			Integer dayOfMonth, Integer hourOfDay, Integer minute) {
        Calendar c = new GregorianCalendar(year, month, dayOfMonth, hourOfDay, minute);
        return c.getTime();
	}

    /**
     * 根据年月日时分秒建立日期
     */
	public static Date createDate(Integer year, Integer month, Integer dayOfMonth,
			Integer hourOfDay, Integer minute, Integer second) {
        Calendar c = new GregorianCalendar(year, month, dayOfMonth, hourOfDay, minute, second);
        return c.getTime();
	}

	/**
	 * 今天的日期, 时分秒都被置为0.
	 * @return
	 */
	public static Date today() {
        // A new calendar holds the current time, and clearing the four smaller fields leaves
        // today's local midnight.
        Calendar today = new GregorianCalendar();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTime();
	}

	/**
	 * 明天的日期, 时分秒都被置为0.
	 * @return
	 */
	public static Date tomorrow() {
		return increaseDays(today(), 1);
	}

	/**
	 * 昨天的日期, 时分秒都被置为0.
	 * @return
	 */
	public static Date yesterday() {
		return increaseDays(today(), -1);
	}

	/**
	 * 两个日期是否是在同每年的一天.<br>
	 * 比如date1=2001-3-12完全且仅仅等于date2=1632-3-12<br>
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
    public static boolean isAnniversary(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        // The year is ignored and only month and day of month must match, so 29 February matches
        // only other 29 Februaries.
        if (getMonth(date1).equals(getMonth(date2))
        		&& getDayOfMonth(date1).equals(getDayOfMonth(date2))) {
            return true;
        } else {
            return false;
        }
    }

	/**
	 * 判断两个日期是不是同一天, 即年月日全部等于
	 * 
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			return false;
		}
		// EqualsBuilder compares the boxed year, month and day values with equals, so the time of
		// day has no effect on the result.
		return new EqualsBuilder().append(getYear(date1), getYear(date2))
				.append(getMonth(date1), getMonth(date2)).append(
						getDayOfMonth(date1), getDayOfMonth(date2)).isEquals();
	}
	
	/**
	 * 返回今年的第一天, 即1月1号.
	 * @return
	 */
	public static Date firstDayOfThisYear() {
		return firstDayOfYear(yearOfToday());
	}
	
	/**
	 * 返回本年度的最后一天,即12月31号.
	 * @return
	 */
	public static Date lastDayOfThisYear() {
		return lastDayOfYear(yearOfToday());
	}

	/**
	 * 返回这个月的第一天.
	 * @return
	 */
	public static Date firstDayOfThisMonth() {
        GregorianCalendar today = new GregorianCalendar();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        return firstDayOfMonth(year, month);
	}

	/**
	 * 返回下个月的第一天.
	 * @return
	 */
	public static Date firstDayOfNextMonth() {
		GregorianCalendar today = new GregorianCalendar();
		int year = today.get(Calendar.YEAR);
		int month = today.get(Calendar.MONTH);
		if (month == 12) {
			return firstDayOfYear(year + 1);
		} else {
			// firstDayOfMonth hands month + 1 to a lenient GregorianCalendar, so for December, 11
			// + 1 = 12 rolls over to January of the next year.
			return firstDayOfMonth(year, month + 1);
		}
	}

	/**
	 * 返回指定的月份的第一天. 注意参数月份是0-11的month.
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public static Date firstDayOfMonth(Integer year, Integer month) {
		// The month is 0 to 11, and the result is local midnight on day 1.
		return new GregorianCalendar(year, month, 1).getTime();
	}

	/**
	 * 返回指定的年份的第一天
	 * 
	 * @param year
	 * @return
	 */
	public static Date firstDayOfYear(Integer year) {
		return new GregorianCalendar(year, Calendar.JANUARY, 1).getTime();
	}

	/**
	 * 返回指定的年份的最后一天
	 * 
	 * @param year
	 * @return
	 */
	public static Date lastDayOfYear(Integer year) {
		// The result is midnight at the start of 31 December, so any later time that day falls
		// after it.
		return new GregorianCalendar(year, Calendar.DECEMBER, 31).getTime();
	}
	
	/**
	 * 返回两个日期之间的天数差. 即date1-date2的天数.
	 * @param date1 - 一般是一个较大的日期.
	 * @param date2 - 一般是一个较小的日期.
	 * @return
	 */
	public static Integer diffOfDays(Date date1, Date date2) {
		// Integer division of the millisecond gap truncates toward zero, so a 36 hour gap gives 1
		// and a minus 36 hour gap gives -1. Swapping the arguments flips the sign.
		return (int) ((date1.getTime() - date2.getTime()) / (1000 * 60 * 60 * 24));
	}
}
