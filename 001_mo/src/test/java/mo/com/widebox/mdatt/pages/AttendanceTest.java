package mo.com.widebox.mdatt.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.privonor.tapestry5.hibernate.Dao;
import info.privonor.utils.CalendarHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import mo.com.widebox.mdatt.AppTestSupport;
import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.DepartmentManager;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.UserRight;
import mo.com.widebox.mdatt.entities.enums.ApplicationStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceMethod;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceType;
import mo.com.widebox.mdatt.entities.enums.PunchCardStatus;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.services.AttendanceService;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.dom.Element;
import org.apache.tapestry5.dom.Visitor;
import org.apache.tapestry5.internal.test.TestableResponse;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;

/**
 * Attendance and punch cards through the admin, department-head and staff pages, and the daily
 * maintain runs. The staff work 09:00-18:00 (one shift) and were hired in 2020.
 */
public class AttendanceTest extends AppTestSupport {
	private static final Date DAY = CalendarHelper.createDate(2024, 2, 5);

	private static final Date HIRED = CalendarHelper.createDate(2020, 0, 1);

	@Test
	public void adminCreatesAndCalculatesADayAndALateArrivalIsAbnormal() {
		Staff onTime = newWorker("2001", "準時", newPositionRecord("D2001"));
		Staff late = newWorker("2002", "遲到", newPositionRecord("D2002"));
		punch(onTime, DAY, "door", "09:05", "18:00");
		punch(late, DAY, "door", "09:20", "18:00");

		login("admin", "123456");
		Document listing = clickSubmit(render("HandleAttendance"), "add", "typId", "1", "date", "2024-03-05");
		assertNotNull(listing.getElementById("gridForm"));
		assertEquals(AttendanceType.PENDING, attendance(late, DAY).getType());
		clickSubmit(render("HandleAttendance"), "cal", "typId", "1", "date", "2024-03-05");

		// Five minutes late is within the grace; twenty is not.
		assertEquals(AttendanceStatus.NORMAL, attendance(onTime, DAY).getStatus());
		Attendance abnormal = attendance(late, DAY);
		assertEquals(AttendanceStatus.ABNORMAL, abnormal.getStatus());
		assertEquals(AttendanceType.NORMAL, abnormal.getType());
		assertEquals(Integer.valueOf(20), abnormal.getBeLateMinute());
		String found = clickSubmit(render("AttendanceListing"), "search", "staffNo", "2002").toString();
		assertTrue(found.contains("09:20 <span class=\"late\">(20)</span>"));
		assertTrue(found.contains("異常"));
	}

	@Test
	public void adminSearchesSignCardApplicationsExportsA7AndSignsThemInBulk() {
		Staff staff = newWorker("1801", "簽卡", newPositionRecord("D1801"));
		punch(staff, DAY, "door", "09:30", "18:00");
		Attendance applied = calculated(staff, DAY);
		applied.setApplication(ApplicationStatus.YES);
		dao().saveOrUpdate(applied);

		login("admin", "123456");
		Document listing = clickSubmit(render("AttendanceListing"), "search", "staffNo", "1801", "needSignCard",
				"YES", "beginDate", "2024-03-05", "endDate", "2024-03-05");
		assertTrue(listing.toString().contains("09:30 18:00"));
		String a7 = excel(listing, ".reporta7");
		assertTrue(a7, a7.startsWith("attachment; filename=\"A7_") && a7.contains("1801") && a7.contains("09:30(30)"));

		assertTrue(submit(listing, "gridForm").toString().contains("請先選擇要簽卡的記錄"));
		assertTrue(submit(listing, "gridForm", "selected", "on").toString().contains("簽卡成功"));
		Attendance signed = attendance(staff, DAY);
		assertEquals(AttendanceMethod.MANUAL, signed.getMethod());
		assertEquals(AttendanceStatus.NORMAL, signed.getStatus());
		assertTrue(signed.getStartIgnore() && signed.getEndIgnore());
	}

