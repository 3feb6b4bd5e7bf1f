/*
 * Gives a type-bound DAO over one Session, with the entity class fixed once per instance instead
 * of being passed to each call. The field initializer takes the first type argument of the runtime
 * class's direct generic superclass. A subclass such as one declared as extending
 * GenericDaoImpl<SomeEntity, Long> therefore works, while instantiating GenericDaoImpl itself
 * fails with a ClassCastException because its superclass is not parameterized. Each query method
 * builds a fresh Criteria on persistentClass. Example-based methods share the case-insensitive
 * substring matching, so countByExample and the paged searchByExample agree on which rows match.
 */
package info.privonor.hibernate.tapestry5;

import info.privonor.hibernate.Entity;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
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

/**
 * GenericDaoImpl.
 */
@SuppressWarnings("unchecked")
public class GenericDaoImpl<T extends Entity, ID extends Serializable> implements GenericDao<T, ID> {

	private static final long	serialVersionUID	= 7039129173512045426L;

	// entity type taken from the subclass's generic superclass declaration
	private Class<T>			persistentClass		= (Class<T>)
															((ParameterizedType)
																getClass().getGenericSuperclass())
																	.getActualTypeArguments()[0];

	/**
	 * Read through getCurrentSession by every operation; no transaction is opened here.
	 */
	private Session				session;

	public GenericDaoImpl(final Session session) {
		this.session = session;
	}

	public Class<T> getPersistentClass() {
		return persistentClass;
	}

