/*
 * Tests of the mobile pages. They cover login with its first-login and forced-password rules, a
 * staff member's monthly roster, attendance and punch listings, applying for and deleting a leave
 * with an attachment, and a head approving leave, handling sign-card applications and editing a
 * subordinate's attendance. Records are built directly through the Dao by helpers that make active
 * staff, heads, a position record in the same department, abnormal attendance for today and
 * punches at a given hour. mobileLogin clears the session before each login so one test can switch
 * users, and find clears the Hibernate session so checks read what the pages stored.
 */
package mo.com.widebox.mdatt.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.privonor.tapestry5.hibernate.Dao;
import info.privonor.utils.CalendarHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import mo.com.widebox.mdatt.AppTestSupport;
import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.DepartmentManager;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.Roster;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.ApplicationStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceMethod;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceType;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.PunchCardStatus;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.internal.test.TestableRequest;
import org.apache.tapestry5.services.Session;
import org.junit.Test;

public class MobileTest extends AppTestSupport {

	@Test
	public void staffLogsInOnTheMobileSite() {
		Staff staff = newStaff("601", "陳", "小明", newPositionRecord("M601"));

		// A wrong password keeps the mobile login form and shows the error message.
		Document wrong = mobileLogin("601", "wrong");
		assertNotNull(wrong.getElementById("loginForm"));
		assertTrue(wrong.toString().contains("帳號或密碼不正確"));
		// The mobile home without a login shows the login form.
		assertNotNull(render("mobile/Home").getElementById("loginForm"));
		// A staff member still on first login is refused on mobile with the message to use the
		// desktop site first.
		Document firstLogin = mobileLogin("601", "123456");
		assertNotNull(firstLogin.getElementById("loginForm"));
		assertTrue(firstLogin.toString().contains("首次登入請先使用電腦版"));

		// Only the first-login flag is cleared, so the password change is still required and the
		// next login shows the forced password form.
		staff.setFirstLogin(YesOrNo.NO);
		service(Dao.class).saveOrUpdate(staff);
		Document forced = mobileLogin("601", "123456");
		assertNotNull(forced.getElementById("currentPassword"));
		Document home = submit(forced, "detailsForm", "currentPassword", "123456", "newPassword", "654321",
				"confirmNewPassword", "654321");
		// A non-head's mobile home has roster and logout links but no department leave link.
		assertTrue(home.toString().contains("/mobile/myrosterlisting"));
		assertTrue(home.toString().contains("/mobile/logout"));
		assertFalse(home.toString().contains("/mobile/deptleavelisting"));
		// Once the password is changed, logging in with it skips the password form.
		assertNull(mobileLogin("601", "654321").getElementById("currentPassword"));
	}

	@Test
	public void staffSeesRosterAttendanceAndPunchesOfAMonth() {
		PositionRecord record = newPositionRecord("M602");
		Staff staff = newActiveStaff("602", "黃", "小玲", record);
		Date today = CalendarHelper.today();
		Roster roster = new Roster();
		roster.setStaffId(staff.getId());
		roster.setDate(today);
		// The roster uses the record's roster type, which the page shows as A in today's month.
		roster.setTypeId(record.getRosterTypeId());
		service(Dao.class).saveOrUpdate(roster);
		Attendance attendance = newAttendance(staff, record, null);
		// Punches at 09:00 and at midnight of today.
		newPunchCard(staff, 9);
		newPunchCard(staff, 0);

		mobileLogin("602", "123456");
		Document roster1 = render("mobile/MyRosterListing");
		assertTrue(roster1.toString().contains(monthText(today)));
		assertTrue(roster1.toString().contains("<div>A</div>"));
		// The next month has no roster, so it has no A cell.
		Document roster2 = click(roster1, ".next");
		assertTrue(roster2.toString().contains(monthText(CalendarHelper.increaseMonths(today, 1))));
		assertFalse(roster2.toString().contains("<div>A</div>"));

		Document details = click(render("mobile/MyAttendanceListing"),
				"/mobile/myattendancedetails/" + attendance.getId());
		// The attendance details show the 09:00 punch.
		assertTrue(details.toString().contains("09:00"));
		Document punches = render("mobile/MyPunchCardListing");
		assertTrue(punches.toString().contains("09:00:00"));
		assertTrue(punches.toString().contains("00:00:00"));
	}

