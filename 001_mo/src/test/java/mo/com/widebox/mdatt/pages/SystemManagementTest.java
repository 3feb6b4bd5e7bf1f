/*
 * End-to-end tests of the system management pages, driven through inherited helpers that render
 * pages, follow links and submit forms, then check the returned markup for listed values and
 * messages. Each test usually makes its own staff, logs in as admin and opens a details form. Many
 * tests first submit a bad value, check the error message, then submit the refused page again with
 * corrected fields. The link helpers below walk the page's DOM for the first anchor a matcher
 * accepts, so a test can follow one exact address or find a link by the text it shows.
 */
package mo.com.widebox.mdatt.pages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import info.privonor.tapestry5.hibernate.Dao;

import java.util.Arrays;

import mo.com.widebox.mdatt.AppTestSupport;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.User;
import mo.com.widebox.mdatt.entities.UserRight;
import mo.com.widebox.mdatt.services.UserRightService;
import mo.com.widebox.mdatt.services.UserService;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.dom.Element;
import org.apache.tapestry5.dom.Visitor;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;

public class SystemManagementTest extends AppTestSupport {
	/**
	 * Message the pages show when a delete is refused because the row is still in use; the delete
	 * tests look for it in the returned page.
	 */
	private static final String IS_USED = "資料已被使用，不能刪除。";

	@Test
	public void departmentIsAddedAndARepeatedCodeIsRefused() {
		staff("301", "陳", "大文");
		login("admin", "123456");

		// An exact match is needed because a partial one could also take a link to an existing
		// department's details, such as /departmentdetails/ followed by its id.
		Document details = clickExact(render("SystemManagement"), "/departmentdetails");
		// The helper staff("301", ...) made a department coded "D301", so this code is refused as
		// already existing.
		Document refused = submit(details, "detailsForm", "seq", "9", "code", "D301", "chiName", "財務部",
				"grade", "09");
		assertTrue(refused.toString().contains("代號 D301 已存在。"));

		// The same form is sent again from the refused page, now with an unused code, and the
		// saved record shows up as a link.
		Document listing = submit(refused, "detailsForm", "seq", "9", "code", "D302A", "chiName", "財務部",
				"grade", "09");
		assertTrue(listing.toString().contains(">D302A</a>"));
		assertTrue(listing.toString().contains("財務部"));
	}

	@Test
	public void departmentGetsAManagerForATerm() {
		Staff head = staff("311", "張", "志明");
		login("admin", "123456");

		Document details = render("DepartmentDetails/" + head.getDepartmentId());
		Document manager = click(details, ".departmentmanagerlisting.add/");
		// The select link ends with the staff id, and it is matched exactly so that, for example,
		// id 3 does not also take the link for id 31.
		Document picked = clickExact(click(manager, "/selectdepartmentmanager"), "/selectdepartmentmanager.select/"
				+ head.getId());
		assertTrue(picked.toString().contains("311 張志明"));

		// A begin date after the end date is refused; the next submit gives only the dates, and
		// the other fields are expected to keep what the refused page shows.
		Document refused = submit(picked, "detailsForm", "managerGrade", "1", "beginDate", "2024-12-31", "endDate",
				"2024-01-01");
		assertTrue(refused.toString().contains("開始日期不能晚於結束日期。"));
		Document saved = submit(refused, "detailsForm", "beginDate", "2024-01-01", "endDate", "2099-12-31");
		assertTrue(saved.toString().contains(".departmentmanagerlisting.view/"));
		// The main page then lists the manager with the term as begin~end.
		assertTrue(render("SystemManagement").toString().contains("311 張志明(2024-01-01~2099-12-31)"));
	}

	@Test
	public void positionAndGradingAreAdded() {
		login("admin", "123456");

		Document position = click(systemManagement("position"), "/positiondetails");
		Document positions = submit(position, "detailsForm", "seq", "31", "chiName", "主任", "roster", "YES");
		assertTrue(positions.toString().contains("主任"));
		// A second position with the same seq 31 is refused even though its name differs, so seq
		// must be unique among positions.
		Document repeated = submit(click(positions, "/positiondetails"), "detailsForm", "seq", "31", "chiName",
				"副主任", "roster", "NO");
		assertTrue(repeated.toString().contains("排序 31 已存在。"));

		Document grading = click(systemManagement("grading"), "/gradingdetails");
		Document gradings = submit(grading, "detailsForm", "seq", "31", "code", "G31", "chiName", "高級");
		assertTrue(gradings.toString().contains(">G31</a>"));
	}

