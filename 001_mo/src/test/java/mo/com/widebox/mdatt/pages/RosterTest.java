/*
 * Drives the holiday and roster pages through PageTester as an admin, a department head and
 * ordinary staff. It checks the outcome in rendered HTML or in Roster and Holiday rows read
 * through the Dao. rosterDepartment makes a department whose roster type A is in force from the
 * epoch. positionIn copies that department's position for each new staff member, and staff adds
 * one who can log in straight away. Monthly results are read back through codes, which lists the
 * roster type codes of a staff member between the first and last day of a month. Uploads go
 * through template, which downloads the month's sheet, and fill, which rewrites chosen rows with
 * jxl before the file is posted back.
 */
package mo.com.widebox.mdatt.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.privonor.tapestry5.hibernate.Dao;
import info.privonor.utils.CalendarHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import mo.com.widebox.mdatt.AppTestSupport;
import mo.com.widebox.mdatt.entities.DepartmentManager;
import mo.com.widebox.mdatt.entities.Holiday;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Roster;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.internal.test.TestableResponse;
import org.apache.tapestry5.ioc.ObjectCreator;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;

/**
 * Holidays and rosters: jobs 14 to 17, 27, 40 (UpdateDataPage), 45, 54 and 59.
 */
public class RosterTest extends AppTestSupport {

	@Test
	public void holidaysAreAddedOnceADateCopiedToTheNextYearAndDeleted() {
		// Holidays are entered for last year, so copying them moves them into this year.
		int year = CalendarHelper.yearOfToday();
		login("admin", "123456");
		Document listing = submit(render("HolidayDetails"), "detailsForm", "date", (year - 1) + "-10-01",
				"description", "國慶日", "statutory", "YES", "compensation", "NO");
		// The holiday was entered for last year, so this year's date is not listed yet.
		assertFalse(listing.toString().contains(year + "-10-01"));

		listing = click(listing, ".copypreviousyear");
		// After the copy, the listing holds the same day in this year.
		assertTrue(listing.toString().contains(year + "-10-01"));

		Document refused = submit(render("HolidayDetails"), "detailsForm", "date", year + "-10-01", "description",
				"國慶日", "statutory", "YES", "compensation", "NO");
		// The copied date now exists, so entering it again is refused with the duplicate-date
		// message.
		assertTrue(refused.toString().contains("日期與已有記錄重複"));

		// createDate takes a zero-based month, so 9 is October and the lookup finds the copied 1
		// October.
		Holiday copied = service(Dao.class).findOne(Holiday.class,
				Arrays.asList(Restrictions.eq("date", CalendarHelper.createDate(year, 9, 1))));
		Document details = click(listing, "/holidaydetails/" + copied.getId());
		// Deleting from the details page leads back to the listing, which no longer shows the
		// date.
		listing = click(details, ".delete/");
		assertFalse(listing.toString().contains(year + "-10-01"));
	}

	@Test
	public void staffSeesTheHolidaysOfAYear() {
		int year = CalendarHelper.yearOfToday();
		Holiday holiday = new Holiday();
		// Month 4 counted from zero is May, so the holiday falls on 1 May of this year.
		holiday.setDate(CalendarHelper.createDate(year, 4, 1));
		holiday.setDescription("勞動節");
		holiday.setStatutory(YesOrNo.YES);
		holiday.setCompensation(YesOrNo.YES);
		service(Dao.class).saveOrUpdate(holiday);
		// Makes a staff member in a roster department and logs them in, so the staff page renders
		// for them.
		staff("5901", rosterDepartment("D5901"));

		Document page = render("staff/MyHolidayListing");
		assertTrue(page.toString().contains("勞動節"));
		// Searching next year hides a holiday dated this year.
		page = submit(page, "searchForm", "year", String.valueOf(year + 1), "search", "搜尋");
		assertFalse(page.toString().contains("勞動節"));
	}

