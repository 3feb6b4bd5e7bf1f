/*
 * Shows the attendance records that attendanceService.listAttendanceByStatus returns, with CSS
 * classes and texts for status, method and the four work times. Rows are loaded in beginRender,
 * and each getter reads the grid's current row. afterRender, which Tapestry runs because of its
 * name, loads the attendanceListing script module.
 */
package mo.com.widebox.mdatt.components;

import java.util.List;

import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.enums.AttendanceMethod;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.services.AttendanceService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

/**
 * 部门考勤异常 Component class.
 */
public class DeptAttendanceAbnormalListing extends BaseComponent {
    
    @Inject
    private Messages messages;
    
    @Inject
    private JavaScriptSupport javaScriptSupport;
    
    @Inject
    private AttendanceService attendanceService;
    
    @Property
    private List<Attendance> rows;
    
    @Property
    private Attendance row;
    
    public int getRowCount() {
        return rows.size();
    }
    
    @BeginRender
    public void beginRender() {
        // This component passes no filter, so the service alone decides which records are listed.
        rows = attendanceService.listAttendanceByStatus();
    }
    
    public void afterRender() {
        javaScriptSupport.require("attendanceListing");
    }

    
    public String getStatusCss() {
        AttendanceStatus s = row.getStatus();
        // ABNORMAL gives status_error; any other status, and null, gives status_normal.
        return AttendanceStatus.ABNORMAL.equals(s) ? "status_error" : "status_normal";
    }
    
    public String getStatusText(){
        // A null status shows as empty. Otherwise the key is "AttendanceStatus." plus the
        // constant, e.g. AttendanceStatus.ABNORMAL.
        return row.getStatus()==null ? "" : messages.get("AttendanceStatus." + row.getStatus());
    }
    
    public String getMethodText(){
        // Manual records get the localised MANUAL label; every other method, and null, shows "".
        return AttendanceMethod.MANUAL.equals(row.getMethod()) ? messages.get("AttendanceMethod.MANUAL") : "";
    }
    
    public String getWorkStartTime(){
        // The short start time is followed by the ignore label if startIgnore is TRUE. Otherwise
        // it is followed by the late minutes in " <span class="late">(n)</span>" when they are
        // set, so 12 minutes gives (12) in that span, and by nothing when they are not.
        return new StringBuilder().append(row.getWorkStartTimeShortText())
                .append(Boolean.TRUE.equals(row.getStartIgnore()) ? messages.get("ignore-label"): 
                row.getBeLateMinute()!=null ? new StringBuilder().append(" <span class=\"late\">(")
                .append(row.getBeLateMinute()).append(")</span>").toString() : "").toString();
    }
    
    public String getWorkStartTime2(){
        // Uses the same rule with startIgnore2 and beLateMinute2.
        return new StringBuilder().append(row.getWorkStartTime2ShortText())
                .append(Boolean.TRUE.equals(row.getStartIgnore2()) ? messages.get("ignore-label"): 
                row.getBeLateMinute2()!=null ? new StringBuilder().append(" <span class=\"late\">(")
                .append(row.getBeLateMinute2()).append(")</span>").toString() : "").toString();
    }

    public String getWorkEndTime(){
        // End times use endIgnore and leaveEarlyMinute, shown with the same late class.
        return new StringBuilder().append(row.getWorkEndTimeShortText())
                .append(Boolean.TRUE.equals(row.getEndIgnore()) ? messages.get("ignore-label"): 
                row.getLeaveEarlyMinute()!=null ? new StringBuilder().append(" <span class=\"late\">(")
                .append(row.getLeaveEarlyMinute()).append(")</span>").toString() : "").toString();
    }
    
    public String getWorkEndTime2(){
        // Uses the same rule as the end time, for the second pair.
        return new StringBuilder().append(row.getWorkEndTime2ShortText())
                .append(Boolean.TRUE.equals(row.getEndIgnore2()) ? messages.get("ignore-label"): 
                row.getLeaveEarlyMinute2()!=null ? new StringBuilder().append(" <span class=\"late\">(")
                .append(row.getLeaveEarlyMinute2()).append(")</span>").toString() : "").toString();
    }
}
