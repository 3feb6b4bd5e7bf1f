/*
 * Lists active staff whose birthday this year falls inside the reemployment reminder window and
 * whose retirement date has already passed. The criteria are built at each render, passed through
 * AppService.handleCritsForView and run by StaffService against StaffView. The grid uses a display
 * model of StaffView, and getRemarkText supplies each row's remark.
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
import mo.com.widebox.mdatt.internal.StringHelper;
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

public class DeptReemployedListing extends BaseComponent {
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
        // The window runs from today to today plus REEMPLOYED_REMIND days, and between includes
        // both ends.
        Date end = CalendarHelper.increaseDays(begin, ApplicationConstants.REEMPLOYED_REMIND);
        crits.add(Restrictions.between("birthdateCurrentYear", begin, end));
        // retireDate must be strictly before today, so staff who retire today are not listed yet.
        crits.add(Restrictions.lt("retireDate", begin));

        return appService.handleCritsForView(crits);
    }


    public BeanModel<StaffView> getModel() {
        BeanModel<StaffView> model =
                beanModelSource.createDisplayModel(StaffView.class, messages);
        TapestryHelper.unSortAllColumns(model);
        return model;
    }

    public String getRemarkText() {
        // The remark date is the day after retirement, so a retireDate of 31 December gives 1
        // January of the next year. StringHelper.formatChinese formats it, and it is placed
        // between two fixed phrases.
        return new StringBuilder("自")
                .append(StringHelper.formatChinese(CalendarHelper.increaseDays(row.getRetireDate(), 1)))
                .append("返聘").toString();
    }
}