	@Test
	public void monthlyRosterIsEditedSavedConfirmedAndPrinted() {
		PositionRecord record = rosterDepartment("D1401");
		Staff first = newStaff("1401", "陳", "一", positionIn(record));
		Staff second = newStaff("1402", "陳", "二", positionIn(record));
		// Next month, so the roster is edited ahead of time.
		int[] month = monthFromNow(1);
		login("admin", "123456");

		Document page = search(render("RosterManagement"), record, month, "edit");
		// One text field a day and staff member: d0, d1 ... on the first row, d0_0, d1_0 ... below.
		// "O", the built-in day off that the database is seeded with, is not a type of the department.
		page = submit(page, "detailsForm", "d0", "a", "d1", "Z", "d2", "o", "d0_0", "A");
		// After saving, the page is back in view mode with no day fields. Lowercase a and o were
		// taken as A and O, and Z, which is no code, left the second day empty.
		assertNull(page.getElementById("d0"));
		assertEquals(Arrays.asList("A", "O"), codes(first, month));
		// The second row had only its first day, d0_0, filled.
		assertEquals(Arrays.asList("A"), codes(second, month));

		// The month confirmed while it is being edited is not saved any more.
		Document editing = search(page, record, month, "edit");
		// The month is confirmed from the saved page, and the page that comes back offers no edit
		// button.
		assertNull(click(page, ".confirm").getElementById("edit"));
		// The edit form rendered before the lock is posted anyway. The rosters read back stay as
		// they were.
		submit(editing, "detailsForm", "d1", "A");
		assertEquals(Arrays.asList("A"), codes(second, month));
		page = click(editing, ".back");
		// Going back from the stale edit page shows the month as locked.
		assertTrue(page.toString().contains("本月更表已鎖定"));

		// The .a5 link answers with a file; read as text it begins with the %PDF header.
		assertTrue(response(page, ".a5").getOutput().startsWith("%PDF"));
	}

	@Test
	public void monthReportComesBackAsPdf() {
		PositionRecord record = rosterDepartment("D1701");
		newStaff("1701", "黃", "一", positionIn(record));
		login("admin", "123456");
		Document page = click(render("RosterManagement"), "switchcategory/rosterMonthReport");
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("department", String.valueOf(record.getDepartmentId()));
		fields.put("year", String.valueOf(CalendarHelper.yearOfToday()));
		// January of this year, with the department made above.
		fields.put("month", "1");
		TestableResponse response = tester.submitFormAndReturnResponse(page.getElementById("reportForm"), fields);
		// getOutput decodes the bytes as text, but the header is ASCII, so it still starts with
		// %PDF.
		assertTrue(response.getOutput().startsWith("%PDF"));
	}

	@Test
	public void advancedRosterWithTwoStaffIsAppliedToTheRoster() {
		PositionRecord record = rosterDepartment("D1501");
		Staff first = newStaff("1501", "李", "一", positionIn(record));
		Staff second = newStaff("1502", "李", "二", positionIn(record));
		Date tomorrow = CalendarHelper.tomorrow();
		login("admin", "123456");

		// The seventh day takes X, which is no roster code, so the page names it in the refusal.
		Document details = advancedRoster(render("AdvancedRosterDetails"), record, tomorrow, "X");
		assertTrue(details.toString().contains("更表代號 X 不存在"));
		// Resubmitted on the refused page with A on all seven days, the advanced roster is saved
		// and listed under its description.
		details = advancedRoster(details, record, tomorrow, "A");
		assertTrue(click(render("RosterManagement"), "switchcategory/advancedRoster").toString().contains("早班"));

		Document select = click(details, "/selectadvancedrosterstaff/");
		assertTrue(select.toString().contains("1501") && select.toString().contains("1502"));
		// The grid names its checkboxes selected, then selected_0 and so on, one per listed staff
		// member, so both are picked.
		details = submit(select, "gridForm", "selected", "on", "selected_0", "on");
		assertTrue(details.toString().contains("1501") && details.toString().contains("1502"));

		details = click(details, ".updateroster/");
		// Updating the roster writes one row per day for each chosen staff member: seven from
		// tomorrow to six days later.
		assertEquals(7, rosters(first, tomorrow, CalendarHelper.increaseDays(tomorrow, 6)).size());
		assertEquals(7, rosters(second, tomorrow, CalendarHelper.increaseDays(tomorrow, 6)).size());

		// Removes the first listed staff member from the advanced roster, here the one numbered
		// 1501.
		details = click(details, "stafflisting.delete/");
		assertFalse(details.toString().contains("李一"));
		assertTrue(details.toString().contains("李二"));
		// Deleting the advanced roster itself takes it off the listing.
		assertFalse(click(details, ".delete/").toString().contains("早班"));
	}

