/*
 * Contract for report data: selecting staff for a report, mapping each staff member to the
 * position record in effect at a date, and rendering report C1 as a downloadable stream.
 */
package mo.com.widebox.mdatt.services;

import java.util.Date;
import java.util.List;
import java.util.Map;

import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.ReportOrder;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;

import org.apache.tapestry5.StreamResponse;

public interface ReportService {

	List<Staff> findStaff(Long positionId, Long departmentId, String staffNo, String chiName, String engName,
			String reportColumn, ReportOrder reportOrder, StaffStatus staffStatus, Date end);

	Map<Long, PositionRecord> getPositionRecordMap(Date dayEnd);

	/**
	 * Takes the same staff filters as findStaff plus a date range, whose end also serves as
	 * findStaff's hire-date limit.
	 */
	StreamResponse printerC1(Date dateBegin, Date dateEnd, Long positionId, Long departmentId, String staffNo,
			String chiName, String engName, String reportColumn, ReportOrder reportOrder, StaffStatus staffStatus);

}