	@Test
	public void adminSetsARecordToManualWithTimesFromThePunchesAndBackToAuto() {
		Staff staff = newWorker("1901", "手動", newPositionRecord("D1901"));
		punch(staff, DAY, "door", "08:55", "12:00", "18:10");
		Long id = calculated(staff, DAY).getId();

		login("admin", "123456");
		Document manual = clickSubmit(open("/attendancedetails/" + id), "setToManual", "startIgnore", "on");
		Attendance row = attendance(staff, DAY);
		assertEquals(AttendanceMethod.MANUAL, row.getMethod());
		assertTrue(row.getStartIgnore());

		// The chosen times must be punches of the day, in the punches' order. (The form gives the
		// submit "submit" the name submit_0, as "submit" is a name that forms reserve.)
		Document refused = clickSubmit(manual, "submit_0", "workStartTime", "2024-03-05 12:00", "workEndTime",
				"2024-03-05 08:55");
		assertTrue(refused.toString().contains("所選時間不在當日的打卡記錄中"));
		clickSubmit(refused, "submit_0", "workStartTime", "2024-03-05 08:55", "workEndTime", "2024-03-05 12:00");
		row = attendance(staff, DAY);
		assertEquals("12:00", row.getWorkEndTimeShortText());
		assertEquals(Integer.valueOf(360), row.getLeaveEarlyMinute());
		assertEquals(AttendanceStatus.ABNORMAL, row.getStatus());

		click(open("/attendancedetails/" + id), ".settoauto");
		row = attendance(staff, DAY);
		assertEquals(AttendanceMethod.AUTO, row.getMethod());
		assertEquals("18:10", row.getWorkEndTimeShortText());
		assertEquals(AttendanceStatus.NORMAL, row.getStatus());
	}

	@Test
	public void adminSearchesPunchCardsAndExportsA6() {
		Staff staff = newWorker("2801", "打卡", newPositionRecord("D2801"));
		Staff other = newWorker("2802", "別人", newPositionRecord("D2802"));
		punch(staff, DAY, "door-28", "08:58");
		punch(other, DAY, "door-28", "08:59");

		login("admin", "123456");
		Document found = clickSubmit(render("PunchCardListing"), "search", "staffNo", "2801");
		assertTrue(found.toString().contains("2024-03-05 08:58:00"));
		assertFalse(found.toString().contains("2802"));
		String a6 = excel(found, ".reporta6");
		assertTrue(a6, a6.startsWith("attachment; filename=\"A6_") && a6.contains("2024-03-05 08:58") && a6.contains("door-28"));
		assertFalse(a6.contains("2802"));
	}

	@Test
	public void staffAppliesForASignCardOnALateDay() {
		PositionRecord record = newPositionRecord("D5501");
		Staff staff = newWorker("5501", "申請", record);
		Staff head = newWorker("5502", "主管", sameDepartment(record));
		approvesSignCards(head, record);
		punch(staff, DAY, "door", "09:40", "18:00");
		Long id = calculated(staff, DAY).getId();

		login("5501", "123456");
		Document details = click(render("staff/MyAttendanceListing"), "/staff/myattendancedetails/" + id);
		assertTrue(submit(details, "detailsForm", "reason", "塞車").toString().contains("請選擇需要簽卡的時段"));
		Document applied = submit(details, "detailsForm", "reason", "塞車", "needStartIgnore", "on");
		assertTrue(applied.toString().contains("「工作開始1」需要簽卡，等待陳主管簽卡。"));
		Attendance row = attendance(staff, DAY);
		assertEquals(ApplicationStatus.YES, row.getApplication());
		assertEquals(head.getId(), row.getApproverId());
		assertEquals(AttendanceMethod.AUTO, row.getMethod());
	}

	@Test
	public void headRejectsOneSignCardApplicationAndApprovesAnother() {
		PositionRecord record = newPositionRecord("D4601");
		Staff staff = newWorker("4601", "部屬", record);
		Staff head = newWorker("4602", "部長", sameDepartment(record));
		headOf(head, record);
		Staff outsider = newWorker("4603", "外人", newPositionRecord("D4603"));
		Date nextDay = CalendarHelper.increaseDays(DAY, 1);
		for (Date day : Arrays.asList(DAY, nextDay)) {
			punch(staff, day, "door", "09:30", "18:00");
			Attendance row = calculated(staff, day);
			row.setNeedStartIgnore(true);
			row.setReason("忘記打卡");
			row.setApplication(ApplicationStatus.YES);
			row.setApproverId(head.getId());
			dao().saveOrUpdate(row);
		}
		calculated(outsider, DAY);

		login("4602", "123456");
		click(render("Home"), ".advanced");
		Document listing = clickSubmit(render("dept/AttendanceListing"), "search", "beginDate", "2024-03-05");
		assertTrue(listing.toString().contains("4601"));
		assertFalse(listing.toString().contains("4603"));

		click(open("/dept/attendancedetails/" + attendance(staff, DAY).getId()), ".reject");
		Attendance rejected = attendance(staff, DAY);
		assertEquals(ApplicationStatus.REJECTED, rejected.getApplication());
		assertEquals(AttendanceStatus.ABNORMAL, rejected.getStatus());

		Document approved = clickSubmit(open("/dept/attendancedetails/" + attendance(staff, nextDay).getId()),
				"setToManual", "startIgnore", "on");
		assertTrue(approved.toString().contains("陳部長已簽卡"));
		Attendance row = attendance(staff, nextDay);
		assertEquals(AttendanceMethod.MANUAL, row.getMethod());
		assertEquals(AttendanceStatus.NORMAL, row.getStatus());
	}

