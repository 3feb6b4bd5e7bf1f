/*
 * Exercises the staff and intern pages through PageTester, logging in as admin, a department head
 * or a registering intern. It confirms each outcome in the rendered HTML, in rows read back
 * through the Dao or StaffService, or in downloaded and printed output. Each test makes its own
 * position record and staff, with staff numbers and department codes used nowhere else, and
 * follows links by part of their address. upload attaches a file under the field name file and
 * clears it afterwards, and download reads a link's response as text. print runs a ReportPrinter
 * service directly so its PDF can be read as text, and the last test runs the offline Printer tool
 * against its fixed paths.
 */
package mo.com.widebox.mdatt.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import info.privonor.tapestry5.hibernate.Dao;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.tapestry5.report.ReportPrinter;
import info.privonor.utils.CalendarHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import mo.com.widebox.mdatt.AppTestSupport;
import mo.com.widebox.mdatt.data.Printer;
import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.DepartmentManager;
import mo.com.widebox.mdatt.entities.Intern;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.AttendanceType;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.services.messages.ComponentMessagesSource;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;


/**
 * The staff and intern pages as the admin (and a department head, and an intern on the public
 * page) use them, the nightly position-record job and the offline staff-number tool.
 */
public class StaffTest extends AppTestSupport {

	@Test
	public void addsStaffWithTheFirstPositionAndRefusesARepeatedNumber() {
		login("admin", "123456");
		PositionRecord record = newPositionRecord("S201");
		Document details = addStaff("201", "陳", "大文", record);
		Staff staff = staff("201");
		// Once the staff member is added, the details page offers the photo upload link for the
		// new id.
		assertTrue(details.toString().contains("/uploadphoto/" + staff.getId()));
		assertEquals(record.getDepartmentId(), staff.getDepartmentId());
		// Adding the staff member also stores exactly one position record for them.
		assertEquals(1, service(StaffService.class)
				.listPositionRecord(Arrays.asList(Restrictions.eq("staff.id", staff.getId()))).size());

		assertTrue(addStaff("201", "李", "小明", record).toString().contains("職員編號 201 已存在。"));
		// Number 7 is stored padded to three digits. Entering 7 again is refused, with the message
		// naming 007.
		addStaff("7", "李", "小明", record);
		assertTrue(addStaff("7", "李", "小明", record).toString().contains("職員編號 007 已存在。"));
		// A new staff member's first login is sent to the forced password change.
		assertTrue(login("201", "123456").toString().contains("/forcechangepassword"));
	}

	@Test
	public void listsAndSearchesStaffWithTheNameAutocomplete() {
		Staff found = newStaff("202", "黃", "小華", newPositionRecord("S202"));
		Staff other = newStaff("203", "林", "大明", newPositionRecord("S203"));
		Staff left = newStaff("215", "鄭", "小華", newPositionRecord("S215"));
		// Separated, the case the search below must leave out.
		left.setStaffStatus(StaffStatus.SEPARATED);
		service(Dao.class).saveOrUpdate(left);
		login("admin", "123456");
		Document listing = render("StaffListing");
		// Searching the first name 小華 matches two staff. The listing shows only the active one:
		// the other is separated, and the third does not match the name.
		Document searched = submit(listing, "searchForm", "chiName", "小華", "search", "search");
		assertTrue(searched.toString().contains("/staffdetails/" + found.getId()));
		assertFalse(searched.toString().contains("/staffdetails/" + other.getId()));
		assertFalse(searched.toString().contains("/staffdetails/" + left.getId()));

		// The name field asks the page for completions at this address (by XHR, which PageTester
		// can't send, so the completions themselves are not fetched here).
		assertTrue(listing.toString().contains("\"url\":\"/stafflisting.chiname:autocomplete\""));
	}

	@Test
	public void uploadsAPhotoAndRefusesAFileThatIsNotAJpeg() throws Exception {
		Staff staff = newStaff("204", "何", "家明", newPositionRecord("S204"));
		login("admin", "123456");
		Document form = click(render("StaffDetails/" + staff.getId()), "/uploadphoto/" + staff.getId());
		// A text file is refused as a photo; the refused page keeps the upload form.
		Document refused = upload(form, "form", "photo.txt", "not a photo".getBytes());
		assertTrue(refused.toString().contains("相片必須是 JPEG 格式。"));

		// jpeg() gives a valid JPEG, which is accepted from the refused page.
		Document details = upload(refused, "form", "photo.jpg", jpeg());
		// The details page then shows the stored photo through its photo link.
		assertTrue(details.toString().contains("/staffdetails:photo/" + staff.getId()));
		assertTrue(service(StaffService.class).hasStaffPhoto(staff.getId()));
	}