	@Test
	public void uploadedRosterTemplateFillsTheRosterAndFlagsAWrongStaffNumber() throws Exception {
		PositionRecord record = rosterDepartment("D1601");
		Staff first = newStaff("1601", "張", "一", positionIn(record));
		Staff second = newStaff("1602", "張", "二", positionIn(record));
		// Two months ahead, so the template and the saved rosters fall in a month with no earlier
		// rows for these staff.
		int[] month = monthFromNow(2);
		login("admin", "123456");
		Document page = click(render("RosterManagement"), "switchcategory/uploadRoster");

		byte[] template = template(page, month);

		Map<String, String[]> wrong = new HashMap<String, String[]>();
		// The row of 1601 gets staff number 1699, which no longer fits the name in the row, and A
		// on day 1.
		wrong.put("1601", new String[] { "1699", "A" });
		uploads.put("file", uploadedFile("roster.xls", fill(template, wrong)));
		Document flagged = submit(page, "uploadForm");
		// escapeHtml turns the Chinese message into character references, matching how the title
		// attribute is expected in the page's markup.
		assertTrue(flagged.toString().contains(
				"<td class=\"error\" title=\"" + StringEscapeUtils.escapeHtml("編號和中文名不一致。") + "\">1699</td>"));
		// A file with a flagged row saves nothing.
		assertTrue(codes(first, month).isEmpty());

		Map<String, String[]> filled = new HashMap<String, String[]>();
		// 1601 gets A and a lowercase a; 1602 leaves day 1 blank and takes A on day 2.
		filled.put("1601", new String[] { "1601", "A", "a" });
		filled.put("1602", new String[] { "1602", "", "A" });
		uploads.put("file", uploadedFile("roster.xls", fill(template, filled)));
		// The flagged page keeps the upload form, so the fixed file is posted from it. The page
		// that comes back is the grid to confirm.
		Document confirm = submit(flagged, "uploadForm");
		// Cleared before the confirm, so the grid form is not sent with the file again.
		uploads.clear();
		submit(confirm, "gridForm");
		// The lowercase code is saved as A, and the blank cell of 1602 adds no row.
		assertEquals(Arrays.asList("A", "A"), codes(first, month));
		assertEquals(Arrays.asList("A"), codes(second, month));
	}

