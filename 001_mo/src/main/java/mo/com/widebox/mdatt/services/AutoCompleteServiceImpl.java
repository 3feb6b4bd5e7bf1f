/*
 * Supplies autocomplete suggestions. Each method takes a Staff property path and a typed fragment,
 * then runs a Hibernate query for the distinct values of that property that contain the fragment
 * in any letter case, sorted ascending.
 */
package mo.com.widebox.mdatt.services;

import info.privonor.tapestry5.hibernate.Dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.AccountStatus;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class AutoCompleteServiceImpl implements AutoCompleteService {
	@Inject
	private Dao dao;
	@Inject
	private Session session;
	@Inject
	private AppService appService;

	@Override
	public <T> List<String> getCompletionsOfStaff(String field, String partial) {
		List<Criterion> crits = new ArrayList<Criterion>();
		// Only staff with ACTIVE or PROBATION status are offered, so staff with any other status
		// never appear as suggestions.
		crits.add(Restrictions.or(
				Restrictions.eq("staffStatus", StaffStatus.ACTIVE),
				Restrictions.eq("staffStatus", StaffStatus.PROBATION)));
		crits.add(Restrictions.ilike(field, partial, MatchMode.ANYWHERE));

		// appService.handleCrits receives the list before the query runs and may add restrictions
		// to it, so the results also depend on that call.
		appService.handleCrits(crits, true);

		return dao.listByProjection(Staff.class, crits,
				Arrays.asList(Order.asc(field)), Projections
						.distinct(Projections.property(field)));
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> List<String> getCompletionsOfRoster(String field, String partial) {

		// This query filters on the account status field rather than staffStatus. It needs the
		// join to position so that only staff whose position has roster set to YES are offered.
		return session.createCriteria(Staff.class)
				.createAlias("position", "position")
				.add(Restrictions.eq("position.roster", YesOrNo.YES))
				.add(Restrictions.eq("status", AccountStatus.NORMAL))
				.add(Restrictions.ilike(field, partial, MatchMode.ANYWHERE))
				.addOrder(Order.asc(field))
				.setProjection(Projections.distinct(Projections.property(field)))
				.list();
	}

}
