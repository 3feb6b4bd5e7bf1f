/*
 * Mobile page where the current user adds, views, edits or deletes one of their own leave requests
 * and may attach a file. onActivate takes the leave id from the page context into a persisted
 * field. beginRender reloads the leave, redirects when it belongs to someone else, and fills the
 * persisted values the form and the leaveDetails script read. On submit, onPrepareForSubmit
 * reloads the leave so form values bind onto it. onValidateFromDetailsForm then checks dates,
 * overlaps, file size, description and yearly quota, and onSuccess saves through doSave only while
 * canEdit holds. A leave with a null id stands for a new request.
 */
package mo.com.widebox.mdatt.pages.mobile;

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
import mo.com.widebox.mdatt.pages.staff.MyLeaveManagement;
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
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.apache.tapestry5.upload.services.UploadedFile;

public class MobileMyLeaveDetails extends MobilePage {

	@Component
	private Form detailsForm;
	@Component
	private Zone zone;

	@Inject
	private Messages messages;
	@Inject
	private BinaryService binaryService;
	@Inject
	private JavaScriptSupport javaScriptSupport;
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
	/**
	 * Persisted so the same leave is used between render and submit; null means a new leave.
	 */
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
	/**
	 * Persisted because beginRender reuses the count made during validation when the form has
	 * errors.
	 */
	@Persist
	@Property
	private Integer days;
	@Persist
	@Property
	private String hireDate;
	@Persist
	@Property
	private String typeDescription;
	@Property
	private UploadedFile file;
	/**
	 * Persisted because getLeaveTypeModel reads it during a submit, when beginRender has not run.
	 */
	@Persist
	private Gender gender;

	public void onPrepareForSubmit() {
		// Runs before field values are applied, so submitted values land on the stored leave, or
		// on a fresh one when id is null.
		row = leaveService.findLeave(id, getCurrentUserId());
	}

	public void onValidateFromDetailsForm() {
		Date beginDate = row.getBeginDate();

		// For a new leave the staff and type are set before the checks below read row.
		if (id == null && beginDate != null) {
			row.setStaffId(getCurrentUserId());
			row.setTypeId(typeId);
		}
		if (beginDate != null && row.getEndDate() != null) {
			if (beginDate.after(row.getEndDate())) {
				detailsForm.recordError(messages.get("date-warning"));
			}
			// A non-blank result lists the clashing dates; the leave's own id is passed, null for
			// a new one.
			String dateStr = leaveService.isRepeatedLeave(row.getId(), row.getBeginDate(), row.getEndDate(), getCurrentUserId());
			if (StringHelper.isNotBlank(dateStr)) {
				detailsForm.recordError(messages.format("leave-repeated", dateStr));
			}
		}

		// The size limit is enforced here for new and existing leaves.
		if (file != null && file.getSize() > ApplicationConstants.FILE_SIZE_LIMIT) {
			detailsForm.recordError(messages.get("size-exceeded"));
		}
		if (LeaveType.LEAVE_REQUIRE_DESCRIPTION_IDS.contains(typeId) && StringHelper.isBlank(row.getDescription())) {
			detailsForm.recordError(messages.format("required", messages.get("description-label")));
		}
		// Stored both on row and in the persisted field even when earlier checks failed, so a
		// re-rendered form shows the count.
		days = leaveService.countDaysOfLeave(row, getCurrentUserId());
		row.setDays(days);

		// Quotas are taken from the year of the begin date only.
		if (beginDate != null && days != null) {
			Integer year = CalendarHelper.getYear(beginDate);
			if (LeaveType.AL_ID.equals(typeId)) {
				BigDecimal entitledAlDays = leaveService.sumEntitledAlDays(getCurrentUserId(), year);
				BigDecimal usedAlDays = leaveService.sumUsedAlDays(getCurrentUserId(), year, row.getId());
				// Example: entitled 12, used 10, this request 3 gives 12 against 13, which is
				// below, so the error reports 12 and 10.
				if (entitledAlDays.compareTo(MathHelper.sum(usedAlDays, new BigDecimal(days.intValue()))) < 0) {
					detailsForm.recordError(messages.format("more-than-al-limit", entitledAlDays, usedAlDays));
				}
			}
			if (LeaveType.CL_ID.equals(typeId)) {
				BigDecimal entitledClDays = leaveService.sumEntitledClDays(getCurrentUserId(), year);
				BigDecimal usedClDays = leaveService.sumUsedClDays(getCurrentUserId(), year, row.getId());
				if (entitledClDays.compareTo(MathHelper.sum(usedClDays, new BigDecimal(days.intValue()))) < 0) {
					detailsForm.recordError(messages.format("more-than-cl-limit", entitledClDays, usedClDays));
				}
			}
			if (LeaveType.CL2_ID.equals(typeId)) {
				BigDecimal entitledClDays = leaveService.sumEntitledCl2Days(getCurrentUserId(), year);
				BigDecimal usedClDays = leaveService.sumUsedCl2Days(getCurrentUserId(), year, row.getId());
				if (entitledClDays.compareTo(MathHelper.sum(usedClDays, new BigDecimal(days.intValue()))) < 0) {
					detailsForm.recordError(messages.format("more-than-cl2-limit", entitledClDays, usedClDays));
				}
			}
		}
	}

	public void onSuccess() {
		// Validation does not check editability, so a submit for a leave past SUBMITTED status
		// passes but saves nothing and shows no alert.
		if (canEdit()) {
			doSave();
		}
	}

