/*
 * Produces an annual-leave report for one year, as PDF or Excel. Staff are selected with the
 * inherited findStaff, using the first day of the following year as the reference date. Their ids
 * pick the AnnualPolicy rows for the chosen year, and those policies' ids pick the AlLeaveLog
 * rows, so the two queries must run in that order. The sorted distinct departments, the year, the
 * grouping flag and the inherited position-record map join them in the ReportCondition passed to
 * the B7 printer.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.tapestry5.report.ReportOutputFormat;
import info.privonor.tapestry5.report.ReportPrinter;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mo.com.widebox.mdatt.entities.AlLeaveLog;
import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.ReportFormat;
import mo.com.widebox.mdatt.entities.enums.ReportOrder;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.internal.ApplicationConstants;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class Report_B7 extends BaseReportComponent {

    @InjectService("printer_B7")
    private ReportPrinter printer_B7;
    @Inject
    private Session session;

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

    /**
     * Passed unchanged to the printer under the key group; it does not change which rows are
     * loaded.
     */
    @Persist
    @Property
    private boolean group;

    /**
     * Chooses the output type in onSuccess: only PDF gives a PDF, and any other value, including
     * null, yields Excel.
     */
    @Persist
    @Property
    private ReportFormat reportFormat;

    /**
     * Tapestry calls this by its method name during the begin-render phase without an annotation;
     * it defaults year to the current year only when none is persisted.
     */
    public void beginRender() {
        if (year == null) {
            year = CalendarHelper.yearOfToday();
        }
    }

    @SuppressWarnings("unchecked")
	public StreamResponse onSuccess() {
        ReportCondition condition = new ReportCondition();
        // For year Y this is the first day of Y + 1. Here it only serves as the reference date for
        // the staff lookup and the position-record map, because policies are matched by their year
        // field.
        Date dayEnd = CalendarHelper.firstDayOfYear(year + 1);
        List<Staff> staffs = findStaff(positionId, departmentId, staffNo, chiName, engName, reportColumn, reportOrder, staffStatus, dayEnd);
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
        List<AnnualPolicy> annualPolicys = findAnnualPolicy(staffIds);
        List<AlLeaveLog> alLeaveLogs = listAlLeaveLog(annualPolicys);
        Map<Long, PositionRecord> positionRecordMap = getPositionRecordMap(dayEnd);
        condition.put("positionRecordMap", positionRecordMap);
        condition.put("annualPolicys", annualPolicys);
        condition.put("alLeaveLogs", alLeaveLogs);
        condition.put("staffs", staffs);
        condition.put("departments", departments);
        condition.put("year", year);
        condition.put("group", group);

        return printer_B7.print(condition, ReportFormat.PDF.equals(reportFormat) ? ReportOutputFormat.PDF : ReportOutputFormat.EXCEL);
    }

    @SuppressWarnings("unchecked")
    private List<AnnualPolicy> findAnnualPolicy(List<Long> staffIds) {
        // Policies are matched on their own year value being equal to the selected year and on the
        // collected staff ids, placeholder included.
        return session.createCriteria(AnnualPolicy.class).add(Restrictions.eq("year", year))
                .add(Restrictions.in("staff.id", staffIds)).list();
    }

    @SuppressWarnings("unchecked")
    private List<AlLeaveLog> listAlLeaveLog(List<AnnualPolicy> annualPolicys) {
        List<Long> annualPolicyIds = new ArrayList<Long>();
        // Same placeholder as for staff ids: with no policies found, the IN list still holds one
        // element, so the log query stays valid.
        annualPolicyIds.add(ApplicationConstants.NEGATIVE_ONE);
        for (AnnualPolicy annualPolicy : annualPolicys) {
            annualPolicyIds.add(annualPolicy.getId());
        }
        return session.createCriteria(AlLeaveLog.class).add(Restrictions.in("annualPolicy.id", annualPolicyIds)).list();
    }
}
