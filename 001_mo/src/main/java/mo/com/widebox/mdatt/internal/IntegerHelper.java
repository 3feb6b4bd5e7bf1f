/*
 * Null-tolerant integer subtraction and age in whole years.
 */
package mo.com.widebox.mdatt.internal;

import info.privonor.utils.CalendarHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class IntegerHelper {
	
	/**
	 * Null counts as 0 and the result is never null: subtract(null, 3) gives -3.
	 */
	public static Integer subtract(Integer a, Integer b){
		Integer result = 0;
		if (a != null){
			result = result + a;
		}
		if (b != null){
			result = result - b;
		}
		return result;
	}
	
	public static Integer calculateAge(Date calculateDate, Date birthdate) {
		if(birthdate==null){
			return null;
		}
		Integer year=CalendarHelper.getYear(calculateDate);
		Integer birthYear=CalendarHelper.getYear(birthdate);
		int diff=year-birthYear;
		if(diff<0){
			return null;
		}
		Calendar c=new GregorianCalendar();
		c.setTime(birthdate);
		// Born 15 Jun 2000, checked on 14 Jun 2024: diff is 24, the check date falls before the
		// 2024 birthday, so the result is 23.
		c.set(Calendar.YEAR,year);
		Date birthDateOfThisYear=c.getTime();
		return  calculateDate.before(birthDateOfThisYear)? (diff - 1) : (diff);
	}		
}
