/*
 * Builds one month of attendance data for a single staff member the first time a test asks for the
 * Reports page, then prints each report through the page's form. It checks the result in the text
 * pulled out of the returned PDF, or in the cells of the returned Excel sheet. makeData drives the
 * services in the order the application would: roster type and staff, annual policy, attendance
 * days and punches, the monthly roster, then an approved leave followed by recalculation. Between
 * steps, endRequest commits and clears the session so the next step reads stored rows. The static
 * record marks that the data exists, so later tests reuse it rather than making it again.
 */
package mo.com.widebox.mdatt.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import info.privonor.tapestry5.hibernate.Dao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import mo.com.widebox.mdatt.AppTestSupport;
import mo.com.widebox.mdatt.dtos.RosterRow;
import mo.com.widebox.mdatt.entities.DepartmentManager;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.PositionStatus;
import mo.com.widebox.mdatt.entities.enums.PunchCardStatus;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.services.AnnualPolicyService;
import mo.com.widebox.mdatt.services.AttendanceService;
import mo.com.widebox.mdatt.services.LeaveService;
import mo.com.widebox.mdatt.services.PunchCardService;
import mo.com.widebox.mdatt.services.RosterService;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.hibernate.HibernateSessionManager;
import org.apache.tapestry5.internal.test.TestableResponse;
import org.apache.tapestry5.internal.test.TestableResponseImpl;
import org.apache.tapestry5.ioc.ObjectCreator;
import org.hibernate.Session;
import org.junit.Test;


/**
 * Each report of the Reports page (and one of DeptReports) on the same month of data: in January
 * 2024 staff member 陳小明 works the day roster 09:00-18:00 and is 15 minutes late on Wednesday
 * the 10th, then takes two days of approved annual leave on the 11th and 12th.
 */
public class ReportsTest extends AppTestSupport {

	/**
	 * The last and first names that makeData gives newStaff, joined; each report prints the staff
	 * member under this name.
	 */
	private static final String NAME = "陳小明";

	/**
	 * The department, position, grading and roster type of 陳小明, once made.
	 */
	private static PositionRecord record;

	@Test
	public void a8ListsTheDaysLateTenMinutesOrMore() throws Exception {
		// A8 is the category the page opens on, so reports(null) clicks no category link. The only
		// late day is the 10th: a 09:15 punch against the 09:00 start set in makeData gives 15
		// minutes.
		String text = pdfText(print(reports(null), "A8", "pdf", "year", "2024", "month", "1"));
		assertHas(text, NAME);
		assertHas(text, "2024-01-10 09:15 15分鐘");
	}

	@Test
	public void a8_1CountsTheLeaveDaysAndTheLateness() throws Exception {
		// 2天 is the two approved annual leave days on the 11th and 12th. 1次 and 15分鐘 are the
		// single late arrival on the 10th and its minutes.
		String text = pdfText(print(reports("a8_1"), "A8_1", "pdf", "dayBegin", "2024-01-01", "dayEnd", "2024-01-31"));
		assertHas(text, NAME + " 職員 2天 1次 15分鐘");
	}

	@Test
	public void a8_2ListsTheDatesOfTheChosenException() throws Exception {
		// column1 picks the exception whose heading is checked next, days late more than 9
		// minutes. The 15 minutes on the 10th pass that bound, so only that date is listed.
		String text = pdfText(print(reports("a8_2"), "A8_2", "pdf", "column", "column1", "dayBegin", "2024-01-01",
				"dayEnd", "2024-01-31"));
		assertHas(text, "每日遲到超過9分鐘之日期");
		assertHas(text, NAME + " 職員 2024-01-10");
	}

	@Test
	public void b1MarksTheLeaveDaysOfTheMonth() throws Exception {
		// With group on, the report is headed by the department; newPositionRecord("R1") gives it
		// the name R1部. The row then shows the two AL marks for the 11th and 12th and their count,
		// 2.
		String text = pdfText(print(reports("b1"), "B1", "pdf", "year", "2024", "month", "1", "group", "on"));
		assertHas(text, "缺勤情況表(R1部)");
		assertHas(text, NAME + " AL AL 2");
		assertHas(text, "AL 年假");
	}

	@Test
	public void b2MarksTheLeaveDaysOfEachMonthOfTheYear() throws Exception {
		// 一 starts the January row of the yearly sheet, which carries the same two AL marks and
		// the count.
		String text = pdfText(print(reports("b2"), "B2", "pdf", "year", "2024"));
		assertHas(text, NAME);
		assertHas(text, "一 AL AL 2");
	}

