/*
 * Staff page where the current user creates, views, edits or deletes one of their own leave
 * requests, with up to three attachments per submit. onActivate takes the leave id from the page
 * context, and beginRender loads that leave for the current user; if it belongs to someone else it
 * redirects to the listing. On submit, onPrepareForSubmit reloads the leave so the form binds into
 * it. onValidateFromDetailsForm then checks dates, overlap, file sizes, required attachment and
 * description, and the annual quotas for three leave types. doSave persists the leave and its
 * files. Editing and deleting are allowed only while both the status and the opinion status are
 * SUBMITTED.
 */
package mo.com.widebox.mdatt.pages.staff;

import info.privonor.ioc.BinaryService;
import info.privonor.tapestry5.RedirectException;
import info.privonor.utils.CalendarHelper;
import info.privonor.utils.MathHelper;

import java.math.BigDecimal;
import java.util.Date;

import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveFile;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.Gender;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.AnnualPolicyService;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.AttendanceService;
import mo.com.widebox.mdatt.services.LeaveService;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.corelib.components.Zone;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.apache.tapestry5.upload.services.UploadedFile;

public class MyLeaveDetails extends StaffPage {
	@Component
	private Form detailsForm;
	@Component
	private Zone zone;

	@Inject
	private Messages messages;
	@Inject
	private Request request;
	@Inject
	private JavaScriptSupport javaScriptSupport;
	@Inject
	private BinaryService binaryService;
	@Inject
	private AlertManager alertManager;
	@Inject
	private AppService appService;
	@Inject
	private LeaveService leaveService;
	@Inject
	private StaffService staffService;
	@Inject
	private AnnualPolicyService annualPolicyService;
	@Inject
	private AttendanceService attendanceService;
	@Persist
	@Property
	private Long id;

	@Persist
	@Property
	private Long typeId;
	@Persist
	@Property
	private Leave row;
	@Property
	private Staff staff;
	@Persist
	@Property
	private Integer days;

	@Persist
	@Property
	private String hireDate;
	@Persist
	@Property
	private String minDate;
	@Persist
	@Property
	private String maxDate;
	@Persist
	@Property
	private String typeDescription;
	@Property
	private UploadedFile file1;
	@Property
	private UploadedFile file2;
	@Property
	private UploadedFile file3;
	@Persist
	private Gender gender;

	public void onPrepareForSubmit() {
		// Runs before the form writes submitted values, so they land on the stored leave, or on
		// the fresh leave returned when id is null.
		this.row = leaveService.findLeave(id, getCurrentUserId());
	}

