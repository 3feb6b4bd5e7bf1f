/*
 * Shows attendance records from the last 30 days that the current user approves, that are flagged
 * as applications and that were created automatically. It also formats each row's cells.
 * beginRender runs the Hibernate query once per render, and the getters read the grid's current
 * row. The type text and punch times each run one more service query per row.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.enums.AttendanceMethod;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceType;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.AttendanceService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

/**
 * 部门考勤考勤纪录 Component class.
 */
public class DeptApplicationAttendanceListing extends BaseComponent {
    @Inject
    private LeaveService leaveService;

    @Inject
    private AppService appService;

    @Inject
    private AttendanceService attendanceService;

    @Inject
    private BeanModelSource beanModelSource;

    @Inject
    private Messages messages;

    @Inject
    private JavaScriptSupport javaScriptSupport;

    @Inject
    private Session session;

    @Property
    private List<Attendance> rows;

    @Property
    private Attendance row;

    public int getRowCount() {
        return rows.size();
    }

    @BeginRender
    public void beginRender() {
        rows = getListAttendance();
    }

    private List<Attendance> getListAttendance() {
        Date end = CalendarHelper.today();
        // between is inclusive at both ends, so the window covers today and the 30 days before it,
        // 31 dates in all.
        Date begin = CalendarHelper.increaseDays(end, -30);
        // The aliases join staff and staff.department so that criteria can refer to their
        // properties.
        Criteria crit = session.createCriteria(Attendance.class).createAlias("staff", "staff")
                .createAlias("staff.department", "department").add(Restrictions.between("date", begin, end))
                .add(Restrictions.eq("approverId", getCurrentUserId()))
                .add(Restrictions.eq("application", YesOrNo.YES)).add(Restrictions.eq("method", AttendanceMethod.AUTO));
        // Criteria.add combines conditions with AND, so criteria returned by
        // appService.handleCrits can only narrow the result.
        List<Criterion> criterions = appService.handleCrits(null, false);
        for (Criterion criterion : criterions) {
            crit.add(criterion);
        }
        return crit.list();
    }

    /**
     * Tapestry calls a method with this name in the after-render phase. require loads the named
     * JavaScript module onto the page.
     */
    public void afterRender() {
        javaScriptSupport.require("attendanceListing");
    }

    public String getDateCss() {
        return row.isSaturdayOrSunday() ? "weekend" : "weekdays";
    }

    public String getStatusCss() {
        AttendanceStatus s = row.getStatus();
        // Only ABNORMAL gets the error class; a null status counts as normal.
        return AttendanceStatus.ABNORMAL.equals(s) ? "status_error" : "status_normal";
    }

    public String getTypeText() {
        AttendanceType type = row.getType();
        String typeSub = "";
        Long staffId = row.getStaffId();
        Date date = row.getDate();
        // For leave days, looks up approved leaves of this staff member whose range contains the
        // date and takes the first one's Chinese type name.
        if (AttendanceType.LEAVE.equals(type)) {
            List<Leave> leaves = leaveService.listLeave(Arrays.asList(new SimpleExpression[] { Restrictions.eq("staff.id", staffId), Restrictions.le("beginDate", date),
                    Restrictions.ge("endDate", date), Restrictions.eq("status", DataStatus.APPROVED) }));
            if (!leaves.isEmpty()) {
                typeSub = leaves.listIterator().next().getType().getChiName();
            }
        }
        // The result is the localised type followed by the leave type in brackets. Without a
        // matching leave the brackets are left out, and a null type gives "".
        return row.getType() == null ? "" : new StringBuilder().append(messages.get("AttendanceType." + row.getType()))
                .append(StringHelper.isBlank(typeSub) ? "" : new StringBuilder().append("(").append(typeSub).append(")").toString())
                .toString();
    }

    public String getStatusText() {
        // The message key is "AttendanceStatus." followed by the enum constant, e.g.
        // AttendanceStatus.ABNORMAL.
        return row.getStatus() == null ? "" : messages.get("AttendanceStatus." + row.getStatus());
    }

    public String getMethodText() {
        return AttendanceMethod.MANUAL.equals(row.getMethod()) ? messages.get("AttendanceMethod.MANUAL") : "";
    }

    public String getWorkStartTime() {
        // After the time text comes the ignore label when startIgnore is TRUE, where null counts
        // as not ignored. Otherwise come the late minutes in a span of class late, so 5 minutes
        // gives " <span class="late">(5)</span>", or nothing if there are no late minutes. The
        // string therefore holds HTML markup.
        return new StringBuilder()
                .append(row.getWorkStartTimeShortText())
                .append(
                        Boolean.TRUE.equals(row.getStartIgnore()) ? messages.get("ignore-label") : row.getBeLateMinute() != null ? new StringBuilder()
                                .append(" <span class=\"late\">(").append(row.getBeLateMinute()).append(")</span>").toString() : "").toString();
    }

    public String getWorkStartTime2() {
        // Uses the same rule for the second start, with startIgnore2 and beLateMinute2.
        return new StringBuilder()
                .append(row.getWorkStartTime2ShortText())
                .append(
                        Boolean.TRUE.equals(row.getStartIgnore2()) ? messages.get("ignore-label") : row.getBeLateMinute2() != null ? new StringBuilder()
                                .append(" <span class=\"late\">(").append(row.getBeLateMinute2()).append(")</span>").toString() : "").toString();
    }

    public String getWorkEndTime() {
        // End times use endIgnore and leave-early minutes, still marked with the late class.
        return new StringBuilder()
                .append(row.getWorkEndTimeShortText())
                .append(
                        Boolean.TRUE.equals(row.getEndIgnore()) ? messages.get("ignore-label") : row.getLeaveEarlyMinute() != null ? new StringBuilder()
                                .append(" <span class=\"late\">(").append(row.getLeaveEarlyMinute()).append(")</span>").toString() : "").toString();
    }

    public String getWorkEndTime2() {
        // Uses the same rule for the second end, from endIgnore2 and leaveEarlyMinute2.
        return new StringBuilder()
                .append(row.getWorkEndTime2ShortText())
                .append(
                        Boolean.TRUE.equals(row.getEndIgnore2()) ? messages.get("ignore-label") : row.getLeaveEarlyMinute2() != null ? new StringBuilder()
                                .append(" <span class=\"late\">(").append(row.getLeaveEarlyMinute2()).append(")</span>").toString() : "").toString();
    }

    public BeanModel<Attendance> getModel() {
        // Builds a display model from Attendance's properties and turns off sorting for the
        // day-of-week column and the four work-time columns, so the grid offers no sort link on
        // them.
        BeanModel<Attendance> model = beanModelSource.createDisplayModel(Attendance.class, messages);
        model.get("dateDayOfWeekText").sortable(false);
        model.get("workStartTime").sortable(false);
        model.get("workEndTime").sortable(false);
        model.get("workStartTime2").sortable(false);
        model.get("workEndTime2").sortable(false);
        return model;
    }

    public String getPunchCardTimes() {
        List<String> punchTimes = new ArrayList<String>();
        // Runs one punch-card query per row, keyed by the row's date, staff, roster type and id.
        // The formatted times are joined by single spaces, so a row with no punches gives "".
        List<PunchCard> punchCards = attendanceService.listPunchCard(row.getDate(), row.getStaffId(), row.getRosterType(), row.getId());
        for (PunchCard punchCard : punchCards) {
            String formatTime = StringHelper.formatTime(punchCard.getTime());
            punchTimes.add(formatTime);
        }
        return StringUtils.join(punchTimes.iterator(), " ");
    }
}