	@Test
	public void addAfterViewingARecordGivesAnEmptyForm() {
		login("admin", "123456");
		Document gradings = submit(click(systemManagement("grading"), "/gradingdetails"), "detailsForm", "seq", "41",
				"code", "G41", "chiName", "見習");
		// Opening G41's details first sets up the case under test: a later add must not start from
		// that record.
		clickExact(gradings, href(gradings, "G41"));

		// If the add form kept G41's data, this submit would change G41 instead of adding a row,
		// and only one of the two codes would be listed.
		Document added = submit(clickExact(systemManagement("grading"), "/gradingdetails"), "detailsForm", "seq",
				"42", "code", "G42", "chiName", "資深");
		assertTrue(added.toString().contains(">G41</a>"));
		assertTrue(added.toString().contains(">G42</a>"));
	}

	@Test
	public void rosterTypeIsAddedWithItsTimes() {
		Staff staff = staff("341", "黃", "美玲");
		login("admin", "123456");

		Document details = click(systemManagement("rosterType"), "/rostertypedetails");
		// One submit can report several errors at once: both malformed times and the repeated code
		// appear together.
		Document refused = submit(details, "detailsForm", "department", staff.getDepartmentId().toString(), "seq",
				"2", "code", "A", "chiName", "夜更", "dutyTimeBegin1", "9點", "dutyTimeEnd1", "25:00", "effectiveDate", "2024-01-01");
		assertTrue(refused.toString().contains("時間 9點 的格式不正確，格式為 HH:mm。"));
		assertTrue(refused.toString().contains("時間 25:00 的格式不正確，格式為 HH:mm。"));
		assertTrue(refused.toString().contains("代號 A 已存在。"));

		// endNextDate "on" marks the end time as falling on the next day, which the listing shows
		// as 07:00 with a next-day mark.
		Document listing = submit(refused, "detailsForm", "code", "N", "dutyTimeBegin1", "22:00", "dutyTimeEnd1",
				"07:00", "endNextDate", "on");
		assertTrue(listing.toString().contains(">N</a>"));
		assertTrue(listing.toString().contains("22:00"));
		assertTrue(listing.toString().contains("07:00(跨日)"));
	}

	@Test
	public void leaveTypeIsEdited() {
		login("admin", "123456");

		Document details = clickExact(systemManagement("leaveType"), "/leavetypedetails/" + LeaveType.PL_ID);
		// Changing this leave type's code to one another record already uses is refused.
		Document refused = submit(details, "detailsForm", "code", "AL");
		assertTrue(refused.toString().contains("代號 AL 已存在。"));

		Document listing = submit(refused, "detailsForm", "code", "PL", "chiName", "有薪事假");
		assertTrue(listing.toString().contains("有薪事假"));
	}

	@Test
	public void userRightsAreGeneratedAndOneIsEdited() {
		Staff staff = staff("361", "何", "家明");
		login("admin", "123456");

		// The generate link makes user rights, including one for the new staff member's
		// department, which is read back by department id.
		Document generated = click(systemManagement("userRight"), ".userrightlisting.creat");
		Long id = userRightOf(staff).getId();

		Document details = clickExact(generated, "/userrightdetails/" + id);
		// Both fields take a staff id, and the listing then shows that person's name with an
		// opinion suffix and a sign-off suffix.
		Document listing = submit(details, "detailsForm", "comLeaOpinion", staff.getId().toString(), "comLeaRight",
				staff.getId().toString());
		assertTrue(listing.toString().contains("何家明意見"));
		assertTrue(listing.toString().contains("何家明簽批"));

		// The department and position still have staff, so their right is kept.
		Document kept = click(clickExact(listing, "/userrightdetails/" + id), ".delete/" + id);
		assertTrue(kept.toString().contains(IS_USED));
		assertNotNull(userRightOf(staff).getId());
	}

