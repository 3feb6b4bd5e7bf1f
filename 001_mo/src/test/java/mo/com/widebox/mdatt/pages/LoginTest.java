package mo.com.widebox.mdatt.pages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.privonor.tapestry5.hibernate.Dao;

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
		Document refused = login("admin", "wrong");
		assertNotNull(refused.getElementById("loginForm"));
		assertTrue(refused.toString().contains("帳號或密碼不正確"));

		Document home = login("admin", "123456");
		assertNull(home.getElementById("loginForm"));
		assertTrue(home.toString().contains("/systemmanagement"));
		assertTrue(home.toString().contains("/userlisting"));
	}

	@Test
	public void firstLoginGoesThroughPasswordAndDetails() {
		newStaff("101", "陳", "小明", newPositionRecord("D101"));

		Document forced = login("101", "123456");
		assertTrue(forced.toString().contains("/forcechangepassword"));
		Document details = submit(forced, "detailsForm", "currentPassword", "123456", "newPassword", "654321",
				"confirmNewPassword", "654321");
		assertNotNull(details.getElementById("mobile"));
		assertTrue(details.toString().contains("/forcestaffdetails"));

		Document home = submit(details, "detailsForm", "maritalStatus", "SINGLE", "addrArea", "MACAU", "street",
				"新馬路", "mobile", "66123456");
		assertFalse(home.toString().contains("/forcestaffdetails"));
		assertTrue(home.toString().contains("/staff/myrosterlisting"));
		assertTrue(login("101", "654321").toString().contains("66123456"));
	}

	@Test
	public void departmentHeadSwitchesToAdvancedModeAndBack() {
		PositionRecord record = newPositionRecord("D102");
		Staff head = newStaff("102", "李", "大文", record);
		head.setFirstLogin(YesOrNo.NO);
		head.setChangePasswordRequired(YesOrNo.NO);
		service(Dao.class).saveOrUpdate(head);
		DepartmentManager manager = new DepartmentManager();
		manager.setDepartmentId(record.getDepartmentId());
		manager.setStaffId(head.getId());
		manager.setGrade(1);
		manager.setBeginDate(new Date(0));
		service(Dao.class).saveOrUpdate(manager);

		Document general = login("102", "123456");
		assertFalse(general.toString().contains("/dept/attendancelisting"));
		Document advanced = click(general, ".advanced");
		assertTrue(advanced.toString().contains("/dept/attendancelisting"));
		Document back = click(advanced, ".general");
		assertFalse(back.toString().contains("/dept/attendancelisting"));
	}
}
