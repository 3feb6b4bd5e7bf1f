/*
 * Integration tests for leave handling. They build staff, rosters, policies and leave records
 * directly through the Dao and services, then drive the admin, staff and department pages and the
 * dateChange API through the page helpers inherited from AppTestSupport. Each test creates its own
 * staff with a distinct staff number and department code, logs in as the user whose pages it
 * exercises, and checks both the rendered HTML and the stored entities. The private helpers at the
 * end build a staff member in a fresh department or a colleague's, add a roster day, list a staff
 * member's leaves, call the API with a JSON body held in requestBody, and parse yyyy-MM-dd dates.
 */
package mo.com.widebox.mdatt.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import info.privonor.tapestry5.hibernate.Dao;
import info.privonor.utils.CalendarHelper;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.AppTestSupport;
import mo.com.widebox.mdatt.entities.AlLeaveLog;
import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.entities.CompensationLeave;
import mo.com.widebox.mdatt.entities.DepartmentManager;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Roster;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.UserRight;
import mo.com.widebox.mdatt.entities.enums.AttendanceType;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.PositionStatus;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.services.AnnualPolicyService;
import mo.com.widebox.mdatt.services.AttendanceService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.dom.Document;
import org.apache.tapestry5.json.JSONObject;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;

public class LeaveTest extends AppTestSupport {
	/**
	 * The year of the annual policy that new staff get, the year they are hired in.
	 */
	private static final int YEAR = CalendarHelper.yearOfToday();

	@Test
	public void apiCountsWorkingDaysSkippingHolidaysAndDaysOff() {
		Staff staff = staff("201", "D201");
		// Monday 2 March 2026 to Sunday 8 March: the Saturday is a day off, the Wednesday a holiday.
		roster(staff, "2026-03-07", RosterType.DAY_OFF_ID);
		// A roster type with code RosterType.MH_CHAR in the staff's department, saved first so it
		// has an id before the roster row refers to it.
		RosterType holiday = new RosterType();
		holiday.setDepartmentId(staff.getDepartmentId());
		holiday.setSeq(2);
		holiday.setCode(RosterType.MH_CHAR);
		holiday.setChiName("公眾假期");
		service(Dao.class).saveOrUpdate(holiday);
		roster(staff, "2026-03-04", holiday.getId());

		// Seven calendar days from 2 to 8 March, less the day off on the 7th and the holiday on
		// the 4th, leave 5 annual-leave days; the Sunday, which has no roster entry, is counted.
		assertEquals("5", dateChange("2026-03-02", "2026-03-08", staff.getId(), LeaveType.AL_ID));
		// Sick leave counts every calendar day.
		assertEquals("7", dateChange("2026-03-02", "2026-03-08", staff.getId(), LeaveType.SL_ID));
		// An end date before the begin date yields an empty days value rather than zero or a
		// negative count.
		assertEquals("", dateChange("2026-03-08", "2026-03-02", staff.getId(), LeaveType.AL_ID));
		// So does a begin date that is not in yyyy-MM-dd form.
		assertEquals("", dateChange("next week", "2026-03-08", staff.getId(), LeaveType.AL_ID));
	}

