/*
 * Produces a single-row JasperReports data source describing one Intern taken from the report
 * condition, together with the Messages used to translate the gender. Almost every field is
 * converted to a string, with null replaced by an empty string, so the template receives text in
 * each field. Up to five relatives, jobs and schools are copied from numbered slots 0 to 4. Each
 * relative's age is derived with calculateAge against one shared "today". Job periods are printed
 * as begin text with a " / " separator followed by end text. The only report parameter is the
 * current date formatted by StringHelper.
 */
package mo.com.widebox.mdatt.services.reports;

import info.privonor.tapestry5.report.JasperReportPrinter5;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.mdatt.entities.Intern;
import mo.com.widebox.mdatt.internal.StringHelper;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.apache.tapestry5.ioc.Messages;

public class Printer_A3 extends JasperReportPrinter5 {

	@Override
	protected JRDataSource getDataSource(ReportCondition condition) {
		List<Map<String,?>> rows = new ArrayList<Map<String,?>>();		
		// The condition must carry both "intern" and "messages"; Messages comes from the caller
		// here, not from injection, and exactly one row is produced.
		Intern intern = (Intern)condition.get("intern");
		Messages messages = (Messages) condition.get("messages");
		
		rows.add(createRow(intern, messages));		
		return new JRMapCollectionDataSource(rows);
	}

	private Map<String,Object> createRow(Intern intern, Messages messages) {
		Map<String,Object> row = new HashMap<String,Object>();
		// One today value is taken up front so all five ages are computed against the same date.
		Date today = CalendarHelper.today();
		
		row.put("chiName", intern.getChiName());
		row.put("engName", intern.getEngName());
		
		// The label is looked up under "Gender." followed by the gender's string form; a null
		// gender prints as empty.
		row.put("gender",intern.getGender() == null ? "" 
				: messages.get("Gender." + intern.getGender()));
		
		row.put("birthdate", intern.getBirthdateText() == null ? "" : intern.getBirthdateText());
		row.put("placeOrigin", intern.getPlaceOrigin() == null ? "" : intern.getPlaceOrigin());
		row.put("nationality", intern.getNationality() == null ? "" : intern.getNationality());
		row.put("nativePlace", intern.getNativePlace() == null ? "" : intern.getNativePlace());
		
		row.put("idNo", intern.getIdNo() == null ? "" : intern.getIdNo());
		row.put("permanentAddr", intern.getPermanentAddr() == null ? "" : intern.getPermanentAddr());
		row.put("tel", intern.getTel() == null ? "" : intern.getTel());
		row.put("mobile", intern.getMobile() == null ? "" : intern.getMobile());
		
		row.put("language", intern.getLanguage() == null ? "" : intern.getLanguage());
		row.put("hobby", intern.getHobby() == null ? "" : intern.getHobby());
		
		// Relatives occupy fixed slots 0 to 4, and an empty slot prints blank rather than being
		// skipped.
		row.put("relativesName0", intern.getRelativesName0() == null ? "" : intern.getRelativesName0());
		row.put("relativesName1", intern.getRelativesName1() == null ? "" : intern.getRelativesName1());
		row.put("relativesName2", intern.getRelativesName2() == null ? "" : intern.getRelativesName2());
		row.put("relativesName3", intern.getRelativesName3() == null ? "" : intern.getRelativesName3());
		row.put("relativesName4", intern.getRelativesName4() == null ? "" : intern.getRelativesName4());
		
		row.put("relation0", intern.getRelation0() == null ? "" : intern.getRelation0());
		row.put("relation1", intern.getRelation1() == null ? "" : intern.getRelation1());
		row.put("relation2", intern.getRelation2() == null ? "" : intern.getRelation2());
		row.put("relation3", intern.getRelation3() == null ? "" : intern.getRelation3());
		row.put("relation4", intern.getRelation4() == null ? "" : intern.getRelation4());

		// An age is computed only when that relative's birthdate is set, giving whole years as of
		// today.
		row.put("age0", intern.getRelativesBirthdate0() == null ? "" : calculateAge(today, intern.getRelativesBirthdate0()).toString());
		row.put("age1", intern.getRelativesBirthdate1() == null ? "" : calculateAge(today, intern.getRelativesBirthdate1()).toString());
		row.put("age2", intern.getRelativesBirthdate2() == null ? "" : calculateAge(today, intern.getRelativesBirthdate2()).toString());
		row.put("age3", intern.getRelativesBirthdate3() == null ? "" : calculateAge(today, intern.getRelativesBirthdate3()).toString());
		row.put("age4", intern.getRelativesBirthdate4() == null ? "" : calculateAge(today, intern.getRelativesBirthdate4()).toString());
	
		row.put("occupation0", intern.getOccupation0() == null ? "" : intern.getOccupation0());
		row.put("occupation1", intern.getOccupation1() == null ? "" : intern.getOccupation1());
		row.put("occupation2", intern.getOccupation2() == null ? "" : intern.getOccupation2());
		row.put("occupation3", intern.getOccupation3() == null ? "" : intern.getOccupation3());
		row.put("occupation4", intern.getOccupation4() == null ? "" : intern.getOccupation4());
		
		row.put("companyName0", intern.getCompanyName0() == null ? "" : intern.getCompanyName0());
		row.put("companyName1", intern.getCompanyName1() == null ? "" : intern.getCompanyName1());
		row.put("companyName2", intern.getCompanyName2() == null ? "" : intern.getCompanyName2());
		row.put("companyName3", intern.getCompanyName3() == null ? "" : intern.getCompanyName3());
		row.put("companyName4", intern.getCompanyName4() == null ? "" : intern.getCompanyName4());	
		
		// The " / " suffix lets begin and end print side by side as "begin / end"; with no begin
		// date, neither part appears.
		row.put("beginDate0", intern.getBeginDate0() == null ? "" : intern.getBeginDate0YearMonthText() + " / ");
		row.put("beginDate1", intern.getBeginDate1() == null ? "" : intern.getBeginDate1YearMonthText() + " / ");
		row.put("beginDate2", intern.getBeginDate2() == null ? "" : intern.getBeginDate2YearMonthText() + " / ");
		row.put("beginDate3", intern.getBeginDate3() == null ? "" : intern.getBeginDate3YearMonthText() + " / ");
		row.put("beginDate4", intern.getBeginDate4() == null ? "" : intern.getBeginDate4YearMonthText() + " / ");
		
		// Whether the end date is shown depends on the begin date: with begin date null the end
		// prints blank even if set, otherwise the end text is printed as the intern returns it.
		row.put("endDate0", intern.getBeginDate0() == null ? "" : intern.getEndDate0YearMonthText());
		row.put("endDate1", intern.getBeginDate1() == null ? "" : intern.getEndDate1YearMonthText());
		row.put("endDate2", intern.getBeginDate2() == null ? "" : intern.getEndDate2YearMonthText());
		row.put("endDate3", intern.getBeginDate3() == null ? "" : intern.getEndDate3YearMonthText());
		row.put("endDate4", intern.getBeginDate4() == null ? "" : intern.getEndDate4YearMonthText());
		
		row.put("school0", intern.getSchool0() == null ? "" : intern.getSchool0());
		row.put("school1", intern.getSchool1() == null ? "" : intern.getSchool1());
		row.put("school2", intern.getSchool2() == null ? "" : intern.getSchool2());
		row.put("school3", intern.getSchool3() == null ? "" : intern.getSchool3());
		row.put("school4", intern.getSchool4() == null ? "" : intern.getSchool4());
		
		row.put("cv", intern.getCv() == null ? "" : intern.getCv());
		
		return row;
	}
	