	@Test
	public void departmentHeadEditsOnlyTheRosterOfTheirDepartment() throws Exception {
		PositionRecord record = rosterDepartment("D4501");
		// The head is a staff member of D4501, logged in by the staff helper.
		Staff head = staff("4501", record);
		DepartmentManager manager = new DepartmentManager();
		manager.setDepartmentId(record.getDepartmentId());
		manager.setStaffId(head.getId());
		manager.setGrade(1);
		// Management begins at the epoch, so it covers every month used here.
		manager.setBeginDate(new Date(0));
		service(Dao.class).saveOrUpdate(manager);
		Staff member = newStaff("4502", "何", "二", positionIn(record));
		PositionRecord other = rosterDepartment("D4509");
		newStaff("4509", "何", "九", positionIn(other));
		int[] month = monthFromNow(3);

		click(login("4501", "123456"), ".advanced");
		Document page = render("dept/RosterManagement");
		// The department roster page lists the head's own staff only.
		assertTrue(page.toString().contains("4502"));
		assertFalse(page.toString().contains("4509"));
		// A search naming the other department still does not show its staff.
		page = submit(page, "searchForm", "department", String.valueOf(other.getDepartmentId()), "year",
				String.valueOf(month[0]), "month", String.valueOf(month[1]), "staffStatus", "ACTIVE", "search", "搜尋");
		assertFalse(page.toString().contains("4509"));

		page = search(page, record, month, "edit");
		submit(page, "detailsForm", "d0_0", "A");
		// The head's edit is saved for the one member in the first row.
		assertEquals(Arrays.asList("A"), codes(member, month));

		assertNotNull(click(page, "switchcategory/advancedRoster").getElementById("searchForm"));
		Document upload = click(page, "switchcategory/uploadRoster");
		byte[] template = template(upload, month);
		Map<String, String[]> filled = new HashMap<String, String[]>();
		filled.put("4502", new String[] { "4502", "A", "A" });
		uploads.put("file", uploadedFile("roster.xls", fill(template, filled)));
		Document confirm = submit(upload, "uploadForm");
		uploads.clear();
		submit(confirm, "gridForm");
		assertEquals(Arrays.asList("A", "A"), codes(member, month));
		// Each category of the department page is reachable for the head: advanced roster, upload
		// and month report.
		assertNotNull(click(page, "switchcategory/rosterMonthReport").getElementById("reportForm"));
		Document details = advancedRoster(render("dept/AdvancedRosterDetails"), record, CalendarHelper.tomorrow(), "A");
		details = submit(click(details, "/selectadvancedrosterstaff/"), "gridForm", "selected", "on", "selected_0", "on");
		assertTrue(details.toString().contains("何二"));
		// After one of the two chosen staff is removed, the listing counts a single record.
		assertTrue(click(details, "stafflisting.delete/").toString().contains("記錄數：1"));
	}

	@Test
	public void staffSeesTheirMonthRoster() {
		PositionRecord record = rosterDepartment("D5401");
		Staff staff = staff("5401", record);
		RosterType type = service(Dao.class).findById(RosterType.class, record.getRosterTypeId());
		// A code no other roster type uses, so its presence on the page can only come from this
		// roster.
		type.setCode("Q5");
		service(Dao.class).saveOrUpdate(type);
		Roster roster = new Roster();
		roster.setStaffId(staff.getId());
		// Dated today, so it falls in the month the listing opens on.
		roster.setDate(CalendarHelper.today());
		roster.setType(type);
		service(Dao.class).saveOrUpdate(roster);

		Document page = render("staff/MyRosterListing");
		// The staff member's listing shows the roster's code in a pre_code span.
		assertTrue(page.toString().contains("<span class=\"pre_code\">Q5</span>"));
	}

	@Test
	public void updateDataPageKeepsOneRosterADayForManagers() {
		PositionRecord record = rosterDepartment("D4001");
		Staff head = newStaff("4001", "周", "一", positionIn(record));
		DepartmentManager manager = new DepartmentManager();
		manager.setDepartmentId(record.getDepartmentId());
		manager.setStaffId(head.getId());
		manager.setGrade(1);
		manager.setBeginDate(new Date(0));
		service(Dao.class).saveOrUpdate(manager);
		// Month 10 counted from zero is November, so the day is 5 November 2016.
		Date day = CalendarHelper.createDate(2016, 10, 5);
		// Two rosters for the same manager on the same day, the case the update reduces.
		for (int i = 0; i < 2; i++) {
			Roster roster = new Roster();
			roster.setStaffId(head.getId());
			roster.setDate(day);
			roster.setTypeId(record.getRosterTypeId());
			service(Dao.class).saveOrUpdate(roster);
		}
		login("admin", "123456");
		click(render("UpdateDataPage"), ".update1");
		// After the update1 action, one roster remains for that day.
		assertEquals(1, rosters(head, day, day).size());
	}