	@Test
	public void addsListsAndDownloadsAnIdDocument() throws Exception {
		Staff staff = newStaff("205", "馬", "志明", newPositionRecord("S205"));
		login("admin", "123456");
		Document form = click(render("StaffDetails/" + staff.getId()), "/staffiddocumentdetails/" + staff.getId());
		Document refused = submit(form, "detailsForm", "type", "Macau", "number", "1234567(8)", "issueDate",
				"2020-01-02", "validDate", "2030-01-02");
		// Every field is filled except the file, and the page asks for one.
		assertTrue(refused.toString().contains("請選擇要上傳的檔案。"));

		// The refused page's form still holds the values entered, so only the file is added.
		Document details = upload(refused, "detailsForm", "id.pdf", "ID card".getBytes());
		assertTrue(details.toString().contains("1234567(8)"));
		// The download returns the same bytes that were uploaded, read as text.
		assertEquals("ID card", download(details, "staffiddocumentlisting.download/"));
	}

	@Test
	public void anExemptionIsListedAndRecalculatesTheAttendanceAndMayNotOverlap() {
		login("admin", "123456");
		addStaff("206", "郭", "偉", newPositionRecord("S206"));
		Staff staff = staff("206");
		// A full-day exemption from tomorrow to the day after.
		Document details = submit(click(render("StaffDetails/" + staff.getId()), "/exemptiondetails/"
				+ staff.getId()), "detailsForm", "exemptionType", "ALLDAY", "beginDate", day(1), "endDate", day(2),
				"remark", "外出公幹");
		assertTrue(details.toString().contains("外出公幹"));
		// Tomorrow's attendance turns into an exemption, while the third day, outside the range,
		// stays pending.
		assertEquals(AttendanceType.EXEMPTION, attendance(staff, 1).getType());
		assertEquals(AttendanceType.PENDING, attendance(staff, 3).getType());

		// The new range starts on the last day of the first, so it overlaps. The message gives the
		// existing range.
		Document refused = submit(click(details, "/exemptiondetails/" + staff.getId()), "detailsForm", "exemptionType",
				"ALLDAY", "beginDate", day(2), "endDate", day(3));
		assertTrue(refused.toString().contains("日期與已有記錄重複：" + day(1) + "~" + day(2)));
	}

	@Test
	public void addsAndListsWorkAndEducationRecords() {
		Staff staff = newStaff("207", "葉", "子健", newPositionRecord("S207"));
		login("admin", "123456");
		Document details = render("StaffDetails/" + staff.getId());
		details = submit(click(details, "/workingexperiencedetails/" + staff.getId()), "detailsForm", "beginDate",
				"2010-01-01", "endDate", "2015-12-31", "companyName", "澳門電力", "occupation", "技術員");
		assertTrue(details.toString().contains("澳門電力"));

		Document education = click(details, "/educationexperiencedetails/" + staff.getId());
		// The begin date is after the end date, so the form is refused.
		Document refused = submit(education, "detailsForm", "beginDate", "2009-09-01", "endDate", "2005-09-01",
				"school", "澳門大學");
		assertTrue(refused.toString().contains("開始日期不能晚於結束日期。"));
		// Resubmitted from the refused page with the dates corrected; the school entered before is
		// kept.
		details = submit(refused, "detailsForm", "beginDate", "2005-09-01", "endDate", "2009-07-01");
		assertTrue(details.toString().contains("澳門大學"));
	}

	@Test
	public void aNewPositionRecordIsListedAndMovesTheStaff() {
		Staff staff = newStaff("208", "羅", "嘉欣", newPositionRecord("S208"));
		PositionRecord next = newPositionRecord("S209");
		login("admin", "123456");
		// A new position record effective today, moving the staff member to the S209 department.
		Document details = submit(click(render("StaffDetails/" + staff.getId()), "/positionrecorddetails/"
				+ staff.getId()), "detailsForm", "effectiveDate", day(0), "departmentId",
				String.valueOf(next.getDepartmentId()), "positionId", String.valueOf(next.getPositionId()), "gradingId",
				String.valueOf(next.getGradingId()), "rosterTypeId", String.valueOf(next.getRosterTypeId()),
				"positionStatus", "REGULAR", "moveReason", "調職");
		assertTrue(details.toString().contains("調職"));
		assertTrue(details.toString().contains("S209部"));
		// The staff member's current department is already the new one when read back.
		assertEquals(next.getDepartmentId(), service(StaffService.class).findStaff(staff.getId(), true)
				.getDepartmentId());
	}

