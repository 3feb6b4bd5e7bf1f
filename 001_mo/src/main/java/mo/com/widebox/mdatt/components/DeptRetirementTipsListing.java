/*
 * Lists active staff whose retirement date falls between today and today plus RETIREMENT_REMIND
 * days. The criteria are rebuilt at each render, passed through AppService.handleCritsForView and
 * run by StaffService against StaffView. The grid uses a StaffView display model in which all
 * columns go through TapestryHelper.unSortAllColumns.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.CalendarHelper;
import info.privonor.utils.TapestryHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.StaffView;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class DeptRetirementTipsListing extends BaseComponent {
    @Inject
    private Messages messages;

    @Inject
    private BeanModelSource beanModelSource;

    @Inject
    private StaffService staffService;

    @Inject
    private AppService appService;

    @Property
    private List<StaffView> rows;

    @Property
    private StaffView row;

    public int getRowCount() {
        return rows.size();
    }

    @BeginRender
    public void beginRender() {
        rows = staffService.listStaffView(getCriterions());
    }

    public List<Criterion> getCriterions() {
        List<Criterion> crits = new ArrayList<Criterion>();
        crits.add(Restrictions.eq("staffStatus", StaffStatus.ACTIVE));
        Date begin = CalendarHelper.today();
        Date end = CalendarHelper.increaseDays(begin, ApplicationConstants.RETIREMENT_REMIND);
        // between includes both ends, so staff retiring today and on the window's last day are
        // both shown, while someone who retired yesterday drops off.
        crits.add(Restrictions.between("retireDate", begin, end));

        return appService.handleCritsForView(crits);
    }

    public BeanModel<StaffView> getModel() {
        // Built afresh on every call, so changes made to one model do not carry over to the next
        // call.
        BeanModel<StaffView> model =
                beanModelSource.createDisplayModel(StaffView.class, messages);
        TapestryHelper.unSortAllColumns(model);
        return model;
    }
}
