/*
 * Login and dashboard tests. They cover wrong and right admin passwords, the forced password
 * change and personal details pages a new staff member passes through on first login, a department
 * head switching between general and advanced mode, and the retirement and re-employment lists on
 * the admin and head dashboards. Each test builds its own staff through newStaff and
 * newPositionRecord and logs in through the inherited login helper before inspecting the returned
 * page.
 */
package mo.com.widebox.mdatt.pages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.privonor.tapestry5.hibernate.Dao;
import info.privonor.utils.CalendarHelper;

import java.util.Date;

import mo.com.widebox.mdatt.AppTestSupport;
import mo.com.widebox.mdatt.entities.DepartmentManager;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;

import org.apache.tapestry5.dom.Document;
import org.junit.Test;

public class LoginTest extends AppTestSupport {

	@Test
	public void adminLogsInAndSeesTheAdminTabs() {
		// A wrong password leaves the login form on the page with an error message.
		Document refused = login("admin", "wrong");
		assertNotNull(refused.getElementById("loginForm"));
		assertTrue(refused.toString().contains("帳號或密碼不正確"));

		Document home = login("admin", "123456");
		// After a correct login the form is gone and the admin's system and user links show.
		assertNull(home.getElementById("loginForm"));
		assertTrue(home.toString().contains("/systemmanagement"));
		assertTrue(home.toString().contains("/userlisting"));
	}

	@Test
	public void firstLoginGoesThroughPasswordAndDetails() {
		// Staff 101 keeps the first-login flags newStaff gives, so the login below is sent to the
		// forced pages.
		newStaff("101", "陳", "小明", newPositionRecord("D101"));

		Document forced = login("101", "123456");
		assertTrue(forced.toString().contains("/forcechangepassword"));
		// Changing the password leads to the forced details page, which has the mobile field.
		Document details = submit(forced, "detailsForm", "currentPassword", "123456", "newPassword", "654321",
				"confirmNewPassword", "654321");
		assertNotNull(details.getElementById("mobile"));
		assertTrue(details.toString().contains("/forcestaffdetails"));

		// Filling in the details ends the forced flow at the staff home with the roster link.
		Document home = submit(details, "detailsForm", "maritalStatus", "SINGLE", "addrArea", "MACAU", "street",
				"新馬路", "mobile", "66123456");
		assertFalse(home.toString().contains("/forcestaffdetails"));
		assertTrue(home.toString().contains("/staff/myrosterlisting"));
		// Logging in again with the new password shows the saved mobile number.
		assertTrue(login("101", "654321").toString().contains("66123456"));
	}

	@Test
	public void departmentHeadSwitchesToAdvancedModeAndBack() {
		head("102", "D102");

		Document general = login("102", "123456");
		// Department attendance links appear only in advanced mode.
		assertFalse(general.toString().contains("/dept/attendancelisting"));
		Document advanced = click(general, ".advanced");
		assertTrue(advanced.toString().contains("/dept/attendancelisting"));
		Document back = click(advanced, ".general");
		assertFalse(back.toString().contains("/dept/attendancelisting"));
	}

	@Test
	public void dashboardsListWhoRetiresOrIsReemployedSoon() {
		PositionRecord record = head("103", "D103");
		// Turns 65 in 30 days; turns 66 today, a year after retiring.
		bornAgo("104", 65, 30, record);
		bornAgo("105", 66, 0, record);

		String admin = login("admin", "123456").toString();
		String dept = click(login("103", "123456"), ".advanced").toString();
		for (String page : new String[] { admin, dept }) {
			// Whitespace is removed so headings and cells such as >104< match whatever the layout.
			String html = page.replaceAll("\\s", "");
			// The retiring list is the text between its heading and the re-employment heading; the
			// re-employed list is everything after that heading.
			String retiring = html.substring(html.indexOf("60天內退休的職員"), html.indexOf("30天內返聘的職員"));
			String reemployed = html.substring(html.indexOf("30天內返聘的職員"));
			// 104 turns 65 in 30 days, inside the 60-day window; 105 appears only among the
			// re-employed; the head 103 has no birthdate set here and is in neither list.
			assertTrue(retiring.contains(">104<") && !retiring.contains(">105<") && !retiring.contains(">103<"));
			assertTrue(reemployed.contains(">105<") && !reemployed.contains(">104<") && !reemployed.contains(">103<"));
		}
	}

	/**
	 * The head of a new department, past the forced first-login pages; the department's record.
	 */
	private static PositionRecord head(String staffNo, String departmentCode) {
		PositionRecord record = newPositionRecord(departmentCode);
		Staff head = newStaff(staffNo, "李", "大文", record);
		head.setFirstLogin(YesOrNo.NO);
		head.setChangePasswordRequired(YesOrNo.NO);
		service(Dao.class).saveOrUpdate(head);
		DepartmentManager manager = new DepartmentManager();
		manager.setDepartmentId(record.getDepartmentId());
		manager.setStaffId(head.getId());
		manager.setGrade(1);
		// A begin date at the epoch, before any date the test uses.
		manager.setBeginDate(new Date(0));
		service(Dao.class).saveOrUpdate(manager);
		return record;
	}

	/**
	 * A staff member whose birthday is the given number of days from now, that many years ago.
	 */
	private static void bornAgo(String staffNo, int years, int days, PositionRecord record) {
		Staff staff = newStaff(staffNo, "陳", staffNo, record);
		// The birthdate is today plus the days, then that many years back: with 65 and 30 it is
		// the date 30 days from now, 65 years earlier.
		staff.setBirthdate(CalendarHelper.increaseYears(CalendarHelper.increaseDays(CalendarHelper.today(), days), -years));
		service(Dao.class).saveOrUpdate(staff);
	}
}
