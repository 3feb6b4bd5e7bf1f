/*
 * Manages holiday records through the Dao and keeps attendance in step with them. Saving or
 * deleting a holiday calls attendanceService.calculateAttendance for that holiday's date. Other
 * methods look holidays up, check whether a date is already in use, and copy the previous year's
 * holidays forward by one year.
 */
package mo.com.widebox.mdatt.services;

import info.privonor.tapestry5.hibernate.Dao;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.Holiday;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class HolidayServiceImpl implements HolidayService {
	@Inject
	private Dao dao;
	@Inject
	private AnnualPolicyService annualPolicyService;
	@Inject
	private AttendanceService attendanceService;
	@Inject
	private StaffService staffService;
	@Inject
	private AppService appService;

	@Override
	public void saveOrUpdateHoliday(Holiday holiday) {
		dao.saveOrUpdate(holiday);
		//更新了holiday之后也应该再重新计算一下Attendance
		attendanceService.calculateAttendance(holiday.getDate());
	}

	@Override
	public Holiday findOne(Date date) {
		// A null date gives back a new, empty Holiday rather than null.
		if(date==null){
			return new Holiday();
		}
		date=CalendarHelper.getExactDate(date);
		@SuppressWarnings("rawtypes")
		SimpleExpression crit = Restrictions.eq("date", date);
		return dao.findOne(Holiday.class, Arrays.asList(crit));
	}

	@Override
	public Holiday findHoliday(Long holidayId) {
		return dao.findById(Holiday.class, holidayId);
	}

	@Override
	public boolean deleteHoliday(Long id) {
		Holiday holiday =  findHoliday(id);
		// A holiday with a null id counts as not found: the method returns false, and nothing is
		// deleted or recalculated.
		if(holiday.getId()==null){
			return false;
		}
		// The date is read before the delete because the recalculation still needs it after the
		// row is gone.
		Date date = holiday.getDate();
		dao.delete(Holiday.class, id);
		attendanceService.calculateAttendance(date);
		return true;
	}

	@Override
	public List<Holiday> listHoliday(List<? extends Criterion> crits) {
		return dao.list(Holiday.class, crits);
	}

	@Override
	public List<Date> listCompensationDateOfHoliday() {
		// The range runs from the first day of the current year up to, but not including, today,
		// so holidays today or later are left out.
		Date endDate = CalendarHelper.today();
		Date beginDate = CalendarHelper.firstDayOfYear(CalendarHelper.getYear(endDate));
		List<Holiday> list = dao.list(Holiday.class, Arrays.asList(Restrictions.ge("date", beginDate),
				Restrictions.lt("date", endDate),Restrictions.eq("compensation", YesOrNo.YES)));
		List<Date> dates = new ArrayList<Date>();
		for(Holiday h:list){
			dates.add(h.getDate());
		}
		return dates;
	}

	@Override
	public boolean isDateRepeated(Holiday holiday) {
		List<Criterion> crits = new ArrayList<Criterion>();
		crits.add(Restrictions.eq("date", holiday.getDate()));
		// When the holiday already has an id, its own row is excluded, so editing a holiday
		// without changing its date is not reported as a repeat.
		if (holiday.getId() != null) {
			crits.add(Restrictions.ne("id", holiday.getId()));
		}
		long count = dao.count(Holiday.class, crits);
		if (count > 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void copyPreviousYearHoliday(Integer currentYear) {
		// For currentYear Y, first is the start of Y-1, lastYearBegin the start of Y and
		// nextYearBegin the start of Y+1. So previous holds the holidays of Y-1, and
		// thisYearHolidaysDate holds the dates already set in Y.
		Date first = CalendarHelper.firstDayOfYear(currentYear-1);
		Date lastYearBegin = CalendarHelper.firstDayOfYear(currentYear);
		Date nextYearBegin = CalendarHelper.firstDayOfYear(currentYear+1);
		List<Holiday> previous = listHoliday(Arrays.asList(Restrictions.ge("date", first),Restrictions.lt("date", lastYearBegin)));
		
		List<Date> thisYearHolidaysDate = dao.listByProjection(Holiday.class, Arrays.asList(Restrictions.ge("date", lastYearBegin),Restrictions.lt("date", nextYearBegin))
				, Arrays.asList(Order.asc("id")), Projections.property("date"));
		
		for(Holiday lastYearHoliday:previous){
			Date date = lastYearHoliday.getDate();
			Date newDate = increaseYear(date, 1);
			// A shifted date equal to one already in Y is skipped, so running the copy again adds
			// nothing for those dates.
			if(!thisYearHolidaysDate.contains(newDate)){
				copyHoliday(lastYearHoliday,newDate);
			}
		}
	}
	
	/**
	 * Calendar.add keeps the time of day. A leap day moved into a non-leap year lands on the last
	 * day of that February.
	 */
	private Date increaseYear(Date date,Integer years){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.YEAR, years);
		return calendar.getTime();
	}
	
	private void copyHoliday(Holiday h,Date newDate){
		// Only date, statutory, description and compensation carry over to the new Holiday.
		Holiday copy = new Holiday();
		copy.setDate(newDate);
		copy.setStatutory(h.getStatutory());
		copy.setDescription(h.getDescription());
		copy.setCompensation(h.getCompensation());
		dao.saveOrUpdate(copy);
	}
}
