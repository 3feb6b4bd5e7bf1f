/*
 * Gathers the data for the C1 attendance report and renders it as a PDF. printerC1 first selects
 * staff through findStaff, then uses their ids to load attendance, valid punch cards and approved
 * leaves for the range, adds holidays, and takes each staff member's position record in effect at
 * the end date. All of it goes to the injected printer_C1 under fixed ReportCondition keys. Each
 * call builds its own lists and maps, so nothing is shared between calls.
 */
package mo.com.widebox.mdatt.services;

import info.privonor.tapestry5.hibernate.Dao;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.tapestry5.report.ReportOutputFormat;
import info.privonor.tapestry5.report.ReportPrinter;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mo.com.widebox.mdatt.dtos.DayDescription;
import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.Holiday;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.AttendanceType;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.PunchCardStatus;
import mo.com.widebox.mdatt.entities.enums.ReportOrder;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.internal.ApplicationConstants;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class ReportServiceImpl implements ReportService {
	// 不列入报表的员工
	public static final List<Long> IGNORE_STAFF_IDS = Arrays.asList(182L, 183L, 184L, 6L);
	@Inject
	private Dao dao;
	@Inject
	private Session session;
	@Inject
	private AppService appService;
	/**
	 * Bound by service id, so the IoC registry must provide a ReportPrinter under exactly the id
	 * printer_C1.
	 */
	@InjectService("printer_C1")
	private ReportPrinter printer_C1;

	@Override
	@SuppressWarnings("unchecked")
	public List<Staff> findStaff(Long positionId, Long departmentId, String staffNo, String chiName, String engName,
			String reportColumn, ReportOrder reportOrder, StaffStatus staffStatus, Date end) {

		// The aliases let criteria and orders use position.* and department.* paths such as
		// position.seq and department.id; the ids in IGNORE_STAFF_IDS are excluded on every call.
		Criteria crit = session.createCriteria(Staff.class).createAlias("position", "position")
				.createAlias("department", "department").add(Restrictions.not(Restrictions.in("id", IGNORE_STAFF_IDS)));
		// reportColumn is the caller's primary sort property; any value other than
		// ReportOrder.ASC, null included, sorts descending.
		Order order = ReportOrder.ASC.equals(reportOrder) ? Order.asc(reportColumn) : Order.desc(reportColumn);
		// Only staff hired on or before the report end date are listed.
		crit.add(Restrictions.le("hireDate", end)).addOrder(order);
		// position.seq and then staffNo are appended as ascending tie-breakers, each skipped when
		// it is already the primary column so no property is ordered twice; reportColumn staffNo
		// with DESC gives staffNo desc, then position.seq asc.
		if (!"position.seq".equals(reportColumn)) {
			crit.addOrder(Order.asc("position.seq"));
		}
		if (!"staffNo".equals(reportColumn)) {
			crit.addOrder(Order.asc("staffNo"));
		}
		Criterion[] criterions = getCriterions(positionId, departmentId, staffNo, chiName, engName, staffStatus);
		for (Criterion c : criterions) {
			crit.add(c);
		}
		return crit.list();
	}

	/**
	 * staffStatus is always compared for equality, every other argument only when non-null;
	 * staffNo must match exactly, while chiName and engName match case-insensitively anywhere, so
	 * a search for ab matches xABy.
	 */
	private Criterion[] getCriterions(Long positionId, Long departmentId, String staffNo, String chiName,
			String engName, StaffStatus staffStatus) {
		List<Criterion> crits = new ArrayList<Criterion>();
		crits.add(Restrictions.eq("staffStatus", staffStatus));
		if (positionId != null) {
			crits.add(Restrictions.eq("position.id", positionId));
		}
		if (departmentId != null) {
			crits.add(Restrictions.eq("department.id", departmentId));
		}
		if (staffNo != null) {
			crits.add(Restrictions.eq("staffNo", staffNo));
		}
		if (chiName != null) {
			crits.add(Restrictions.ilike("chiName", chiName, MatchMode.ANYWHERE));
		}
		if (engName != null) {
			crits.add(Restrictions.ilike("engName", engName, MatchMode.ANYWHERE));
		}
		// The list is passed to appService.handleCrits before conversion, so whatever that call
		// places in the list also reaches the query.
		appService.handleCrits(crits, true);
		return crits.toArray(new Criterion[] {});
	}

	@Override
	public Map<Long, PositionRecord> getPositionRecordMap(Date dayEnd) {
		// Records effective on or before dayEnd come back newest first, so the first seen per
		// staff id is the one in effect that day; records effective on day 5 and day 20 with
		// dayEnd on day 15 leave only the day-5 one, and staff with no such record get no entry.
		List<PositionRecord> positionRecords = dao.list(PositionRecord.class,
				Arrays.asList(new SimpleExpression[] { Restrictions.le("effectiveDate", dayEnd) }), Order
						.desc("effectiveDate"));
		Map<Long, PositionRecord> map = new HashMap<Long, PositionRecord>();
		for (PositionRecord positionRecord : positionRecords) {
			Long staffId = positionRecord.getStaffId();
			// containsKey keeps the first, newest record; records sharing the same latest
			// effectiveDate are kept in whatever order the query returns them.
			if (!map.containsKey(staffId)) {
				map.put(staffId, positionRecord);
			}
		}
		return map;
	}

	@Override
	public StreamResponse printerC1(Date dateBegin, Date dateEnd, Long positionId, Long departmentId, String staffNo,
			String chiName, String engName, String reportColumn, ReportOrder reportOrder, StaffStatus staffStatus) {
		ReportCondition condition = new ReportCondition();
		List<Staff> staffs = findStaff(positionId, departmentId, staffNo, chiName, engName, reportColumn, reportOrder,
				staffStatus, dateEnd);
		Set<Department> departmentSet = new HashSet<Department>();
		List<Long> staffIds = new ArrayList<Long>();
		// The sentinel from ApplicationConstants keeps staffIds non-empty even when findStaff
		// finds nobody, so the later in restrictions on staff.id never receive an empty list.
		staffIds.add(ApplicationConstants.NEGATIVE_ONE);
		for (Staff staff : staffs) {
			staffIds.add(staff.getId());
			departmentSet.add(staff.getDepartment());
		}
		// The Set drops repeated departments; the sort relies on Department's natural ordering.
		List<Department> departments = new ArrayList<Department>(departmentSet);
		Collections.sort(departments);
		List<Attendance> attendances = findAttendance(staffIds, dateBegin, dateEnd);
		List<PunchCard> punchCards = findPunchCard(staffIds, dateBegin, dateEnd);
		List<DayDescription> dayDescriptions = new ArrayList<DayDescription>();
		// Holidays are added before leaves, so every holiday entry precedes every leave entry in
		// dayDescriptions.
		addHolidayToDayDes(dayDescriptions, dateBegin, dateEnd);
		addLeaveToDayDes(staffIds, dayDescriptions, dateBegin, dateEnd);
		Map<Long, PositionRecord> positionRecordMap = getPositionRecordMap(dateEnd);
		condition.put("positionRecordMap", positionRecordMap);
		condition.put("departments", departments);
		condition.put("attendances", attendances);
		condition.put("staffs", staffs);
		condition.put("punchCards", punchCards);
		condition.put("dayBegin", dateBegin);
		condition.put("dayEnd", dateEnd);
		condition.put("dayDescriptions", dayDescriptions);
		return printer_C1.print(condition, ReportOutputFormat.PDF);
	}

	private List<Attendance> findAttendance(List<Long> staffIds, Date dateBegin, Date dateEnd) {
		return dao.list(
				Attendance.class,
				Arrays.asList(new Criterion[] { Restrictions.ge("date", dateBegin), Restrictions.le("date", dateEnd),
						Restrictions.in("staff.id", staffIds) }));
	}

	private List<PunchCard> findPunchCard(List<Long> staffIds, Date dateBegin, Date dateEnd) {
		// The upper bound is exclusive and two days past dateEnd, so when dateEnd is the start of
		// a day, punches on dateEnd and on the day after are both included: dateEnd day 10 at
		// 00:00 gives end day 12 at 00:00.
		Date end = CalendarHelper.increaseDays(dateEnd, 2);
		return dao.list(PunchCard.class,
				Arrays.asList(new Criterion[] { Restrictions.ge("time", dateBegin), Restrictions.lt("time", end),
						Restrictions.eq("status", PunchCardStatus.VALID), Restrictions.in("staff.id", staffIds) }));
	}

	// 已批准的请假加入到dayDescriptions
	private void addLeaveToDayDes(List<Long> staffIds, List<DayDescription> dayDescriptions, Date dateBegin, Date dateEnd) {
		// A leave qualifies when approved and overlapping the range at all: it begins no later
		// than dateEnd and ends no earlier than dateBegin.
		List<Leave> leaves = dao.list(Leave.class, Arrays.asList(new Criterion[] {
				Restrictions.in("staff.id", staffIds), Restrictions.le("beginDate", dateEnd),
						Restrictions.ge("endDate", dateBegin), Restrictions.eq("status", DataStatus.APPROVED)}));
		for (Leave leave : leaves) {
			// Each leave is expanded over its own begin and end dates, not clipped to the report
			// range, so a leave straddling dateBegin also yields entries for days before it.
			addDayDescription(dayDescriptions, leave.getTypeName(), leave.getBeginDate(), leave.getEndDate(),
					AttendanceType.LEAVE, leave.getStaffId(), leave.getDescription());
		}
	}

	// 假日加入到dayDescriptions
	private void addHolidayToDayDes(List<DayDescription> dayDescriptions, Date dateBegin, Date dateEnd) {
		List<Holiday> holidays = dao.list(Holiday.class, Arrays.asList(new SimpleExpression[] {
				Restrictions.ge("date", dateBegin), Restrictions.le("date", dateEnd) }));
		for (Holiday holiday : holidays) {
			Date date = holiday.getDate();
			// A holiday covers one date and belongs to no staff member, so staffId and remark are
			// null.
			addDayDescription(dayDescriptions, holiday.getDescription(), date, date, AttendanceType.HOLIDAY, null, null);
		}
	}

	private void addDayDescription(List<DayDescription> dayDescriptions, String description, Date dayBegin,
			Date dayEnd, AttendanceType attendanceType, Long staffId, String remark) {
		// One DayDescription is appended per date from CalendarHelper.getDatesBetween, all sharing
		// the same staff id, description, type and remark.
		Date[] dates = CalendarHelper.getDatesBetween(dayBegin, dayEnd);
		for (Date date : dates) {
			DayDescription dayDescription = new DayDescription();
			dayDescription.setStaffId(staffId);
			dayDescription.setDate(date);
			dayDescription.setDescription(description);
			dayDescription.setAttendanceType(attendanceType);
			dayDescription.setRemark(remark);
			dayDescriptions.add(dayDescription);
		}
	}

}
