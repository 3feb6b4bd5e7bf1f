/*
 * Mobile page where a supervisor views and edits one Attendance record. Activation reads the
 * record id from the context. At render, beginRender reloads the row, and getPunchCardTimes fills
 * the session-kept punchTimes list and select model from that day's punch cards. On submit the row
 * is reloaded and each entered work time is checked against those punches in order; it is then
 * saved, recalculated and logged. Two actions switch the record between manual and automatic
 * calculation.
 */
package mo.com.widebox.mdatt.pages.mobile;

import info.privonor.tapestry5.DefaultOptionModel;
import info.privonor.tapestry5.DefaultSelectModel;
import info.privonor.tapestry5.RedirectException;
import info.privonor.tapestry5.hibernate.PersistService;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.PunchCard;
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

public class MobileDeptAttendanceDetails extends MobilePage {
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

  public Object getEditBlock() {
    // Only MANUAL rows get the manual block; AUTO and a null method both get the auto block.
    return AttendanceMethod.MANUAL.equals(row.getMethod()) ? manualBlock : autoBlock;
  }

  public void onPrepareForSubmit() {
    // The record is reloaded before the form applies submitted fields, so edits land on freshly
    // loaded data.
    row = attendanceService.findAttendance(id, null);
  }

  public void onValidateFromDetailsForm() {
    List<String> attendanceTimes = new ArrayList<>();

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
    // i is shared across outer iterations, and a matched punch is removed without advancing i. So
    // each entered time must appear at or after the previous match, and one punch can satisfy only
    // one time. Example: with punches 08:00,12:00,13:00, entering 08:00 then 12:00 passes.
    // Entering 12:00 then 08:00 fails, because the search for 08:00 starts at index 1.
    int i = 0;
    for (String time : attendanceTimes) {
      boolean exist = false;
      for (; i < punchTimes.size(); i++) {
        if (time.equals(punchTimes.get(i))) {
          punchTimes.remove(punchTimes.get(i));
          exist = true;
          break;
        }
      }
      if (!exist) {
        detailsForm.recordError(messages.get("time-error"));
        // Validation stops at the first unmatched time, so at most one error is recorded.
        return;
      }
    }
  }

  @CommitAfter
  public void onSuccess() {
    // update attendance
    persistService.saveOrUpdate(row);
    attendanceService.calculate(row);
    // The id is copied back after saving, so passivation keeps pointing at this record.
    id = row.getId();
    log(getClass().getSimpleName(), "主管更新出勤記錄", toJson(row));

    alertManager.info(messages.get("save-success"));
  }

  public String getDetailsLabel() {
    return messages.get(row.getId() == null ? "add" : "view-or-update");
  }

  @Override
  public Object onActivate(EventContext eventContext) {
    super.onActivate(eventContext);
    id = null;
    if (eventContext.getCount() > 0) {
      // Only the first context value is read; further values are ignored.
      id = eventContext.get(Long.class, 0);
    }
    return null;
  }

  public Long onPassivate() {
    return id;
  }

  @CommitAfter
  public void onActionFromSetToManual() {
    row = attendanceService.findAttendance(id, null);
    // The method change is saved explicitly here before the alert.
    row.setMethod(AttendanceMethod.MANUAL);
    persistService.saveOrUpdate(row);
    alertManager.info(messages.get("set-to-manual-finished"));
  }

  @CommitAfter
  public void onActionFromSetToAuto() {
    row = attendanceService.findAttendance(id, null);
    // This branch has no saveOrUpdate call; the row goes to autoCalculate with its method already
    // set to AUTO.
    row.setMethod(AttendanceMethod.AUTO);
    attendanceService.autoCalculate(row);
    alertManager.info(messages.get("set-to-auto-finished"));
  }

  @Override
  public void beginRender() {
    super.beginRender();
    row = attendanceService.findAttendance(id, null);
    // id is replaced by the loaded row's id, so a row without an id triggers the redirect.
    id = row.getId();
    if (id == null) {
      throw new RedirectException(MobileHome.class);
    }
  }

  public String getStatusCss() {
    AttendanceStatus s = row.getStatus();
    // For example, ABNORMAL gives "form-control readonly status_error"; any other status,
    // including null, gives status_normal.
    return ("form-control readonly ").concat(AttendanceStatus.ABNORMAL.equals(s) ? "status_error"
        : "status_normal");
  }

  public String getStatusText() {
    return messages.get("AttendanceStatus." + row.getStatus());
  }

  public String getTypeText() {
    return "(" + messages.get("AttendanceType." + row.getType()) + ")";
  }

  // 全天出勤记录
  public String getPunchCardTimes() {
    // Besides returning display text, this getter rebuilds punchTimes and model. Validation and
    // getTimeModel depend on it having run during the previous render.
    List<DefaultOptionModel> list = new ArrayList<>();
    punchTimes = new ArrayList<>();
    List<PunchCard> punchCards = attendanceService.listPunchCard(row.getDate(),
        row.getStaffId(), row.getRosterType(), row.getId());
    for (PunchCard punchCard : punchCards) {
      String formatTime = StringHelper.formatTime(punchCard.getTime());
      punchTimes.add(formatTime);
      list.add(new DefaultOptionModel(StringHelper.formatDateAndTime(punchCard.getTime()),
          formatTime));
    }
    model = new DefaultSelectModel(list);

    // With no punches a message is shown; otherwise the formatted times are joined with single
    // spaces.
    return punchTimes.isEmpty() ? messages.get("no-punch-card") : StringUtils.join(
        punchTimes.iterator(), " ");
  }

  public SelectModel getTimeModel() {
    return model;
  }

  public String getBeLateMinute() {
    // Returns an HTML fragment: a value of 5 gives " <span class=\"late\">(5)</span>", and null
    // gives an empty string.
    return row.getBeLateMinute() != null ? " <span class=\"late\">("
        + row.getBeLateMinute() + ")</span>" : "";
  }

  public String getBeLateMinute2() {
    // Same markup as getBeLateMinute, built from getBeLateMinute2.
    return row.getBeLateMinute2() != null ? " <span class=\"late\">("
        + row.getBeLateMinute2() + ")</span>" : "";
  }

  public String getLeaveEarlyMinute() {
    // Same markup, built from the leave-early minutes.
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
