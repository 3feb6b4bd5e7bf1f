/*
 * Shows and edits one attendance record chosen by the page-activation id, and switches it between
 * automatic and manual calculation. onActivate reads the id from the URL and onPassivate writes it
 * back. beginRender reloads the row and redirects to Home when the loaded record has no id.
 * getPunchCardTimes fills the session-persisted punchTimes list and select model while rendering.
 * On submit, onValidateFromDetailsForm checks the entered times against that list before onSuccess
 * saves and recalculates. The submit and setToManual buttons share one form, and isSubmit records
 * which one fired, so validation and success take different paths.
 */
package mo.com.widebox.mdatt.pages;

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

public class AttendanceDetails extends AdminPage {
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

	/**
	 * Session-persisted so the record id survives between the render and the later form or action
	 * request.
	 */
	@Persist
	@Property
	private Long id;
	@Persist
	@Property
	private Attendance row;
	// 考勤卡刷卡时间
	@Persist
	@Property
	private List<String> punchTimes;
	/**
	 * Built by getPunchCardTimes and kept in the session, so getTimeModel still has it when the
	 * form is processed on a later request.
	 */
	@Persist
	@Property
	private DefaultSelectModel model;
	@Inject
	private AlertManager alertManager;
	/**
	 * Not persisted: the button's selected event sets it during the same submission, before
	 * validate and success run, and it defaults to false.
	 */
	@Property
	private boolean isSubmit;

	/**
	 * These four flags are copied onto the record only on the set-to-manual path of onSuccess.
	 */
	@Property
	private boolean startIgnore;
	@Property
	private boolean endIgnore;

	@Property
	private boolean startIgnore2;
	@Property
	private boolean endIgnore2;

	/**
	 * The record's method picks the template block: MANUAL gets the editable block, any other
	 * value (including null) gets the auto block.
	 */
	public Object getEditBlock() {
		return AttendanceMethod.MANUAL.equals(row.getMethod()) ? manualBlock
				: autoBlock;
	}