	@Test
	public void thePositionRecordJobAppliesARecordThatTakesEffectToday() {
		PositionRecord first = newPositionRecord("S220");
		// Effective ten days ago, so the first record is the one in force.
		first.setEffectiveDate(CalendarHelper.increaseDays(CalendarHelper.today(), -10));
		Staff staff = newStaff("220", "蔡", "明", first);
		PositionRecord next = newPositionRecord("S221");
		next.setStaffId(staff.getId());
		next.setEffectiveDate(CalendarHelper.today());
		// Saved as an earlier entry that only now comes into effect: the staff is not moved yet.
		service(Dao.class).saveOrUpdate(next);
		StaffService staffService = service(StaffService.class);
		// Before the job runs, the staff member is still in the first department.
		assertEquals(first.getDepartmentId(), staffService.findStaff(staff.getId(), true).getDepartmentId());

		// The job applies the record that takes effect today and moves the staff member.
		staffService.updateAllStaffPositionRecord();
		assertEquals(next.getDepartmentId(), staffService.findStaff(staff.getId(), true).getDepartmentId());
	}

	@Test
	public void uploadsListsDownloadsAndDeletesAPersonnelFile() throws Exception {
		Staff staff = newStaff("210", "鄧", "麗", newPositionRecord("S210"));
		login("admin", "123456");
		Document form = click(render("StaffDetails/" + staff.getId()), "/stafffiledetails/" + staff.getId());
		// The upload form also takes a description.
		Document details = upload(form, "detailsForm", "contract.pdf", "contract".getBytes(), "description", "合約");
		assertTrue(details.toString().contains("contract.pdf"));
		// Downloading gives back the uploaded bytes.
		assertEquals("contract", download(details, "stafffilelisting.download/"));

		// The delete link in the file listing removes it, and the page no longer lists the file
		// name.
		details = click(details, "stafffilelisting.delete/");
		assertFalse(details.toString().contains("contract.pdf"));
	}

	@Test
	public void resetsAStaffPasswordThatMustBeChangedAtTheNextLogin() {
		Staff staff = newStaff("211", "曾", "志偉", newPositionRecord("S211"));
		// Past the first login, so any forced password change below comes from the reset alone.
		staff.setFirstLogin(YesOrNo.NO);
		staff.setChangePasswordRequired(YesOrNo.NO);
		service(Dao.class).saveOrUpdate(staff);
		login("admin", "123456");
		Document form = click(render("StaffDetails/" + staff.getId()), "/resetstaffpassword/" + staff.getId());
		// Confirm differs from the new password by one digit, so the reset is refused.
		Document refused = submit(form, "detailsForm", "newPassword", "888888", "confirmNewPassword", "888889");
		assertTrue(refused.toString().contains("新密碼與確認密碼不一致。"));
		submit(refused, "detailsForm", "newPassword", "888888", "confirmNewPassword", "888888");

		// The new password works, and the next login is sent to change it.
		assertTrue(login("211", "888888").toString().contains("/forcechangepassword"));
	}

	@Test
	public void printsSsfM2AndForSeparatedOrRetiredStaffDsf() throws Exception {
		Staff active = newStaff("212", "何", "美玲", newPositionRecord("S212"));
		Staff retired = newStaff("213", "梁", "志強", newPositionRecord("S213"));
		retired.setStaffStatus(StaffStatus.RETIREMENT);
		service(Dao.class).saveOrUpdate(retired);
		login("admin", "123456");
		Document listing = search("美玲", "ACTIVE");
		// Only separated or retired staff get the DSF link, so none shows for the active one.
		assertFalse(listing.toString().contains(".dsf/"));
		assertTrue(download(listing, ".ssf/" + active.getId()).startsWith("%PDF"));
		assertTrue(download(listing, ".m2/" + active.getId()).startsWith("%PDF"));
		// printer_A1 takes a list of staff under "staffs" and prints the full name.
		assertTrue(print("printer_A1", "staffs", Arrays.asList(active)).contains("何美玲"));
		String m2 = print("printer_A2", "staffs", Arrays.asList(active));
		// printer_A2 prints last and first names apart, so each part is checked on its own.
		assertTrue(m2, m2.contains("何") && m2.contains("美玲"));

		// Searching retired staff brings up the DSF link.
		listing = search("志強", "RETIREMENT");
		assertTrue(download(listing, ".dsf/" + retired.getId()).startsWith("%PDF"));
		assertTrue(print("printer_DSF", "staff", retired).contains("梁志強"));
	}

