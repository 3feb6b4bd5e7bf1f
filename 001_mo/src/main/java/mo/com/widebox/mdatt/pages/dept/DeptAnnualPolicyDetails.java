/*
 * Shows one annual leave policy to a department head. The policy id comes from the activation
 * context. On each render, beginRender reloads the row and redirects to DeptLeaveManagement when
 * the lookup gives no stored policy, so only existing policies are shown.
 */
package mo.com.widebox.mdatt.pages.dept;

import info.privonor.tapestry5.RedirectException;
import info.privonor.tapestry5.hibernate.PersistService;
import info.privonor.utils.MathHelper;

import java.math.BigDecimal;

import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AnnualPolicyService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class DeptAnnualPolicyDetails extends DepartmentPage {
    @Inject
    private Messages messages;

    @Inject
    private PersistService persistService;

    @Inject
    private AnnualPolicyService annualPolicyService;

    @Inject
    private LeaveService leaveService;

    @Persist
    @Property
    private Long id;

    /**
     * The row is kept in the session, but it is also reloaded before render and before a submit.
     */
    @Persist
    @Property
    private AnnualPolicy row;

    public void onPrepareForSubmit() {
        row = annualPolicyService.findAnnualPolicy(id, null);
    }

    public String getDetailsLabel() {
        return messages.get(row.getId() == null ? "add" : "view-or-update");
    }

    public Object onActivate(EventContext eventContext) {
        super.onActivate(eventContext);
        id = null;
        if (eventContext.getCount() > 0) {
            id = eventContext.get(Long.class, 0);
        }
        return null;
    }

    public Long onPassivate() {
        return id;
    }

    public void beginRender() {
        super.beginRender();
        row = annualPolicyService.findAnnualPolicy(id, null);
        id = row.getId();
        if (id == null) {
            throw new RedirectException(DeptLeaveManagement.class);
        }
    }

    /**
     * Adds row.getTfLeave() to the log days that leaveService calculates for this policy id, then
     * formats the sum with StringHelper.
     */
    public String getTfLeaveDays() {
        BigDecimal tfLeaveLogDays = leaveService.calculateTfLeaveLogDays(row.getId());
        return StringHelper.format(MathHelper.sum(row.getTfLeave(), tfLeaveLogDays));
    }
}