	@Test
	public void adminEntersLeaveWithAttachmentRefusesOverlapAndApprovesIt() {
		Staff staff = staff("202", "D202");
		List<String> days = Arrays.asList("2026-04-06", "2026-04-07", "2026-04-08");
		for (String day : days) {
			// Attendance rows exist for all three days so the test can later see approval turn
			// them into LEAVE and deletion turn them back.
			service(AttendanceService.class).createAttendance(date(day), staff.getId());
		}
		login("admin", "123456");
		// The admin first picks the staff member by their staffInfo text; the returned page
		// carries the detailsForm used next.
		Document details = submit(render("LeaveSelectStaff"), "detailsForm", "staffInfo", staff.getStaffInfo());
		// The attachment is queued under file1 before the save submit, and the saved page is
		// expected to list it.
		uploads.put("file1", uploadedFile("sick-note.pdf", new byte[] { 1, 2, 3 }));
		Document saved = submit(details, "detailsForm", "type", LeaveType.SL_ID.toString(), "beginDate",
				"2026-04-06", "endDate", "2026-04-08", "description", "發燒", "save", "");
		// Cleared so later submits carry no upload.
		uploads.clear();
		assertTrue(saved.toString().contains("儲存成功"));
		assertTrue(saved.toString().contains("sick-note.pdf"));
		uploads.put("file", uploadedFile("x-ray.png", new byte[] { 4 }));
		// The saved page links to the leave's file page; submitting its form with an upload queued
		// under file adds a second attachment.
		Document added = submit(click(saved, "/leavefiledetails/"), "detailsForm");
		uploads.clear();
		assertTrue(added.toString().contains("x-ray.png"));

		// A new leave from 8 to 9 April overlaps the saved 6 to 8 April sick leave on the 8th, so
		// the save is refused and the message names the existing range.
		Document overlap = submit(submit(render("LeaveSelectStaff"), "detailsForm", "staffInfo", staff.getStaffInfo()),
				"detailsForm", "type", LeaveType.LS_ID.toString(), "beginDate", "2026-04-08", "endDate",
				"2026-04-09", "save", "");
		assertTrue(overlap.toString().contains("以下日期已有請假記錄：2026-04-06 - 2026-04-08"));

		// The refused save stored nothing, so the sick leave is the only leave.
		Leave leave = leaves(staff).get(0);
		Document listed = render("LeaveManagement");
		Document toApprove = click(listed, "/leavedetails/" + staff.getId() + "/" + leave.getId());
		Document approved = submit(toApprove, "detailsForm", "approve", "");
		assertTrue(approved.toString().contains("已批准"));
		// Approval changes the existing record instead of adding one.
		assertEquals(1, leaves(staff).size());
		for (String day : days) {
			assertEquals(AttendanceType.LEAVE,
					service(AttendanceService.class).findAttendanceByDate(date(day), staff.getId()).getType());
		}
		// The delete link of the page opened before the approval.
		click(toApprove, "leavedetails.delete/");
		// Deleting the approved leave removes the record and sets the covered attendance back to
		// NORMAL; the first day is checked.
		assertEquals(0, leaves(staff).size());
		assertEquals(AttendanceType.NORMAL,
				service(AttendanceService.class).findAttendanceByDate(date(days.get(0)), staff.getId()).getType());
	}

	@Test
	public void aNewSickLeaveIsStoredWithTheCalendarDaysItShows() {
		Staff staff = staff("210", "D210");
		// A day off inside the range, to show that sick leave still counts it.
		roster(staff, "2026-12-19", RosterType.DAY_OFF_ID);
		login("admin", "123456");
		Document details = submit(render("LeaveSelectStaff"), "detailsForm", "staffInfo", staff.getStaffInfo());
		uploads.put("file1", uploadedFile("sick-note.pdf", new byte[] { 1 }));
		submit(details, "detailsForm", "type", LeaveType.SL_ID.toString(), "beginDate", "2026-12-18", "endDate",
				"2026-12-21", "description", "發燒", "save", "");
		uploads.clear();
		// 18 to 21 December is four calendar days, including the day off on the 19th, and the
		// stored days match that count.
		assertEquals(Integer.valueOf(4), leaves(staff).get(0).getDays());
	}

