/*
 * A staff page that lists the transfer-leave log entries of one annual policy belonging to the
 * signed-in user, with their total. The policy id comes from the first activation context value.
 * It is kept in the session through @Persist and written back into page links by onPassivate.
 * beginRender looks the policy up restricted to the current user and redirects to
 * MyLeaveManagement when the result has no id. Otherwise it loads the grid rows and a blank row;
 * getModel and getTfLeaveLogDays then serve the grid and the total.
 */
package mo.com.widebox.mdatt.pages.staff;

import info.privonor.tapestry5.RedirectException;
import info.privonor.utils.TapestryHelper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.entities.TfLeaveLog;
import mo.com.widebox.mdatt.services.AnnualPolicyService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.criterion.Restrictions;

public class MyTfLeaveLogInfo extends StaffPage {
    @Inject
    private Messages messages;
    @Inject
    private LeaveService leaveService;
    @Inject
    private AnnualPolicyService annualPolicyService;

    @Inject
    private BeanModelSource beanModelSource;

    @Persist
    @Property
    private Long annualPolicyId;

    @Property
    private AnnualPolicy annualPolicy;

    @Property
    private TfLeaveLog row;

    @Property
    private List<TfLeaveLog> rows;

    /**
     * Rows without an id, such as the blank row created in beginRender, get the "add" label;
     * stored rows get "view-or-update".
     */
    public String getDetailsLabel(){
        return messages.get(row.getId() == null ? "add" : "view-or-update");
    }


    @Override
    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        // Cleared first so that a request without context does not fall back to the id persisted
        // from an earlier visit.
        annualPolicyId = null;
        if(eventContext.getCount() > 0){
            annualPolicyId = eventContext.get(Long.class, 0);
        }
        return null;
    }

    public Long onPassivate(){
        return annualPolicyId;
    }

    @Override
    public void beginRender(){
        super.beginRender();
        annualPolicy = annualPolicyService.findAnnualPolicy(annualPolicyId, getCurrentUserId());
        // Overwrites the requested id with the id of the policy actually found under the current
        // user's ownership check, so onPassivate and the queries below only ever use that checked
        // id.
        annualPolicyId = annualPolicy.getId();
        if(annualPolicyId == null){
            throw new RedirectException(MyLeaveManagement.class);
        }
        row = new TfLeaveLog();
        rows = leaveService.listTfLeaveLog(Arrays.asList(Restrictions.eq("annualPolicy.id", annualPolicyId)));
    }

    public BeanModel<TfLeaveLog> getModel(){
        BeanModel<TfLeaveLog> model = beanModelSource.createDisplayModel(TfLeaveLog.class, messages);
        // Every column is made unsortable.
        TapestryHelper.unSortAllColumns(model);
        return model;
    }


    public BigDecimal getTfLeaveLogDays(){
        // Totals the logs for the checked policy id rather than summing the rows shown.
        return leaveService.calculateTfLeaveLogDays(annualPolicyId);
    }
}