	@Test
	public void headCreatesTheAttendanceOfAMonth() {
		PositionRecord record = newPositionRecord("D4701");
		Staff staff = newWorker("4701", "整月", record);
		headOf(newWorker("4702", "月長", sameDepartment(record)), record);

		login("4702", "123456");
		click(render("Home"), ".advanced");
		Document listing = clickSubmit(render("dept/HandleAttendance"), "add", "typId", "2", "year", "2024",
				"month", "2");
		assertTrue(listing.toString().contains("考勤記錄已建立"));
		assertEquals(29, service(AttendanceService.class).listAttendance(Arrays.asList(
				Restrictions.eq("staff.id", staff.getId()), Restrictions.ge("date", CalendarHelper.createDate(2024, 1, 1)),
				Restrictions.lt("date", CalendarHelper.createDate(2024, 2, 1)))).size());
	}

	@Test
	public void headSeesTheDepartmentsPunchCardsAndExportsA6() {
		PositionRecord record = newPositionRecord("D4901");
		Staff staff = newWorker("4901", "本部", record);
		Staff head = newWorker("4902", "部頭", sameDepartment(record));
		headOf(head, record);
		Staff outsider = newWorker("4903", "他部", newPositionRecord("D4903"));
		punch(staff, DAY, "door-49", "08:50");
		punch(outsider, DAY, "door-49", "08:51");

		login("4902", "123456");
		click(render("Home"), ".advanced");
		Document listing = render("dept/PunchCardListing");
		assertTrue(listing.toString().contains("4901"));
		assertFalse(listing.toString().contains("4903"));
		String a6 = excel(listing, ".reporta6");
		assertTrue(a6, a6.contains("4901") && a6.contains("2024-03-05 08:50") && a6.contains("door-49"));
		assertFalse(a6.contains("4903"));
	}

	@Test
	public void staffSeesOnlyTheirOwnPunchCards() {
		Staff staff = newWorker("6001", "自己", newPositionRecord("D6001"));
		Staff other = newWorker("6002", "旁人", newPositionRecord("D6002"));
		punch(staff, DAY, "gate-60a", "08:45");
		punch(other, DAY, "gate-60b", "08:46");

		login("6001", "123456");
		Document listing = render("staff/MyPunchCardListing");
		assertTrue(listing.toString().contains("gate-60a"));
		assertFalse(listing.toString().contains("gate-60b"));
		Document later = clickSubmit(listing, "search", "dateBegin", "2024-03-06");
		assertFalse(later.toString().contains("gate-60a"));
	}

	@Test
	public void nightlyMaintainCalculatesYesterdayAndCreatesTodayAndAMonthAhead() {
		Staff staff = newWorker("7201", "夜間", newPositionRecord("D7201"));
		Date today = CalendarHelper.today();
		Date yesterday = CalendarHelper.increaseDays(today, -1);
		punch(staff, yesterday, "door", "09:30", "18:00");
		service(AttendanceService.class).createAttendance(yesterday, staff.getId());
		tester.getRegistry().cleanupThread();

		service(AttendanceService.class).maintainAttendance(false);
		assertEquals(Integer.valueOf(30), attendance(staff, yesterday).getBeLateMinute());
		assertNotNull(attendance(staff, today));
		assertNotNull(attendance(staff, CalendarHelper.increaseDays(today, 31)));
	}

	@Test
	public void noonMaintainDeletesRowsAfterTheLastDayAndCalculatesYesterday() {
		Date today = CalendarHelper.today();
		Date yesterday = CalendarHelper.increaseDays(today, -1);
		Staff leaving = newWorker("7301", "將離", newPositionRecord("D7301"));
		Staff separated = newWorker("7302", "已離", newPositionRecord("D7302"));
		separated.setStaffStatus(StaffStatus.SEPARATED);
		for (Staff staff : Arrays.asList(leaving, separated)) {
			staff.setLastDay(yesterday);
			dao().saveOrUpdate(staff);
			service(AttendanceService.class).createAttendance(yesterday, staff.getId());
			service(AttendanceService.class).createAttendance(today, staff.getId());
		}
		punch(leaving, yesterday, "door", "09:30", "18:00");
		tester.getRegistry().cleanupThread();

		service(AttendanceService.class).maintainAttendance(true);
		assertNotNull(attendance(leaving, today));
		assertNull(attendance(separated, today));
		assertEquals(AttendanceStatus.ABNORMAL, attendance(leaving, yesterday).getStatus());
	}

	private static Dao dao() {
		return service(Dao.class);
	}