	@Test
	public void anInternRegistersOnThePublicPageAndTheAdminPrintsTheInternSheet() throws Exception {
		Document success = registerIntern("I301", "張", "小芳");
		assertTrue(success.toString().contains("張小芳"));
		assertTrue(registerIntern("I301", "王", "小玲").toString().contains("實習生編號已存在。"));
		// The success page rendered straight away, without a registration in this request, answers
		// 404.
		assertEquals(404, tester.renderPageAndReturnResponse("intern/InternSuccess").getStatus());

		login("admin", "123456");
		// The intern is read back by number to build its link address.
		Long id = intern("I301").getId();
		Document listing = submit(render("InternListing"), "searchForm", "internNo", "I301", "search", "search");
		assertTrue(listing.toString().contains("/interndetails/" + id));
		// The print link of the listing row gives a PDF.
		assertTrue(download(listing, ".print/" + id).startsWith("%PDF"));
		assertTrue(print("printer_A3", "intern", intern("I301")).contains("張小芳"));
	}

	@Test
	public void aDepartmentHeadInAnInternReadingPositionPrintsTheInternSheet() throws Exception {
		registerIntern("I302", "陸", "家欣");
		Long id = intern("I302").getId();
		// Only staff in the positions of Position.READ_INTERN_ARRAY_ID (the id 1, the first
		// position made) read interns.
		PositionRecord record = newPositionRecord("S214");
		record.setPositionId(1L);
		Staff head = newStaff("214", "許", "主任", record);
		head.setFirstLogin(YesOrNo.NO);
		head.setChangePasswordRequired(YesOrNo.NO);
		service(Dao.class).saveOrUpdate(head);
		DepartmentManager manager = new DepartmentManager();
		manager.setDepartmentId(record.getDepartmentId());
		manager.setStaffId(head.getId());
		manager.setGrade(1);
		manager.setBeginDate(new Date(0));
		service(Dao.class).saveOrUpdate(manager);

		// The head logs in, then follows the advanced link to reach the department pages.
		Document advanced = click(login("214", "123456"), ".advanced");
		Document listing = click(advanced, "/dept/internlisting");
		// The department's intern listing links to the intern under the dept path.
		assertTrue(listing.toString().contains("/dept/interndetails/" + id));
		assertTrue(download(listing, ".print/" + id).startsWith("%PDF"));
	}

	@Test
	public void thePrinterToolTurnsASheetIntoUpdateLines() throws Exception {
		// Its paths are fixed (C:/mdatt/a.xls and b.txt); on Linux they lie under the working
		// directory.
		File folder = new File("C:/mdatt");
		File sheet = new File(folder, "a.xls");
		File lines = new File(folder, "b.txt");
		folder.mkdirs();
		try {
			WritableWorkbook book = Workbook.createWorkbook(sheet);
			WritableSheet staff = book.createSheet("staff", 0);
			// The second row pads its id and number with spaces, which the output below no longer
			// has.
			String[][] rows = { { "1", "E001", "陳大文", "0101" }, { "2", " E002 ", "李小明", "0102 " } };
			for (int i = 0; i < rows.length; i++) {
				for (int j = 0; j < rows[i].length; j++) {
					staff.addCell(new Label(j, i, rows[i][j]));
				}
			}
			book.write();
			book.close();

			// Reads the sheet at the tool's fixed path and writes the update lines to b.txt beside
			// it.
			Printer.main(new String[0]);
			// Column 1 gives empId and column 3 staffNo, each trimmed, while columns 0 and 2 are
			// unused. Lines are joined by \r\n with none after the last.
			assertEquals("UPDATE t_staff SET staffNo = 0101 WHERE empId = E001;\r\n"
					+ "UPDATE t_staff SET staffNo = 0102 WHERE empId = E002;",
					new String(Files.readAllBytes(lines.toPath()), "UTF-8"));
		} finally {
			sheet.delete();
			lines.delete();
			folder.delete();
			// Also removes the parent of the folder, the C: directory that the path makes under
			// the working directory on Linux. It is removed only if empty.
			folder.getParentFile().delete();
		}
	}

