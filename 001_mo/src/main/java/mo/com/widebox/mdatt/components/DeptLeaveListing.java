/*
 * Search listing of leave applications, backed by a Hibernate Criteria query that is re-run on
 * every render. Filter fields are persisted in the session so they survive paging and sorting.
 * Search and Clear both return the grid to page one, and Clear also empties every filter. The
 * first render in a session, and the first after Clear, default the filter to submitted leaves of
 * active staff. Results are further limited to leaves whose opinionId or approverId is the current
 * user, or that meet the criteria returned by AppService.handleCrits.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.CalendarHelper;

import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.examples.LeaveExample;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.AutoCompleteService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class DeptLeaveListing extends BaseComponent {
    @Inject
    private Session session;

    @Inject
    private LeaveService leaveService;

    @Inject
    private AutoCompleteService autoCompleteService;

    @Inject
    private AppService appService;

    @Component
    private MyGrid grid;

    @Property
    private Leave row;

    @Property
    private List<Leave> rows;

    @Persist
    @Property
    private Date beginDate;

    @Persist
    @Property
    private Date endDate;

    @Persist
    @Property
    private Date beginDate2;

    @Persist
    @Property
    private Date endDate2;

    @Persist
    @Property
    private String staffNo;

    @Persist
    @Property
    private String staffChiName;

    @Persist
    @Property
    private Long departmentId;

    @Persist
    @Property
    private Long typeId;

    @Persist
    @Property
    private LeaveExample example;

    @Persist
    @Property
    private StaffStatus staffStatus;

    /**
     * Marks that the first-render defaults have been applied; Clear sets it back to false so they
     * apply again.
     */
    @Persist
    @Property
    private boolean isNotFirst;

    public int getRowCount() {
        return rows.size();
    }

    public void onSelectedFromSearch() {
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        beginDate = null;
        endDate = null;
        beginDate2 = null;
        endDate2 = null;
        staffNo = null;
        staffChiName = null;
        staffStatus = null;
        departmentId = null;
        typeId = null;
        isNotFirst = false;
        // A fresh example drops any status set on the old one, and beginRender then sets SUBMITTED
        // again because isNotFirst is false.
        example = new LeaveExample();
    }

    @BeginRender
    public void beginRender() {
        if (example == null) {
            example = new LeaveExample();
        }
        if (!isNotFirst) {
            example.setStatus(DataStatus.SUBMITTED);
            staffStatus = StaffStatus.ACTIVE;
        }
        isNotFirst = true;
        rows = listLeave();
    }

    @BeforeRenderTemplate
    public void setupGrid() {
        // When there are rows and no column is sorted, two updateSort calls on the same column
        // sort it ascending and then flip it to descending, so the latest apply dates come first.
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("applyDate");
            grid.getSortModel().updateSort("applyDate");
        }
    }

    public List<Leave> listLeave() {
        Criteria crit = session.createCriteria(Leave.class);
        // Example matches only the non-null properties of the example bean, comparing string
        // properties case-insensitively anywhere in the value.
        crit.createAlias("staff", "staff")
                .add(Example.create(example).enableLike(MatchMode.ANYWHERE).ignoreCase());

        if (staffNo != null) {
            crit.add(Restrictions.eq("staff.staffNo", staffNo));
        }

        if (staffChiName != null) {
            crit.add(Restrictions.ilike("staff.chiName", staffChiName, MatchMode.ANYWHERE));
        }
        if (staffStatus != null) {
            crit.add(Restrictions.eq("staff.staffStatus", staffStatus));
        }

        // Together with endDate this keeps leaves that overlap the range: a leave qualifies if it
        // ends on or after beginDate and begins before the day after endDate.
        if (beginDate != null) {
            crit.add(Restrictions.ge("endDate", beginDate));
        }
        if (endDate != null) {
            // Adding one day makes endDate inclusive: for an endDate of 10 March, a leave
            // beginning at 15:00 on 10 March is still before 11 March and is kept.
            Date date = CalendarHelper.increaseDays(endDate, 1);
            crit.add(Restrictions.lt("beginDate", date));
        }
        if (beginDate2 != null) {
            crit.add(Restrictions.ge("applyDate", beginDate2));
        }
        if (endDate2 != null) {
            // The same one-day shift makes endDate2 inclusive for the apply date.
            Date date = CalendarHelper.increaseDays(endDate2, 1);
            crit.add(Restrictions.lt("applyDate", date));
        }

        if (departmentId != null) {
            // The department join is added only when this filter is in use.
            crit.createAlias("staff.department", "department");
            crit.add(Restrictions.eq("department.id", departmentId));
        }

        if (typeId != null) {
            crit.add(Restrictions.eq("type.id", typeId));
        }

        Conjunction cj = Restrictions.conjunction();
        List<Criterion> crits = appService.handleCrits(null, false);
        for (Criterion criterion : crits) {
            cj.add(criterion);
        }

        // A leave passes if the current user is its opinionId or approverId, or if it satisfies
        // all the criteria from handleCrits.
        Disjunction dj = Restrictions.disjunction();
        dj.add(Restrictions.eq("opinionId", getCurrentUserId()));
        dj.add(Restrictions.eq("approverId", getCurrentUserId()));
        dj.add(cj);
        crit.add(dj);

        return crit.list();
    }

    public List<String> onProvideCompletionsFromStaffChiName(String partial) {
        return autoCompleteService.getCompletionsOfStaff("chiName", partial);
    }

    public String getTypeText() {
        LeaveType type = row.getType();
        return type.getChiName();
    }
}
