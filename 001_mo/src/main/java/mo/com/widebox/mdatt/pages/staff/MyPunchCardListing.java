/*
 * Listing of the current user's punch-card records, filtered by an optional date range. The dates
 * and a search example are kept in the session. beginRender queries with criteria always limited
 * to the current user's staff id. Before the template renders, the grid gets a default sort on
 * time when no sort was chosen.
 */
package mo.com.widebox.mdatt.pages.staff;

import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.components.MyGrid;
import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.examples.PunchCardExample;
import mo.com.widebox.mdatt.services.PunchCardService;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class MyPunchCardListing extends StaffPage {

	@Component
	private MyGrid grid;

	@Inject
	private PunchCardService punchCardService;
	@Property
	private PunchCard row;
	@Property
	private List<PunchCard> rows;
	@Persist
	@Property
	private PunchCardExample example;
	@Persist
	@Property
	private Date dateBegin;
	@Persist
	@Property
	private Date dateEnd;

	public int getRowCount() {
		return rows.size();
	}

	/**
	 * Empty on purpose: the submit has already stored the dates, and the render that follows runs
	 * the query with them.
	 */
	public void onSelectedFromSearch() {

	}

	public void onSelectedFromClear() {
		dateBegin = null;
		dateEnd = null;
		example = new PunchCardExample();
	}

	@Override
	@BeginRender
	public void beginRender() {
		if (example == null) {
			example = new PunchCardExample();
		}
		rows = punchCardService.listPunchCard(example, getCriterions());
	}

	public List<Criterion> getCriterions() {
		List<Criterion> criterions = new ArrayList<Criterion>();
		criterions.add(Restrictions.eq("staff.id", getCurrentUserId()));
		if (dateBegin != null) {
			criterions.add(Restrictions.ge("time", dateBegin));
		}
		if (dateEnd != null) {
			// Makes the end date inclusive: an end date of the 5th becomes time before the start
			// of the 6th, provided dateEnd is at midnight.
			Date end = CalendarHelper.increaseDays(dateEnd, 1);
			criterions.add(Restrictions.lt("time", end));
		}
		return criterions;
	}

	@BeforeRenderTemplate
	public void setupGrid() {
		// Applies only when there are rows and the user has picked no sort.
		if (getRowCount() > 0
				&& grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("time");
			// Calling updateSort twice on the same column toggles the direction, so the default
			// sort ends up descending.
			grid.getSortModel().updateSort("time");
		}
	}

}
