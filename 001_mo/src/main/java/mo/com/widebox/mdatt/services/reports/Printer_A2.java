/*
 * Builds a JasperReports data source with one map row per Staff from the condition's "staffs"
 * list. It differs from the similar form by splitting Chinese and English names into separate
 * fields, adding e-mail, and adding an id-type code resolved through StaffService. Gender and
 * address area put a tick under one chosen key each. Three further ticks are always set under
 * fixed keys, so every row marks the same boxes for those groups. Report parameters are fixed
 * registration number, company name and telephone.
 */
package mo.com.widebox.mdatt.services.reports;

import info.privonor.tapestry5.report.JasperReportPrinter5;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.AddrArea;
import mo.com.widebox.mdatt.entities.enums.Gender;
import mo.com.widebox.mdatt.services.StaffService;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class Printer_A2 extends JasperReportPrinter5{
	
	@Inject
	private StaffService staffService;

	@Inject
	private Messages messages;
	
	@Override
	protected JRDataSource getDataSource(ReportCondition condition) {
		List<Map<String,?>> rows = new ArrayList<Map<String,?>>();
		
		// The caller must store a List of Staff under "staffs"; each element becomes exactly one
		// row, in list order.
		List<Staff> staffs = (List<Staff>)condition.get("staffs");
		for(Staff staff:staffs){
			rows.add(createRow(staff));
		}
		return new JRMapCollectionDataSource(rows);
	}
	
	private Map<String,Object> createRow(Staff staff) {
		Map<String,Object> row = new HashMap<String,Object>();
		String tick = "✓";
		
		row.put("chiLastName", staff.getChiLastName());
		row.put("chiFirstName", staff.getChiFirstName());
		
		row.put("engLastName", staff.getEngLastName());
		row.put("engFirstName", staff.getEngFirstName());
		
		// Any gender other than F, including null, ticks gender_M; the key not chosen is simply
		// missing from the map.
		row.put(Gender.F.equals(staff.getGender()) ? "gender_F":
			"gender_M", tick);
		
		row.put("birthday_d", CalendarHelper.getDayOfMonth(staff.getBirthdate()));
		row.put("birthday_m", CalendarHelper.getMonth(staff.getBirthdate())+1);
		row.put("birthday_y", CalendarHelper.getYear(staff.getBirthdate()));
		
		// The printed id type is whatever StaffService maps the staff's id type to, not the enum
		// itself.
		row.put("idType", staffService.getIdTypeNo(staff.getIdType()));
		row.put("idNo", staff.getIdNo());
		row.put("email", staff.getEmail());
		
		// MACAU maps to area_M and TAIPA to area_T; every other value, including null, ticks
		// area_C.
		row.put(AddrArea.MACAU.equals(staff.getAddrArea()) ? "area_M":
			AddrArea.TAIPA.equals(staff.getAddrArea()) ? "area_T":"area_C", tick);
		
		row.put("street", staff.getStreet());
		row.put("streetNo", staff.getStreetNo());
		row.put("building", staff.getBuilding());
		row.put("block", staff.getBlock());
		row.put("floor", staff.getFloor());
		row.put("unit", staff.getUnit());
		
		row.put("tel", staff.getTel());
		row.put("mobile", staff.getMobile());
	
		row.put("hireDate_d", CalendarHelper.getDayOfMonth(staff.getHireDate()));
		row.put("hireDate_m", CalendarHelper.getMonth(staff.getHireDate())+1);
		row.put("hireDate_y", CalendarHelper.getYear(staff.getHireDate()));
		
		// These ticks do not depend on the staff record, so every row ticks category_E, receive_M
		// and language_C.
		row.put("category_E", tick);
		
		row.put("receive_M", tick);
		row.put("language_C", tick);
		
		// As with the other dates, one is added to the month value returned by CalendarHelper.
		row.put("today_d", CalendarHelper.dayOfToday());
		row.put("today_m", CalendarHelper.monthOfToday()+1);
		row.put("today_y", CalendarHelper.yearOfToday());
		
		return row;
	}

	@Override
	protected Map<String, Object> getParameters(ReportCondition condition) {
		// The values are constants, independent of the condition.
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("registrationNo", "0061099");
		map.put("companyName", "範例企業");
		map.put("companyTel", "12345678");
		return map;
	}
	
}