	public void onValidateFromDetailsForm() {
		staff = staffService.findStaff(getCurrentUserId(), true);
		Date beginDate = row.getBeginDate();
		// A new leave gets its owner and type only when a begin date was entered, before the
		// overlap check reads it.
		if (id == null && beginDate != null) {
			row.setStaffId(getCurrentUserId());
			row.setTypeId(typeId);
		}
		if (beginDate != null && row.getEndDate() != null) {
			if (beginDate.after(row.getEndDate())) {
				detailsForm.recordError(messages.get("date-warning"));
			}
			String dateStr = leaveService.isRepeatedLeave(row.getId(),
					row.getBeginDate(), row.getEndDate(), getCurrentUserId());
			if (StringHelper.isNotBlank(dateStr)) {
				detailsForm.recordError(messages.format("leave-repeated",
						dateStr));
			}
			if (!CalendarHelper.getYear(row.getBeginDate()).equals(
					CalendarHelper.getYear(row.getEndDate()))) {
				detailsForm.recordError(messages.get("leave-different-year"));
			}
		}

		if (file1 != null
				&& file1.getSize() > ApplicationConstants.FILE_SIZE_LIMIT) {
			detailsForm.recordError(messages.format("size-exceeded",
					messages.get("file1-label")));
		}
		if (file2 != null
				&& file2.getSize() > ApplicationConstants.FILE_SIZE_LIMIT) {
			detailsForm.recordError(messages.format("size-exceeded",
					messages.get("file2-label")));
		}
		// These types need at least one attachment when the leave is new, and a description
		// further down.
		if (id == null && LeaveType.LEAVE_REQUIRE_DESCRIPTION_IDS.contains(typeId)
				&& file1 == null && file2 == null && file3 == null) {
			detailsForm.recordError(messages.get("file-required"));
		}
		if (file3 != null
				&& file3.getSize() > ApplicationConstants.FILE_SIZE_LIMIT) {
			detailsForm.recordError(messages.format("size-exceeded",
					messages.get("file3-label")));
		}

		if (LeaveType.LEAVE_REQUIRE_DESCRIPTION_IDS.contains(typeId)
				&& StringHelper.isBlank(row.getDescription())) {
			detailsForm.recordError(messages.format("required",
					messages.get("description-label")));
		}
		// Days are counted even when errors were already recorded, so the page can show the count
		// either way.
		days = leaveService.countDaysOfLeave(row, getCurrentUserId());
		row.setDays(days);
		// Without a begin date or a day count, the quota checks below cannot run, so they are
		// skipped.
		if (beginDate == null || days == null)
			return;
		// Quotas are checked against the year of the begin date only.
		Integer year = CalendarHelper.getYear(beginDate);
		if (LeaveType.AL_ID.equals(typeId)) {
			BigDecimal entitledAlDays = leaveService.sumEntitledAlDays(
					getCurrentUserId(), year);
			BigDecimal usedAlDays = leaveService.sumUsedAlDays(
					getCurrentUserId(), year, row.getId());
			// Rejects when used plus requested days exceed the entitlement. For example, entitled
			// 14 and used 10: a 5-day request gives 14 vs 15, an error, while a 4-day request
			// gives 14 vs 14 and passes.
			if (entitledAlDays.compareTo(MathHelper.sum(usedAlDays,
					new BigDecimal(days))) < 0) {
				detailsForm.recordError(messages.format("more-than-al-limit",
						entitledAlDays, usedAlDays));
			}
		}

		if (LeaveType.CL_ID.equals(typeId)) {
			BigDecimal entitledClDays = leaveService.sumEntitledClDays(
					getCurrentUserId(), year);
			BigDecimal usedClDays = leaveService.sumUsedClDays(
					getCurrentUserId(), year, row.getId());
			if (entitledClDays.compareTo(MathHelper.sum(usedClDays,
					new BigDecimal(days))) < 0) {
				detailsForm.recordError(messages.format("more-than-cl-limit",
						entitledClDays, usedClDays));
			}
		}

		if (LeaveType.CL2_ID.equals(typeId)) {
			BigDecimal entitledClDays = leaveService.sumEntitledCl2Days(
					getCurrentUserId(), year);
			BigDecimal usedClDays = leaveService.sumUsedCl2Days(
					getCurrentUserId(), year, row.getId());
			if (entitledClDays.compareTo(MathHelper.sum(usedClDays,
					new BigDecimal(days))) < 0) {
				detailsForm.recordError(messages.format("more-than-cl2-limit",
						entitledClDays, usedClDays));
			}
		}

	}

	public void onSuccess() {
		// An existing leave that has left the SUBMITTED state is not saved, and no error is shown.
		if (canEdit()) {
			doSave();
		}
	}

	@CommitAfter
	private void doSave() {
		// isNew is captured before id is replaced below; the log text also reads the old id.
		boolean isNew = id == null;
		if (id == null) {
			row.setTypeId(typeId);
		}
		leaveService.saveOrUpdateLeave(row);
		log(getClass().getSimpleName(), id == null ? "職員新增休假" : "職員更新休假",
				toJson(row));
		// The saved row's id must be in the field before saveLeaveFile, which links every
		// attachment to it.
		id = row.getId();
		saveLeaveFile();
		alertManager.info(messages.get(isNew ? "save-success"
				: "update-success"));
	}

	private void saveLeaveFile() {
		// Each non-null upload becomes its own LeaveFile row; earlier attachments are left in
		// place.
		if (file1 != null) {
			LeaveFile leaveFile = new LeaveFile();
			leaveFile.setLeaveId(id);
			leaveFile.setSubmittedTime(new Date());
			leaveFile.setData(binaryService.readBinary(file1.getStream()));
			leaveFile.setFileName(file1.getFileName());
			leaveService.saveOrUpdateLeaveFile(leaveFile);
			log(getClass().getSimpleName(), "職員新增休假附件", toJson(leaveFile));
		}
		if (file2 != null) {
			LeaveFile leaveFile = new LeaveFile();
			leaveFile.setLeaveId(id);
			leaveFile.setSubmittedTime(new Date());
			leaveFile.setData(binaryService.readBinary(file2.getStream()));
			leaveFile.setFileName(file2.getFileName());
			leaveService.saveOrUpdateLeaveFile(leaveFile);
			log(getClass().getSimpleName(), "職員新增休假附件", toJson(leaveFile));
		}
		if (file3 != null) {
			LeaveFile leaveFile = new LeaveFile();
			leaveFile.setLeaveId(id);
			leaveFile.setSubmittedTime(new Date());
			leaveFile.setData(binaryService.readBinary(file3.getStream()));
			leaveFile.setFileName(file3.getFileName());
			leaveService.saveOrUpdateLeaveFile(leaveFile);
			log(getClass().getSimpleName(), "職員新增休假附件", toJson(leaveFile));
		}
	}

