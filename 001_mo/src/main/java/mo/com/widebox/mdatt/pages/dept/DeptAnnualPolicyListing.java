/*
 * Lists annual leave policies for department heads, filtered by year, staff number, names, staff
 * status and department. The filters are kept in the session. Search and clear only move the grid
 * back to its first page, and the next render builds a Hibernate criteria query from whatever
 * filters are set, plus the restrictions from appService.handleCrits. Year and status get defaults
 * at render time, and the grid sorts by staffNo when no sort is chosen.
 */
package mo.com.widebox.mdatt.pages.dept;

import info.privonor.utils.CalendarHelper;
import info.privonor.utils.MathHelper;

import java.math.BigDecimal;
import java.util.List;

import mo.com.widebox.mdatt.components.MyGrid;
import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.AutoCompleteService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * 部門年假政策記錄
 */
public class DeptAnnualPolicyListing extends DepartmentPage {
    @Component
    private MyGrid grid;

    @Inject
    private Session session;

    @Inject
    private AutoCompleteService autoCompleteService;

    @Inject
    private AppService appService;

    @Inject
    private LeaveService leaveService;

    @Property
    private AnnualPolicy row;

    @Property
    private List<AnnualPolicy> rows;

    @Persist
    @Property
    private Integer year;

    @Persist
    @Property
    private String staffNo;

    @Persist
    @Property
    private String staffChiName;

    @Persist
    @Property
    private String staffEngName;

    @Persist
    @Property
    private StaffStatus staffStatus;

    @Persist
    @Property
    private Long departmentId;

    public int getRowCount() {
        return rows.size();
    }

    public void onSelectedFromSearch() {
        // Going back to page 1 keeps a smaller result from leaving the grid past its last page.
        grid.setCurrentPage(1);
    }

    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        // Year and status are reset to the current year and ACTIVE at the next render, so clear
        // does not show all years or all statuses.
        year = null;
        departmentId = null;
        staffNo = null;
        staffChiName = null;
        staffEngName = null;
        staffStatus = null;
    }

    public void beginRender() {
        super.beginRender();
        if (year == null) {
            year = CalendarHelper.yearOfToday();
        }
        if (staffStatus == null) {
            staffStatus = StaffStatus.ACTIVE;
        }
        rows = listAnnualPolicy();
        // The default sort is set only when there are rows and the user has not picked a sort, so
        // a sort the user chose is kept.
        if ((getRowCount() > 0) && (grid.getSortModel().getSortConstraints().size() == 0)) {
            grid.getSortModel().updateSort("staffNo");
        }
    }

    public List<AnnualPolicy> listAnnualPolicy() {
        // The staff alias lets the filters reach staff fields, and rows come newest year first
        // before any grid sort.
        Criteria crit = session.createCriteria(AnnualPolicy.class).createAlias("staff", "staff")
                .addOrder(Order.desc("year"));
        if (year != null) {
            crit.add(Restrictions.eq("year", year));
        }

        // Staff number must match exactly, while the two name filters below match case-insensitive
        // substrings; for example, a filter of an matches any name containing AN or an.
        if (staffNo != null) {
            crit.add(Restrictions.eq("staff.staffNo", staffNo));
        }

        if (staffChiName != null) {
            crit.add(Restrictions.ilike("staff.chiName", staffChiName, MatchMode.ANYWHERE));
        }

        if (staffEngName != null) {
            crit.add(Restrictions.ilike("staff.engName", staffEngName, MatchMode.ANYWHERE));
        }
        if (staffStatus != null) {
            crit.add(Restrictions.eq("staff.staffStatus", staffStatus));
        }

        // The department join is added only when filtering by department, so other queries skip
        // it.
        if (departmentId != null) {
            crit.createAlias("staff.department", "department");
            crit.add(Restrictions.eq("department.id", departmentId));
        }

        // Restrictions from appService are added to every query, whatever the page filters are.
        List<Criterion> crits = appService.handleCrits(null, false);
        for (Criterion criterion : crits) {
            crit.add(criterion);
        }
        return crit.list();
    }

    public List<String> onProvideCompletionsFromStaffChiName(String partial) {
        return autoCompleteService.getCompletionsOfStaff("chiName", partial);
    }

    public String getTfLeaveDays() {
        BigDecimal tfLeaveLogDays = leaveService.calculateTfLeaveLogDays(row.getId());
        return StringHelper.format(MathHelper.sum(row.getTfLeave(), tfLeaveLogDays));
    }


}