	/**
	 * An active staff member hired in 2020 whose position, from 2020 on, has the day shift
	 * 09:00-18:00. The position starts after the save, so that no attendance is made for it yet.
	 */
	private static Staff newWorker(String staffNo, String firstName, PositionRecord record) {
		RosterType shift = dao().findById(RosterType.class, record.getRosterTypeId());
		shift.setDutyTimeBegin1(CalendarHelper.createDate(2010, 0, 1, 9, 0));
		shift.setDutyTimeEnd1(CalendarHelper.createDate(2010, 0, 1, 18, 0));
		shift.setStartIgnore(false);
		shift.setEndIgnore(false);
		shift.setStartIgnore2(true);
		shift.setEndIgnore2(true);
		shift.setEndNextDate(false);
		shift.setStartNextDate2(false);
		shift.setEndNextDate2(false);
		dao().saveOrUpdate(shift);
		record.setEffectiveDate(CalendarHelper.createDate(2100, 0, 1));
		Staff staff = newStaff(staffNo, "陳", firstName, record);
		record.setEffectiveDate(HIRED);
		dao().saveOrUpdate(record);
		staff.setHireDate(HIRED);
		staff.setFirstLogin(YesOrNo.NO);
		staff.setChangePasswordRequired(YesOrNo.NO);
		dao().saveOrUpdate(staff);
		return staff;
	}

	private static PositionRecord sameDepartment(PositionRecord record) {
		PositionRecord same = new PositionRecord();
		same.setDepartmentId(record.getDepartmentId());
		same.setPositionId(record.getPositionId());
		same.setGradingId(record.getGradingId());
		same.setRosterTypeId(record.getRosterTypeId());
		same.setStatus(record.getStatus());
		return same;
	}

	/**
	 * The head approves the sign cards of the record's department and position.
	 */
	private static void approvesSignCards(Staff head, PositionRecord record) {
		UserRight right = new UserRight();
		right.setDepartmentId(record.getDepartmentId());
		right.setPositionId(record.getPositionId());
		right.setAttendanceRightId(head.getId());
		dao().saveOrUpdate(right);
	}

	private static void headOf(Staff head, PositionRecord record) {
		approvesSignCards(head, record);
		DepartmentManager manager = new DepartmentManager();
		manager.setDepartmentId(record.getDepartmentId());
		manager.setStaffId(head.getId());
		manager.setGrade(1);
		manager.setBeginDate(HIRED);
		dao().saveOrUpdate(manager);
	}

	/**
	 * Valid punches of the staff member on the day, at times "HH:mm".
	 */
	private static void punch(Staff staff, Date day, String terminal, String... times) {
		for (String time : times) {
			PunchCard card = new PunchCard();
			card.setStaff(staff);
			card.setTime(CalendarHelper.createDate(CalendarHelper.getYear(day), CalendarHelper.getMonth(day),
					CalendarHelper.getDayOfMonth(day), Integer.valueOf(time.substring(0, 2)),
					Integer.valueOf(time.substring(3))));
			card.setOriginalTime(card.getTime());
			card.setStatus(PunchCardStatus.VALID);
			card.setTerminal(terminal);
			dao().saveOrUpdate(card);
		}
	}

	private static Attendance calculated(Staff staff, Date day) {
		service(AttendanceService.class).createAttendance(day, staff.getId());
		// A new session, as the next request would have: the new record holds only the staff id.
		tester.getRegistry().cleanupThread();
		service(AttendanceService.class).calculateAttendanceByStaff(day, staff.getId());
		return attendance(staff, day);
	}

	/**
	 * The stored record, read in a new session; null if there is none.
	 */
	private static Attendance attendance(Staff staff, Date day) {
		tester.getRegistry().cleanupThread();
		Attendance row = service(AttendanceService.class).findAttendanceByDate(day, staff.getId());
		return row.getId() == null ? null : row;
	}

	private static Document clickSubmit(Document page, String submitId, String... namesAndValues) {
		Map<String, String> fields = new HashMap<String, String>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			fields.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		return follow(tester.clickSubmitAndReturnResponse(page.getElementById(submitId), fields));
	}

	private static Document open(String path) {
		return follow(tester.clickLinkAndReturnResponse(new Document().newRootElement("a").attribute("href", path)));
	}

	/**
	 * The file that the link gives: its Content-Disposition, then its bytes as text (the response
	 * hands them out only so). The .xls stores its strings in UTF-16, whose ASCII characters read
	 * plainly once the zero bytes are dropped.
	 */
	private static String excel(Document page, final String hrefPart) {
		final Element[] found = new Element[1];
		page.getRootElement().visit(new Visitor() {
			@Override
			public void visit(Element element) {
				String href = element.getAttribute("href");
				if (found[0] == null && href != null && href.contains(hrefPart)) {
					found[0] = element;
				}
			}
		});
		TestableResponse response = tester.clickLinkAndReturnResponse(found[0]);
		return response.getHeader("Content-Disposition") + "\n" + response.getOutput().replace("\u0000", "");
	}
}