	public String getDetailsLabel() {
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Cleared first so that a request without context starts a new leave instead of reusing
		// the session value.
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
	public Object onActionFromDelete(Long id) {
		if (canDelete()) {
			Leave leave = leaveService.findLeave(id, getCurrentUserId());
			if (leave.getId() == null) {
				return MyLeaveManagement.class;
			}
			if (!DataStatus.SUBMITTED.equals(leave.getStatus())
					|| !DataStatus.SUBMITTED.equals(leave.getOpinionStatus())) {
				return MyLeaveManagement.class;
			}
			log(getClass().getSimpleName(), "職員刪除休假", toJson(leave));
			boolean isSuccess = leaveService.deleteLeave(leave);
			// On failure the page stays open with an error; every other path returns to the
			// listing.
			if (!isSuccess) {
				alertManager.error(messages.get("delete-failure"));
				return this;
			}
		}
		return MyLeaveManagement.class;
	}

	@Override
	public void beginRender() {
		super.beginRender();
		staff = staffService.findStaff(getCurrentUserId(), true);
		row = leaveService.findLeave(id, getCurrentUserId());
		// An id this user cannot load comes back as a leave without an id, which turns the page
		// into a new entry.
		id = row.getId();
		// Redirects when the staff record is missing, or when an existing leave belongs to a
		// different staff id.
		if (staff.getId() == null || (id != null && row.getStaffId().compareTo(staff.getId()) != 0)) {
			throw new RedirectException(MyLeaveManagement.class);
		}
		if (id == null) {
			row.setStatus(DataStatus.SUBMITTED);
		}
		// A valid form recomputes the count; an invalid one keeps the value set during validation.
		days = (detailsForm.isValid() ? leaveService.countDaysOfLeave(row,
				getCurrentUserId()) : days);
		hireDate = staff.getHireDateText();
		// Type precedence: the existing leave's own type, then the type already chosen, then the
		// application's default first type.
		typeId = id != null ? row.getTypeId() : (typeId == null ? appService
				.getDefaultFirstLeaveTypeId() : typeId);
		typeDescription = getLeaveTypeDescription();
		gender = staff.getGender();

	}

	@Override
	public void afterRender() {
		// Hands the leaveDetails script the date-change API URL, the user id and the current type
		// id.
		javaScriptSupport.require("leaveDetails").with(getDateChangeApiUrl(),
				getCurrentUserId(), typeId);
	}

	public String getStatusText() {
		return messages.get("DataStatus." + row.getStatus());
	}

	private boolean isSubmitted() {
		if (id != null && DataStatus.SUBMITTED.equals(row.getStatus())) {
			return true;
		}
		return false;
	}

	private boolean isSubmittedOpinionStatus() {
		if (id != null
				&& DataStatus.SUBMITTED.equals(row.getOpinionStatus())) {
			return true;
		}
		return false;
	}

	public boolean canEdit() {
		// New leaves (id null) are always editable; existing ones only while both statuses are
		// SUBMITTED.
		if (id != null && (!isSubmitted() || !isSubmittedOpinionStatus())) {
			return false;
		}
		return true;
	}

	public boolean canDelete() {
		// Requires an existing leave, since both helpers return false when id is null.
		if (isSubmitted() && isSubmittedOpinionStatus()) {
			return true;
		}
		return false;
	}

	public String getTypeText() {
		return row.getType().getLabel();
	}

	public boolean isShowTypeDescription() {
		return StringHelper.isNotBlank(typeDescription);
	}

	/**
	 * Ajax handler for the type select: stores the choice, refreshes the description and
	 * re-renders only the zone.
	 */
	public Object onValueChangedFromType(Long typeId) {
		this.typeId = typeId;
		typeDescription = getLeaveTypeDescription();
		return zone.getBody();
	}

	private String getLeaveTypeDescription() {
		LeaveType type = appService.findLeaveType(typeId);
		return type.getDescription();
	}

	public SelectModel getLeaveTypeModel() {
		// Reloads the staff on each call; the offered types depend on gender and department.
		staff = staffService.findStaff(getCurrentUserId(), true);
		this.gender = staff.getGender();
		return getLeaveTypeModel(gender, staff.getDepartmentId());
	}

	public boolean isShowOpinion() {
		if (id != null && StringHelper.isNotBlank(row.getOpinion())) {
			return true;
		}
		return false;
	}

	public String getOpinionLabel() {
		// Looks up the staff who gave the opinion and appends a label suffix to their Chinese
		// name.
		Staff staff = staffService.findStaff(row.getOpinionId(), true);
		return staff.getChiName() + "意見";
	}

	public String getLeaveProgress() {
		return leaveService.getLeaveProgress(id);
	}
}