	@Test
	public void staffAppliesForALeaveAndDeletesIt() {
		newActiveStaff("603", "張", "小強", newPositionRecord("M603"));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(CalendarHelper.today());

		mobileLogin("603", "123456");
		// A leave of type 2 for today only, saved with no file queued.
		Document saved = submit(render("mobile/MyLeaveDetails"), "detailsForm", "type", "2", "beginDate", today,
				"endDate", today, "description", "家事");
		assertTrue(saved.toString().contains("儲存成功"));
		assertTrue(render("mobile/MyLeaveListing").toString().contains(today + " ~ " + today));

		// Applying for the same day again is refused as an overlap.
		Document repeated = submit(render("mobile/MyLeaveDetails"), "detailsForm", "type", "2", "beginDate",
				today, "endDate", today, "description", "家事");
		assertTrue(repeated.toString().contains("以下日期已有請假記錄"));

		Document fileDetails = click(saved, "/mobile/myleavefiledetails/");
		// Submitting the file form with no file gives the prompt to choose one.
		assertTrue(submit(fileDetails, "detailsForm").toString().contains("請選擇要上傳的檔案"));
		uploads.put("file", uploadedFile("note.pdf", new byte[] { 1, 2, 3 }));
		// The upload is cleared in finally so a failing check does not leave it queued for later
		// submits.
		try {
			assertTrue(submit(fileDetails, "detailsForm").toString().contains("note.pdf"));
		} finally {
			uploads.clear();
		}

		// The delete link of the saved page removes the leave from the listing and from the
		// database.
		Document listing = click(saved, ".delete");
		assertFalse(listing.toString().contains(today + " ~ " + today));
		assertTrue(service(Dao.class).list(Leave.class).isEmpty());
	}

	@Test
	public void headApprovesALeave() {
		PositionRecord record = newPositionRecord("M604");
		Staff head = newHead("604", record);
		Staff staff = newActiveStaff("614", "何", "小文", sameDepartment(record));
		Leave leave = new Leave();
		leave.setStaffId(staff.getId());
		// A leave of type 3 for today with the head as approver and both statuses SUBMITTED, so it
		// waits for the head's decision.
		leave.setTypeId(3L);
		leave.setBeginDate(CalendarHelper.today());
		leave.setEndDate(CalendarHelper.today());
		leave.setDays(1);
		leave.setStatus(DataStatus.SUBMITTED);
		leave.setOpinionStatus(DataStatus.SUBMITTED);
		leave.setApproverId(head.getId());
		service(Dao.class).saveOrUpdate(leave);

		// A head's mobile home has the department sign-card link.
		assertTrue(mobileLogin("604", "123456").toString().contains("/mobile/deptsigncardlisting"));
		Document details = click(render("mobile/DeptLeaveListing"),
				"/mobile/deptleavedetails/" + staff.getId() + "/" + leave.getId());
		assertNotNull(details.getElementById("reject"));
		// The approve button is clicked with no extra fields, and the response is followed to the
		// page it leads to.
		Document approved = follow(tester.clickSubmitAndReturnResponse(details.getElementById("approve"),
				new HashMap<String, String>()));
		assertTrue(approved.toString().contains("已批准。"));
		assertNull(approved.getElementById("approve"));
		assertEquals(DataStatus.APPROVED, find(Leave.class, leave.getId()).getStatus());
		// No leave of the department is listed for action any more.
		assertFalse(render("mobile/DeptLeaveListing").toString().contains("/mobile/deptleavedetails/"));
	}

	@Test
	public void headApprovesOneSignCardAndRejectsAnother() {
		PositionRecord record = newPositionRecord("M605");
		Staff head = newHead("605", record);
		Staff staff = newActiveStaff("615", "林", "小芳", sameDepartment(record));
		// Two pending sign-card applications for today, both with the head as approver.
		Attendance approved = newAttendance(staff, record, head);
		Attendance rejected = newAttendance(staff, record, head);

		mobileLogin("605", "123456");
		Document listing = render("mobile/DeptSignCardListing");
		Document details = click(listing, "/mobile/deptsigncarddetails/" + approved.getId());
		Map<String, String> fields = new HashMap<String, String>();
		// The startIgnore checkbox is sent as on with setToManual, so the record becomes manual
		// with startIgnore true.
		fields.put("startIgnore", "on");
		Document manual = follow(tester.clickSubmitAndReturnResponse(details.getElementById("setToManual"), fields));
		assertTrue(manual.toString().contains("已設為手動處理"));
		Attendance saved = find(Attendance.class, approved.getId());
		assertEquals(AttendanceMethod.MANUAL, saved.getMethod());
		assertTrue(saved.getStartIgnore());

		// The second application is opened from the same listing page and rejected through its
		// reject link.
		Document rejectedPage = click(click(listing, "/mobile/deptsigncarddetails/" + rejected.getId()), ".reject");
		assertTrue(rejectedPage.toString().contains("已拒絕簽卡申請"));
		assertEquals(ApplicationStatus.REJECTED, find(Attendance.class, rejected.getId()).getApplication());
	}

