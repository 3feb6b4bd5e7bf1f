/*
 * Contract for rosters: building roster rows and calendar data for a department and period,
 * creating, updating and deleting rosters and advanced rosters with their staff, importing rows
 * from an Excel sheet, and day-off and leave-type lookups. Several operations are keyed by year
 * and month rather than by a date range.
 */
package mo.com.widebox.mdatt.services;

import info.privonor.excel.ExcelSheet;

import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.dtos.CalendarData;
import mo.com.widebox.mdatt.dtos.RosterRow;
import mo.com.widebox.mdatt.entities.AdvancedRoster;
import mo.com.widebox.mdatt.entities.AdvancedRosterStaff;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Roster;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.examples.AdvancedRosterExample;

import org.hibernate.criterion.Criterion;

public interface RosterService {

	/**
	 * The second overload adds a positionId argument; listPositionRecordForRoster comes in the
	 * same pair of forms.
	 */
	List<RosterRow> createListRosterRow(Date dateBegin, Date dateEnd, Long departmentId, String staffNo,
			StaffStatus staffStatus);

	List<RosterRow> createListRosterRow(Date dateBegin, Date dateEnd, Long departmentId, String staffNo,
			StaffStatus staffStatus, Long positionId);

	List<RosterRow> createListRosterRowByYearAndMonth(Long departmentId, Integer year, Integer month);

	List<CalendarData> createRosterCalendarDataByYearAndMonth(Long departmentId, Integer year, Integer month);

	List<RosterType> listRosterTypeByStaffIdAndDateRange(Long staffId, Date dateBegin, Date dateEnd);

	void createRoster(List<RosterRow> rosterRows, Integer year, Integer month, Long departmentId);

	void updateRosterByAdvancedRosterId(Long advancedRosterId);

	/**
	 * Receives the advanced roster together with a list of roster types and an array of staff
	 * numbers.
	 */
	void saveOrUpdateAdvancedRoster(AdvancedRoster advancedRoster, List<RosterType> rosterTypes, String[] staffNos);

	void deleteOriginalRoster(List<RosterRow> rosterRows, Integer year, Integer month);

	/**
	 * Returns a boolean, as deleteRoster does, while deleteAdvancedRosterStaff returns nothing.
	 */
	boolean deleteAdvancedRoster(Long advancedRosterId);

	void deleteAdvancedRosterStaff(Long advancedRosterStaffId);

	boolean deleteRoster(Long rosterId);

	AdvancedRoster findAdvancedRoster(Long advancedRosterId);

	AdvancedRosterStaff findAdvancedRosterStaff(Long advancedRosterStaffId);

	Roster findRoster(Long rosterId);

	List<PositionRecord> listPositionRecordForRoster(Long departmentId, String staffNo, Date dateBegin, Date dateEnd,
			StaffStatus staffStatus);

	List<PositionRecord> listPositionRecordForRoster(Long departmentId, String staffNo, Date dateBegin, Date dateEnd,
			StaffStatus staffStatus, Long positionId);

	List<AdvancedRoster> listAdvancedRoster(AdvancedRosterExample example, List<? extends Criterion> criterions);

	List<AdvancedRosterStaff> listAdvancedRosterStaff(Long advancedRosterId);

	List<Long> listAdvancedRosterStaffIdsByAdvancedRosterId(Long advancedRosterId);

	/**
	 * parseRosterRow is given the year and month explicitly, whereas yearAndMonth derives an
	 * Integer array from a sheet alone.
	 */
	List<RosterRow> parseRosterRow(ExcelSheet sheet, Integer year, Integer month, String staffNo);

	Integer[] yearAndMonth(ExcelSheet sheet);

	boolean isConfirmedRoster(Integer year, Integer month);

	/**
	 * sumExpectedNumOfDayOff works by year and month and returns an Integer, while sumDayOff works
	 * on a date range and returns a primitive int.
	 */
	Integer sumExpectedNumOfDayOff(Long staffId, Integer year, Integer month);

	int sumDayOff(Long staffId, Date dateBegin, Date dateEnd);

	String getLeaveTypeBgCss(Long leaveTypeId);

}