	/**
	 * A department whose roster type A is in force, as the roster pages list only such types.
	 */
	private static PositionRecord rosterDepartment(String code) {
		PositionRecord record = newPositionRecord(code);
		Dao dao = service(Dao.class);
		RosterType type = dao.findById(RosterType.class, record.getRosterTypeId());
		// In force from the epoch, so the roster pages list type A for any month used by these
		// tests.
		type.setEffectiveDate(new Date(0));
		type.setStartIgnore(true);
		type.setEndIgnore(true);
		// The same flags as the roster type in the reports test, here with the first period's
		// ignore flags also set.
		type.setStartIgnore2(true);
		type.setEndIgnore2(true);
		type.setEndNextDate(false);
		type.setStartNextDate2(false);
		type.setEndNextDate2(false);
		dao.saveOrUpdate(type);
		return record;
	}

	/**
	 * A first position in the department of the record, as each staff member needs one of their own.
	 */
	private static PositionRecord positionIn(PositionRecord record) {
		// A new record rather than record itself, so each staff member gets a position record of
		// their own with the same department, position, grading, roster type, status and effective
		// date.
		PositionRecord position = new PositionRecord();
		position.setDepartmentId(record.getDepartmentId());
		position.setPositionId(record.getPositionId());
		position.setGradingId(record.getGradingId());
		position.setRosterTypeId(record.getRosterTypeId());
		position.setStatus(record.getStatus());
		position.setEffectiveDate(record.getEffectiveDate());
		return position;
	}

	/**
	 * A staff member past the first login, logged in.
	 */
	private static Staff staff(String staffNo, PositionRecord record) {
		// The staff number also serves as first name, giving for example 吳4501, which keeps names
		// distinct per test.
		Staff staff = newStaff(staffNo, "吳", staffNo, positionIn(record));
		// Both flags at NO let the login below land past the forced password change.
		staff.setFirstLogin(YesOrNo.NO);
		staff.setChangePasswordRequired(YesOrNo.NO);
		service(Dao.class).saveOrUpdate(staff);
		login(staffNo, "123456");
		return staff;
	}

	/**
	 * The advanced roster 早班 of the department for a week from the day: A on every day but the
	 * last, which takes the code given.
	 */
	private static Document advancedRoster(Document page, PositionRecord record, Date begin, String lastCode) {
		// endDate is six days after beginDate, so code1 to code7 give the seven days in order.
		return submit(page, "detailsForm", "department", String.valueOf(record.getDepartmentId()), "description",
				"早班", "beginDate", text(begin), "endDate", text(CalendarHelper.increaseDays(begin, 6)), "valid", "YES",
				"code1", "A", "code2", "A", "code3", "A", "code4", "A", "code5", "A", "code6", "A", "code7", lastCode);
	}

	/**
	 * The monthly roster of the department, in view mode, or in edit mode with the button edit.
	 */
	private static Document search(Document page, PositionRecord record, int[] month, String button) {
		// The button is sent as both name and value, so "edit" opens the month in edit mode.
		return submit(page, "searchForm", "department", String.valueOf(record.getDepartmentId()), "year",
				String.valueOf(month[0]), "month", String.valueOf(month[1]), "staffStatus", "ACTIVE", button, button);
	}