	@Test
	public void headEditsASubordinatesAttendance() {
		PositionRecord record = newPositionRecord("M606");
		newHead("606", record);
		Staff staff = newActiveStaff("616", "梁", "小輝", sameDepartment(record));
		// Abnormal attendance with no approver, so it is not a sign-card application.
		Attendance attendance = newAttendance(staff, record, null);
		PunchCard punchCard = newPunchCard(staff, 9);

		mobileLogin("606", "123456");
		Document details = click(render("mobile/DeptAttendanceListing"),
				"/mobile/deptattendancedetails/" + attendance.getId());
		// Switching to manual opens a form with the work start time field.
		Document manual = click(details, ".settomanual");
		assertNotNull(manual.getElementById("workStartTime"));
		// Typing 09:00 stores a start time equal to today's 09:00 punch, as checked below.
		Document saved = submit(manual, "detailsForm", "workStartTime", "09:00");
		assertTrue(saved.toString().contains("儲存成功"));
		Attendance edited = find(Attendance.class, attendance.getId());
		assertEquals(AttendanceMethod.MANUAL, edited.getMethod());
		assertEquals(punchCard.getTime(), edited.getWorkStartTime());

		// The settoauto link of the saved page returns the record to AUTO.
		click(saved, ".settoauto");
		assertEquals(AttendanceMethod.AUTO, find(Attendance.class, attendance.getId()).getMethod());
	}

	/**
	 * Logs out whoever is logged in, as login() does, then logs in on the mobile login page.
	 */
	private static Document mobileLogin(String username, String password) {
		// getSession(false) returns null when no session exists, so none is created just to be
		// emptied; setting each attribute to null clears it.
		Session session = service(TestableRequest.class).getSession(false);
		if (session != null) {
			for (String name : session.getAttributeNames()) {
				session.setAttribute(name, null);
			}
		}
		return submit(render("mobile/Login"), "loginForm", "username", username, "password", password);
	}

	private static Staff newActiveStaff(String staffNo, String lastName, String firstName, PositionRecord record) {
		Staff staff = newStaff(staffNo, lastName, firstName, record);
		// Both flags are off so logins skip the first-login and forced-password pages.
		staff.setFirstLogin(YesOrNo.NO);
		staff.setChangePasswordRequired(YesOrNo.NO);
		service(Dao.class).saveOrUpdate(staff);
		return staff;
	}

	/**
	 * An active staff member who heads the record's department.
	 */
	private static Staff newHead(String staffNo, PositionRecord record) {
		Staff head = newActiveStaff(staffNo, "李", "大文", record);
		DepartmentManager manager = new DepartmentManager();
		manager.setDepartmentId(record.getDepartmentId());
		manager.setStaffId(head.getId());
		manager.setGrade(1);
		// A begin date at the epoch, so the head counts as manager on any date a test uses.
		manager.setBeginDate(new Date(0));
		service(Dao.class).saveOrUpdate(manager);
		return head;
	}

	/**
	 * A new position record with the same department, position, grading, roster type and status,
	 * effective from the epoch; it is not saved here.
	 */
	private static PositionRecord sameDepartment(PositionRecord record) {
		PositionRecord other = new PositionRecord();
		other.setDepartmentId(record.getDepartmentId());
		other.setPositionId(record.getPositionId());
		other.setGradingId(record.getGradingId());
		other.setRosterTypeId(record.getRosterTypeId());
		other.setStatus(record.getStatus());
		other.setEffectiveDate(new Date(0));
		return other;
	}

	/**
	 * Today's abnormal attendance record; with an approver it is a pending sign-card application.
	 */
	private static Attendance newAttendance(Staff staff, PositionRecord record, Staff approver) {
		Attendance attendance = new Attendance();
		attendance.setStaffId(staff.getId());
		attendance.setDate(CalendarHelper.today());
		attendance.setRosterTypeId(record.getRosterTypeId());
		attendance.setMethod(AttendanceMethod.AUTO);
		attendance.setType(AttendanceType.NORMAL);
		attendance.setStatus(AttendanceStatus.ABNORMAL);
		// Marked abnormal with needStartIgnore, which the sign-card test resolves by setting
		// startIgnore.
		attendance.setNeedStartIgnore(true);
		if (approver != null) {
			attendance.setApproverId(approver.getId());
			attendance.setApplication(ApplicationStatus.YES);
		}
		service(Dao.class).saveOrUpdate(attendance);
		return attendance;
	}

	private static PunchCard newPunchCard(Staff staff, int hour) {
		PunchCard punchCard = new PunchCard();
		punchCard.setStaffId(staff.getId());
		// The time is today's value plus the hour in milliseconds: 9 gives 32,400,000 ms, which
		// the tests read as 09:00.
		punchCard.setTime(new Date(CalendarHelper.today().getTime() + hour * 3600000L));
		punchCard.setStatus(PunchCardStatus.VALID);
		service(Dao.class).saveOrUpdate(punchCard);
		return punchCard;
	}

	private static String monthText(Date date) {
		// The value from CalendarHelper.getMonth is treated as zero-based, so 1 is added and March
		// reads as 3月 after the year.
		return CalendarHelper.getYear(date) + "年" + (CalendarHelper.getMonth(date) + 1) + "月";
	}

	private static <T> T find(Class<T> type, Long id) {
		// Clearing the Hibernate session drops cached entities, so findById reads the row as the
		// page requests left it instead of returning an instance already held in memory.
		service(org.hibernate.Session.class).clear();
		return service(Dao.class).findById(type, id);
	}
}