	@Test
	public void staffAppliesForAnnualLeaveWithinTheBalanceAndTheHeadApprovesIt() {
		Staff head = staff("203", "D203");
		Staff staff = staff("204", head);
		// The test relies on this grade-1 manager record and the UserRight below, which names the
		// head as first opinion giver and approver for annual leave, to put the application in the
		// head's department list.
		DepartmentManager manager = new DepartmentManager();
		manager.setDepartmentId(head.getDepartmentId());
		manager.setStaffId(head.getId());
		manager.setGrade(1);
		manager.setBeginDate(date("2020-01-01"));
		service(Dao.class).saveOrUpdate(manager);
		UserRight right = new UserRight();
		right.setDepartmentId(head.getDepartmentId());
		right.setPositionId(head.getPositionId());
		right.setAnnLeaOpinion1Id(head.getId());
		right.setAnnLeaRight1Id(head.getId());
		service(Dao.class).saveOrUpdate(right);
		// The current year's policy already exists without being created here; its initial AL days
		// are set to 3 so the limit is known.
		AnnualPolicy policy = service(AnnualPolicyService.class).findAnnualPolicyByStaffIdAndYear(staff.getId(), YEAR);
		policy.setInitAlDays(new BigDecimal(3));
		service(Dao.class).saveOrUpdate(policy);

		login("204", "123456");
		Document form = click(render("staff/MyLeaveManagement"), "/staff/myleavedetails");
		// A range of four calendar days against 3 available days with none used is refused with
		// that message.
		Document refused = submit(form, "detailsForm", "type", LeaveType.AL_ID.toString(), "beginDate",
				YEAR + "-05-04", "endDate", YEAR + "-05-07", "save", "");
		assertTrue(refused.toString().contains("超出年假上限：可享 3 天，已用 0 天。"));
		// Submitting again from the refused page with a two-day range fits the allowance and is
		// saved.
		Document saved = submit(refused, "detailsForm", "type", LeaveType.AL_ID.toString(), "beginDate",
				YEAR + "-05-04", "endDate", YEAR + "-05-05", "save", "");
		assertTrue(saved.toString().contains("儲存成功"));

		login("203", "123456");
		// The head switches to advanced mode from Home before the department leave list can be
		// reached.
		Document listed = click(click(render("Home"), ".advanced"), "/dept/leavemanagement");
		Document details = click(listed, "/dept/leavedetails/" + staff.getId());
		// Approving without an opinion is refused with a prompt for one; the same details page is
		// then submitted again with the opinion filled in.
		assertTrue(submit(details, "detailsForm", "approve", "").toString().contains("請填寫意見"));
		Document approved = submit(details, "detailsForm", "opinion", "同意", "approve", "");
		assertTrue(approved.toString().contains("已批准"));
		Leave leave = leaves(staff).get(0);
		assertEquals(DataStatus.APPROVED, leave.getStatus());
		assertEquals("同意", leave.getOpinion());
		// The stored leave keeps the two days of the 4th and 5th.
		assertEquals(Integer.valueOf(2), leave.getDays());
	}

	@Test
	public void staffUpdatesASavedSickLeaveWithoutAddingAnotherFile() {
		staff("211", "D211");
		login("211", "123456");
		Document form = click(render("staff/MyLeaveManagement"), "/staff/myleavedetails");
		uploads.put("file1", uploadedFile("sick-note.pdf", new byte[] { 1 }));
		Document saved = submit(form, "detailsForm", "type", LeaveType.SL_ID.toString(), "beginDate",
				YEAR + "-06-01", "endDate", YEAR + "-06-02", "description", "發燒", "save", "");
		uploads.clear();
		// The second submit changes only the description and has no upload queued; the test
		// expects the update to succeed with the attachment already stored.
		Document updated = submit(saved, "detailsForm", "description", "發燒看醫生", "save", "");
		assertTrue(updated.toString().contains("更新成功"));
	}

	@Test
	public void adminCreatesTheYearsPoliciesAndAdjustsThemAndTheSummaryShowsIt() {
		Staff staff = staff("205", "D205");
		login("admin", "123456");
		// Switches the leave management page to its annual-policy category, then searches 2023 for
		// staff 205.
		Document listing = click(render("LeaveManagement"), "switchcategory/annualPolicy");
		listing = submit(listing, "searchForm", "year", "2023", "staffNo", "205", "search", "");
		// The create action makes the 2023 policies, so the service lookup below finds one.
		listing = click(listing, ".create");
		assertTrue(listing.toString().contains("2023 年度的職員年假記錄已建立"));
		AnnualPolicy policy = service(AnnualPolicyService.class).findAnnualPolicyByStaffIdAndYear(staff.getId(), 2023);
		Document details = click(listing, "/annualpolicydetails/" + policy.getId());

		// Adds an AL adjustment of 2 days with a remark through the policy's AL log page.
		submit(click(details, "/alleaveloginfo/" + policy.getId()), "detailsForm", "days", "2", "remark", "獎勵");
		// Adds a carry-forward adjustment of 1.5 days; the returned page then shows 1.5.
		Document tf = submit(click(details, "/tfleaveloginfo/" + policy.getId()), "detailsForm", "days", "1.5");
		assertTrue(tf.toString().contains("1.5"));

		Document summary = submit(render("AnnualPolicyDetails/" + policy.getId()), "yearForm", "year", "2023");
		// The expected entitlement is the initial AL days plus the 2 added, printed without
		// trailing zeros as the page shows it, e.g. 7.0 plus 2 is 9.0, written as 9.
		String entitled = policy.getInitAlDays().add(new BigDecimal(2)).stripTrailingZeros().toPlainString();
		// The summary links its AL entitlement and carry-forward to their adjustment logs.
		assertTrue(summary.toString().contains("/alleaveloginfo/" + policy.getId() + "\">" + entitled + "</a>"));
		assertTrue(summary.toString().contains("/tfleaveloginfo/" + policy.getId() + "\">1.5</a>"));
		// The year selector offers the year after the current one.
		assertTrue(summary.toString().contains("<option value=\"" + (YEAR + 1) + "\">"));
	}