	@Test
	public void specialUserRightIsAdded() {
		Staff staff = staff("371", "梁", "國雄");
		login("admin", "123456");

		Document details = click(systemManagement("specialUserRight"), "/specialuserrightdetails");
		Document refused = submit(details, "detailsForm", "staff", staff.getId().toString(), "beginDate",
				"2024-06-01", "endDate", "2024-01-01");
		assertTrue(refused.toString().contains("開始日期不能晚於結束日期。"));

		// A blank end date is accepted and listed as an open-ended term after the begin date.
		Document listing = submit(refused, "detailsForm", "endDate", "", "leaveRight", staff.getId().toString());
		assertTrue(listing.toString().contains("371 梁國雄"));
		assertTrue(listing.toString().contains("2024-06-01~永久"));
		assertTrue(listing.toString().contains("梁國雄簽批"));
	}

	@Test
	public void specialManagerSettingIsAddedWithItsStaff() {
		Staff manager = staff("381", "吳", "建華");
		staff("382", "鄭", "秀英");
		login("admin", "123456");

		Document details = click(systemManagement("speManSetting"), "/spemansettingdetails");
		Document picked = clickExact(click(details, "/selectspemanager"), "/selectspemanager.select/" + manager.getId());
		// The form is submitted with no extra fields; picking the manager alone is enough to save.
		Document saved = submit(picked, "detailsForm");
		assertTrue(saved.toString().contains("381 吳建華"));

		Document entries = submit(click(saved, "/selectspemanagerentry/"), "searchForm", "staffNo", "382");
		// Ticking the row found by staff number adds that staff member under the chosen manager.
		Document added = submit(entries, "gridForm", "selected", "on");
		assertTrue(added.toString().contains("382 鄭秀英"));
		Document listing = systemManagement("speManSetting");
		assertTrue(listing.toString().contains("381 吳建華"));
		assertTrue(listing.toString().contains("382 鄭秀英"));
	}

	@Test
	public void logListsWhatWasDone() {
		login("admin", "123456");
		submit(click(systemManagement("grading"), "/gradingdetails"), "detailsForm", "seq", "39", "code", "G39",
				"chiName", "初級");

		// Searching the log by description returns only matching entries, which is why the
		// department update entry does not appear.
		Document found = submit(systemManagement("log"), "searchForm", "description", "新增分級");
		assertTrue(found.toString().contains("新增分級"));
		assertTrue(found.toString().contains("G39"));
		assertFalse(found.toString().contains("更新部門"));
	}

	@Test
	public void adminAccountIsAddedLogsInAndGetsANewPassword() {
		login("admin", "123456");

		Document details = click(render("UserListing"), "/userdetails");
		Document refused = submit(details, "detailsForm", "username", "admin", "password", "abc123", "chiName",
				"文員", "status", "NORMAL");
		// An existing username is refused; the next submit changes only the username, and the
		// other fields are expected to stay as entered.
		assertTrue(refused.toString().contains("用戶名稱 admin 已存在。"));
		Document listing = submit(refused, "detailsForm", "username", "clerk", "password", "abc123");
		assertTrue(listing.toString().contains(">clerk</a>"));
		Long id = user("clerk").getId();

		// Login returns a page without loginForm only when it succeeds, so null means clerk got
		// in.
		assertNull(login("clerk", "abc123").getElementById("loginForm"));

		login("admin", "123456");
		submit(clickExact(render("UserListing"), "/resetpassword/" + id), "detailsForm", "newPassword", "xyz789");
		// After the reset the old password fails and shows the login form again, while the new one
		// works.
		assertNotNull(login("clerk", "abc123").getElementById("loginForm"));
		assertNull(login("clerk", "xyz789").getElementById("loginForm"));

		login("admin", "123456");
		Document deleted = clickExact(render("UserListing"), "/userlisting.delete/" + id);
		assertFalse(deleted.toString().contains(">clerk</a>"));
	}