	/**
	 * Returns age in whole years at calculateDate, or null when birthdate is null or its year is
	 * after calculateDate's year. It starts from the year difference and subtracts one if the
	 * birthday has not yet come around in that year.
	 */
	public static Integer calculateAge(Date calculateDate, Date birthdate){
		
		if(birthdate == null){
			return null;
		}
		
		Integer year = CalendarHelper.getYear(calculateDate);
		Integer birthYear = CalendarHelper.getYear(birthdate);
		
		// A year difference of 0 is allowed and yields 0 unless the birthday is still ahead, in
		// which case the result is -1.
		int diff=year - birthYear;
		if(diff < 0){
			return null;
		}
		
		// not yet had the birthday in the year of calculateDate
		Calendar calendar = new GregorianCalendar();
		// The birthdate is moved into calculateDate's year, keeping month, day and time of day;
		// for example, born 15 August and calculated on 1 March, a year difference of 24 becomes
		// 23.
		calendar.setTime(birthdate);
		// The calendar is lenient by default, so a 29 February birthdate moved into a non-leap
		// year rolls forward to 1 March.
		calendar.set(Calendar.YEAR, year);
		Date birthDateOfThisYear = calendar.getTime();
		
		// Strictly before: with equal times, the birthday itself already counts; the time of day
		// carried over from birthdate also takes part in the comparison.
		if(calculateDate.before(birthDateOfThisYear)){
			diff = diff - 1;
		}
		return diff;
	}

	@Override
	protected Map<String, Object> getParameters(ReportCondition condition) {
		Map<String,Object> map = new HashMap<String,Object>();
		// The date parameter is built from the current time and ignores the condition.
		map.put("date", StringHelper.format(new Date()));
		return map;
	}
	
}