	@Test
	public void b3ListsTheLeavesOfTheRange() throws Exception {
		// Filtered to annual leave only. The row reads position, department, first and last day,
		// days and type name.
		String text = pdfText(print(reports("b3"), "B3", "pdf", "dayBegin", "2024-01-01", "dayEnd", "2024-01-31",
				"leaveTypeId", String.valueOf(LeaveType.AL_ID)));
		assertHas(text, NAME + " 職員 R1部 2024-01-11 2024-01-12 2 年假");
	}

	@Test
	public void b7ComesOutAsExcelWithTheDaysDeducted() throws Exception {
		// The extension and reportFormat together ask for an Excel file, which jxl then reads back
		// from the raw bytes.
		byte[] xls = print(reports("b7"), "B7", "xls", "year", "2024", "reportFormat", "EXCEL");
		Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(xls)).getSheet(0);
		Cell name = sheet.findCell(NAME);
		assertNotNull(name);
		StringBuilder row = new StringBuilder();
		for (Cell cell : sheet.getRow(name.getRow())) {
			// Empty cells are dropped and each filled cell is followed by a bar, so the joined row
			// depends only on filled columns. Worked through: 20 + 0 = 20 as subtotal, 20 − 2 = 18
			// as balance.
			row.append(cell.getContents().isEmpty() ? "" : cell.getContents() + "|");
		}
		// Staff number, name, position, this year's days, last year's balance, subtotal, the two
		// days taken and the balance.
		assertEquals("201|陳小明|職員|20|0|20|2|18|", row.toString());
	}

	@Test
	public void c1ShowsEachDayWithItsPunchesAndLateness() throws Exception {
		// C1 names its range beginDate and endDate, unlike the dayBegin and dayEnd of A8_1.
		String text = pdfText(print(reports("c1"), "C1", "pdf", "beginDate", "2024-01-01", "endDate", "2024-01-31"));
		assertHas(text, NAME);
		// (三) marks Wednesday 10 January 2024. The row holds the punch-in with its late minutes in
		// brackets, then the punch-out.
		assertHas(text, "01-10 (三) 09:15 (15) 18:00");
		assertHas(text, "遲到超過9分鐘之日期 2024-01-10");
		// The 11th, a Thursday of leave, shows the leave type name in place of punches.
		assertHas(text, "01-11 (四) 年假");
	}

	@Test
	public void c6ShowsTheDayOfEachStaffMember() throws Exception {
		String text = pdfText(print(reports("c6"), "C6", "pdf", "date", "2024-01-10"));
		// One row per staff member for the single date, with the same punch-in, late minutes and
		// punch-out as C1.
		assertHas(text, NAME + " 09:15 (15) 18:00");
	}

	@Test
	public void c7CountsTheLatenessAndLeaveOfTheMonth() throws Exception {
		String text = pdfText(print(reports("c7"), "C7", "pdf", "year", "2024", "month", "1"));
		assertHas(text, "2024年1月考勤統計");
		// 1 is the count of late days in January and 15 the late minutes in total.
		assertHas(text, NAME + " 1 15");
	}

	@Test
	public void aReportWithoutItsBeginDateIsRefused() throws Exception {
		// Only dayEnd is sent, so validation sends back the page rather than a download. It
		// carries the begin-date message alone.
		Document page = submit(reports("a8_1"), "reportForm", "dayEnd", "2024-01-31");
		assertTrue(page.toString().contains("請輸入開始日期。"));
		assertFalse(page.toString().contains("請輸入結束日期。"));
	}

	@Test
	public void aDepartmentHeadReportsOnHisOwnDepartmentOnly() throws Exception {
		// Called only to make the shared data and so set record. The admin session it opens is
		// replaced below.
		reports(null);
		Dao dao = service(Dao.class);
		// A second department, R2, whose staff member must stay out of the head's report. He is
		// hired before January so the admin's report includes him.
		PositionRecord elsewhere = newPositionRecord("R2");
		elsewhere.setEffectiveDate(date("2023-01-01"));
		Staff stranger = newStaff("203", "黃", "大仙", elsewhere);
		stranger.setHireDate(date("2023-01-01"));
		dao.saveOrUpdate(stranger);
		// A copy of record's department, position, grading and roster type, so the head belongs to
		// R1.
		PositionRecord headRecord = new PositionRecord();
		headRecord.setDepartmentId(record.getDepartmentId());
		headRecord.setPositionId(record.getPositionId());
		headRecord.setGradingId(record.getGradingId());
		headRecord.setRosterTypeId(record.getRosterTypeId());
		headRecord.setStatus(PositionStatus.REGULAR);
		headRecord.setEffectiveDate(date("2023-01-01"));
		Staff head = newStaff("202", "李", "大文", headRecord);
		// Both flags at NO let the login below land past the forced password change that a first
		// login leads to.
		head.setFirstLogin(YesOrNo.NO);
		head.setChangePasswordRequired(YesOrNo.NO);
		dao.saveOrUpdate(head);
		DepartmentManager manager = new DepartmentManager();
		manager.setDepartmentId(record.getDepartmentId());
		manager.setStaffId(head.getId());
		manager.setGrade(1);
		// Management begins at the epoch, so it covers January 2024.
		manager.setBeginDate(new Date(0));
		dao.saveOrUpdate(manager);
		// Commits the head, the stranger and the manager row before any page reads them.
		endRequest();

		// The admin's A8_1 does list the stranger. The missing name below is therefore due to the
		// head's department scope, not to missing data.
		assertTrue(pdfText(print(reports("a8_1"), "A8_1", "pdf", "dayBegin", "2024-01-01", "dayEnd", "2024-01-31"))
				.contains("黃大仙"));
		click(login("202", "123456"), ".advanced");
		Document page = click(render("dept/Reports"), "switchcategory/a8_1");
		String text = pdfText(print(page, "A8_1", "pdf", "dayBegin", "2024-01-01", "dayEnd", "2024-01-31"));
		// The head sees the same row the admin gets for his own department.
		assertHas(text, NAME + " 職員 2天 1次 15分鐘");
		assertFalse(text, text.contains("黃大仙"));
	}

	/**
	 * The Reports page of a logged-in admin, on the report of the category (A8 when null), after
	 * making the month of data the first time.
	 */
	private static Document reports(String category) throws ParseException {
		// record is null only before the first call, so the month of data is made once for all
		// tests of the class.
		if (record == null) {
			makeData();
		}
		login("admin", "123456");
		Document page = render("Reports");
		// With no category the page stays on A8. Otherwise the category link is followed.
		return category == null ? page : click(page, "switchcategory/" + category);
	}

	private static void makeData() throws ParseException {
		Dao dao = service(Dao.class);
		// Set first, since later steps read its department and roster type ids. It also stops
		// reports from calling makeData again.
		record = newPositionRecord("R1");
		record.setEffectiveDate(date("2023-01-01"));
		// The roster type that newPositionRecord attached to the record, loaded so its duty times
		// can be set.
		RosterType rosterType = dao.findById(RosterType.class, record.getRosterTypeId());
		rosterType.setDutyTimeBegin1(time("09:00"));
		rosterType.setDutyTimeEnd1(time("18:00"));
		// The late minutes the reports print, 15 for a 09:15 punch, are measured from the 09:00
		// start set above. These flags concern the second period and next-day times.
		rosterType.setStartIgnore2(true);
		rosterType.setEndIgnore2(true);
		rosterType.setEndNextDate(false);
		rosterType.setStartNextDate2(false);
		rosterType.setEndNextDate2(false);
		// In force from 2023, so it covers every day of January 2024.
		rosterType.setEffectiveDate(date("2023-01-01"));
		dao.saveOrUpdate(rosterType);
		Staff staff = newStaff("201", "陳", "小明", record);
		// Hired in 2023, so the staff member counts as employed for all of January and for the
		// 2024 annual policy.
		staff.setHireDate(date("2023-01-01"));
		dao.saveOrUpdate(staff);
		Long staffId = staff.getId();
		// The 2024 annual policy that B7 reports and that the leave later draws on.
		service(AnnualPolicyService.class).createAnnualpolicy(2024, staff);

		AttendanceService attendanceService = service(AttendanceService.class);
		// Attendance rows for the late day and the two leave days, which the recalculation below
		// updates.
		for (String day : new String[] { "2024-01-10", "2024-01-11", "2024-01-12" }) {
			attendanceService.createAttendance(date(day), staffId);
		}
		// Two valid punches on the 10th: in at 09:15, 15 minutes late, and out at 18:00.
		for (String time : new String[] { "2024-01-10 09:15", "2024-01-10 18:00" }) {
			PunchCard punchCard = new PunchCard();
			punchCard.setStaffId(staffId);
			punchCard.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time));
			punchCard.setStatus(PunchCardStatus.VALID);
			service(PunchCardService.class).saveOrUpdatePunchCard(punchCard);
		}
		// Commits the staff, attendance and punches before the roster service reads them.
		endRequest();
		RosterRow rosterRow = new RosterRow();
		rosterRow.setStaffId(staffId);
		// d9 to d11 line up with the 10th to the 12th if d0 is the 1st, as on the roster form.
		// These are the three days given attendance above, each set to code A.
		rosterRow.setD9("A");
		rosterRow.setD10("A");
		rosterRow.setD11("A");
		// Writes the roster of January 2024 for the R1 department.
		service(RosterService.class).createRoster(Arrays.asList(rosterRow), 2024, 1, record.getDepartmentId());
		endRequest();

		// Entered, then approved with its days counted and the attendance and annual policy
		// recalculated, as LeaveDetails does (whose setStatus reads the session of a request).
		LeaveService leaveService = service(LeaveService.class);
		Leave leave = new Leave();
		leave.setStaffId(staffId);
		leave.setTypeId(LeaveType.AL_ID);
		leave.setBeginDate(date("2024-01-11"));
		leave.setEndDate(date("2024-01-12"));
		// The service counts the annual leave days between the 11th and the 12th; the reports show
		// the result as 2.
		leave.setDays(leaveService.countDaysOfLeaveToReport(staffId, leave.getBeginDate(), leave.getEndDate(),
				LeaveType.AL_ID));
		// Saved once as entered, then again as approved. Both statuses are set before the second
		// save.
		leaveService.saveOrUpdateLeave(leave);
		leave.setOpinionStatus(DataStatus.APPROVED);
		leave.setStatus(DataStatus.APPROVED);
		leaveService.saveOrUpdateLeave(leave);
		// Commits the approved leave before the recalculation reads it.
		endRequest();
		// Recalculates attendance over the leave's dates only, the 11th and 12th.
		attendanceService.calculateAttendance(staffId, leave.getBeginDate(), leave.getEndDate());
		// Recalculates the annual policy for 2024 after the approved leave, so B7 can show the 2
		// days taken and the balance of 18.
		service(AnnualPolicyService.class).calculateNextAnnualPolicy(staffId, 2024);
		endRequest();
	}

	/**
	 * Commits what the services saved and forgets the entities loaded, as the end of a request
	 * does (an entity saved with only the ids of its references keeps them unloaded until then).
	 */
	private static void endRequest() {
		// Commit comes first: Session.clear drops any change not yet flushed, so clearing first
		// would lose the saves.
		service(HibernateSessionManager.class).commit();
		service(Session.class).clear();
	}

	/**
	 * Submits the report form and returns the file that comes back as a download named after the
	 * report, in the format of the extension.
	 */
	private static byte[] print(Document page, String report, String extension, String... namesAndValues)
			throws Exception {
		// Defaults every report needs: active staff only, ordered by staff number ascending. A
		// pair in namesAndValues with the same name replaces a default, since it is put later.
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("staffStatus", "ACTIVE");
		fields.put("reportColumn", "staffNo");
		fields.put("reportOrder", "ASC");
		// Names and values alternate, so the array must have even length; an odd one throws on the
		// missing value.
		for (int i = 0; i < namesAndValues.length; i += 2) {
			fields.put(namesAndValues[i], namesAndValues[i + 1]);
		}
		TestableResponse response = tester.submitFormAndReturnResponse(page.getElementById("reportForm"), fields);
		// String.valueOf turns a missing header into "null", which then fails the match with that
		// text as the message.
		String disposition = String.valueOf(response.getHeader("Content-Disposition"));
		// The file name is the report, an underscore, 14 digits and the extension, for example
		// A8_1_ followed by 14 digits and .pdf.
		assertTrue(disposition, disposition.matches("attachment; filename=\"" + report + "_\\d{14}\\." + extension + "\""));
		// The bytes as written (getOutput() decodes them as text), from the implementation behind
		// the service proxy.
		Object target = response;
		// Each proxy keeps an ObjectCreator in a field named creator. Asking it for its object
		// steps one level inward, until the TestableResponseImpl is reached.
		while (!(target instanceof TestableResponseImpl)) {
			Field creator = target.getClass().getDeclaredField("creator");
			creator.setAccessible(true);
			target = ((ObjectCreator) creator.get(target)).createObject();
		}
		Field output = TestableResponseImpl.class.getDeclaredField("output");
		output.setAccessible(true);
		return ((ByteArrayOutputStream) output.get(target)).toByteArray();
	}

	/**
	 * The text holds the part, whatever the spaces that the PDF puts between the cells of a line.
	 */
	private static void assertHas(String text, String part) {
		// Whitespace is stripped from both sides, so "陳小明 職員 2天" also matches text printed with no
		// gap or a line break between cells.
		assertTrue(text, text.replaceAll("\\s", "").contains(part.replaceAll("\\s", "")));
	}

	private static Date date(String text) throws ParseException {
		// A new formatter each call, as SimpleDateFormat keeps parse state.
		return new SimpleDateFormat("yyyy-MM-dd").parse(text);
	}

	private static Date time(String text) throws ParseException {
		// Only the time of day is parsed, so the date part falls on 1 January 1970 in the default
		// time zone.
		return new SimpleDateFormat("HH:mm").parse(text);
	}
}
