/*
 * Declares holiday operations: save, find by date or id, delete with a success flag, list by
 * criteria, list compensation dates, check for a repeated date and copy the previous year's
 * holidays.
 */
package mo.com.widebox.mdatt.services;

import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.Holiday;

import org.hibernate.criterion.Criterion;

public interface HolidayService {
	void saveOrUpdateHoliday(Holiday holiday);

	Holiday findOne(Date date);

	Holiday findHoliday(Long holidayId);

	boolean deleteHoliday(Long id);

	List<Holiday> listHoliday(List<? extends Criterion> crits);

	List<Date> listCompensationDateOfHoliday();

	boolean isDateRepeated(Holiday holiday);

	void copyPreviousYearHoliday(Integer currentYear);

}
