/*
 * Monthly roster view for the current user. Year and month are kept in the session and default to
 * the current month. beginRender derives the first and last date of the month and loads the roster
 * rows, the staff, the roster types for that range and all leave types. It then builds one header
 * label per day, plus the list of grid columns to include.
 */
package mo.com.widebox.mdatt.pages.staff;

import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.dtos.RosterRow;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.RosterService;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;

public class MyRosterListing extends StaffPage {

	@Inject
	private Messages messages;
	@Inject
	private RosterService rosterService;
	@Inject
	private StaffService staffService;
	@Inject
	private BeanModelSource beanModelSource;
	@Inject
	private AppService appService;

	@Property
	private List<RosterRow> rows;
	@Property
	private RosterRow row;
	@Property
	private Staff staff;
	@Property
	private List<RosterType> rosterTypes;
	@Property
	private RosterType rosterType;
	@Property
	private List<LeaveType> leaveTypes;
	@Property
	private LeaveType leaveType;
	@Property
	private Date[] dates;
	@Property
	private List<String> dateShow;

	/**
	 * Cleared by the Clear button; a null year makes beginRender fall back to today's year and
	 * month.
	 */
	@Persist
	@Property
	private Integer year;
	@Persist
	@Property
	private Integer month;
	@Persist
	@Property
	private Date beginDate;
	@Persist
	@Property
	private Date endDate;

	public void onSelectedFromSearch() {

	}

	public void onSelectedFromClear() {
		year = null;
	}

	@Override
	@BeginRender
	public void beginRender() {
		if (year == null) {
			year = CalendarHelper.yearOfToday();
			// Month is kept 1-based here, which is why it is passed as month - 1 to
			// firstDayOfMonth.
			month = CalendarHelper.monthOfToday() + 1;
		}
		beginDate = CalendarHelper.firstDayOfMonth(year, month - 1);
		endDate = CalendarHelper.createDate(year, month, 0);
		rows = rosterService.createListRosterRowByYearAndMonth(
				getCurrentUserId(), year, month);
		staff = staffService.findStaff(getCurrentUserId(), true);
		// Must run after staff and both dates are set, since the roster types are looked up by
		// department and date range.
		rosterTypes = listRosterType();
		leaveTypes = appService.listLeaveType();
		initDateShow();
	}

	private void initDateShow() {
		dates = CalendarHelper.getDatesBetween(beginDate, endDate);
		// The first date of the generated list becomes the start for the weekday labels.
		beginDate = dates[0];
		Integer beginDayOfWeek = CalendarHelper.getDayOfWeek(beginDate);
		int length = dates.length;
		String[] weekArray = { "日", "一", "二", "三", "四", "五", "六" };
		dateShow = new ArrayList<String>();
		for (int i = 1; i <= length; i++) {
			// Each label is the day number and a weekday character, taken with beginDayOfWeek as a
			// 1-based index into weekArray.
			dateShow.add(i + "\r\n" + weekArray[beginDayOfWeek - 1]);
			beginDayOfWeek += 1;
			// Wraps after 7: a month starting on day 6 labels days 1, 2, 3 with indexes 6, 7, 1.
			beginDayOfWeek = beginDayOfWeek > 7 ? beginDayOfWeek - 7
					: beginDayOfWeek;
		}
	}

	public String getInclude() {
		int length = dates.length;
		String include = "month";
		for (int i = 0; i < length; i++) {
			// Builds the grid's column list: for a 3-day range the result is "month,d0,d1,d2".
			include = include + ",d" + i;
		}
		return include;
	}

	public BeanModel<RosterRow> getModel() {
		BeanModel<RosterRow> model = beanModelSource.createDisplayModel(
				RosterRow.class, messages);
		List<String> propertyNames = model.getPropertyNames();
		for (String propertyName : propertyNames) {
			// Every column is made unsortable, so the grid keeps the service's row order.
			model.get(propertyName).sortable(false);
		}
		return model;
	}

	private List<RosterType> listRosterType() {
		List<RosterType> rosterTypes = appService
				.listRosterTypeByDepartmentIdAndDateRange(
						staff.getDepartmentId(), beginDate, endDate);
		for (RosterType rosterType : rosterTypes) {
			if (RosterType.T_ID.equals(rosterType.getId())) {
				// The loop stops right after removing the entry, so the iterator is never advanced
				// on the changed list. Only the first matching entry is removed.
				rosterTypes.remove(rosterType);
				break;
			}
		}
		return rosterTypes;
	}

	public String getRosterTypeText() {
		return rosterType.getRosterTypeText();
	}

	public String getLeaveTypeName() {
		return leaveType.getLabel();
	}

	public String getLeaveTypeBgCss() {
		return rosterService.getLeaveTypeBgCss(leaveType.getId());
	}
}