	@Test
	public void rowsInUseAreNotDeleted() {
		Staff staff = staff("391", "林", "志強");
		login("admin", "123456");

		Document kept = clickExact(render("SystemManagement"), "/systemmanagement.departmentlisting:deletedepartment/"
				+ staff.getDepartmentId());
		assertTrue(kept.toString().contains(IS_USED));
		assertTrue(kept.toString().contains("D391部"));
		kept = clickExact(systemManagement("position"), "/systemmanagement:deleteposition/" + staff.getPositionId());
		assertTrue(kept.toString().contains(IS_USED));
		kept = clickExact(systemManagement("rosterType"), "/systemmanagement.rostertypelisting:deleterostertype/"
				+ staff.getRosterTypeId());
		assertTrue(kept.toString().contains(IS_USED));

		Document position = submit(click(systemManagement("position"), "/positiondetails"), "detailsForm", "seq",
				"92", "chiName", "暫時職位", "roster", "NO");
		// The new position's id is read from its details link by removing the address prefix.
		Long unused = Long.valueOf(href(position, "暫時職位").replace("/positiondetails/", ""));
		Document deleted = clickExact(position, "/systemmanagement:deleteposition/" + unused);
		// An unused position is deleted with no in-use message and vanishes from the listing.
		assertFalse(deleted.toString().contains(IS_USED));
		assertFalse(deleted.toString().contains("暫時職位"));
	}

	/**
	 * A staff member in a department of their own. The roster type form saves every next-day flag
	 * and the roster type listing reads them, so the type made for the first position gets them too.
	 */
	private static Staff staff(String staffNo, String lastName, String firstName) {
		PositionRecord record = newPositionRecord("D" + staffNo);
		Dao dao = service(Dao.class);
		// The roster type of the new position record is loaded so its next-day flags can be set to
		// false and saved before the staff member is made.
		RosterType rosterType = dao.findById(RosterType.class, record.getRosterTypeId());
		rosterType.setEndNextDate(false);
		rosterType.setStartNextDate2(false);
		rosterType.setEndNextDate2(false);
		dao.saveOrUpdate(rosterType);
		return newStaff(staffNo, lastName, firstName, record);
	}

	private static Document systemManagement(String category) {
		// The category fragment is matched through click, so it may sit anywhere in the link
		// address.
		return click(render("SystemManagement"), "switchcategory/" + category);
	}

	private static UserRight userRightOf(Staff staff) {
		// The first right found for the staff member's department; if there is none, get(0) throws
		// and the test fails there.
		return service(UserRightService.class).listUserRight(Arrays.asList((Criterion) Restrictions.eq(
				"department.id", staff.getDepartmentId()))).get(0);
	}

	private static User user(String username) {
		// Linear scan of all users; returns null when none matches, so callers calling getId on a
		// missing user get a NullPointerException.
		for (User user : service(UserService.class).listUser()) {
			if (user.getUsername().equals(username)) {
				return user;
			}
		}
		return null;
	}

	/**
	 * Follows the link whose address is exactly href, where click would also take a longer id.
	 */
	private static Document clickExact(Document page, final String href) {
		Element link = find(page, new Matcher() {
			public boolean matches(Element element) {
				return href.equals(element.getAttribute("href"));
			}
		});
		if (link == null) {
			// Failing here names the wanted address, rather than letting a null link fail later
			// inside the tester.
			throw new AssertionError("no link to " + href);
		}
		return follow(tester.clickLinkAndReturnResponse(link));
	}

	/**
	 * The address of the link that shows the text.
	 */
	private static String href(Document page, final String text) {
		// The shown markup must equal the text exactly; with no such link, find returns null and
		// getAttribute throws a NullPointerException.
		return find(page, new Matcher() {
			public boolean matches(Element element) {
				return element.getAttribute("href") != null && element.getChildMarkup().equals(text);
			}
		}).getAttribute("href");
	}

	/**
	 * Tells find which anchors to accept; each helper supplies its own test as an anonymous class.
	 */
	private interface Matcher {
		boolean matches(Element element);
	}

	private static Element find(Document page, final Matcher matcher) {
		// A one-element array lets the anonymous visitor record its match in a final local.
		final Element[] found = new Element[1];
		page.getRootElement().visit(new Visitor() {
			@Override
			public void visit(Element element) {
				// The null check keeps the first anchor the visit reaches; later matches are
				// ignored, and only elements named "a" are offered to the matcher.
				if (found[0] == null && element.getName().equals("a") && matcher.matches(element)) {
					found[0] = element;
				}
			}
		});
		return found[0];
	}
}
