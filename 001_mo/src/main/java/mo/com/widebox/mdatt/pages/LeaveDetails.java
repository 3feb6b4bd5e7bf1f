/*
 * Tapestry page for creating, editing, approving, rejecting and deleting one staff leave request.
 * The activation context carries the staff id and leave id, and beginRender loads both records and
 * picks the leave type to show. On submit, onPrepareForSubmit reloads the leave so form fields
 * bind into it. The clicked button sets submitType, validation checks dates, overlaps,
 * attachments, description and yearly entitlement, and onSuccess then saves, approves or rejects.
 * Session-persisted fields such as id, staffId and typeId carry the page state from the render
 * request to the submit request.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.ioc.BinaryService;
import info.privonor.tapestry5.RedirectException;
import info.privonor.tapestry5.hibernate.PersistService;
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
import mo.com.widebox.mdatt.entities.enums.SubmitType;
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

public class LeaveDetails extends AdminPage {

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
	private AlertManager alertManager;
	@Inject
	private PersistService persistService;

	@Inject
	private BinaryService binaryService;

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
	 * Null means a new leave; onActivate resets it from the context on every request, and doSave
	 * fills it once the new leave has an id.
	 */
	@Persist
	@Property
	private Long id;

	@Persist
	@Property
	private Long staffId;

	@Persist
	@Property
	private Long typeId;

	@Property
	private Leave row;

	@Property
	private Staff staff;

	/**
	 * Kept in the session so the value set during rendering is still there on the following submit
	 * request.
	 */
	@Persist
	@Property
	private String hireDate;

	@Persist
	@Property
	private String typeDescription;

	@Property
	private String staffInfo;

	@Property
	private UploadedFile file1;

	@Property
	private UploadedFile file2;

	@Property
	private UploadedFile file3;

	/**
	 * Taken from the staff in beginRender and used by getLeaveTypeModel to filter the type
	 * options.
	 */
	@Persist
	private Gender gender;

	/**
	 * Not persisted, so it is set only by whichever button's selected event fired in this submit;
	 * if none fired, onSuccess does nothing.
	 */
	@Property
	private SubmitType submitType;

	/**
	 * Runs before the form writes its fields, so values land on the stored leave; for a null id
	 * the result is the blank leave that beginRender treats as new.
	 */
	public void onPrepareForSubmit() {
		row = leaveService.findLeave(id, null);
	}

	/**
	 * The selected event fires before validation, so onValidateFromDetailsForm already knows which
	 * action was chosen.
	 */
	public void onSelectedFromSave() {

		submitType = SubmitType.SAVE;

	}

	public void onSelectedFromReject() {

		submitType = SubmitType.REJECT;
	}

	public void onSelectedFromApprove() {

		submitType = SubmitType.APPROVE;
	}

	/**
	 * Any recordError here stops onSuccess from running, and the form is shown again with the
	 * messages.
	 */
	public void onValidateFromDetailsForm() {
		staff = staffService.findStaff(staffId, true);
		Date beginDate = row.getBeginDate();
		// A new leave needs its staff and type before the overlap check and the day count below
		// use it.
		if (id == null && beginDate != null) {
			row.setStaffId(staffId);
			row.setTypeId(typeId);
		}
		if (beginDate != null && row.getEndDate() != null) {
			if (beginDate.after(row.getEndDate())) {
				detailsForm.recordError(messages.get("date-warning"));
			}

			// 請假日期和之前已送出的假日是否重複

			String dateStr = leaveService.isRepeatedLeave(row.getId(), row.getBeginDate(), row.getEndDate(),
					staffId);
			if (StringHelper.isNotBlank(dateStr)) {

				detailsForm.recordError(messages.format("leave-repeated", dateStr));
			}

			// 同一年度登入的所有假
			if (!CalendarHelper.getYear(row.getBeginDate()).equals(CalendarHelper.getYear(row.getEndDate()))) {
				detailsForm.recordError(messages.get("leave-different-year"));
			}

		}

		// 檢查附件大小
		if (file1 != null && file1.getSize() > ApplicationConstants.FILE_SIZE_LIMIT) {
			detailsForm.recordError(messages.format("size-exceeded", messages.get("file1-label")));
		}

		if (file2 != null && file2.getSize() > ApplicationConstants.FILE_SIZE_LIMIT) {
			detailsForm.recordError(messages.format("size-exceeded", messages.get("file2-label")));
		}

		if (file3 != null && file3.getSize() > ApplicationConstants.FILE_SIZE_LIMIT) {
			detailsForm.recordError(messages.format("size-exceeded", messages.get("file3-label")));
		}

		// 保存詳細描述沒有文件
		if (id == null && SubmitType.SAVE.equals(submitType) && LeaveType.LEAVE_REQUIRE_DESCRIPTION_IDS.contains(typeId)
				&& file1 == null && file2 == null && file3 == null) {
			detailsForm.recordError(messages.get("file-required"));
		}

		// 保存詳細描述沒有描述的
		if (LeaveType.LEAVE_REQUIRE_DESCRIPTION_IDS.contains(typeId) && StringHelper.isBlank(row.getDescription())) {
			detailsForm.recordError(messages.format("required", messages.get("description-label")));
		}

		// The service computes the day count from the dates and staff, and it is stored on the row
		// so doSave persists it.
		Integer days = leaveService.countDaysOfLeave(row, staffId);

		row.setDays(days);

		// 拒絕或沒有日期時不檢查可請假天數
		if (beginDate == null || SubmitType.REJECT.equals(submitType) || days == null) {
			return;
		}

		// Year of the begin date, which selects the entitlement and usage totals below.
		Integer year = CalendarHelper.getYear(beginDate);
		// 在職員工在該年度請假

		if (LeaveType.AL_ID.equals(typeId)) {
			// Used days exclude this row, so editing does not count it twice. Example: entitled
			// 12, used 10, request 3 gives 13 > 12 and an error; a request of 2 gives exactly 12
			// and passes.
			BigDecimal entitledAlDays = leaveService.sumEntitledAlDays(staffId, year);
			BigDecimal usedAlDays = leaveService.sumUsedAlDays(staffId, year, row.getId());
			// 在職員工在該年度剩下可以請假天數

			if (entitledAlDays.compareTo(MathHelper.sum(usedAlDays, new BigDecimal(days))) < 0) {
				detailsForm.recordError(messages.format("more-than-al-limit", entitledAlDays, usedAlDays));
			}
		}

		// Same rule as the annual check, but against the CL entitlement and usage totals.
		if (LeaveType.CL_ID.equals(typeId)) {
			BigDecimal entitledClDays = leaveService.sumEntitledClDays(staffId, year);
			BigDecimal usedClDays = leaveService.sumUsedClDays(staffId, year, row.getId());
			// 在職員工在該年度剩下可以請假天數

			if (entitledClDays.compareTo(MathHelper.sum(usedClDays, new BigDecimal(days))) < 0) {
				detailsForm.recordError(messages.format("more-than-cl-limit", entitledClDays, usedClDays));
			}
		}

		// Same rule again, using the CL2 totals.
		if (LeaveType.CL2_ID.equals(typeId)) {
			BigDecimal entitledClDays = leaveService.sumEntitledCl2Days(staffId, year);
			BigDecimal usedClDays = leaveService.sumUsedCl2Days(staffId, year, row.getId());
			// 在職員工在該年度剩下可以請假天數

			if (entitledClDays.compareTo(MathHelper.sum(usedClDays, new BigDecimal(days))) < 0) {
				detailsForm.recordError(messages.format("more-than-cl2-limit", entitledClDays, usedClDays));
			}
		}

	}

	/**
	 * Runs only when validation recorded no errors; it dispatches on the button that was clicked.
	 */
	public void onSuccess() {

		if (SubmitType.SAVE.equals(submitType)) {

			doSave();

		} else if (SubmitType.APPROVE.equals(submitType)) {
			doApprove();

		} else if (SubmitType.REJECT.equals(submitType)) {

			doReject();

		}

	}

	@CommitAfter
	private void doSave() {
		// Captured before saving because saving assigns the row an id, and the success message
		// depends on the original state.
		boolean isNew = id == null;

		if (id == null) {
			row.setTypeId(typeId);
		}
		leaveService.saveOrUpdateLeave(row);

		log(this.getClass().getSimpleName(), id == null ? "新增職員休假" : "更新職員休假", toJson(row));
		// Kept so the attachments below link to the saved leave and passivation puts the new id in
		// the page URL.
		id = row.getId();
		saveLeaveFile();
		alertManager.info(messages.get(isNew ? "save-success" : "update-success"));
	}

	/**
	 * Each upload that is present becomes its own LeaveFile record, stamped with the current time
	 * and holding the whole stream read into memory.
	 */
	private void saveLeaveFile() {
		// 請假的文件

		if (file1 != null) {
			LeaveFile leaveFile = new LeaveFile();
			leaveFile.setLeaveId(id);
			leaveFile.setSubmittedTime(new Date());
			leaveFile.setData(binaryService.readBinary(file1.getStream()));
			leaveFile.setFileName(file1.getFileName());
			leaveService.saveOrUpdateLeaveFile(leaveFile);
			log(this.getClass().getSimpleName(), "新增職員休假文件", toJson(leaveFile));

		}
		
		if (file2 != null) {
			LeaveFile leaveFile = new LeaveFile();
			leaveFile.setLeaveId(id);
			leaveFile.setSubmittedTime(new Date());
			leaveFile.setData(binaryService.readBinary(file2.getStream()));
			leaveFile.setFileName(file2.getFileName());
			leaveService.saveOrUpdateLeaveFile(leaveFile);
			log(this.getClass().getSimpleName(), "新增職員休假文件", toJson(leaveFile));

		}
		if (file3 != null) {
			LeaveFile leaveFile = new LeaveFile();
			leaveFile.setLeaveId(id);
			leaveFile.setSubmittedTime(new Date());
			leaveFile.setData(binaryService.readBinary(file3.getStream()));
			leaveFile.setFileName(file3.getFileName());
			leaveService.saveOrUpdateLeaveFile(leaveFile);
			log(this.getClass().getSimpleName(), "新增職員休假文件", toJson(leaveFile));

		}
	}

	/**
	 * The status changes first, then attendance for the leave's date range and the annual policy
	 * starting from the begin year are recalculated for this staff.
	 */
	@CommitAfter
	public void doReject() {

		leaveService.setStatus(row.getId(), DataStatus.REJECTED);

		log(this.getClass().getSimpleName(), "拒絕職員休假", toJson(row));
		attendanceService.calculateAttendance(staffId, row.getBeginDate(), row.getEndDate());

		// 重新計算休假的天數
		annualPolicyService.calculateNextAnnualPolicy(staffId, CalendarHelper.getYear(row.getBeginDate()));

		alertManager.info(messages.get("reject-success"));
	}

	/**
	 * Same sequence as doReject, but the status is set to approved.
	 */
	@CommitAfter
	public void doApprove() {

		leaveService.setStatus(row.getId(), DataStatus.APPROVED);

		log(this.getClass().getSimpleName(), "批准職員休假", toJson(row));
		attendanceService.calculateAttendance(staffId, row.getBeginDate(), row.getEndDate());

		// 重新計算休假的天數
		annualPolicyService.calculateNextAnnualPolicy(staffId, CalendarHelper.getYear(row.getBeginDate()));

		alertManager.info(messages.get("approve-success"));
	}

	public String getDetailsLabel() {
		return messages.get(row.getId() == null ? "add" : "view-or-update");
	}

	/**
	 * The context is staffId then leaveId. Both are cleared first so session values from an
	 * earlier visit do not survive. Example: context 5 gives staffId 5 and a null id, meaning a
	 * new leave.
	 */
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		staffId = null;
		id = null;

		if (eventContext.getCount() > 0) {
			staffId = eventContext.get(Long.class, 0);
		}
		if (eventContext.getCount() > 1) {
			id = eventContext.get(Long.class, 1);

		}
		return null;
	}

	public Long[] onPassivate() {

		return new Long[] { staffId, id };
	}

	/**
	 * A leave that cannot be found or is deleted successfully leads back to LeaveManagement; a
	 * failed delete stays on this page with an error alert.
	 */
	@CommitAfter
	public Object onActionFromDelete(Long id) {

		Leave leave = leaveService.findLeave(id, null);
		if (leave.getId() == null) {
			return LeaveManagement.class;
		}
		log(this.getClass().getSimpleName(), "刪除職員休假", toJson(leave));
		boolean isSuccess = leaveService.deleteLeave(leave);
		if (!isSuccess) {
			alertManager.error(messages.get("delete-failure"));
			return this;
		}
		return LeaveManagement.class;
	}

	/**
	 * An existing leave overrides staffId with the leave's own staff, so the page always follows
	 * the stored record.
	 */
	@Override
	public void beginRender() {
		super.beginRender();

		staff = staffService.findStaff(staffId, true);
		staffId = staff.getId();
		if (staffId == null) {
			throw new RedirectException(LeaveManagement.class);
		}
		row = leaveService.findLeave(id, null);
		id = row.getId();
		// 狀態
		if (id == null) {
			row.setStatus(DataStatus.SUBMITTED);
		} else {
			staffId = row.getStaffId();
		}

		hireDate = staff.getHireDateText();

		// An existing leave keeps its stored type. A new leave keeps the type picked through the
		// type select, or otherwise uses the application default.
		typeId = id != null ? row.getTypeId() : (typeId == null ? appService.getDefaultFirstLeaveTypeId() : typeId);
		typeDescription = getLeaveTypeDescription();
		gender = staff.getGender();

	}

	public void afterRender() {
		// Hands the date-change API URL, staff and type to the leaveDetails script module.
		javaScriptSupport.require("leaveDetails").with(getDateChangeApiUrl(), staffId, typeId);
	}

	public String getStatusText() {
		return messages.get("DataStatus." + row.getStatus());
	}

	/**
	 * True only for a stored leave whose status is still SUBMITTED.
	 */
	public boolean isSubmitted() {
		if (id != null && DataStatus.SUBMITTED.equals(row.getStatus())) {
			return true;
		}
		return false;
	}

	/**
	 * New leaves and submitted ones are editable; a stored leave in any other status is read-only.
	 */
	public boolean canEdit() {
		if (id != null && !isSubmitted()) {
			return false;
		}
		return true;
	}

	public boolean canDelete() {
		return isSubmitted();
	}

	public String getTypeText() {
		return row.getType().getLabel();
	}

	public boolean isShowTypeDescription() {
		return StringHelper.isNotBlank(typeDescription);
	}

	/**
	 * Changing the type select refreshes the stored type and its description, and only the zone is
	 * re-rendered.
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

	/**
	 * Type options are filtered by the staff's gender and department.
	 */
	public SelectModel getLeaveTypeModel() {
		staff = staffService.findStaff(staffId, true);
		return getLeaveTypeModel(gender, staff.getDepartmentId());
	}

	public boolean isShowOpinion() {
		if (id != null && StringHelper.isNotBlank(row.getOpinion())) {
			return true;
		}
		return false;
	}

	/**
	 * The label is the opinion giver's Chinese name followed by "意見".
	 */
	public String getOpinionLabel() {
		Staff staff = staffService.findStaff(row.getOpinionId(), true);
		return staff.getChiName() + "意見";
	}

	public String getLeaveProgress() {
		return leaveService.getLeaveProgress(id);
	}
}
