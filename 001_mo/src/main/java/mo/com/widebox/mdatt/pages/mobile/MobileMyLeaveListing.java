/*
 * Mobile listing of the current user's leaves that touch one chosen year, filtered by status. The
 * year, status and tab are persisted in the session. Each action handler only sets them, and
 * beginRender fills defaults of the current year and the pending tab before running the query.
 * Each tab sets both action, which picks the highlighted CSS class, and status, which filters the
 * query.
 */
package mo.com.widebox.mdatt.pages.mobile;

import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.StatusAction;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class MobileMyLeaveListing extends MobilePage {

	@Inject
	private LeaveService leaveService;
	@Inject
	private Messages messages;
	@Property
	private List<Leave> rows;
	@Property
	private Leave row;
	@Persist
	@Property
	private Integer selectedYear;
	@Persist
	@Property
	private DataStatus status;
	@Persist
	@Property
	private StatusAction action;

	/**
	 * Years are counted from today, not from the selected year, so repeated clicks do not keep
	 * moving back.
	 */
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
		action = StatusAction.PENDING;
		status = DataStatus.SUBMITTED;
	}

	public void onActionFromApprovedAction() {
		action = StatusAction.APPROVED;
		status = DataStatus.APPROVED;
	}

	public void onActionFromAllAction() {
		action = StatusAction.ALL;
		// A null status leaves out the status restriction in listLeave.
		status = null;
	}

	@Override
	public void beginRender() {
		// Defaults apply on first render; later renders keep the persisted choices.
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
		// A leave is listed when it begins before the next year's first day and ends on or after
		// this year's first day. A leave running from late December into January therefore appears
		// under both years.
		Date beginDate = CalendarHelper.firstDayOfYear(selectedYear);
		Date endDate = CalendarHelper.firstDayOfYear(selectedYear + 1);
		List<Criterion> crits = new ArrayList<Criterion>();
		crits.add(Restrictions.eq("staff.id", getCurrentUserId()));
		crits.add(Restrictions.lt("beginDate", endDate));
		crits.add(Restrictions.ge("endDate", beginDate));
		if (status != null) {
			crits.add(Restrictions.eq("status", status));
		}
		return leaveService.listLeave(crits);
	}

	public String getCurrentDateText() {
		return selectedYear + "年";
	}

	public String getStatusText() {
		return messages.get("DataStatus." + row.getStatus());
	}

	public String getPendingCss() {
		return StatusAction.PENDING.equals(action) ? "active" : "";
	}

	public String getApprovedCss() {
		return StatusAction.APPROVED.equals(action) ? "active" : "";
	}

	public String getAllCss() {
		return StatusAction.ALL.equals(action) ? "active" : "";
	}

	public Integer getLastYear() {
		return CalendarHelper.getYear(CalendarHelper.today()) - 1;
	}

	public Integer getCurrentYear() {
		return CalendarHelper.getYear(CalendarHelper.today());
	}

	public Integer getNextYear() {
		return CalendarHelper.getYear(CalendarHelper.today()) + 1;
	}
}
