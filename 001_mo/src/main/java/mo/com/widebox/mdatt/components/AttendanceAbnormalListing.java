/*
 * Tapestry grid component that lists the attendance records returned by the service's status-based
 * query. beginRender loads rows, setupGrid then sorts by date descending when no sort is set, and
 * afterRender requires the attendanceListing script. The getters run per grid row. They produce
 * the status CSS class, localized status and method text, and start and end times annotated with
 * late or early minutes.
 */
package mo.com.widebox.mdatt.components;

import java.util.List;

import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.enums.AttendanceMethod;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.services.AttendanceService;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;

public class AttendanceAbnormalListing extends BaseComponent {
	@Component
	private MyGrid grid;
	@Inject
	private Messages messages;
	@Inject
	private AttendanceService attendanceService;
	@Inject 
	private JavaScriptSupport javaScriptSupport;
	@Property
	private List<Attendance> rows;
	@Property
	private Attendance row;
	
	public int getRowCount() {
		return rows.size();
	}
	
	@BeginRender
	public void beginRender() {
		rows = attendanceService.listAttendanceByStatus();
	} 
	
	public void afterRender() {
		javaScriptSupport.require("attendanceListing");
	}
	
	@BeforeRenderTemplate
	public void setupGrid() {
		if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			// Calling updateSort twice on date makes it ascending and then toggles it to
			// descending, so the newest records come first.
			grid.getSortModel().updateSort("date");
			grid.getSortModel().updateSort("date");
		}
	}
	
	
	public String getStatusCss() {
		AttendanceStatus s = row.getStatus();
		// Only ABNORMAL gets the error class. A null status falls to status_normal, because equals
		// is called on the constant.
		return AttendanceStatus.ABNORMAL.equals(s) ? "status_error" : "status_normal"; 
	}

	
	public String getStatusText() {
		return row.getStatus() == null ? ""
				: messages.get("AttendanceStatus."+row.getStatus());
	}
	
	public String getMethodText() {
		// Only manual entries get a label. Automatic or null methods show an empty string.
		return AttendanceMethod.MANUAL.equals(row.getMethod()) ? messages.get("AttendanceMethod.MANUAL") : "";
	}
	
	public String getWorkStartTime() {
		// An ignored start shows the ignore label. Otherwise non-null late minutes are wrapped in
		// an HTML span of class late, so 5 minutes appears as (5) after the time, and null minutes
		// add nothing.
		return row.getWorkStartTimeShortText()+(Boolean.TRUE.equals(row.getStartIgnore())
				? messages.get("ignore-label") : (row.getBeLateMinute() != null ? " <span class=\"late\">("+row.getBeLateMinute()+")</span>" : ""));
	}
	
	public String getWorkStartTime2() {
		return row.getWorkStartTime2ShortText()+(Boolean.TRUE.equals(row.getStartIgnore2())
				? messages.get("ignore-label") : (row.getBeLateMinute2() != null ? " <span class=\"late\">("+row.getBeLateMinute2()+")</span>" : ""));
	}
	
	public String getWorkEndTime() {
		// End times use leave-early minutes instead, under the same late class.
		return row.getWorkEndTimeShortText()+(Boolean.TRUE.equals(row.getEndIgnore())
				? messages.get("ignore-label") :  (row.getLeaveEarlyMinute() != null ? " <span class=\"late\">("+row.getLeaveEarlyMinute()+")</span>" : ""));
	}
	
	public String getWorkEndTime2() {
		return row.getWorkEndTime2ShortText()+(Boolean.TRUE.equals(row.getEndIgnore2())
				? messages.get("ignore-label") : (row.getLeaveEarlyMinute2() != null ? " <span class=\"late\">("+row.getLeaveEarlyMinute2()+")</span>" : ""));
	}
	

}
