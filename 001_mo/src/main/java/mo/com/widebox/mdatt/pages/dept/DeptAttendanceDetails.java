/*
 * Backs a page where an approver views one staff attendance record and, when an application is
 * pending on it, edits its times, switches it between manual and automatic calculation, or rejects
 * it. The record id comes in through the activation context and goes back out on passivation; each
 * render and each form submission reloads the row from AttendanceService. Rendering the punch-card
 * text fills the persisted punchTimes list and select model. On submit, the clicked button sets
 * isSubmit, validation checks the entered times against punchTimes, and onSuccess either saves the
 * times or switches the row to manual.
 */
package mo.com.widebox.mdatt.pages.dept;

import info.privonor.tapestry5.DefaultOptionModel;
import info.privonor.tapestry5.DefaultSelectModel;
import info.privonor.tapestry5.RedirectException;
import info.privonor.tapestry5.hibernate.PersistService;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.enums.ApplicationStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceMethod;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.pages.Home;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.AttendanceService;
import mo.com.widebox.mdatt.services.PunchCardService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.Block;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

@SuppressWarnings("unused")
public class DeptAttendanceDetails extends DepartmentPage {

	@Component
	private Form detailsForm;
	@Inject
	private Messages messages;
	@Inject
	private Block autoBlock;
	@Inject
	private Block manualBlock;
	@Inject
	private PersistService persistService;
	@Inject
	private AttendanceService attendanceService;
	@Inject
	private PunchCardService punchCardService;
	@Inject
	private AppService appService;
	@Persist
	@Property
	private Long staffId;
	@Persist
	@Property
	private Long id;
	@Persist
	@Property
	private Attendance row;
	/**
	 * Punch times for the row's date and roster, filled by getPunchCardTimes; validation removes
	 * entries from it as entered times match them.
	 */
	@Persist
	@Property
	private List<String> punchTimes;
	@Persist
	@Property
	private DefaultSelectModel model;
	@Inject
	private AlertManager alertManager;
	/**
	 * Not persisted, so it is false on every request until a submit button's selected event sets
	 * it.
	 */
	@Property
	private boolean isSubmit;
	/**
	 * Bound to the four ignore checkboxes; onSuccess copies them onto the row only on the
	 * set-to-manual path.
	 */
	@Property
	private boolean startIgnore, endIgnore, startIgnore2, endIgnore2;

	/**
	 * Any method other than MANUAL, including null, shows the automatic block.
	 */
	public Object getEditBlock() {
		return AttendanceMethod.MANUAL.equals(row.getMethod()) ? manualBlock : autoBlock;
	}

	/**
	 * Loads the row before field values are bound, so the form's inputs are written onto the
	 * freshly loaded entity.
	 */
	public void onPrepareForSubmit() {
		row = attendanceService.findAttendance(id, null);
	}

	public void onSelectedFromSubmit() {
		isSubmit = true;
	}

	public void onSelectedFromSetToManual() {
		isSubmit = false;
	}

	/**
	 * The set-to-manual path skips this check.
	 */
	public void onValidateFromDetailsForm() {
		if (!isSubmit) {
			return;
		}
		List<String> attendanceTimes = new ArrayList<String>();
		String workStartTimeShortText = row.getWorkStartTimeShortText();
		String workEndTimeShortText = row.getWorkEndTimeShortText();
		String workStartTime2ShortText = row.getWorkStartTime2ShortText();
		String workEndTime2ShortText = row.getWorkEndTime2ShortText();
		if (!StringHelper.isBlank(workStartTimeShortText)) {
			attendanceTimes.add(workStartTimeShortText);
		}
		if (!StringHelper.isBlank(workEndTimeShortText)) {
			attendanceTimes.add(workEndTimeShortText);
		}
		if (!StringHelper.isBlank(workStartTime2ShortText)) {
			attendanceTimes.add(workStartTime2ShortText);
		}
		if (!StringHelper.isBlank(workEndTime2ShortText)) {
			attendanceTimes.add(workEndTime2ShortText);
		}
		// every entered time must match a punch card time, in order, each punch used once
		int i = 0;
		// Blank times are left out of attendanceTimes, so a row with no entered times always
		// passes.
		for (String time : attendanceTimes) {
			boolean exist = false;
			while (i < punchTimes.size()) {
				if (time.equals(punchTimes.get(i))) {
					// The index is not advanced after a removal, so the next time is compared
					// first against the punch that followed the match. Example: punches 08:55,
					// 12:00, 18:02 and times 08:55, 18:02: 08:55 matches index 0, then 18:02 fails
					// at 12:00, moves to index 1 and matches.
					punchTimes.remove(punchTimes.get(i));
					exist = true;
					break;
				}
				i++;
			}
			if (!exist) {
				detailsForm.recordError(messages.get("time-error"));
				return;
			}
		}
	}

