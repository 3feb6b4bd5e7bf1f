/*
 * Runs every query of the Dao on one Hibernate session through Criteria. Each list variant fills
 * in empty criteria, empty orders or a null example and ends in the four-argument list. That list,
 * the paging list, count, sum and listByProjection all start from createCriteria, and the last
 * four then set a row range or a projection on it. findById goes through findOne to list, and
 * delete by id goes through findById, so an id with no row arrives as a fresh instance whose id is
 * null.
 */
package info.privonor.tapestry5.hibernate;

import info.privonor.hibernate.Entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class DaoImpl implements Dao {
	/**
	 * Shared by all methods and never closed here, so its owner decides when it ends.
	 */
	private final Session session;

	/**
	 * Tapestry IoC hands in the request's session.
	 */
	public DaoImpl(Session session) {
		this.session = session;
	}

	@Override
	public void saveOrUpdate(Object entity) {
		// A new entity (no id yet) is inserted and gets its id on the same object; any other goes
		// through merge.
		if (((Entity) entity).getId() == null) {
			session.save(entity);
		} else {
			// merge copies the state onto the session's managed copy and that copy is dropped, so
			// later changes to the argument are not tracked.
			session.merge(entity);
		}
	}

	@Override
	public void delete(Object entity) {
		// Not flushed, so a refused delete shows only when the session flushes or commits.
		session.delete(entity);
	}

	@Override
	public boolean delete(Class<?> clazz, Long id) {
		Entity entity = (Entity) findById(clazz, id);
		// findById gives a new instance with a null id when no row matches, e.g. for id -1.
		if (entity.getId() == null) {
			return false;
		}
		try {
			session.delete(entity);
			// Flushed here, so that a row still in use is refused now rather than at commit.
			session.flush();
			return true;
		} catch (HibernateException e) {
			// Drops the failed delete, so that the commit after this call does not retry it.
			session.clear();
			return false;
		}
	}

	@Override
	public <T> T findById(Class<T> clazz, Long id) {
		return findOne(clazz, Arrays.asList(Restrictions.idEq(id)));
	}

	@Override
	public <T> T findOne(Class<T> clazz, List<? extends Criterion> criterions) {
		List<T> entities = list(clazz, criterions);
		try {
			// Only the first match is returned; with no orders that is whatever row the database
			// gives first. The class needs a reachable no-argument constructor.
			return entities.isEmpty() ? clazz.newInstance() : entities.get(0);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public <T> List<T> list(Class<T> clazz) {
		return list(clazz, Collections.<Criterion> emptyList());
	}

	@Override
	public <T> List<T> list(Class<T> clazz, Order order) {
		return list(clazz, Collections.<Criterion> emptyList(), order);
	}

	@Override
	public <T> List<T> list(Class<T> clazz, List<? extends Criterion> criterions) {
		return list(clazz, criterions, Collections.<Order> emptyList());
	}

	@Override
	public <T> List<T> list(Class<T> clazz, List<? extends Criterion> criterions, Order order) {
		return list(clazz, criterions, Arrays.asList(order));
	}

	@Override
	public <T> List<T> list(Class<T> clazz, List<? extends Criterion> criterions, List<Order> orders) {
		return list(clazz, null, criterions, orders);
	}

	@Override
	public <T> List<T> list(Class<T> clazz, Object example) {
		return list(clazz, example, Collections.<Criterion> emptyList(), Collections.<Order> emptyList());
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> list(Class<T> clazz, Object example, List<? extends Criterion> criterions, List<Order> orders) {
		return createCriteria(clazz, example, criterions, orders).list();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> List<T> list(Class<T> clazz, Object example, List<? extends Criterion> criterions, List<Order> orders,
			int firstResult, int maxResults) {
		Criteria criteria = createCriteria(clazz, example, criterions, orders);
		// Row offsets start at zero: firstResult 1 with maxResults 1 over amounts 1.50, 2.25, 3
		// returns only the 2.25 row.
		criteria.setFirstResult(firstResult);
		criteria.setMaxResults(maxResults);
		return criteria.list();
	}

	@Override
	public int count(Class<?> clazz, List<? extends Criterion> criterions) {
		return count(clazz, null, criterions);
	}

	@Override
	public int count(Class<?> clazz, Object example, List<? extends Criterion> criterions) {
		Criteria criteria = createCriteria(clazz, example, criterions, Collections.<Order> emptyList());
		criteria.setProjection(Projections.rowCount());
		// The row count comes back as a Number and is narrowed to int.
		return ((Number) criteria.uniqueResult()).intValue();
	}

	@Override
	public Number sum(Class<?> clazz, List<? extends Criterion> criterions, String property) {
		Criteria criteria = createCriteria(clazz, null, criterions, Collections.<Order> emptyList());
		criteria.setProjection(Projections.sum(property));
		// SQL SUM over no rows is null, and that null is passed on; rows of 2.25 and 3 give 5.25.
		return (Number) criteria.uniqueResult();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List listByProjection(Class<?> clazz, List<? extends Criterion> criterions, List<Order> orders,
			Projection projection) {
		Criteria criteria = createCriteria(clazz, null, criterions, orders);
		criteria.setProjection(projection);
		// A new list, so that callers may add to it.
		return new ArrayList<Object>(criteria.list());
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List listByProjection(Class<?> clazz, Criterion criterion, Order order, Projection projection) {
		return listByProjection(clazz, Arrays.asList(criterion), Arrays.asList(order), projection);
	}

	private Criteria createCriteria(Class<?> clazz, Object example, List<? extends Criterion> criterions,
			List<Order> orders) {
		Criteria criteria = session.createCriteria(clazz);
		if (example != null) {
			// Hibernate's example query skips null properties, the identifier and associations;
			// strings match as contains, ignoring case, so "ALP" finds "Alpha".
			criteria.add(Example.create(example).enableLike(MatchMode.ANYWHERE).ignoreCase());
		}
		// Each criterion is added to the same Criteria, so all of them must hold.
		for (Criterion c : criterions) {
			criteria.add(c);
		}
		// Orders apply in list order; the first one is the main sort key.
		for (Order order : orders) {
			criteria.addOrder(order);
		}
		return criteria;
	}
}