	@Test
	public void compensationLeaveIsListedAndItsAdjustmentsGiveTheBalance() {
		Staff staff = staff("207", "D207");
		// Two days of compensation leave earned on 17 February of the current year, stored
		// directly with the staff's number, name, status and department copied onto the row.
		CompensationLeave earned = new CompensationLeave();
		earned.setStaffId(staff.getId());
		earned.setStaffNo(staff.getStaffNo());
		earned.setStaffChiName(staff.getChiName());
		earned.setStaffStatus(StaffStatus.ACTIVE);
		earned.setDepartmentId(staff.getDepartmentId());
		earned.setDate(date(YEAR + "-02-17"));
		earned.setDays(2);
		service(Dao.class).saveOrUpdate(earned);
		// The current year's policy is only looked up; its id addresses the compensation log page.
		AnnualPolicy policy = service(AnnualPolicyService.class).findAnnualPolicyByStaffIdAndYear(staff.getId(), YEAR);

		login("admin", "123456");
		Document listing = click(render("LeaveManagement"), "switchcategory/compensationLeave");
		assertTrue(listing.toString().contains(YEAR + "-02-17"));
		// Logs -1 day with a remark, using up one of the earned days.
		Document log = submit(render("CompensationLeaveLogInfo/" + policy.getId()), "detailsForm", "days", "-1",
				"remark", "已補休");
		assertTrue(log.toString().contains("已補休"));
		// Whitespace is removed so the match does not depend on the markup's layout; 2 earned
		// minus 1 logged gives a balance of 1.
		assertTrue(log.toString().replaceAll("\\s+", "").contains("結餘</dt><dd>1</dd>"));
	}

	@Test
	public void theHeadAndTheStaffMemberSeeTheAnnualPolicy() {
		Staff head = staff("208", "D208");
		Staff staff = staff("209", head);
		DepartmentManager manager = new DepartmentManager();
		manager.setDepartmentId(head.getDepartmentId());
		manager.setStaffId(head.getId());
		manager.setGrade(1);
		manager.setBeginDate(date("2020-01-01"));
		service(Dao.class).saveOrUpdate(manager);
		AnnualPolicy policy = service(AnnualPolicyService.class).findAnnualPolicyByStaffIdAndYear(staff.getId(), YEAR);
		// An AL adjustment saved through LeaveService for the policy, so the staff member's own AL
		// log page has a remark to show.
		AlLeaveLog adjustment = new AlLeaveLog();
		adjustment.setDays(new BigDecimal(1));
		adjustment.setRemark("長期服務");
		service(LeaveService.class).saveOrUpdateAlLeaveLog(adjustment, policy.getId());

		login("209", "123456");
		Document mine = click(render("staff/MyLeaveManagement"), "switchcategory/annualPolicy");
		Document details = click(mine, "/staff/myannualpolicydetails/" + policy.getId());
		assertTrue(click(details, "/staff/myalleaveloginfo/" + policy.getId()).toString().contains("長期服務"));

		login("208", "123456");
		// The head switches to advanced mode before the department policy listing is rendered; the
		// page this click returns is not needed.
		click(render("Home"), ".advanced");
		Document listed = render("dept/AnnualPolicyListing");
		// The head sees the subordinate's policy, identified by the subordinate's Chinese name.
		assertTrue(click(listed, "/dept/annualpolicydetails/" + policy.getId()).toString().contains(staff.getChiName()));
	}

