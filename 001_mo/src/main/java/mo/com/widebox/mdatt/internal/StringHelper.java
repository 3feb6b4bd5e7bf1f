package mo.com.widebox.mdatt.internal;

import info.privonor.utils.CalendarHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * Static text helpers. The format methods give "" for null, and the string methods are null-safe.
 */
public class StringHelper {

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * formatDateAndTime and parseDateAndTime share this pattern, so a formatted value parses back
	 * to the same minute.
	 */
	private static final String DATE_AND_TIME_FORMAT = "yyyy-MM-dd HH:mm";
	private static final String TIME_FORMAT = "HH:mm";
	private static final String LOG_TIME_FORMAT = "HH:mm:ss";
	private static final String YEAR_MONTH_FORMAT = "yyyy-MM";
	private static final String MONTH_DAY_FORMAT = "MM-dd";
	private static final String CHINESE_FORMAT = "yyyy年M月d日";

	/**
	 * Indexed by Calendar.DAY_OF_WEEK - 1, so Sunday comes first.
	 */
	private static final String[] DAYS_OF_WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	public static String format(Date date) {
		return format(date, DATE_FORMAT);
	}

	/**
	 * Drops trailing zeros, so 3.50 gives "3.5" and 15.00 gives "15".
	 */
	public static String format(BigDecimal number) {
		return number == null ? "" : number.stripTrailingZeros().toPlainString();
	}

	public static String formatDateAndTime(Date date) {
		return format(date, DATE_AND_TIME_FORMAT);
	}

	public static String formatTime(Date date) {
		return format(date, TIME_FORMAT);
	}

	public static String formatLogTimeOnly(Date date) {
		return format(date, LOG_TIME_FORMAT);
	}

	/**
	 * For example "星期一".
	 */
	public static String formatDayOfWeek(Date date) {
		return date == null ? "" : "星期" + formatShortDayOfWeek(date);
	}

	/**
	 * For example "一".
	 */
	public static String formatShortDayOfWeek(Date date) {
		return date == null ? "" : DAYS_OF_WEEK[CalendarHelper.getDayOfWeek(date) - 1];
	}

	public static String formatYearMonth(Date date) {
		return format(date, YEAR_MONTH_FORMAT);
	}

	/**
	 * Month and day only, for example "03-15".
	 */
	public static String formatMathTime(Date date) {
		return format(date, MONTH_DAY_FORMAT);
	}

	/**
	 * For example "2024年3月15日".
	 */
	public static String formatChinese(Date date) {
		return format(date, CHINESE_FORMAT);
	}

	/**
	 * Gives null for blank or unparsable text.
	 */
	public static Date parseDateAndTime(String text) {
		if (isBlank(text)) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATE_AND_TIME_FORMAT).parse(text.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Gives null for blank text.
	 */
	public static Date parseDate(String text) throws ParseException {
		return isBlank(text) ? null : new SimpleDateFormat(DATE_FORMAT).parse(text.trim());
	}

	public static Integer parseInt(String text) {
		return isBlank(text) ? null : Integer.valueOf(text.trim());
	}

	public static Long parseLong(String text) {
		return isBlank(text) ? null : Long.valueOf(text.trim());
	}

	public static boolean isBlank(String text) {
		return StringUtils.isBlank(text);
	}

	public static boolean isNotBlank(String text) {
		return StringUtils.isNotBlank(text);
	}

	public static String trim(String text) {
		return StringUtils.trim(text);
	}

	public static String toUpperCase(String text) {
		return StringUtils.upperCase(text);
	}

	public static String toLowerCase(String text) {
		return StringUtils.lowerCase(text);
	}

	public static boolean isEquals(String text1, String text2) {
		return StringUtils.equals(text1, text2);
	}

	/**
	 * Gives "" for null, and formats a BigDecimal like format(BigDecimal).
	 */
	public static String toString(Object value) {
		if (value == null) {
			return "";
		}
		if (value instanceof BigDecimal) {
			return format((BigDecimal) value);
		}
		return String.valueOf(value);
	}

	private static String format(Date date, String pattern) {
		// A new formatter per call, because SimpleDateFormat is not thread-safe.
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
