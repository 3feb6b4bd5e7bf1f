/*
 * Lists attendance records for one month whose approver is the current user and whose staff are
 * active or on probation, narrowed by one of four tabs. The year, month and tab stay in the
 * session, are changed by action links, and get their defaults in beginRender before the query
 * runs. Row getters turn each record's status, method and type into display text and styles.
 */
package mo.com.widebox.mdatt.pages.mobile;

import info.privonor.utils.CalendarHelper;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.enums.ApplicationStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceMethod;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceType;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class MobileDeptSignCardListing extends MobilePage {
    /**
     * Month numbers one to twelve used to draw the month selector links.
     */
    public static final List<Integer> monthRows = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);

    public static List<Integer> getMonthrows() {
        return monthRows;
    }

    /**
     * Tab 1 (also the switch default) shows automatic records with a pending application, tab 2
     * manual records, tab 3 rejected applications, and tab 4 adds no extra filter.
     */
    public static final int ACTION_1 = 1;
    public static final int ACTION_2 = 2;
    public static final int ACTION_3 = 3;
    public static final int ACTION_4 = 4;

    @Inject
    private Session session;
    @Inject
    private AppService appService;
    @Inject
    private LeaveService leaveService;
    @Inject
    private Messages messages;

    @Property
    private List<Attendance> rows;
    @Property
    private Attendance row;
    @Property
    private Integer monthRow;

    @Persist
    @Property
    private Integer selectedYear;
    @Persist
    @Property
    private Integer selectedMonth;
    @Persist
    @Property
    private Integer action;

    public void onActionFromLastYear() {
        // Only sets the year; the list is rebuilt when the page next renders.
        selectedYear = getLastYear();
    }

    public void onActionFromCurrentYear() {
        selectedYear = getCurrentYear();
    }

    public void onActionFromNextYear() {
        selectedYear = getNextYear();
    }

    public void onActionFromSelectMonth(Integer i) {
        selectedMonth = i;
    }

    public void onActionFromAction1() {
        action = ACTION_1;
    }

    public void onActionFromAction2() {
        action = ACTION_2;
    }

    public void onActionFromAction3() {
        action = ACTION_3;
    }

    public void onActionFromAction4() {
        action = ACTION_4;
    }

    @Override
    public void beginRender() {
        if (selectedYear == null)
            selectedYear = CalendarHelper.yearOfToday();
        if (selectedMonth == null)
            selectedMonth = CalendarHelper.monthOfToday() + 1;
        if (action == null)
            action = ACTION_1;
        // Defaults are set first, because listAttendance unboxes selectedMonth and action.
        rows = listAttendance();
    }

    public List<Attendance> listAttendance() {
        Criteria crit = session.createCriteria(Attendance.class).createAlias("staff", "staff")
                .createAlias("staff.department", "department")
                .add(Restrictions.or(Restrictions.eq("staff.staffStatus", StaffStatus.ACTIVE),
                        Restrictions.eq("staff.staffStatus", StaffStatus.PROBATION)))
                .add(Restrictions.eq("approverId", getCurrentUserId()));
        if (selectedYear != null) {
            // Builds a half-open range: for selectedMonth 3 the query keeps dates from
            // createDate(year, 2, 1) up to but not including createDate(year, 3, 1).
            Date begin = CalendarHelper.createDate(selectedYear, selectedMonth - 1, 1);
            Date end = CalendarHelper.createDate(selectedYear, selectedMonth, 1);
            crit.add(Restrictions.ge("date", begin));
            crit.add(Restrictions.lt("date", end));
        }
        // A null action would throw while unboxing here; beginRender prevents that.
        switch (action) {
        default:
            crit.add(Restrictions.eq("method", AttendanceMethod.AUTO));
            crit.add(Restrictions.eq("application", ApplicationStatus.YES));
            break;
        case ACTION_2:
            crit.add(Restrictions.eq("method", AttendanceMethod.MANUAL));
            break;
        case ACTION_3:
            crit.add(Restrictions.eq("application", ApplicationStatus.REJECTED));
            break;
        case ACTION_4:
            break;
        }
        // Extra restrictions from the application service are added to every query, whatever tab
        // is chosen.
        List<Criterion> criterions = appService.handleCrits(null, false);
        for (Criterion criterion : criterions) {
            crit.add(criterion);
        }
        return (List<Attendance>) crit.list();
    }

    public String getMonthText() {
        // Zero-pads one-digit months, so 3 becomes "03" and 11 stays "11".
        return selectedMonth < 10 ? "0" + selectedMonth : selectedMonth.toString();
    }

    public String getMonthRowText() {
        return monthRow < 10 ? "0" + monthRow : monthRow.toString();
    }

    public String getStatusText() {
        return row.getStatus() == null ? "" : messages.get("AttendanceStatus." + row.getStatus());
    }

    public String getAction1Css() {
        // Compares by unboxing action, so it needs a non-null action, which beginRender provides.
        return ACTION_1 == action ? "active" : "";
    }

    public String getAction2Css() {
        return ACTION_2 == action ? "active" : "";
    }

    public String getAction3Css() {
        return ACTION_3 == action ? "active" : "";
    }

    public String getAction4Css() {
        return ACTION_4 == action ? "active" : "";
    }

    public Integer getLastYear() {
        return CalendarHelper.yearOfToday() - 1;
    }

    public Integer getCurrentYear() {
        return CalendarHelper.yearOfToday();
    }

    public Integer getNextYear() {
        return CalendarHelper.yearOfToday() + 1;
    }

    public String getMethodText() {
        // Manual records show the manual label; other records show the sign-card note only when an
        // approver is set, and otherwise nothing.
        if (AttendanceMethod.MANUAL.equals(row.getMethod()))
            return messages.get("AttendanceMethod.MANUAL");

        return (row.getApproverId() != null ? "需要簽卡" : "");
    }

    public String getStatusCss() {
        AttendanceStatus s = row.getStatus();
        return (AttendanceStatus.ABNORMAL.equals(s) ? "status_error" : "status_normal");
    }

    public String getTypeText() {
        AttendanceType type = row.getType();
        Long staffId = row.getStaffId();
        Date date = row.getDate();
        // Normal or missing types show nothing.
        if (type == null || AttendanceType.NORMAL.equals(type)) {
            return "";
        } else if (AttendanceType.LEAVE.equals(type)) {
            // Looks up approved leave for this staff member that covers the record's date; this
            // runs a query for each leave row rendered.
            List<Leave> leaves = leaveService.listLeave(Arrays.asList(Restrictions.eq("staff.id", staffId),
                    Restrictions.le("beginDate", date), Restrictions.ge("endDate", date),
                    Restrictions.eq("status", DataStatus.APPROVED)));
            if (!leaves.isEmpty()) {
                // Uses only the first leave found; a blank Chinese name gives an empty string.
                String typeSub = leaves.listIterator().next().getType().getChiName();
                return StringHelper.isBlank(typeSub) ? "" : "(" + typeSub + ")";
            }
        }
        // Reached for other types and for leave rows with no matching approved leave.
        return "(" + messages.get("AttendanceType." + row.getType()) + ")";
    }

}
