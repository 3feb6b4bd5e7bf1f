/*
 * Lists the leave requests for one year that concern the current user as opinion giver or
 * approver, filtered by a Pending, Approved or All tab. The action links only set the persisted
 * year, action and status. beginRender fills in defaults (this year, Pending) and then builds the
 * Hibernate Criteria query in listLeave. Rows link to MobileDeptLeaveDetails, whose canApproved
 * check uses the same rule as the Pending filter.
 */
package mo.com.widebox.mdatt.pages.mobile;

import info.privonor.utils.CalendarHelper;

import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.StatusAction;
import mo.com.widebox.mdatt.services.AppService;

import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Conjunction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class MobileDeptLeaveListing extends MobilePage {

    @Inject
    private Session      session;
    @Inject
    private AppService   appService;
    @Inject
    private Messages     messages;
    @Property
    private List<Leave>  rows;
    @Property
    private Leave        row;
    /**
     * Persisted, so the chosen year and tab survive the redirect that follows each action link.
     */
    @Persist
    @Property
    private Integer      selectedYear; // 当前正在显示的数据年份
    @Persist
    @Property
    private DataStatus   status;
    @Persist
    @Property
    private StatusAction action;

    public void onActionFromLastYear() {
        selectedYear = CalendarHelper.getYear(CalendarHelper.today()) - 1;
    }

    public void onActionFromCurrentYear() {
        selectedYear = CalendarHelper.getYear(CalendarHelper.today());
    }

    public void onActionFromNextYear() {
        selectedYear = CalendarHelper.getYear(CalendarHelper.today()) + 1;
    }

    public void onActionFromPendingAction() {
        // Pending always pairs with SUBMITTED, and listLeave compares both opinionStatus and
        // status with this value.
        action = StatusAction.PENDING;
        status = DataStatus.SUBMITTED;
    }

    public void onActionFromApprovedAction() {
        action = StatusAction.APPROVED;
        status = DataStatus.APPROVED;
    }

    public void onActionFromAllAction() {
        action = StatusAction.ALL;
        // A null status means the All tab adds no status restriction.
        status = null;
    }

    @Override
    public void beginRender() {
        if (selectedYear == null) {
            selectedYear = CalendarHelper.getYear(CalendarHelper.today());
        }
        if (action == null) {
            action = StatusAction.PENDING;
            status = DataStatus.SUBMITTED;
        }
        rows = listLeave();
    }

    public List<Leave> listLeave() {
        Criteria crit = session.createCriteria(Leave.class);
        // The alias exposes the joined staff under the name "staff", so criteria from handleCrits
        // can refer to its properties.
        crit.createAlias("staff", "staff");

        Date beginDate = CalendarHelper.firstDayOfYear(selectedYear);
        // The range runs to January 1 of the next year, exclusive.
        Date endDate = CalendarHelper.firstDayOfYear(selectedYear + 1);

        // Starts from the criteria list returned by appService, which must accept the additions
        // below.
        List<Criterion> crits = appService.handleCrits(null, false);

        // The overlap test keeps any leave that touches the year, so one running from late
        // December into January shows under both years.
        crits.add(Restrictions.lt("beginDate", endDate));
        crits.add(Restrictions.ge("endDate", beginDate));

        if (StatusAction.PENDING.equals(action)) {
            // First branch: the current user gives the opinion and that opinion is still pending.
            Conjunction and1 = Restrictions.conjunction(Restrictions.eq("opinionId", getCurrentUserId()),
                    Restrictions.eq("opinionStatus", status));
            // Second branch: the approver's turn, reached once there is no opinion step or the
            // opinion has been approved, and the leave itself is still pending.
            Conjunction and2 = Restrictions.conjunction(
                    Restrictions.or( // 沒有意見簽核人，或意見簽核人已批准
                            Restrictions.isNull("opinionId"),
                            Restrictions.and(Restrictions.isNotNull("opinionId"),
                                    Restrictions.eq("opinionStatus", DataStatus.APPROVED))),
                    Restrictions.eq("approverId", getCurrentUserId()), // 且審批者是當前用戶
                    Restrictions.eq("status", status));

            crits.add(Restrictions.or(and1, and2));
        } else {
            if (status != null) {
                crits.add(Restrictions.eq("status", status));
            }
        }

        for (Criterion criterion : crits) {
            crit.add(criterion);
        }

        Conjunction cj = Restrictions.conjunction();
        appService.handleCrits(crits, false);

        Disjunction dj = Restrictions.disjunction();
        dj.add(Restrictions.eq("opinionId", getCurrentUserId()));
        dj.add(Restrictions.eq("approverId", getCurrentUserId()));
        dj.add(cj);
        crit.add(dj);

        // Newest leaves come first, ordered by begin date.
        crit.addOrder(Order.desc("beginDate"));
        List<Leave> list = crit.list();
        return list;
    }

    public String getStatusText() {
        return messages.get(new StringBuilder("DataStatus.").append(row.getStatus()).toString());
    }

    public String getPendingCss() {
        // The CSS getters mark exactly one tab "active", the one matching the persisted action.
        return StatusAction.PENDING.equals(action) ? "active" : "";
    }

    public String getApprovedCss() {
        return StatusAction.APPROVED.equals(action) ? "active" : "";
    }

    public String getAllCss() {
        return StatusAction.ALL.equals(action) ? "active" : "";
    }

    public Integer getLastYear() {
        // The year labels come from today's date, exactly as the matching action handlers compute
        // them, so each link label names the year it selects.
        return CalendarHelper.getYear(CalendarHelper.today()) - 1;
    }

    public Integer getCurrentYear() {
        return CalendarHelper.getYear(CalendarHelper.today());
    }

    public Integer getNextYear() {
        return CalendarHelper.getYear(CalendarHelper.today()) + 1;
    }
}
