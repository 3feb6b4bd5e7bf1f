/*
 * Shows the holidays of one year, which is kept in the session. Each render defaults the year to
 * the current one and loads that year's holidays through getCriterions. It then sorts the grid by
 * date unless a sort is already set. Search and clear both send the grid back to its first page,
 * since a new year may have fewer pages.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.components.MyGrid;
import mo.com.widebox.mdatt.entities.Holiday;
import mo.com.widebox.mdatt.services.HolidayService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

/**
 * Lists the holidays of one chosen year. Each row links to HolidayDetails.
 */
public class HolidayListing extends AdminPage {

	@Component
	private MyGrid grid;

	@Inject
	private HolidayService holidayService;
	
	@Property
	private Holiday row;

	@Property
	private List<Holiday> rows;

	@Persist
	@Property
	private Integer year;

	public int getRowCount() {
		// rows is set only in beginRender, so this count is valid only after render has started.
		return rows.size();
	}

	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}

	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		year = CalendarHelper.yearOfToday();
	}

	/**
	 * Copies the holidays of the year before the chosen one into it, one year later. Dates the
	 * chosen year already has are skipped by the service.
	 */
	@CommitAfter
	public void onActionFromCopyPreviousYear() {
		holidayService.copyPreviousYearHoliday(year);
		log(getClass().getSimpleName(), "複製上一年假期", String.valueOf(year));
	}

	@Override
	@BeginRender
	public void beginRender() {
		super.beginRender();
		if (year == null)
			year = CalendarHelper.yearOfToday();
		rows = holidayService.listHoliday(getCriterions());
		if (getRowCount() > 0
				&& grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("date");
		}
	}

	public List<Criterion> getCriterions() {
		List<Criterion> crits = new ArrayList<Criterion>();
		// Both bounds are inclusive (ge and le), so holidays on the first and last days of the
		// year are listed.
		Date first = CalendarHelper.firstDayOfYear(year);
		Date last = CalendarHelper.lastDayOfYear(year);
		crits.add(Restrictions.ge("date", first));
		crits.add(Restrictions.le("date", last));
		return crits;
	}

}
