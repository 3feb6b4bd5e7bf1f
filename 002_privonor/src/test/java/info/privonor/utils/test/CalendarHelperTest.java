/*
 * Checks that CalendarHelper moves Dates forward by whole days and that getDatesBetween lists each
 * day from start to end inclusive, comparing results with Dates built by createDate.
 */
package info.privonor.utils.test;

import info.privonor.utils.CalendarHelper;

import java.util.Calendar;
import java.util.Date;

import junit.framework.TestCase;

public class CalendarHelperTest extends TestCase {
	
	public void testIncreateDays() throws Exception {
		// Month arguments are Calendar's zero-based constants, so JANUARY is 0.
		Date d1 = CalendarHelper.createDate(2010, Calendar.JANUARY, 1);
		
		Date d2 = CalendarHelper.increaseDays(d1, 1);
		Date d3 = CalendarHelper.increaseDays(d1, 3);
		
		assertEquals(CalendarHelper.createDate(2010, Calendar.JANUARY, 2), d2);
		assertEquals(CalendarHelper.createDate(2010, Calendar.JANUARY, 4), d3);
	}
	
	public void testGetDatesBetween() throws Exception {
		Date d1 = CalendarHelper.createDate(2010, Calendar.FEBRUARY, 25);
		Date d2 = CalendarHelper.createDate(2010, Calendar.MARCH, 3);
		
		// The range crosses the end of February 2010, a non-leap year, so the 28th is followed by
		// March 1.
		Date[] betweenDates = CalendarHelper.getDatesBetween(d1, d2);
		
		// Seven entries: February 25 to 28 plus March 1 to 3, so both ends are included.
		assertEquals(7, betweenDates.length);
		assertEquals(CalendarHelper.createDate(2010, Calendar.FEBRUARY, 25), betweenDates[0]);
		assertEquals(CalendarHelper.createDate(2010, Calendar.FEBRUARY, 26), betweenDates[1]);
		assertEquals(CalendarHelper.createDate(2010, Calendar.FEBRUARY, 27), betweenDates[2]);
		assertEquals(CalendarHelper.createDate(2010, Calendar.FEBRUARY, 28), betweenDates[3]);
		assertEquals(CalendarHelper.createDate(2010, Calendar.MARCH, 1), betweenDates[4]);
		assertEquals(CalendarHelper.createDate(2010, Calendar.MARCH, 2), betweenDates[5]);
		assertEquals(CalendarHelper.createDate(2010, Calendar.MARCH, 3), betweenDates[6]);
	}
	
}