	/**
	 * Does nothing unless canEdit allows it. Both paths save the row, recalculate it, write a log
	 * entry and show an alert.
	 */
	@CommitAfter
	public void onSuccess() {
		if (!canEdit())
			return;

		// Reloads the row, discarding any edited times, and applies only the ignore flags and the
		// MANUAL method.
		if (!isSubmit) {
			row = attendanceService.findAttendance(id, null);
			row.setStartIgnore(startIgnore);
			row.setEndIgnore(endIgnore);
			row.setStartIgnore2(startIgnore2);
			row.setEndIgnore2(endIgnore2);
			row.setMethod(AttendanceMethod.MANUAL);
			persistService.saveOrUpdate(row);
			attendanceService.calculate(row);
			log(getClass().getSimpleName(), "主管設置職員出勤為手動", toJson(row));
			alertManager.info(messages.get("set-to-manual-finished"));
			return;
		}

		// The row already holds the validated form values from binding.
		persistService.saveOrUpdate(row);
		attendanceService.calculate(row);
		log(getClass().getSimpleName(), "主管更新出勤記錄", toJson(row));
		id = row.getId();
		alertManager.info(messages.get("save-success"));
	}

	/**
	 * A row without an id uses the "add" label.
	 */
	public String getDetailsLabel() {
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// With an empty context id becomes null.
		id = null;
		if (eventContext.getCount() > 0) {
			id = eventContext.get(Long.class, 0);
		}
		return null;
	}

	public Long onPassivate() {
		return id;
	}

	/**
	 * Recalculation is handed to autoCalculate rather than calculate, and the commit happens after
	 * the method returns.
	 */
	@CommitAfter
	public void onActionFromSetToAuto() {
		if (canEdit()) {
			row = attendanceService.findAttendance(id, null);
			row.setMethod(AttendanceMethod.AUTO);
			attendanceService.autoCalculate(row);
			log(getClass().getSimpleName(), "主管設置職員出勤為自動", toJson(row));
			alertManager.info(messages.get("set-to-auto-finished"));
		}
	}

	@CommitAfter
	public void onActionFromReject() {
		// Loaded before the check because canReject reads the row's application status and
		// approver.
		row = attendanceService.findAttendance(id, null);
		if (!canReject())
			return;
		attendanceService.setApplicationStatus(row, ApplicationStatus.REJECTED);
		log(getClass().getSimpleName(), "主管拒絕職員的簽卡申請", toJson(row));
		alertManager.info(messages.get("set-to-rejected"));
	}

	/**
	 * Reloads the row on each render and redirects to Home when the loaded row has no id; the
	 * staff id is taken from the row.
	 */
	@Override
	public void beginRender() {
		super.beginRender();
		row = attendanceService.findAttendance(id, null);
		id = row.getId();
		if (id == null) {
			throw new RedirectException(Home.class);
		}
		staffId = row.getStaffId();
	}

	/**
	 * Only ABNORMAL gets status_error; every other status, null included, gets status_normal.
	 */
	public String getStatusCss() {
		AttendanceStatus s = row.getStatus();
		return "form-control readonly " + (AttendanceStatus.ABNORMAL.equals(s) ? "status_error" : "status_normal");
	}

	public String getStatusText() {
		return messages.get("AttendanceStatus." + row.getStatus());
	}

	public String getTypeText() {
		return "(" + messages.get("AttendanceType." + row.getType()) + ")";
	}

