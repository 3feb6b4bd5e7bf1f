/*
 * Builds a yearly PDF leave report for a filtered set of staff. The chosen year becomes a
 * half-open range from its first day up to the first day of the next year. The inherited findStaff
 * selects staff using the persisted filters, and their ids drive a query for approved leaves that
 * overlap that year. The distinct departments of those staff are sorted, then the staff, leaves,
 * departments, the year's holidays and the inherited position-record map are put into a
 * ReportCondition that the B2 printer renders.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.tapestry5.report.ReportOutputFormat;
import info.privonor.tapestry5.report.ReportPrinter;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.Holiday;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.ReportOrder;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.services.HolidayService;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

@SuppressWarnings("rawtypes")
public class Report_B2 extends BaseReportComponent {

    @InjectService("printer_B2")
    private ReportPrinter printer_B2;
    @Inject
    private Session session;
    @Inject
    private HolidayService holidayService;

    @Component
    private Form reportForm;

    /**
     * Persisted in the session so the chosen year survives the form round trip; onSuccess computes
     * year + 1, so it must be non-null by then.
     */
    @Persist
    @Property
    private Integer year;

    @Persist
    @Property
    private Long positionId;

    @Persist
    @Property
    private Long departmentId;

    @Persist
    @Property
    private String staffNo;

    @Persist
    @Property
    private String chiName;

    @Persist
    @Property
    private String engName;

    @Persist
    @Property
    private StaffStatus staffStatus;

    @Persist
    @Property
    private String reportColumn;

    @Persist
    @Property
    private ReportOrder reportOrder;

    @BeginRender
    public void beginRender() {

        // Defaults to the current year only when no year is persisted yet, so a user's earlier
        // choice is kept across renders.
        if (year == null) {
            year = CalendarHelper.yearOfToday();
        }
    }

    @SuppressWarnings("unchecked")
    public StreamResponse onSuccess() {
        ReportCondition condition = new ReportCondition();
        Date dayBegin = CalendarHelper.firstDayOfYear(year);
        // Exclusive upper bound: for year Y this is the first day of Y + 1, and the leave and
        // holiday queries compare against it with lt so they stop before the next year begins.
        Date dayEnd = CalendarHelper.firstDayOfYear(year + 1);
        List<Staff> staffs = findStaff(positionId, departmentId, staffNo, chiName, engName, reportColumn, reportOrder, staffStatus, dayEnd);
        // A set collapses staff of the same department into one entry; the sort that follows needs
        // Department to be Comparable.
        Set<Department> departmentSet = new HashSet<Department>();
        List<Long> staffIds = new ArrayList<Long>();
        // placeholder id keeps the IN clause non-empty
        staffIds.add(ApplicationConstants.NEGATIVE_ONE);
        for (Staff staff : staffs) {
            staffIds.add(staff.getId());
            departmentSet.add(staff.getDepartment());
        }
        List<Department> departments = new ArrayList<Department>(departmentSet);
        Collections.sort(departments);
        List<Leave> leaves = findLeave(staffIds, dayBegin, dayEnd);
        Map<Long, PositionRecord> positionRecordMap = getPositionRecordMap(dayEnd);
        condition.put("positionRecordMap", positionRecordMap);
        condition.put("leaves", leaves);
        condition.put("staffs", staffs);
        condition.put("departments", departments);
        condition.put("year", year);
        condition.put("holidays", findHolidays(dayBegin, dayEnd));

        return printer_B2.print(condition, ReportOutputFormat.PDF);
    }

    private List<Holiday> findHolidays(Date dayBegin, Date dayEnd) {
        // Same half-open window as the leave query: ge on the year's first day and lt on the next
        // year's first day, so a holiday falling on that next first day is excluded.
        return holidayService.listHoliday(Arrays.asList(Restrictions.ge("date", dayBegin), Restrictions.lt("date", dayEnd)));
    }

    @SuppressWarnings("unchecked")
    private List<Leave> findLeave(List<Long> staffIds, Date beginDate, Date endDate) {
        // Overlap test rather than containment: a leave is kept when it ends on or after the
        // year's first day and starts before the next year, so a leave that began in the previous
        // year and runs into this one is included; only APPROVED leaves count.
        return session.createCriteria(Leave.class)
                .add(Restrictions.ge("endDate", beginDate)).add(Restrictions.lt("beginDate", endDate))
                .add(Restrictions.in("staff.id", staffIds)).add(Restrictions.eq("status", DataStatus.APPROVED)).list();
    }
}
