/*
 * Shows one attendance record for the logged-in staff on mobile. The record id comes from the page
 * context, is persisted, and is written back into links by onPassivate. beginRender loads the row
 * for the current user and redirects home when no row is found. The getters then turn that row
 * into display strings: status CSS and text, type text, punch times and late or early minutes as
 * raw HTML fragments.
 */
package mo.com.widebox.mdatt.pages.mobile;

import info.privonor.tapestry5.RedirectException;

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
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AttendanceService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.Block;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class MobileMyAttendanceDetails extends MobilePage {

	@Inject
	private Messages messages;

	@Inject
	private Block autoBlock;

	@Inject
	private AttendanceService attendanceService;

	@Inject
	private LeaveService leaveService;

	@Persist
	@Property
	private Long id;

	@Property
	private Attendance row;

	@Property
	private List<String> punchTimes;

	public Object getEditBlock() {
		return autoBlock;
	}

	public boolean isManual() {
		return AttendanceMethod.MANUAL.equals(row.getMethod());
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// The id is reset on every activation, so a request without context does not reuse an id
		// persisted by an earlier visit.
		id = null;
		if (eventContext.getCount() > 0) {
			id = eventContext.get(Long.class, 0);
		}
		return null;
	}

	public Long onPassivate() {
		return id;
	}

	@Override
	public void beginRender() {
		super.beginRender();
		// The id is replaced with the loaded row's id, so a row without an id sends the user back
		// to the home page.
		row = attendanceService.findAttendance(id, getCurrentUserId());
		id = row.getId();
		if (id == null) {
			throw new RedirectException(MobileHome.class);
		}
	}

	/**
	 * ABNORMAL gets status_error, and any other status, null included, gets status_normal.
	 */
	public String getStatusCss() {
		AttendanceStatus s = row.getStatus();
		return "form-control readonly "
				+ (AttendanceStatus.ABNORMAL.equals(s) ? "status_error"
						: "status_normal");
	}


	public String getStatusText() {
		return messages.get("AttendanceStatus." + row.getStatus());
	}

	/**
	 * On leave days the parentheses hold the type of the covering leave, and become "()" when no
	 * leave is found. Other types use the message key AttendanceType.<type>.
	 */
	public String getTypeText() {
		if (AttendanceType.LEAVE.equals(row.getType())) {
			return "("+getLeaveTypeText(row.getDate())+")";
		}
		return "(" + messages.get("AttendanceType." + row.getType()) + ")";
	}

	/**
	 * Finds the current user's approved leaves whose range covers the date, with both ends
	 * inclusive, and takes the Chinese name of the first one's type.
	 */
	private String getLeaveTypeText(Date date) {
		List<Leave> leaves = leaveService.listLeave(Arrays.asList(new SimpleExpression[] {
				Restrictions.eq("staff.id", getCurrentUserId()),
				Restrictions.le("beginDate", date),
				Restrictions.ge("endDate", date),
				Restrictions.eq("status", DataStatus.APPROVED) }));
		if (!leaves.isEmpty()) {
			Leave l = leaves.listIterator().next();
			return l.getType().getChiName();
		}
		return "";
	}

	/**
	 * Also refills the punchTimes field. Two punches give their formatted times joined by a single
	 * space, and no punches give the no-punch-card message.
	 */
	public String getPunchCardTimes() {
		punchTimes = new ArrayList<String>();
		List<PunchCard> punchCards = attendanceService.listPunchCard(
				row.getDate(), row.getStaffId(), row.getRosterType(),
				row.getId());
		for (PunchCard punchCard : punchCards) {
			String formatTime = StringHelper.formatTime(punchCard.getTime());
			punchTimes.add(formatTime);
		}
		return punchTimes.isEmpty() ? messages.get("no-punch-card") : StringUtils
				.join(punchTimes.iterator(), " ");
	}

	/**
	 * A value of 5 gives ' <span class="late">(5)</span>', and null gives an empty string. The
	 * three getters below follow the same pattern.
	 */
	public String getBeLateMinute() {
		return row.getBeLateMinute() != null ? " <span class=\"late\">("
				+ row.getBeLateMinute() + ")</span>" : "";
	}

	public String getBeLateMinute2() {
		return row.getBeLateMinute2() != null ? " <span class=\"late\">("
				+ row.getBeLateMinute2() + ")</span>" : "";
	}

	public String getLeaveEarlyMinute() {
		return row.getLeaveEarlyMinute() != null ? " <span class=\"late\">("
				+ row.getLeaveEarlyMinute() + ")</span>" : "";
	}

	public String getLeaveEarlyMinute2() {
		return row.getLeaveEarlyMinute2() != null ? " <span class=\"late\">("
				+ row.getLeaveEarlyMinute2() + ")</span>" : "";
	}

	public String getRosterTypeText() {
		return row.getRosterType().getRosterTypeText();
	}
}
