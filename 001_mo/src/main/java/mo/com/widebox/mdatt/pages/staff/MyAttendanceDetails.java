/*
 * Shows one attendance record of the current staff member and lets them apply, with a reason, for
 * punches to be ignored. The record id comes from the first activation context value and is
 * returned by onPassivate. beginRender and onPrepareForSubmit both reload the record through the
 * attendance service with the current user id, and render redirects home when the record has no
 * id. A successful submit saves through the service, writes a log entry and shows an alert, while
 * the getters build the CSS classes, HTML fragments and punch-card list for the template.
 */
package mo.com.widebox.mdatt.pages.staff;

import info.privonor.tapestry5.DefaultOptionModel;
import info.privonor.tapestry5.DefaultSelectModel;
import info.privonor.tapestry5.RedirectException;
import info.privonor.tapestry5.hibernate.PersistService;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.enums.ApplicationStatus;
import mo.com.widebox.mdatt.entities.enums.AttendanceMethod;
import mo.com.widebox.mdatt.entities.enums.AttendanceStatus;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.pages.Home;
import mo.com.widebox.mdatt.services.AttendanceService;
import mo.com.widebox.mdatt.services.PunchCardService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.Block;
import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class MyAttendanceDetails extends StaffPage {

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

	@Persist
	@Property
	private Long id;

	@Persist
	@Property
	private Attendance row;

	@Persist
	@Property
	private List<String> punchTimes;

	@Persist
	@Property
	private DefaultSelectModel model;

	@Inject
	private AlertManager alertManager;

	@Property
	private RosterType rosterType;

	public void onPrepareForSubmit() {
		row = attendanceService.findAttendance(id, getCurrentUserId());
	}

	/**
	 * Records a form error unless at least one of the four ignore flags (start, end, second start,
	 * second end) is true; all false or null fails, while only the second end being set passes.
	 */
	public void onValidateFromDetailsForm() {
		if (!isNeedIgnore(row.getNeedStartIgnore()) && !isNeedIgnore(row.getNeedEndIgnore()) && !isNeedIgnore(row.getNeedStartIgnore2())
				&& !isNeedIgnore(row.getNeedEndIgnore2())) {
			detailsForm.recordError(messages.get("error"));
		}
	}

	/**
	 * A null flag counts as false, so unset values never unbox into an exception.
	 */
	private boolean isNeedIgnore(Boolean ignore) {
		if (ignore != null && ignore) {
			return true;
		} else {
			return false;
		}
	}

	@CommitAfter
	public void onSuccess() {
		attendanceService.saveOrUpdateAttendanceByStaff(row);
		log(getClass().getSimpleName(), "申請簽卡", toJson(row));
		alertManager.info(messages.get("save-success"));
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
		row = attendanceService.findAttendance(id, getCurrentUserId());
		id = row.getId();
		if (id == null) {
			throw new RedirectException(Home.class);
		}
		rosterType = row.getRosterType();
	}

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
	 * Besides returning display text, this rebuilds punchTimes and the select model, so the model
	 * matches this record only after the getter has run. Each option's value is the full date and
	 * time and its label is the time alone. With no punches the localized no-punch-card message is
	 * returned; otherwise the times are joined with spaces.
	 */
	public String getPunchCardTimes() {
		List<DefaultOptionModel> list = new ArrayList<>();
		punchTimes = new ArrayList<>();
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

	/**
	 * Returns an HTML span holding the minutes, or an empty string when the value is null; the
	 * three minute getters that follow use the same pattern.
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
	 * Applying is allowed only for an automatic record that is late, early or abnormal and whose
	 * application has not been rejected; for example, a manual record that was late returns false.
	 */
	public boolean canApplication() {
		// 未遲到早退且狀態正常
		if (!row.isBeLateOrLeaveEarly() && !AttendanceStatus.ABNORMAL.equals(row.getStatus())) {
			return false;
		}

		// 非自動考勤
		if (!AttendanceMethod.AUTO.equals(row.getMethod())) {
			return false;
		}

		// 已被駁回
		if (ApplicationStatus.REJECTED.equals(row.getApplication())) {
			return false;
		}
		return true;
	}

	/**
	 * The reason field appears when an application already exists or one can still be made.
	 */
	public boolean isShowReason() {
		return row.getApplication() != null || canApplication();
	}

	/**
	 * isValid() is false after a failed validation, which hides the progress while errors are
	 * shown.
	 */
	public boolean isShowProgress() {
		return detailsForm.isValid() && StringHelper.isNotBlank(row.getReason());
	}

	public String getAttendanceProgress() {
		return attendanceService.getAttendanceProgress(id);
	}

	/**
	 * Widens the remark column from 7 to 8 grid units when the reason field is shown.
	 */
	public String getRemarkBlockCss() {
		return "form-group col-xs-" + (isShowReason() ? "8" : "7");
	}

	/**
	 * Adds input-group only when the roster type does not ignore this punch; the three following
	 * getters do the same for end, second start and second end.
	 */
	public String getStartBlockCss() {
		return !rosterType.getStartIgnore() ? "input-group" : "";
	}

	public String getEndBlockCss() {
		return !rosterType.getEndIgnore() ? "input-group" : "";
	}

	public String getStart2BlockCss() {
		return !rosterType.getStartIgnore2() ? "input-group" : "";
	}

	public String getEnd2BlockCss() {
		return !rosterType.getEndIgnore2() ? "input-group" : "";
	}
}
