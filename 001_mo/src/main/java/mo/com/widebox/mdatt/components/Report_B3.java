/*
 * Produces a PDF leave report for a user-chosen date range. The form's validate handler requires
 * both dates and rejects a begin after the end; only when it records no error does Tapestry fire
 * onSuccess. onSuccess selects staff with the inherited findStaff, collects their ids and sorted
 * distinct departments, and loads leaves for those staff using criteria that getCriterions builds
 * from the persisted fields, including an optional leave type. Staff, leaves, departments, the
 * range and the inherited position-record map go into a ReportCondition rendered by the B3
 * printer.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.tapestry5.report.ReportOutputFormat;
import info.privonor.tapestry5.report.ReportPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.ReportOrder;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.internal.ApplicationConstants;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

@SuppressWarnings("rawtypes")
public class Report_B3 extends BaseReportComponent {

    @Component
    private Form reportForm;
    @InjectService("printer_B3")
    private ReportPrinter printer_B3;
    @Inject
    private Session session;

    @Persist
    @Property
    private Date dayBegin;

    @Persist
    @Property
    private Date dayEnd;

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

    /**
     * Optional filter: when null, getCriterions adds no type restriction and leaves of every type
     * are reported.
     */
    @Persist
    @Property
    private Long leaveTypeId;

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
     * Errors recorded here stop the form's success event, so onSuccess can rely on both dates
     * being set and begin not after end; equal dates pass, giving a one-day range.
     */
    public void onValidateFromReportForm() {
        if (dayBegin == null) {
            reportForm.recordError(getMessages().get("dayBegin-no-null"));
        }
        if (dayEnd == null) {
            reportForm.recordError(getMessages().get("dayEnd-no-null"));
        }
        if (dayBegin != null && dayEnd != null) {
            if (dayBegin.compareTo(dayEnd) > 0) {
                reportForm.recordError(getMessages().get("begin-after-end"));

            }
        }
    }

    @SuppressWarnings("unchecked")
    public StreamResponse onSuccess() {
        ReportCondition condition = new ReportCondition();
        // The range end is the reference date handed to the inherited staff lookup and, below, to
        // the position-record map.
        List<Staff> staffs = findStaff(positionId, departmentId, staffNo,
                chiName, engName, reportColumn, reportOrder, staffStatus,
                dayEnd);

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

        List<Leave> leaves = findLeave(staffIds);
        Map<Long, PositionRecord> positionRecordMap = getPositionRecordMap(dayEnd);
        condition.put("positionRecordMap", positionRecordMap);
        condition.put("leaves", leaves);
        condition.put("staffs", staffs);
        condition.put("departments", departments);
        condition.put("dayBegin", dayBegin);
        condition.put("dayEnd", dayEnd);

        return printer_B3.print(condition, ReportOutputFormat.PDF);
    }

    @SuppressWarnings("unchecked")
    private List<Leave> findLeave(List<Long> staffIds) {
        // Newest leaves first: results are ordered by beginDate descending, with the criteria from
        // getCriterions added afterwards.
        Criteria cri = session.createCriteria(Leave.class)
                .addOrder(Order.desc("beginDate"))
                .add(Restrictions.in("staff.id", staffIds));

        for (Criterion c : getCriterions()) {
            cri.add(c);
        }
        return cri.list();

    }

    /**
     * Builds the leave filter from component state, so it must run after the form values are
     * bound. Status is always restricted to APPROVED. The date bounds are an overlap test with
     * both ends inclusive, unlike B2's exclusive end, so a leave beginning exactly on dayEnd is
     * kept. A null bound adds no restriction on that side.
     */
    private Criterion[] getCriterions() {
        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(Restrictions.eq("status", DataStatus.APPROVED));
        if (leaveTypeId != null) {
            crits.add(Restrictions.eq("type.id", leaveTypeId));
        }
        if (dayBegin != null) {
            crits.add(Restrictions.ge("endDate", dayBegin));
        }
        if (dayEnd != null) {
            crits.add(Restrictions.le("beginDate", dayEnd));
        }
        return crits.toArray(new Criterion[0]);
    }

}
