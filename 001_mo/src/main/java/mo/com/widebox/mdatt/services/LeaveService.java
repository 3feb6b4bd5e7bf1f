/*
 * Declares leave handling: leave records with their files, status changes, progress, overlap
 * checks and day counts. It also covers yearly sums of entitled, used and transferred days for AL,
 * Cl and Cl2. CompensationLeave can be listed in general, by department or by staff. The log
 * records CompensationLeaveLog, CompensationLeave2Log, TfLeaveLog and AlLeaveLog each have their
 * own find, list and delete calls.
 */
package mo.com.widebox.mdatt.services;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.dtos.LeaveSummaryData;
import mo.com.widebox.mdatt.entities.AlLeaveLog;
import mo.com.widebox.mdatt.entities.CompensationLeave;
import mo.com.widebox.mdatt.entities.CompensationLeave2Log;
import mo.com.widebox.mdatt.entities.CompensationLeaveLog;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveFile;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.TfLeaveLog;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.examples.LeaveExample;

import org.hibernate.criterion.Criterion;

public interface LeaveService {

	void saveOrUpdateLeave(Leave leave);

	Leave findLeave(Long staffId, Long leaveId);

	boolean deleteLeave(Leave leave);

	List<Leave> listLeave(List<? extends Criterion> crits);

	/**
	 * Takes an example object as well as criteria, unlike the criteria-only overload above.
	 */
	List<Leave> listLeave(LeaveExample example, List<? extends Criterion> crits);

	List<Leave> listLeaveByDataStatus();

	void saveOrUpdateLeaveFile(LeaveFile leaveFile);

	LeaveFile findLeaveFile(Long id);

	void deleteLeaveFile(Long id);

	List<LeaveFile> listLeaveFileByLeaveId(Long leaveId);

	String isRepeatedLeave(Long staffId, Date beginDate, Date endDate,
			Long leaveId);

	void setStatus(Long id, DataStatus status);

	/**
	 * Day counts come back as Integer, while the balance sums and log day calculations below
	 * return BigDecimal, so only those can carry part days.
	 */
	Integer countDaysOfLeave(Date beginDate, Date endDate, Long staffId,
			Long leaveId);

	Integer countDaysOfLeave(Leave leave, Long staffId);

	/**
	 * This count is scoped by alPolicyId rather than by staffId.
	 */
	Integer countDaysOfLeaveToReport(Long alPolicyId, Date beginDate, Date endDate,
			Long leaveId);

	/**
	 * Starts from the given baseAl value and is scoped by staff id, year and AL policy id.
	 */
	BigDecimal calculateEarnedAL(BigDecimal baseAl, Long staffId,
			Integer year, Long alPolicyId);

	String findPrompt(Date date, Staff staff);

	List<CompensationLeave> listCompensationLeave(List<? extends Criterion> crits);

	List<CompensationLeave> listCompensationLeaveForDept(List<? extends Criterion> crits);

	List<CompensationLeave> listCompensationLeaveForStaff(List<? extends Criterion> crits);

	void recalculateLeave(Long staffId, Date beginDate, Date endDate);

	void resetOpinionIdAndApproverIdForSubmitted(Long opinionId, Long approverId);

	BigDecimal sumEntitledAlDays(Long staffId, Integer year);

	/**
	 * Each used-days sum takes the leave type id whose leaves are counted, along with the staff id
	 * and year.
	 */
	BigDecimal sumUsedAlDays(Long staffId, Integer year, Long leaveTypeId);

	Integer sumApprovedPLCDays(Long staffId, Integer year);

	BigDecimal sumTransferClDays(Long staffId, Integer currentYear);

	BigDecimal sumUsedClDays(Long staffId, Integer currentYear,
			Long clLeaveTypeId);

	List<LeaveSummaryData> listLeaveSummaryData(Long staffId, Integer year);

	BigDecimal sumEntitledClDays(Long staffId, Integer currentYear);

	BigDecimal sumEntitledCl2Days(Long staffId, Integer currentYear);

	BigDecimal sumUsedCl2Days(Long staffId, Integer currentYear,
			Long cl2LeaveTypeId);

	void deleteCompensationLeaveLog(Long id);

	String getLeaveProgress(Long oldLeaveId);

	/**
	 * Differs from the two-argument setStatus by taking a log id and the forApproval flag.
	 */
	void setStatus(Long logId, DataStatus status, boolean forApproval);

	List<Leave> listLeaveByDataStatusAndStaffId(Long staffId);

	CompensationLeaveLog findCompensationLeaveLog(Long logId);

	List<CompensationLeaveLog> listCompensationLeaveLog(List<? extends Criterion> crits);

	List<CompensationLeave2Log> listCompensationLeave2Log(List<? extends Criterion> crits);

	CompensationLeave2Log findCompensationLeave2Log(Long logId);

	void deleteCompensationLeave2Log(Long id);

	/**
	 * Saving and deleting a TfLeaveLog or AlLeaveLog also takes the staff id, unlike deleting a
	 * compensation log.
	 */
	void saveOrUpdateTfLeaveLog(TfLeaveLog tfLeaveLog,Long staffId);

	TfLeaveLog findTfLeaveLog(Long tfLeaveLogId);

	List<TfLeaveLog> listTfLeaveLog(List<? extends Criterion> crits);

	void deleteTfLeaveLog(Long id,Long staffId);

	void saveOrUpdateAlLeaveLog(AlLeaveLog alLeaveLog, Long staffId);

	/**
	 * Each of these works out one log record's days from that log's id.
	 */
	BigDecimal calculateTfLeaveLogDays(Long leaveLogId);

	BigDecimal calculateAlLeaveLogDays(Long leaveLogId);

	BigDecimal calculateCompensationLeave2LogDays(Long leaveLogId);
	
	AlLeaveLog findAlLeaveLog(Long id);

	List<AlLeaveLog> listAlLeaveLog(List<? extends Criterion> crits);

	void deleteAlLeaveLog(Long id, Long staffId);

}