	private static int[] monthFromNow(int months) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, months);
		// Calendar.MONTH counts from zero, hence the +1. add rolls the year over, so two months
		// from November gives {next year, 1}.
		return new int[] { calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1 };
	}

	private static String text(Date date) {
		// %tF formats as yyyy-MM-dd, the form the date fields take.
		return String.format("%tF", date);
	}

	private static List<Roster> rosters(Staff staff, Date begin, Date end) {
		// between includes both ends, so passing the same day twice gives that day's rosters.
		return service(Dao.class).list(Roster.class, Arrays.asList(Restrictions.eq("staff.id", staff.getId()),
				Restrictions.between("date", begin, end)));
	}

	/**
	 * The codes of the staff member's roster in the month, by date.
	 */
	private static List<String> codes(Staff staff, int[] month) {
		List<String> codes = new ArrayList<String>();
		// For month {2025, 2}, begin is createDate(2025, 1, 1), 1 February. end is
		// createDate(2025, 2, 0), the day before 1 March, so the range covers the whole month.
		Date begin = CalendarHelper.createDate(month[0], month[1] - 1, 1);
		Date end = CalendarHelper.createDate(month[0], month[1], 0);
		for (Roster roster : rosters(staff, begin, end)) {
			codes.add(roster.getTypeCode());
		}
		return codes;
	}

	/**
	 * The roster template of the month that the upload page's download form gives.
	 */
	private static byte[] template(Document page, int[] month) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("year", String.valueOf(month[0]));
		fields.put("month", String.valueOf(month[1]));
		// The download is read as raw bytes, since its text form would garble the xls.
		return bytes(tester.submitFormAndReturnResponse(page.getElementById("downloadForm"), fields));
	}

	/**
	 * The downloaded template with the rows of some staff numbers rewritten: their staff number,
	 * then the codes of days 1, 2 ...
	 */
	private static byte[] fill(byte[] template, Map<String, String[]> rows) throws Exception {
		Workbook workbook = Workbook.getWorkbook(new ByteArrayInputStream(template));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A short name of the writer: jxl cannot copy the long one of the exported file.
		WorkbookSettings settings = new WorkbookSettings();
		settings.setWriteAccess("mdatt");
		WritableWorkbook copy = Workbook.createWorkbook(out, workbook, settings);
		WritableSheet sheet = copy.getSheet(0);
		Sheet original = workbook.getSheet(0);
		// Data rows start at the fourth row, index 3. Column 0 holds the staff number matched
		// against the map; rows whose number is not a key are left as they are.
		for (int row = 3; row < original.getRows(); row++) {
			String[] values = rows.get(original.getCell(0, row).getContents());
			if (values != null) {
				// The staff number is written back first; it may differ from the key, as in the
				// 1699 case.
				sheet.addCell(new Label(0, row, values[0]));
				for (int day = 1; day < values.length; day++) {
					// Day d goes to column 2 + d, so day 1 lands in column 3. Columns 1 and 2 keep
					// the template's contents.
					sheet.addCell(new Label(2 + day, row, values[day]));
				}
			}
		}
		// The copy is written and closed before out is read. Only then does it hold the whole
		// file, and the source workbook is closed last.
		copy.write();
		copy.close();
		workbook.close();
		return out.toByteArray();
	}

	/**
	 * The bytes of a file download, which the response's text would garble: those that the
	 * response behind PageTester's service proxy holds.
	 */
	private static byte[] bytes(TestableResponse response) throws Exception {
		Field creator = response.getClass().getDeclaredField("creator");
		creator.setAccessible(true);
		// Steps through one proxy level: the creator field's ObjectCreator yields the response
		// implementation.
		Object impl = ((ObjectCreator<?>) creator.get(response)).createObject();
		// The implementation keeps what the page wrote in its output stream, here read as bytes.
		Field output = impl.getClass().getDeclaredField("output");
		output.setAccessible(true);
		return ((ByteArrayOutputStream) output.get(impl)).toByteArray();
	}

	/**
	 * The response of the first link whose address holds the text, unlike click not a page.
	 */
	private static TestableResponse response(Document page, String hrefPart) {
		// Follows the link like click but keeps the raw response, for links that answer with a
		// file.
		return tester.clickLinkAndReturnResponse(link(page, hrefPart));
	}
}
