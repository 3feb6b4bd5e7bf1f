/*
 * Runs Hibernate writes and Criteria queries against one Session for whichever Entity subclass the
 * caller passes in as a Class argument, and never begins or commits a transaction itself. The
 * findById, findAll and findByCriteria overloads all reach the List-based findByCriteria, which
 * adds every restriction and then every order before listing. searchByExample and countByExample
 * build the same Example (case-insensitive, substring match on string properties), so a count and
 * a page made from the same example and criterions cover the same rows, and GeneralGridDataSource
 * relies on that pairing.
 */
package info.privonor.hibernate.tapestry5;

import info.privonor.hibernate.Entity;

import java.util.Arrays;
import java.util.List;

import org.apache.tapestry5.grid.ColumnSort;
import org.apache.tapestry5.grid.SortConstraint;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class GeneralDaoImpl implements GeneralDao {
	/**
	 * Every method below reads this field at call time, so a session swapped in through setSession
	 * applies to all later calls.
	 */
	private Session	session;

	public GeneralDaoImpl(final Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(final Session session) {
		this.session = session;
	}

	/**
	 * Loads the row through findById so that Session.delete receives an instance of the mapped
	 * class rather than a bare id.
	 */
	public void delete(final Class<? extends Entity> target, final Long id) {
		session.delete(findById(target, id));
	}

	public void delete(final Entity entity) {
		session.delete(entity);
	}

	public void save(final Entity entity) {
		session.save(entity);
	}

	public void update(final Entity entity) {
		// merge copies the given state onto the session's persistent copy, so the passed object
		// stays detached and later changes to it are not tracked.
		session.merge(entity);
	}

	public void executeUpdateNativeSQL(final String sql) {
		session.createSQLQuery(sql).executeUpdate();
	}

	public void saveOrUpdate(final Entity entity) {
		// A null id means the entity was never stored, so it is inserted; any other id goes
		// through merge.
		if (entity.getId() == null) {
			save(entity);
		} else {
			update(entity);
		}

	}

	/**
	 * Queries by identifier and takes the first row. When nothing matches, it returns a fresh
	 * instance from the class's no-argument constructor instead of null. A failure of that
	 * reflective call is rethrown as an unchecked RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	public Entity findById(final Class<? extends Entity> target, final Long id) {
		List<? extends Entity> entities = findByCriteria(target, Restrictions.idEq(id));
		try {
			return entities.isEmpty() ? target.newInstance() : entities.get(0);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public List<? extends Entity> findAll(final Class<? extends Entity> target) {
		return findByCriteria(target);
	}

	public List<? extends Entity> findByCriteria(final Class<? extends Entity> target, final Criterion... criterions) {
		// The empty Order array means no ordering; this leads through the array overload into the
		// List-based one.
		return findByCriteria(target, new Order[] {}, criterions);
	}

	public List<? extends Entity> findByCriteria(final Class<? extends Entity> target, final Order order,
			final Criterion... criterions) {
		return findByCriteria(target, new Order[] { order }, criterions);
	}

	public List<? extends Entity> findByCriteria(final Class<? extends Entity> target, final List<Order> orders,
			final List<Criterion> criterions) {
		// The restrictions are combined with AND, and orders apply in list order, so the first
		// Order is the primary sort key.
		Criteria criteria = session.createCriteria(target);
		for (Criterion c : criterions) {
			criteria.add(c);
		}
		for (Order order : orders) {
			criteria.addOrder(order);
		}
		return criteria.list();
	}

	public List<? extends Entity> findByCriteria(final Class<? extends Entity> target, final Order[] orders,
			final Criterion[] criterions) {
		return findByCriteria(target, Arrays.asList(orders), Arrays.asList(criterions));
	}

	/**
	 * 相当于sql中的select
	 */
	public List<? extends Entity> findByExample(final Class<? extends Entity> target,
			final Entity exampleInstance, final String... excludeProperty) {
		Criteria criteria = session.createCriteria(target);
		// Unlike the search methods, this Example keeps the default exact, case-sensitive
		// matching. Each excludeProperty name is dropped from the comparison, and null properties
		// are skipped by default.
		Example example = Example.create(exampleInstance);
		for (String exclude : excludeProperty) {
			example.excludeProperty(exclude);
		}
		criteria.add(example);
		return criteria.list();
	}

	public List<?> findByProjection(final Class<? extends Entity> target, final Projection projection,
			final Criterion... criterions) {
		return findByProjection(target, projection, Arrays.asList(criterions));
	}

	/**
	 * projection, 可用于报表类型数据查询 findByProjection(Projections.property("id"));
	 */
	public List<?> findByProjection(final Class<? extends Entity> target, final Projection projection,
			final List<Criterion> criterions) {
		Criteria criteria = session.createCriteria(target);
		for (Criterion c : criterions) {
			criteria.add(c);
		}
		// With a projection set, list() returns projected values rather than entities; for example
		// Projections.property("id") yields a list of ids.
		criteria.setProjection(projection);
		return criteria.list();
	}

	public int countByCriteria(final Class<? extends Entity> target, final Criterion... criterions) {
		return countByCriteria(target, Arrays.asList(criterions));
	}

	/**
	 * 返回符合条件的记录数
	 */
	@SuppressWarnings("unchecked")
	public int countByCriteria(final Class<? extends Entity> target, final List<Criterion> criterions) {
		int total = 0;
		// A rowCount projection without grouping yields one row, and summing the list still gives
		// 0 if the list comes back empty.
		List<Number> numbers = (List<Number>) findByProjection(target, Projections.rowCount(), criterions);
		for (Number n : numbers) {
			total += n.intValue();
		}
		return total;
	}

	public int countByExample(final Class<? extends Entity> target, final Entity exampleInstance,
			final Criterion... criterions) {
		return countByExample(target, exampleInstance, Arrays.asList(criterions));
	}

	/**
	 * 按照example查询，返回所有匹配记录数
	 */
	@SuppressWarnings("unchecked")
	public int countByExample(final Class<? extends Entity> target, final Entity exampleInstance,
			final List<Criterion> criterions) {
		Criteria criteria = session.createCriteria(target);
		// enableLike(ANYWHERE) turns each non-null string property into a %value% LIKE match, and
		// ignoreCase makes it case-insensitive. The extra criterions are then ANDed on.
		Example example = Example.create(exampleInstance).enableLike(MatchMode.ANYWHERE).ignoreCase();
		criteria.add(example);
		for (Criterion c : criterions) {
			criteria.add(c);
		}
		criteria.setProjection(Projections.rowCount());
		int total = 0;
		List<Number> numbers = criteria.list();
		for (Number n : numbers) {
			total += n.intValue();
		}
		return total;
	}

	public List<? extends Entity> searchByExample(final Class<? extends Entity> target,
			final Entity exampleInstance, final Criterion... criterions) {
		return searchByExample(target, exampleInstance, Arrays.asList(criterions));
	}

	public List<? extends Entity> searchByExample(final Class<? extends Entity> target,
			final Entity exampleInstance, final List<Criterion> criterions) {
		// Passing a null order makes the four-argument overload skip ordering.
		return searchByExample(target, exampleInstance, null, criterions);
	}

	public List<? extends Entity> searchByExample(final Class<? extends Entity> target,
			final Entity exampleInstance, final Order order, final Criterion... criterions) {
		return searchByExample(target, exampleInstance, order, Arrays.asList(criterions));
	}

	@SuppressWarnings("unchecked")
	public List<? extends Entity> searchByExample(final Class<? extends Entity> target,
			final Entity exampleInstance, final Order order, final List<Criterion> criterions) {
		Criteria criteria = session.createCriteria(target);
		Example example = Example.create(exampleInstance).enableLike(MatchMode.ANYWHERE).ignoreCase();
		criteria.add(example);
		for (Criterion c : criterions) {
			criteria.add(c);
		}
		// Without this check a null order would be passed to addOrder.
		if (order != null) {
			criteria.addOrder(order);
		}
		return criteria.list();
	}

	public List<? extends Entity> searchByExample(final Class<? extends Entity> target,
			final Entity exampleInstance, final int startIndex, final int endIndex,
			final List<SortConstraint> sortConstraints, final Criterion... criterions) {
		return searchByExample(target, exampleInstance, startIndex, endIndex, sortConstraints, Arrays
				.asList(criterions));
	}

	/**
	 * 按照example查询
	 */
	@SuppressWarnings("unchecked")
	public List<? extends Entity> searchByExample(final Class<? extends Entity> target,
			final Entity exampleInstance, final int startIndex, final int endIndex,
			final List<SortConstraint> sortConstraints, final List<Criterion> criterions) {
		Criteria criteria = session.createCriteria(target);
		// endIndex is inclusive. For example, startIndex 20 and endIndex 29 skip 20 rows and fetch
		// at most 29 - 20 + 1 = 10.
		criteria.setFirstResult(startIndex);
		criteria.setMaxResults(endIndex - startIndex + 1);
		Example example = Example.create(exampleInstance).enableLike(MatchMode.ANYWHERE).ignoreCase();
		criteria.add(example);
		for (Criterion c : criterions) {
			criteria.add(c);
		}
		for (SortConstraint sortConstraint : sortConstraints) {
			String sortColumnName = sortConstraint.getPropertyModel().getPropertyName();
			// Only ColumnSort.ASCENDING gives ascending order; any other value, UNSORTED included,
			// falls to Order.desc. Constraints are added in list order, so the first one is the
			// primary sort.
			boolean ascending = sortConstraint.getColumnSort() == ColumnSort.ASCENDING;
			Order order = ascending ? Order.asc(sortColumnName) : Order.desc(sortColumnName);
			criteria.addOrder(order);
		}
		return criteria.list();
	}

}