	/**
	 * Adds a staff member on the staff details page, with the first position of the record.
	 */
	private static Document addStaff(String staffNo, String lastName, String firstName, PositionRecord record) {
		// Every field the form needs, with the hire date today and the first position from the
		// record.
		return submit(render("StaffDetails"), "detailsForm", "staffNo", staffNo, "status", "NORMAL", "chiLastName",
				lastName, "chiFirstName", firstName, "engLastName", "CHAN", "engFirstName", "TAI MAN", "gender", "M",
				"birthdate", "1990-05-01", "maritalStatus", "SINGLE", "idType", "PERMANENT", "idNo", "1234567(8)",
				"hireDate", day(0), "staffStatus", "ACTIVE", "addrArea", "MACAU", "street", "新馬路", "mobile",
				"66123456", "departmentId", String.valueOf(record.getDepartmentId()), "positionId",
				String.valueOf(record.getPositionId()), "gradingId", String.valueOf(record.getGradingId()),
				"rosterTypeId", String.valueOf(record.getRosterTypeId()), "positionStatus", "REGULAR");
	}

	/**
	 * Fills the public intern form. The fields ending in 0 are the first row of its relatives and
	 * school entries.
	 */
	private static Document registerIntern(String internNo, String lastName, String firstName) {
		return submit(render("intern/InputInternInfo"), "detailsForm", "internNo", internNo, "chiLastName",
				lastName, "chiFirstName", firstName, "engLastName", "CHEONG", "engFirstName", "SIO FONG", "gender",
				"F", "birthdate", "2002-03-04", "maritalStatus", "SINGLE", "idType", "PERMANENT", "idNo", "7654321(0)",
				"hireDate", day(0), "addrArea", "TAIPA", "street", "孫逸仙博士大馬路", "building", "海景花園", "block", "A",
				"floor", "8", "unit", "B", "mobile", "66000000", "relativesName0", "張大山", "relation0", "父親",
				"school0", "澳門大學");
	}

	/**
	 * The staff listing searched by name and staff status.
	 */
	private static Document search(String chiName, String staffStatus) {
		// The other filters are sent empty so only name and staff status narrow the listing.
		return submit(render("StaffListing"), "searchForm", "staffNo", "", "chiName", chiName, "departmentId", "",
				"positionId", "", "staffStatus", staffStatus, "search", "search");
	}

	private static Staff staff(String staffNo) {
		// Looks up by staff number as stored, for example "007" for 7.
		return service(Dao.class).findOne(Staff.class, Arrays.asList(Restrictions.eq("staffNo", staffNo)));
	}

	private static Intern intern(String internNo) {
		return service(Dao.class).findOne(Intern.class, Arrays.asList(Restrictions.eq("internNo", internNo)));
	}

	private static Attendance attendance(Staff staff, int days) {
		// The attendance row dated the given number of days from today.
		return service(Dao.class).findOne(Attendance.class, Arrays.asList(Restrictions.eq("staff.id", staff.getId()),
				Restrictions.eq("date", CalendarHelper.increaseDays(CalendarHelper.today(), days))));
	}

	/**
	 * The date some days from today, as the date fields take it.
	 */
	private static String day(int days) {
		// For example day(1) is tomorrow as yyyy-MM-dd.
		return new SimpleDateFormat("yyyy-MM-dd").format(CalendarHelper.increaseDays(CalendarHelper.today(), days));
	}

	/**
	 * Submits the form with a file in its upload field "file".
	 */
	private static Document upload(Document page, String formId, String fileName, byte[] data,
			String... namesAndValues) {
		// uploads holds the file for the next submit.
		uploads.put("file", uploadedFile(fileName, data));
		try {
			return submit(page, formId, namesAndValues);
		} finally {
			// Cleared in finally, so the file is not sent with a later submit even when this one
			// throws.
			uploads.clear();
		}
	}

	/**
	 * What the first link whose address holds the text sends, as text.
	 */
	private static String download(Document page, String hrefPart) {
		// getOutput decodes the bytes as text, which keeps ASCII contents and PDF headers
		// readable.
		return tester.clickLinkAndReturnResponse(link(page, hrefPart)).getOutput();
	}

	/**
	 * The text of the PDF that the printer makes for the condition's key and value (the page's
	 * response holds the PDF only as text).
	 */
	private static String print(String printer, String key, Object value) throws Exception {
		ReportCondition condition = new ReportCondition();
		condition.put(key, value);
		// The application's messages for Locale.TAIWAN, passed under "messages" beside the entity.
		condition.put("messages", service(ComponentMessagesSource.class).getApplicationCatalog(Locale.TAIWAN));
		// The printer is the service registered under that id, and its bytes go straight to
		// pdfText.
		return pdfText(tester.getRegistry().getService(printer, ReportPrinter.class).exportByteArray(condition));
	}

	private static byte[] jpeg() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new 40 by 40 RGB image is all black. ImageIO encodes it as JPEG, enough to pass the
		// format check.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}
}