	/**
	 * Runs before submitted values are written, so form fields land on a record freshly loaded for
	 * the current id rather than on the session copy.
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

	public void onValidateFromDetailsForm() {
		// 如果不是提交操作
		if (!isSubmit) {
			return;
		}
		// TODO : HH:mm's format validator
		List<String> attendanceTimes = new ArrayList<String>();
		// 上班时间1，下班时间1，上班时间2，下班时间2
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
		// 验证该数组(上班下班时间)是punchTimes数组的子集
		int i = 0;
		for (String time : attendanceTimes) {
			boolean exist = false;
			for (; i < punchTimes.size(); i++) {
				if (time.equals(punchTimes.get(i))) {
					// Removing consumes the punch, so two identical entries need two identical
					// punches; the persisted list stays shortened until getPunchCardTimes rebuilds
					// it.
					punchTimes.remove(punchTimes.get(i));
					exist = true;
					break;
				}
			}
			if (!exist) {
				detailsForm.recordError(messages.get("time-error"));
				return;
			}
		}
	}

	@CommitAfter
	public void onSuccess() {
		// Set-to-manual reloads the record, discarding form-bound time edits, and applies only the
		// ignore flags and the MANUAL method.
		if (!isSubmit) {
			row = attendanceService.findAttendance(id, null);
			row.setStartIgnore(startIgnore);
			row.setEndIgnore(endIgnore);
			row.setStartIgnore2(startIgnore2);
			row.setEndIgnore2(endIgnore2);
			row.setMethod(AttendanceMethod.MANUAL);

			// 已拒绝的申请重设为手动时，重置为YES
			if (ApplicationStatus.REJECTED.equals(row.getApplication())) {
				row.setApplication(ApplicationStatus.YES);
			}

			// Saved before calculate so the calculation runs on the stored record with its new
			// MANUAL method.
			persistService.saveOrUpdate(row);
			attendanceService.calculate(row);
			log(getClass().getSimpleName(), "設置職員出勤為手動", toJson(row));
			alertManager.info(messages.get("set-to-manual-finished"));
		} else {
			// Submit path saves the row exactly as the form bound it onto the record loaded in
			// onPrepareForSubmit.
			persistService.saveOrUpdate(row);
			// 计算出勤，当一条出勤记录被创建，或修改；并且处于手动状态。
			attendanceService.calculate(row);
			// 手工修改考勤才返回id
			id = row.getId();
			log(getClass().getSimpleName(), "更新出勤記錄", toJson(row));
			alertManager.info(messages.get("save-success"));
		}

	}

	public String getDetailsLabel() {
		// A null id marks an unsaved record, giving the add label instead of view-or-update.
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Cleared first so a URL without context leaves id null, which beginRender then turns into
		// a redirect to Home.
		id = null;
		if (eventContext.getCount() > 0) {
			id = eventContext.get(Long.class, 0);
		}
		return null;
	}

	public Long onPassivate() {
		return id;
	}

	@CommitAfter
	public void onActionFromSetToAuto() {
		row = attendanceService.findAttendance(id, null);
		row.setMethod(AttendanceMethod.AUTO);
		attendanceService.autoCalculate(row);
		log(getClass().getSimpleName(), "設置職員出勤為自動", toJson(row));
		alertManager.info(messages.get("set-to-auto-finished"));
	}

	@Override
	public void beginRender() {
		super.beginRender();
		// getId is called with no null check, so this depends on findAttendance returning an
		// object even when id is null.
		row = attendanceService.findAttendance(id, null);
		// 返回操作时id为空，会重新到Home页面
		id = row.getId();
		if (id == null) {
			throw new RedirectException(Home.class);
		}
	}

	public String getStatusCss() {
		AttendanceStatus s = row.getStatus();
		// Only ABNORMAL gets the error class; a null status renders as normal.
		return new StringBuilder("form-control readonly ").append(
				AttendanceStatus.ABNORMAL.equals(s) ? "status_error" : "status_normal").toString();
	}

	public String getStatusText() {
		// Builds a message key from the enum, e.g. status ABNORMAL looks up
		// "AttendanceStatus.ABNORMAL".
		return messages.get(new StringBuilder("AttendanceStatus.").append(row.getStatus()).toString());
	}

	public String getTypeText() {
		return new StringBuilder("(").append(messages.get(new StringBuilder("AttendanceType.").append(
				row.getType()).toString())).append(")").toString();
	}

	/**
	 * 列出当日刷卡时间，并生成时间选择模型
	 */
	public String getPunchCardTimes() {
		List<DefaultOptionModel> list = new ArrayList<DefaultOptionModel>();
		// Replaced on every call, so each render restarts validation from the full punch list.
		punchTimes = new ArrayList<String>();

		List<PunchCard> punchCards = attendanceService.listPunchCard(row.getDate(),
				row.getStaffId(), row.getRosterType(), row.getId());
		for (PunchCard punchCard : punchCards) {
			String formatTime = StringHelper.formatTime(punchCard.getTime());
			punchTimes.add(formatTime);
			// Option label is the full date and time, while its value is the same short time text
			// that validation compares against.
			list.add(new DefaultOptionModel(StringHelper.formatDateAndTime(punchCard.getTime()),
					formatTime));
		}
		model = new DefaultSelectModel(list);
		// Empty list shows the no-punch-card message; otherwise the times are joined with single
		// spaces.
		return punchTimes.isEmpty() ? messages.get("no-punch-card") : StringUtils.join(punchTimes
				.iterator(), " ");

	}

	public SelectModel getTimeModel() {
		return model;
	}

	public String getBeLateMinute() {
		// Returns raw span markup wrapping the late minutes, or an empty string when there are
		// none.
		return row.getBeLateMinute() != null ? new StringBuilder(" <span class=\"late\">(").append(
				row.getBeLateMinute()).append(")</span>").toString() : "";
	}

	public String getBeLateMinute2() {
		return row.getBeLateMinute2() != null ? new StringBuilder(" <span class=\"late\">(").append(
				row.getBeLateMinute2()).append(")</span>").toString() : "";
	}

	public String getLeaveEarlyMinute() {
		return row.getLeaveEarlyMinute() != null ? new StringBuilder(" <span class=\"late\">(")
				.append(row.getLeaveEarlyMinute()).append(")</span>").toString() : "";
	}

	public String getLeaveEarlyMinute2() {
		return row.getLeaveEarlyMinute2() != null ? new StringBuilder(" <span class=\"late\">(")
				.append(row.getLeaveEarlyMinute2()).append(")</span>").toString() : "";
	}

	public String getRosterTypeText() {
		return row.getRosterType().getRosterTypeText();
	}

	public boolean isShowReason() {
		return StringHelper.isNotBlank(row.getReason());
	}

	public boolean isShowProgress() {
		// Uses the same non-blank reason test as isShowReason.
		return StringHelper.isNotBlank(row.getReason());
	}

	public String getAttendanceProgress() {
		return attendanceService.getAttendanceProgress(id);
	}

	public String getRemarkBlockCss() {
		// Widens the remark column to 8 when a reason is shown, otherwise 7.
		return new StringBuilder("form-group col-xs-").append(isShowReason() ? "8" : "7").toString();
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

	private String getNeedIgnoreBlockCss(Boolean b) {
		// A null Boolean counts as false, giving no input-group class.
		return b != null && b ? "input-group" : "";
	}
}