	@CommitAfter
	private void doSave() {
		// Captured because id is replaced by the saved row's id below, and the closing alert still
		// needs to know whether this was an add.
		boolean isNew = id == null;
		if (id == null) {
			row.setTypeId(typeId);
		}
		leaveService.saveOrUpdateLeave(row);

		log(getClass().getSimpleName(), id == null ? "職員新增休假" : "職員更新休假", toJson(row));
		id = row.getId();
		// The attachment is written only after the leave is saved, since it needs the leave id.
		if (file != null) {
			LeaveFile leaveFile = new LeaveFile();
			leaveFile.setLeaveId(id);
			leaveFile.setSubmittedTime(new Date());
			leaveFile.setData(binaryService.readBinary(file.getStream()));
			leaveFile.setFileName(file.getFileName());
			leaveService.saveOrUpdateLeaveFile(leaveFile);
		}
		alertManager.info(messages.get(isNew ? "save-success" : "update-success"));
	}

	public String getDetailsLabel() {
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Reset first so a request without context starts a new leave instead of reusing a
		// persisted id.
		id = null;
		if (eventContext.getCount() > 0) {
			id = eventContext.get(Long.class, 0);
		}
		return null;
	}

	/**
	 * Puts the id into page links so later requests reopen the same leave.
	 */
	public Long onPassivate() {
		return id;
	}

	@CommitAfter
	public Object onActionFromDelete(Long id) {
		// Only a saved leave still in SUBMITTED status is deleted; the parameter id shadows the
		// field.
		if (canDelete()) {
			Leave leave = leaveService.findLeave(id, getCurrentUserId());
			// No leave found for this user sends them to MyLeaveManagement; a leave in another
			// status returns to the listing unchanged.
			if (leave.getId() == null) {
				return MyLeaveManagement.class;
			}
			if (!DataStatus.SUBMITTED.equals(leave.getStatus())) {
				return MobileMyLeaveListing.class;
			}
			log(getClass().getSimpleName(), "職員刪除休假", toJson(leave));
			boolean isSuccess = leaveService.deleteLeave(leave);
			if (!isSuccess) {
				alertManager.error(messages.get("delete-failure"));
				// A failed delete stays on this page so the error alert is shown.
				return this;
			}
		}
		return MobileMyLeaveListing.class;
	}

	@Override
	public void beginRender() {
		super.beginRender();
		staff = staffService.findStaff(getCurrentUserId(), true);
		row = leaveService.findLeave(id, getCurrentUserId());
		id = row.getId();
		// Redirects when the user has no staff record, or when a saved leave's staff id differs
		// from theirs.
		if (staff.getId() == null || (id != null && !(row.getStaffId().compareTo(staff.getId()) == 0))) {
			throw new RedirectException(MobileMyLeaveListing.class);
		}
		if (id == null) {
			row.setStatus(DataStatus.SUBMITTED);
		}
		// After a failed validation the persisted count is kept instead of recounting the invalid
		// input.
		days = detailsForm.isValid() ? leaveService.countDaysOfLeave(row, getCurrentUserId()) : days;
		hireDate = staff.getHireDateText();
		// A saved leave uses its stored type; a new one keeps the type already chosen, else the
		// application's default first type.
		typeId = id != null ? row.getTypeId() : typeId == null ? appService.getDefaultFirstLeaveTypeId() : typeId;
		typeDescription = getLeaveTypeDescription();
		gender = staff.getGender();
	}

	@Override
	public void afterRender() {
		// Hands the date-change API URL, user id and current type id to the leaveDetails script
		// module.
		javaScriptSupport.require("leaveDetails").with(getDateChangeApiUrl(), getCurrentUserId(), typeId);
	}

	public String getStatusText() {
		return messages.get("DataStatus." + row.getStatus());
	}

	public boolean isSubmitted() {
		// True only for a saved leave in SUBMITTED status; canEdit adds new leaves to this and
		// canDelete uses it as is.
		if (id != null && DataStatus.SUBMITTED.equals(row.getStatus())) {
			return true;
		}
		return false;
	}

	public boolean canEdit() {
		if (id == null || isSubmitted()) {
			return true;
		}
		return false;
	}

	public boolean canDelete() {
		return isSubmitted();
	}

	public boolean isShowRevision() {
		if (id != null && !DataStatus.SUBMITTED.equals(row.getStatus())) {
			return true;
		}
		return false;
	}

	public String getTypeText() {
		return row.getType().getLabel();
	}

	/**
	 * Updates the type and its description, then re-renders only the zone body rather than the
	 * whole page.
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
		// The select also reads its model on submit, when staff (set in beginRender) is not set.
		staff = staffService.findStaff(getCurrentUserId(), true);
		return getLeaveTypeModel(gender, staff.getDepartmentId());
	}

	public String getOpinionLabel() {
		// Looks up the staff recorded as giving the opinion and adds a fixed suffix to their
		// Chinese name.
		Staff staff = staffService.findStaff(row.getOpinionId(), true);
		return staff.getChiName() + "意見";
	}

	public boolean isShowOpinion() {
		if (id != null && StringHelper.isNotBlank(row.getOpinion())) {
			return true;
		}
		return false;
	}

	public boolean isShowTypeDescription() {
		return StringHelper.isNotBlank(typeDescription);
	}

	public String getLeaveProgress() {
		return leaveService.getLeaveProgress(id);
	}
}
