/*
 * Tapestry grid component that shows automatic attendance records marked as applications, dated
 * within the 30 days before today. beginRender loads rows, setupGrid then defaults the sort to
 * date descending, and afterRender requires the attendanceListing JavaScript module. The other
 * getters run per grid row. They produce CSS classes, localized type and status text, start and
 * end times annotated with late or early minutes, and the row's punch card times. getModel
 * switches off sorting for the weekday and time columns.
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
import mo.com.widebox.mdatt.services.AttendanceService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class ApplicationAttendanceListing extends BaseComponent {
	@Component
	private MyGrid grid;
	
	@Inject
	private AttendanceService attendanceService;
	@Inject
	private LeaveService leaveService;
	@Inject
	private BeanModelSource beanModelSource;
	@Inject
	private Messages messages;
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
		rows = attendanceService.listAttendance(getCriterion());
	}
	
	private List<Criterion> getCriterion() {
		List<Criterion> crits = new ArrayList<Criterion>();
		Date end = CalendarHelper.today();
		// between is inclusive at both ends. With today as 31 March, the range runs from 1 March
		// to 31 March.
		Date begin = CalendarHelper.increaseDays(end, -30);
		crits.add(Restrictions.between("date", begin, end));
		crits.add(Restrictions.eq("application", YesOrNo.YES));
		crits.add(Restrictions.eq("method", AttendanceMethod.AUTO));
		return crits;
	}
	
	public void afterRender() {
		javaScriptSupport.require("attendanceListing");
	}
	
	@BeforeRenderTemplate
	public void setupGrid() {
		if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			// The second call toggles the ascending sort from the first, so the newest dates
			// appear first.
			grid.getSortModel().updateSort("date");
			grid.getSortModel().updateSort("date");
		}
	}
	
	public String getDateCss() {
		return row.isSaturdayOrSunday() ? "weekend" : "weekdays";
	}
	
	public String getStatusCss() {
		AttendanceStatus s = row.getStatus();
		return AttendanceStatus.ABNORMAL.equals(s) ? "status_error" : "status_normal"; 
	}
	
	public String getTypeText() {
		AttendanceType type = row.getType();
		String typeSub = "";
		Long staffId = row.getStaffId();
		Date date = row.getDate();
		if (AttendanceType.LEAVE.equals(type)) {
			// For leave rows, this looks up approved leave of this staff that covers the row's
			// date, to supply a sub-type name. This query runs once per rendered row.
			List<Leave> leaves = leaveService.listLeave(Arrays.asList(Restrictions.eq("staff.id", staffId),
					Restrictions.le("beginDate", date),
					Restrictions.ge("endDate", date),
					Restrictions.eq("status", DataStatus.APPROVED)
					));
			if (!leaves.isEmpty()) {
				// If several approved leaves cover the date, the first one returned supplies the
				// name.
				typeSub = leaves.listIterator().next().getType().getChiName();
			}
		}
		// A LEAVE row with sub-type X renders as the localized LEAVE label followed by (X). Other
		// types show only their label, and a null type shows an empty string.
		return row.getType() == null ? "" 
				: messages.get("AttendanceType." + row.getType()) 
				  + (StringHelper.isBlank(typeSub) ? "" : ("(" + typeSub + ")"));
	}
	
	public String getStatusText() {
		return row.getStatus() == null ? ""
				: messages.get("AttendanceStatus."+row.getStatus());
	}
	
	public String getMethodText() {
		return AttendanceMethod.MANUAL.equals(row.getMethod()) ? messages.get("AttendanceMethod.MANUAL") : "";
	}
	
	public String getWorkStartTime() {
		// An ignored start shows the ignore label in place of late minutes. Otherwise non-null
		// late minutes are wrapped in an HTML span of class late, so 15 minutes appears as (15)
		// after the time. Because the result holds markup, it renders as HTML only if the template
		// outputs it raw.
		return row.getWorkStartTimeShortText()+(Boolean.TRUE.equals(row.getStartIgnore())
				? messages.get("ignore-label") : (row.getBeLateMinute() != null ? " <span class=\"late\">("+row.getBeLateMinute()+")</span>" : ""));
	}
	
	public String getWorkStartTime2() {
		return row.getWorkStartTime2ShortText()+(Boolean.TRUE.equals(row.getStartIgnore2())
				? messages.get("ignore-label") : (row.getBeLateMinute2() != null ? " <span class=\"late\">("+row.getBeLateMinute2()+")</span>" : ""));
	}
	
	/**
	 * End times follow the same pattern with leave-early minutes, still under the late class.
	 */
	public String getWorkEndTime() {
		return row.getWorkEndTimeShortText()+(Boolean.TRUE.equals(row.getEndIgnore())
				? messages.get("ignore-label") :  (row.getLeaveEarlyMinute() != null ? " <span class=\"late\">("+row.getLeaveEarlyMinute()+")</span>" : ""));
	}
	
	public String getWorkEndTime2() {
		return row.getWorkEndTime2ShortText()+(Boolean.TRUE.equals(row.getEndIgnore2())
				? messages.get("ignore-label") : (row.getLeaveEarlyMinute2() != null ? " <span class=\"late\">("+row.getLeaveEarlyMinute2()+")</span>" : ""));
	}
	
	public BeanModel<Attendance> getModel() {
		// A new display model is built on every call. The listed computed and formatted columns
		// are made unsortable, so the grid offers no sort links for them.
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
		// Punch cards are fetched per row by date, staff, roster type and attendance id, then each
		// time is formatted. The times are joined with single spaces, so two cards give two times
		// and no cards give an empty string.
		List<PunchCard> punchCards = attendanceService.listPunchCard(row.getDate(), row.getStaffId(), row.getRosterType(), row.getId());
		for (PunchCard punchCard : punchCards) {
			String formatTime = StringHelper.formatTime(punchCard.getTime());
			punchTimes.add(formatTime);
		}
		return StringUtils.join(punchTimes.iterator(), " ");
	}
}