	/**
	 * As well as returning the space-joined time text, this rebuilds punchTimes and the select
	 * model, whose option values are the times and whose labels carry date and time. getTimeModel
	 * returns whatever model this last built.
	 */
	public String getPunchCardTimes() {
		List<DefaultOptionModel> list = new ArrayList<DefaultOptionModel>();
		punchTimes = new ArrayList<String>();
		List<PunchCard> punchCards = attendanceService.listPunchCard(row.getDate(), row.getStaffId(), row.getRosterType(),
				row.getId());
		for (PunchCard punchCard : punchCards) {
			String formatTime = StringHelper.formatTime(punchCard.getTime());
			punchTimes.add(formatTime);
			list.add(new DefaultOptionModel(StringHelper.formatDateAndTime(punchCard.getTime()), formatTime));
		}
		model = new DefaultSelectModel(list);
		return punchTimes.isEmpty() ? messages.get("no-punch-card") : StringUtils.join(punchTimes.iterator(), " ");
	}

	public SelectModel getTimeModel() {
		return model;
	}

	/**
	 * Returns an HTML span with the minutes, or an empty string when the value is null; the three
	 * getters below work the same way.
	 */
	public String getBeLateMinute() {
		return row.getBeLateMinute() != null ? " <span class=\"late\">(" + row.getBeLateMinute() + ")</span>" : "";
	}

	public String getBeLateMinute2() {
		return row.getBeLateMinute2() != null ? " <span class=\"late\">(" + row.getBeLateMinute2() + ")</span>" : "";
	}

	public String getLeaveEarlyMinute() {
		return row.getLeaveEarlyMinute() != null ? " <span class=\"late\">(" + row.getLeaveEarlyMinute() + ")</span>" : "";
	}

	public String getLeaveEarlyMinute2() {
		return row.getLeaveEarlyMinute2() != null ? " <span class=\"late\">(" + row.getLeaveEarlyMinute2() + ")</span>" : "";
	}

	public String getRosterTypeText() {
		return row.getRosterType().getRosterTypeText();
	}

	/**
	 * True only when an application is pending (YES) and the current user is the row's approver;
	 * canReject applies the same test.
	 */
	public boolean canEdit() {
		if (ApplicationStatus.YES.equals(row.getApplication()) && hasRightForAttendance()) {
			return true;
		}
		return false;
	}

	public boolean canReject() {
		if (ApplicationStatus.YES.equals(row.getApplication()) && hasRightForAttendance()) {
			return true;
		}
		return false;
	}

	public boolean hasRightForAttendance() {
		return getCurrentUserId().equals(row.getApproverId());
	}

	public boolean isShowProgress() {
		return StringHelper.isNotBlank(row.getReason());
	}

	public String getAttendanceProgress() {
		return attendanceService.getAttendanceProgress(id);
	}

	public String getStartBlockCss() {
		return getNeedIgnoreBlockCss(row.getNeedStartIgnore());
	}

	public String getEndBlockCss() {
		return getNeedIgnoreBlockCss(row.getNeedEndIgnore());
	}

	public String getStart2BlockCss() {
		return getNeedIgnoreBlockCss(row.getNeedStartIgnore2());
	}

	public String getEnd2BlockCss() {
		return getNeedIgnoreBlockCss(row.getNeedEndIgnore2());
	}

	/**
	 * A null flag gives an empty class, like false.
	 */
	private String getNeedIgnoreBlockCss(Boolean b) {
		return b != null && b ? "input-group" : "";
	}

	/**
	 * Each of the four time fields shows when the row has no application (null or NO) or when its
	 * own need-ignore flag is true.
	 */
	public boolean isShow1() {
		return isNoApplication() || isNeedIgnore(row.getNeedStartIgnore());
	}

	private boolean isNoApplication() {
		return row.getApplication() == null || ApplicationStatus.NO.equals(row.getApplication());
	}

	public boolean isShow2() {
		return isNoApplication() || isNeedIgnore(row.getNeedEndIgnore());
	}

	public boolean isShow3() {
		return isNoApplication() || isNeedIgnore(row.getNeedStartIgnore2());
	}

	public boolean isShow4() {
		return isNoApplication() || isNeedIgnore(row.getNeedEndIgnore2());
	}

	/**
	 * Returns true only for a non-null true value.
	 */
	private boolean isNeedIgnore(Boolean ignore) {
		return ignore == null || !ignore ? false : true;
	}

}
