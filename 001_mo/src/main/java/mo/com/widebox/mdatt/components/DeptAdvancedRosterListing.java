/*
 * Lists advanced rosters filtered by an example object and an optional date window, with the
 * newest createDate first by default. The example and both dates are kept in the session with
 * @Persist, so the filter lasts across requests until clear resets it. Search and clear both
 * return the grid to page 1, so the current page cannot lie past the end of a shorter result.
 */
package mo.com.widebox.mdatt.components;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.AdvancedRoster;
import mo.com.widebox.mdatt.entities.examples.AdvancedRosterExample;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.RosterService;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

/**
 * 部门预先编更 Component class.
 */
public class DeptAdvancedRosterListing extends BaseComponent{
    @Component
    private MyGrid grid;
    
    @Inject
    private RosterService rosterService;

    @Inject
    private AppService appService;

    
    @Property
    private AdvancedRoster row;
    
    @Property
    private List<AdvancedRoster> rows;
    
    @Persist
    @Property
    private AdvancedRosterExample example;
    
    @Persist
    @Property
    private Date beginDate;

    @Persist
    @Property
    private Date endDate;

    
    public int getRowCount(){
        return rows.size();
    }
    
    public void onSelectedFromSearch(){
        grid.setCurrentPage(1);
    }
    
    public void onSelectedFromClear() {
        grid.setCurrentPage(1);
        example = new AdvancedRosterExample();
        beginDate = null;
        endDate = null;
    }
    
    @BeginRender
    public void beginRender(){
        // The persisted example is null on the first render of a session, and the query needs one.
        if(example == null){
            example = new AdvancedRosterExample();
        }
        rows = rosterService.listAdvancedRoster(example,getCriterions());
    }
     
    @BeforeRenderTemplate
    public void setupGrid() {
        if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
            // In Tapestry's grid sort model a second updateSort on the same column flips it from
            // ascending to descending.
            grid.getSortModel().updateSort("createDate");
            grid.getSortModel().updateSort("createDate");
        }
    }
    
    private List<Criterion> getCriterions(){
        List<Criterion> crits = new ArrayList<Criterion>();
        if (beginDate != null){
            // Together these two keep rosters whose period overlaps the window. With a window of
            // 1–10 March, a roster from 25 Feb to 2 Mar matches, while one ending 28 Feb does not.
            crits.add(Restrictions.ge("endDate",this.beginDate));
        }
        if (endDate != null){
            crits.add(Restrictions.le("beginDate", this.endDate));
        }
        // Any criteria that handleCritsOnlyDept adds to this list become part of the same query.
        appService.handleCritsOnlyDept(crits, true);
        return crits;
    }
}