	@Test
	public void trimDataRecalculatesTheNextYearsPolicies() {
		Staff staff = staff("206", "D206");
		AnnualPolicyService annualPolicyService = service(AnnualPolicyService.class);
		// Policies for 2023 and 2024 are created by the service before any leave exists.
		annualPolicyService.createAnnualpolicy(2023, staff);
		annualPolicyService.createAnnualpolicy(2024, staff);
		// An approved three-day AL leave in June 2023, stored directly; the test expects the
		// TrimData run for 2023 to count it.
		Leave leave = new Leave();
		leave.setStaffId(staff.getId());
		leave.setTypeId(LeaveType.AL_ID);
		leave.setApplyDate(date("2023-06-01"));
		leave.setBeginDate(date("2023-06-05"));
		leave.setEndDate(date("2023-06-07"));
		leave.setDays(3);
		leave.setOpinionStatus(DataStatus.APPROVED);
		leave.setStatus(DataStatus.APPROVED);
		service(Dao.class).saveOrUpdate(leave);

		login("admin", "123456");
		submit(render("TrimData"), "trimForm", "year", "2023");
		AnnualPolicy policy2023 = annualPolicyService.findAnnualPolicyByStaffIdAndYear(staff.getId(), 2023);
		AnnualPolicy policy2024 = annualPolicyService.findAnnualPolicyByStaffIdAndYear(staff.getId(), 2024);
		assertEquals(Integer.valueOf(3), policy2023.getAlDaysUsed());
		// The 2024 carry-forward equals the 2023 initial AL days minus the 3 used, e.g. 7 minus 3
		// gives 4; compareTo is used so a scale difference such as 4 against 4.0 does not fail the
		// check.
		assertEquals(0, policy2023.getInitAlDays().subtract(new BigDecimal(3)).compareTo(policy2024.getTfLeave()));
	}

	/**
	 * A staff member of a new department since 2020, past the forced first-login pages.
	 */
	private static Staff staff(String staffNo, String departmentCode) {
		return staff(staffNo, newPositionRecord(departmentCode));
	}

	/**
	 * A staff member in the department, position and roster type of another.
	 */
	private static Staff staff(String staffNo, Staff colleague) {
		// Copies the colleague's department, position, grading and roster type into a regular
		// position record, so both staff share one department.
		PositionRecord record = new PositionRecord();
		record.setDepartmentId(colleague.getDepartmentId());
		record.setPositionId(colleague.getPositionId());
		record.setGradingId(colleague.getGradingId());
		record.setRosterTypeId(colleague.getRosterTypeId());
		record.setStatus(PositionStatus.REGULAR);
		return staff(staffNo, record);
	}

	private static Staff staff(String staffNo, PositionRecord record) {
		// Effective and hire dates of 2020-01-01 lie before every date the tests use.
		record.setEffectiveDate(date("2020-01-01"));
		Staff staff = newStaff(staffNo, "陳", "大文" + staffNo, record);
		staff.setHireDate(date("2020-01-01"));
		// Both flags are turned off so a login goes straight to the normal pages instead of the
		// forced password and details pages.
		staff.setFirstLogin(YesOrNo.NO);
		staff.setChangePasswordRequired(YesOrNo.NO);
		// Saves the staff with the dates and flags set above.
		service(Dao.class).saveOrUpdate(staff);
		return staff;
	}

	private static void roster(Staff staff, String day, Long typeId) {
		Roster roster = new Roster();
		roster.setStaffId(staff.getId());
		roster.setDate(date(day));
		roster.setTypeId(typeId);
		service(Dao.class).saveOrUpdate(roster);
	}

	private static List<Leave> leaves(Staff staff) {
		// Filters on the staff.id property path; the tests call get(0) on the result only when a
		// single leave exists.
		return service(Dao.class).list(Leave.class, Arrays.asList(Restrictions.eq("staff.id", staff.getId())));
	}

	/**
	 * What POST /api/dateChange answers for the dates, staff and leave type: the "days" value.
	 */
	private static String dateChange(String beginDate, String endDate, Long staffId, Long typeId) {
		// The body is held in the inherited requestBody field while the API page is rendered, with
		// every value sent as a string.
		requestBody = new JSONObject("beginDate", beginDate, "endDate", endDate, "staffId", staffId.toString(),
				"typeId", typeId.toString()).toString();
		try {
			// The response output is parsed as JSON and its days value is turned into text, so
			// callers compare strings.
			return new JSONObject(tester.renderPageAndReturnResponse("api/dateChange").getOutput()).get("days")
					.toString();
		} finally {
			// Reset in finally so later renders in the same test, even after a failed parse, are
			// not sent this body.
			requestBody = null;
		}
	}

	private static Date date(String text) {
		try {
			// A new formatter is made on each call; it parses in the default time zone with
			// lenient rules, and text that does not start with a date, such as "next week",
			// throws.
			return new SimpleDateFormat("yyyy-MM-dd").parse(text);
		} catch (ParseException e) {
			// Rethrown unchecked so callers need no throws clause.
			throw new IllegalArgumentException(e);
		}
	}
}
