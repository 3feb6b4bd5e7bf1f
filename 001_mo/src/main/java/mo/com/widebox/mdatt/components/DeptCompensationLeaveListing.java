/*
 * Lists compensation leave for the department view, filtered by department, staff number, Chinese
 * name, staff status and a date range, all kept in the session with @Persist. The first render of
 * a session sets the status filter to ACTIVE. Clear resets isNotFirst, so that default returns on
 * the next render. Search and clear both return the grid to page 1, and results sort by date
 * descending unless the user picked a sort.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.CompensationLeave;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.AutoCompleteService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

/**
 * 部门补假 Component class.
 */
public class DeptCompensationLeaveListing extends BaseComponent {
    @Component
    private MyGrid grid;

    @Inject
    private LeaveService leaveService;

    @Inject
    private AutoCompleteService autoCompleteService;

    @Inject
    private AppService appService;


    @Property
    private List<CompensationLeave> rows;

    @Property
    private CompensationLeave row;
    
    @Persist
    @Property
    private Long departmentId;

    @Persist
    @Property
    private String staffNo;

    @Persist
    @Property
    private String staffChiName;

    @Persist
    @Property
    private StaffStatus staffStatus;

    @Persist
    @Property
    private Date beginDate;

    @Persist
    @Property
    private Date endDate;
    
    /**
     * Stays false until the first render; beginRender sets it and clear resets it.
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
        departmentId = null;
        staffNo = null;
        staffChiName = null;
        staffStatus = null;
        beginDate = null;
        endDate = null;
        isNotFirst = false;
    }

    @BeginRender
    public void beginRender() {
        // Applies the ACTIVE default only once per session, so a status the user changes later is
        // not overwritten.
        if(!isNotFirst){
            staffStatus = StaffStatus.ACTIVE;
        }
        isNotFirst = true;
        rows = leaveService.listCompensationLeaveForDept(getCriterions());
    }

    @BeforeRenderTemplate
    public void setupGrid() {
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            grid.getSortModel().updateSort("date");
            // The repeated updateSort on date flips Tapestry's grid sort to descending.
            grid.getSortModel().updateSort("date");
        }
    }

    public List<Criterion> getCriterions() {
        List<Criterion> crits = new ArrayList<Criterion>();
        // Staff number must match exactly. The Chinese name matches case-insensitively anywhere in
        // the value, so part of a name finds the full one.
        if (staffNo != null) {
            crits.add(Restrictions.eq("staffNo", staffNo));
        }
        if (staffChiName != null) {
            crits.add(Restrictions.ilike("staffChiName", staffChiName, MatchMode.ANYWHERE));
        }
        if (staffStatus != null) {
            crits.add(Restrictions.eq("staffStatus", staffStatus));
        }
        if(departmentId!=null){
            crits.add(Restrictions.eq("departmentId", departmentId));
        }
        if (beginDate != null){
            crits.add(Restrictions.ge("date",this.beginDate));
        }
        if (endDate != null){
            // Makes the end date inclusive by keeping dates before the next day. An end date of 10
            // March keeps any time on 10 March but nothing on 11 March.
            Date date = CalendarHelper.increaseDays(endDate, 1);
            crits.add(Restrictions.lt("date", date));
        }
        // Any criteria that handleCritsForView adds to this list become part of the same query.
        appService.handleCritsForView(crits);
        return crits;
    }

    /**
     * Tapestry routes the provideCompletions event of the staffChiName field here, and the
     * suggestions are looked up on staff chiName for the typed text.
     */
    public List<String> onProvideCompletionsFromStaffChiName(String partial) {
        return autoCompleteService.getCompletionsOfStaff("chiName", partial);
    }
}