	/**
	 * Replaces the class resolved from the generic superclass, and every later query uses the new
	 * value.
	 */
	public void setPersistentClass(final Class<T> persistentClass) {
		this.persistentClass = persistentClass;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(final Session session) {
		this.session = session;
	}

	private Session getCurrentSession() {
		return session;
	}

	public void saveOrUpdate(final T entity) {
		// A null id means insert; any other id is merged into the session.
		if (entity.getId() == null) {
			save(entity);
		} else {
			update(entity);
		}

	}

	public void delete(final ID id) {
		// Deletes whatever findById returns for this id.
		delete(findById(id));
	}

	public void save(final T entity) {
		getCurrentSession().save(entity);
	}

	public void delete(final T entity) {
		getCurrentSession().delete(entity);
	}

	public void update(final T entity) {
		// merge leaves the passed entity detached; the session's persistent copy receives its
		// state.
		getCurrentSession().merge(entity);
	}

	public void executeUpdateNativeSQL(final String sql) {
		getCurrentSession().createSQLQuery(sql).executeUpdate();
	}

	/**
	 * Returns the first row matching the identifier, or a new instance from the no-argument
	 * constructor when none matches. Reflection failures are rethrown as an unchecked
	 * RuntimeException.
	 */
	public T findById(final ID id) {
		final List<T> entities = findByCriteria(Restrictions.idEq(id));
		try {
			return entities.isEmpty() ? persistentClass.newInstance() : entities.get(0);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}

	}

	public List<T> findAll() {
		// Assumes the mapped class has a property named id to sort by.
		return findByCriteria(Order.asc("id"));
	}

	public List<T> findByExample(final T exampleInstance, final String... excludeProperty) {
		// Matching is exact and case-sensitive, unlike the search methods. Null properties are
		// ignored and each listed property name is excluded.
		final Criteria criteria = getCurrentSession().createCriteria(persistentClass);
		final Example example = Example.create(exampleInstance);
		for (final String exclude : excludeProperty) {
			example.excludeProperty(exclude);
		}
		criteria.add(example);
		return criteria.list();
	}

	public List<T> searchByExample(final Order[] orders, final T exampleInstance, final Criterion... criterions) {
		final Criteria criteria = getCurrentSession().createCriteria(persistentClass);
		// Non-null string properties match as case-insensitive %value% patterns; the criterions
		// are ANDed after the example.
		criteria.add(Example.create(exampleInstance).enableLike(MatchMode.ANYWHERE).ignoreCase());
		for (final Criterion c : criterions) {
			criteria.add(c);
		}
		for (final Order order : orders) {
			criteria.addOrder(order);
		}
		return criteria.list();
	}

	public List<T> searchByExample(final Order order, final T exampleInstance, final Criterion... criterions) {
		return searchByExample(new Order[] { order }, exampleInstance, criterions);
	}

	public List<T> searchByExample(final T exampleInstance, final Criterion... criterions) {
		return searchByExample(new Order[] {}, exampleInstance, criterions);
	}

	public List<T> searchByExample(final T exampleInstance, final int startIndex, final int endIndex,
			final List<SortConstraint> sortConstraints, final Criterion... criterions) {
		final Criteria criteria = getCurrentSession().createCriteria(persistentClass);
		// Treats endIndex as inclusive: startIndex 0 and endIndex 24 set first result 0 and at
		// most 25 rows.
		criteria.setFirstResult(startIndex);
		criteria.setMaxResults(endIndex - startIndex + 1);
		final Example example = Example.create(exampleInstance).enableLike(MatchMode.ANYWHERE).ignoreCase();
		criteria.add(example);
		for (final Criterion c : criterions) {
			criteria.add(c);
		}
		for (final SortConstraint sortConstraint : sortConstraints) {
			final String sortColumnName = sortConstraint.getPropertyModel().getPropertyName();
			// Anything other than ASCENDING, UNSORTED included, becomes a descending order on that
			// property.
			final boolean ascending = sortConstraint.getColumnSort() == ColumnSort.ASCENDING;
			final Order order = ascending ? Order.asc(sortColumnName) : Order.desc(sortColumnName);
			criteria.addOrder(order);
		}
		return criteria.list();
	}

	public int countByExample(final T exampleInstance, final Criterion... criterions) {
		final Criteria criteria = getCurrentSession().createCriteria(persistentClass);
		final Example example = Example.create(exampleInstance).enableLike(MatchMode.ANYWHERE).ignoreCase();
		criteria.add(example);
		for (final Criterion c : criterions) {
			criteria.add(c);
		}
		// rowCount without grouping returns a single row; summing the list keeps the result at 0
		// if the list is empty.
		criteria.setProjection(Projections.rowCount());
		int total = 0;
		final List<Number> numbers = criteria.list();
		for (final Number n : numbers) {
			total += n.intValue();
		}
		return total;
	}

	public int countByCriteria(final Criterion... criterions) {
		final Criteria criteria = getCurrentSession().createCriteria(persistentClass);
		for (final Criterion c : criterions) {
			criteria.add(c);
		}
		criteria.setProjection(Projections.rowCount());
		int total = 0;
		final List<Number> numbers = criteria.list();
		for (final Number n : numbers) {
			total += n.intValue();
		}
		return total;

	}

	public T findUniqueByCriteria(final Criterion... criterions) {
		// uniqueResult returns null when no row matches and throws when more than one does.
		return (T) createCriteria(null, criterions).uniqueResult();
	}

	/**
	 * createCriteria.
	 * 
	 * @param order
	 * @param criterions
	 * @return Criteria
	 */
	private Criteria createCriteria(final Order order, final Criterion... criterions) {
		// Shared by the single-order lookups; a null order leaves the result unsorted.
		final Criteria criteria = getCurrentSession().createCriteria(persistentClass);
		for (final Criterion c : criterions) {
			criteria.add(c);
		}
		if (order != null) {
			criteria.addOrder(order);
		}
		return criteria;
	}

	public List<T> findByCriteria(final Criterion... criterions) {
		// The cast selects the (Order, Criterion...) overload; a bare null would be ambiguous with
		// the Order[] and List<Criterion> overloads.
		return findByCriteria((Order) null, criterions);
	}

	public List<T> findByCriteria(final Order order, final Criterion... criterions) {
		return createCriteria(order, criterions).list();
	}

	public List<T> findByCriteria(final Order order, final int startIndex, final int endIndex,
			final Criterion... criterions) {
		final Criteria criteria = getCurrentSession().createCriteria(persistentClass);
		criteria.setFirstResult(startIndex);
		// Same inclusive window as the paged search: startIndex 40 and endIndex 49 give at most 10
		// rows starting at offset 40.
		criteria.setMaxResults(endIndex - startIndex + 1);
		for (final Criterion c : criterions) {
			criteria.add(c);
		}
		if (order != null) {
			criteria.addOrder(order);
		}
		return criteria.list();
	}

	public List<T> findByCriteria(final Order[] orders, final Criterion... criterions) {
		final Criteria criteria = getCurrentSession().createCriteria(persistentClass);
		for (final Criterion c : criterions) {
			criteria.add(c);
		}
		for (final Order order : orders) {
			criteria.addOrder(order);
		}
		return criteria.list();
	}

	public List<T> findByCriteria(final List<Criterion> criterions, final Order... orders) {
		final Criteria criteria = getCurrentSession().createCriteria(persistentClass);
		for (final Criterion c : criterions) {
			criteria.add(c);
		}
		for (final Order order : orders) {
			criteria.addOrder(order);
		}
		return criteria.list();
	}

	/**
	 * sumByCriteria.
	 * 
	 * @param propertyName
	 * @param criterions
	 * @return Number
	 */
	private Number sumByCriteria(final String propertyName, final Criterion... criterions) {
		final Criteria criteria = getCurrentSession().createCriteria(persistentClass);
		for (final Criterion c : criterions) {
			criteria.add(c);
		}
		criteria.setProjection(Projections.sum(propertyName));
		// A sum projection yields exactly one row. Its value is null when no rows match, which is
		// why each caller maps null to zero.
		return (Number) criteria.list().get(0);
	}

	public Integer sumIntegerByCriteria(final String propertyName, final Criterion... criterions) {
		final Number sum = sumByCriteria(propertyName, criterions);
		// Narrowing with intValue drops the high bits of a sum beyond the int range.
		return (sum == null ? 0 : sum.intValue());
	}

	public Long sumLongByCriteria(final String propertyName, final Criterion... criterions) {
		final Number sum = sumByCriteria(propertyName, criterions);
		return (sum == null ? 0L : sum.longValue());
	}

	public BigDecimal sumBigDecimalByCriteria(final String propertyName, final Criterion... criterions) {
		// The cast requires the database sum to come back as a BigDecimal; other Number types
		// throw ClassCastException here.
		final BigDecimal sum = (BigDecimal) sumByCriteria(propertyName, criterions);
		return sum == null ? BigDecimal.ZERO : sum;
	}

	/**
	 * For example:<code>findByProjection(Projection, Criterion...)</code>.
	 * <p>
	 * Consider following usage: <li>ProjectionList props = Projections.projectionList(); <li>props.add(Projections.groupProperty("applicant.name")). <li>
	 * props.add(Projections.groupProperty("createTime"));<br>
	 * props.add(Projections.sum("amount"), "amount"). <li>findByProjection(props).
	 * 
	 * @param projection
	 * @param criterions
	 * @return
	 */
	public List<?> findByProjection(final Projection projection, final Criterion... criterions) {
		final Criteria criteria = getCurrentSession().createCriteria(persistentClass);
		for (final Criterion c : criterions) {
			criteria.add(c);
		}
		// Replaces entity results with the projected values; for grouped projections, each list
		// element holds one group's values.
		criteria.setProjection(projection);
		return criteria.list();
	}

	public List<?> findByProjection(final Order order, final Projection projection, final Criterion... criterions) {
		final Criteria criteria = getCurrentSession().createCriteria(persistentClass);
		for (final Criterion c : criterions) {
			criteria.add(c);
		}
		criteria.setProjection(projection);
		// A null order leaves the projected rows unsorted.
		if (order != null) {
			criteria.addOrder(order);
		}
		return criteria.list();
	}

	public List<?> searchByProjection(final Order order, final Projection projection, final T exampleInstance,
			final Criterion... criterions) {
		final Criteria criteria = getCurrentSession().createCriteria(persistentClass);
		final Example example = Example.create(exampleInstance).enableLike(MatchMode.ANYWHERE).ignoreCase();
		criteria.add(example);
		for (final Criterion c : criterions) {
			criteria.add(c);
		}
		if (order != null) {
			criteria.addOrder(order);
		}
		// The example and criterions narrow the rows before the projection shapes what list()
		// returns.
		criteria.setProjection(projection);
		return criteria.list();
	}

}
