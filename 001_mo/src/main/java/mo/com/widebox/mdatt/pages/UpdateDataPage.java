/*
 * Maintenance page whose three actions remove duplicate roster entries within fixed date ranges.
 * Each action commits its own transaction and runs updateRoster over the distinct staff ids found
 * in department manager records.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.DepartmentManager;
import mo.com.widebox.mdatt.entities.Roster;
import mo.com.widebox.mdatt.services.RosterService;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class UpdateDataPage extends AdminPage {
	@Inject
	private RosterService rosterService;
	@Inject
	private Session session;

	@CommitAfter
	public void onActionFromUpdate1() {
		Date begin = CalendarHelper.createDate(2016, 10, 1);
		Date end = CalendarHelper.createDate(2017, 2, 1);
		this.updateRoster(begin, end);
	}

	@CommitAfter
	public void onActionFromUpdate2() {
		Date begin = CalendarHelper.createDate(2017, 2, 2);
		Date end = CalendarHelper.createDate(2017, 6, 1);
		this.updateRoster(begin, end);
	}

	@CommitAfter
	public void onActionFromUpdate3() {
		Date begin = CalendarHelper.createDate(2017, 6, 2);
		Date end = CalendarHelper.createDate(2018, 1, 1);
		this.updateRoster(begin, end);
	}

	private void updateRoster(Date begin, Date end) {
		Date[] dates = CalendarHelper.getDatesBetween(begin, end);
		List<Long> listStaffId = listStaffId();
		/**
		 * list all the rosters and remove those redundant.
		 */
		List<Roster> rosters = new ArrayList<Roster>();

		// One query runs for each staff and date, ordered by id ascending, and every row after the
		// first is collected, so the lowest id survives. For example, rosters 4, 9 and 12 on one
		// date keep 4 and mark 9 and 12 for deletion. The work grows with the number of staff
		// times the number of days in the range.
		for (Long staffId : listStaffId) {
			for (Date date : dates) {
				Criteria crits = session.createCriteria(Roster.class);
				crits.add(Restrictions.eq("staff.id", staffId));
				crits.add(Restrictions.eq("date", date));
				crits.addOrder(Order.asc("id"));
				List<Roster> list = crits.list();
				for (int i = 1; i < list.size(); i++) {
					rosters.add(list.get(i));
				}
			}
		}
		// Rows are deleted only after all queries have run, within the action's transaction.
		for (Roster roster : rosters) {
			session.delete(roster);
		}
	}

	private List<Long> listStaffId() {
		Criteria crits = session.createCriteria(DepartmentManager.class);
		List<DepartmentManager> list = crits.list();
		List<Long> staffIds = new ArrayList<Long>();
		for (DepartmentManager departmentManager : list) {
			// Skips repeated staff ids, since one staff member can appear in several manager
			// records, and keeps the order in which ids were first seen.
			if (!staffIds.contains(departmentManager.getStaffId())) {
				staffIds.add(departmentManager.getStaffId());
			}
		}
		return staffIds;
	}
}
