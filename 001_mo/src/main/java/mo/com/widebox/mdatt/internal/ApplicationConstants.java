/*
 * Shared constants for the application: fixed identity strings, reminder and leave day counts,
 * tiered long-service allowances, an upload size limit, year and month select models, and a
 * reusable 404 error. Every field is implicitly public static final and is set once, when the
 * interface is first initialized.
 */
package mo.com.widebox.mdatt.internal;

import info.privonor.tapestry5.IntegerSelectModel;
import info.privonor.utils.CalendarHelper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.services.HttpError;

public interface ApplicationConstants {

	String REGISTRATIONNO="1000019445";
	String COMPANYNAME="Example Trading Co.";
	String COMPANYTEL="55501234";
	String TAX_NO="0061099";
	Integer RETIREMENT_REMIND=60;
	Integer REEMPLOYED_REMIND=30;

	Integer SIX_MONTHS = 180;

	Date START_DATE_VERSION_2 = CalendarHelper.createDate(2023,7, 1);

	Integer START_YEAR_VERSION_3 = 2024;

	Integer LOOSE_MINUTE=9;
	Integer LOOSE_MINUTE2=5;

	Integer DAY_OFF_UPPER_LIMIT=52+1;

	Long PRESIDENT_ID=182l;

	/**
	 * Arrays.asList gives a fixed-size list, so add or remove throws
	 * UnsupportedOperationException. PRESIDENT_ID is its first element, so checks against this
	 * list also match that id.
	 */
	List<Long> BIG_BOSS_IDS= Arrays.asList(PRESIDENT_ID,183l,184l);


	BigDecimal AL_1_YEAR_DAYS=new BigDecimal(15);
	BigDecimal AL_20_YEAR_OR_D_LEVEL_DAYS=new BigDecimal(20);
	BigDecimal PL_DAYS=new BigDecimal(5);
	BigDecimal MA_DAYS=new BigDecimal(7);	
	BigDecimal ML_DAYS=new BigDecimal(56);//56天产假
	BigDecimal CO_DAYS=new BigDecimal(5);	
	BigDecimal SL_DAYS=new BigDecimal(30);	
	
	BigDecimal LS_LESS_5_YEAR_DAYS=new BigDecimal(60);
	BigDecimal LS_LESS_10_YEAR_DAYS=new BigDecimal(90);
	BigDecimal LS_LESS_15_YEAR_DAYS=new BigDecimal(120);
	BigDecimal LS_LESS_20_YEAR_DAYS=new BigDecimal(150);
	BigDecimal LS_MORE_20_YEAR_DAYS=new BigDecimal(180);

	/**
	 * Tiers run from shortest to longest service: index 0 holds 60 and index 4 holds 180. Any
	 * lookup by index depends on this order.
	 */
	List<BigDecimal> LS_DAYS_ARRAY=Arrays.asList(new BigDecimal[]{LS_LESS_5_YEAR_DAYS, LS_LESS_10_YEAR_DAYS, LS_LESS_15_YEAR_DAYS, LS_LESS_20_YEAR_DAYS, LS_MORE_20_YEAR_DAYS});
	
	String TICK="\u2713";
	
	Long NEGATIVE_ONE=-1l;

	Integer DEFAULT_HOUR_OF_DAY = 24;
	
	/**
	 * Built from the string "0.50", so its scale is 2: equals() treats it as different from 0.5,
	 * while compareTo() treats them as equal.
	 */
	BigDecimal HALF=new BigDecimal("0.50");
	
	/**
	 * 1024*1024 is computed as an int (1048576), then multiplied by the long 10 to give 10485760
	 * bytes.
	 */
	Long FILE_SIZE_LIMIT=1024*1024*10l;//10M
	
	/**
	 * The upper bound is next year, read once at initialization, so the range stays fixed until
	 * the class is loaded again.
	 */
	SelectModel YEAR_MODEL=new IntegerSelectModel(2016, CalendarHelper.yearOfToday() + 1);
	SelectModel MONTH_MODEL=new IntegerSelectModel(1, 12);	
	
	HttpError HTTP_ERROR_404 = new HttpError(404, "Page not found");
}
