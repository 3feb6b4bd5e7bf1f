/*
 * Implements the typed DAO on Spring's HibernateDaoSupport, running every Criteria query on the
 * session factory's current session against the one entity class held in target. Each query method
 * builds a fresh Criteria, adds the given restrictions and orders, and lists the result. Example
 * searches first add a case-insensitive substring Example. Write methods carry @Transactional so
 * that Spring wraps them in a transaction.
 */
package info.privonor.hibernate.spring;

import info.privonor.hibernate.Entity;

import java.io.Serializable;
import java.util.List;

import org.apache.tapestry5.grid.ColumnSort;
import org.apache.tapestry5.grid.SortConstraint;
import org.hibernate.Criteria;
import org.hibernate.classic.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;
import org.springframework.transaction.annotation.Transactional;

public class GenericSpringDaoImpl<T extends Entity, ID extends Serializable>
		extends HibernateDaoSupport implements GenericSpringDao<T, ID> {
	private static final long serialVersionUID = 498707284859564723L;
	/**
	 * The entity class every Criteria is created for, and the class findById instantiates when
	 * nothing matches.
	 */
	private Class<T> target;

	public GenericSpringDaoImpl(Class<T> target) {
		this.target = target;
	}

	public Class<T> getTarget() {
		return target;
	}

	public void setTarget(Class<T> target) {
		this.target = target;
	}

	/**
	 * Uses the factory's contextual session rather than opening one, so nothing here closes it.
	 */
	private Session getCurrentSession() {
		return getSessionFactory().getCurrentSession();
	}

	@Transactional
	public void saveOrUpdate(final T entity) {
		// A null id marks an unsaved entity: a new object goes to save and is inserted, while one
		// with id 5 goes to update.
		if (entity.getId() == null) {
			save(entity);
		} else {
			update(entity);
		}
	}

	@Transactional
	public void executeUpdateNativeSQL(String sql) {
		getCurrentSession().createSQLQuery(sql).executeUpdate();
	}

	@Transactional
	public void delete(ID id) {
		// Loads the row first so the delete acts on a persistent instance; when no row matches,
		// findById hands back a new empty instance instead.
		delete(findById(id));
	}

	@Transactional
	public void save(T entity) {
		getCurrentSession().save(entity);
	}

	@Transactional
	public void delete(T entity) {
		getCurrentSession().delete(entity);
	}

	@Transactional
	public void update(T entity) {
		// merge copies the given object's state onto the session's instance with the same id and
		// leaves the argument itself detached.
		getCurrentSession().merge(entity);
	}

	public T findById(ID id) {
		List<T> entities = findByCriteria(Restrictions.idEq(id));
		try {
			// No match yields a fresh instance from the no-argument constructor, never null; any
			// reflection failure is rethrown unchecked.
			return entities.isEmpty() ? target.newInstance() : entities.get(0);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public List<T> findAll() {
		// Sorts by the property named "id", so T must map its identifier under that name.
		return findByCriteria(Order.asc("id"));
	}

	public List<T> findByExample(T exampleInstance, String... excludeProperty) {
		Criteria criteria = getCurrentSession().createCriteria(target);
		// Example.create compares only non-null properties by default, so unset fields do not
		// narrow the match.
		Example example = Example.create(exampleInstance);
		for (String exclude : excludeProperty) {
			example.excludeProperty(exclude);
		}
		criteria.add(example);
		return criteria.list();
	}

	public List<T> searchByExample(T exampleInstance, Criterion... criterions) {
		Criteria criteria = getCurrentSession().createCriteria(target);
		// String properties of the example match as case-insensitive substrings; for example, name
		// "ann" finds "Joanne".
		Example example = Example.create(exampleInstance).enableLike(
				MatchMode.ANYWHERE).ignoreCase();
		criteria.add(example);
		for (Criterion c : criterions) {
			criteria.add(c);
		}
		return criteria.list();
	}

	@SuppressWarnings("unchecked")
	public List<T> searchByExample(T exampleInstance, int startIndex, int endIndex,
			List<SortConstraint> sortConstraints, Criterion... criterions) {
		Criteria criteria = getCurrentSession().createCriteria(target);
		criteria.setFirstResult(startIndex);
		// endIndex is inclusive: a grid asking for 10 to 19 gets up to 10 rows starting at offset
		// 10.
		criteria.setMaxResults(endIndex - startIndex + 1);
		Example example = Example.create(exampleInstance).enableLike(
				MatchMode.ANYWHERE).ignoreCase();
		criteria.add(example);
		for (Criterion c : criterions) {
			criteria.add(c);
		}
		for (SortConstraint sortConstraint : sortConstraints) {
			String sortColumnName = sortConstraint.getPropertyModel()
					.getPropertyName();
			// Any sort that is not ASCENDING, including UNSORTED, is applied descending.
			boolean ascending = sortConstraint.getColumnSort() == ColumnSort.ASCENDING;
			Order order = ascending ? Order.asc(sortColumnName) : Order
					.desc(sortColumnName);
			criteria.addOrder(order);
		}
		return criteria.list();
	}

	@SuppressWarnings("unchecked")
	public int countByExample(T exampleInstance, Criterion... criterions) {
		int total = 0;
		Criteria criteria = getCurrentSession().createCriteria(target);
		Example example = Example.create(exampleInstance).enableLike(
				MatchMode.ANYWHERE).ignoreCase();
		criteria.add(example);
		for (Criterion c : criterions) {
			criteria.add(c);
		}
		// The row count replaces the entity result; the loop sums whatever rows come back and
		// gives 0 for an empty list.
		criteria.setProjection(Projections.rowCount());
		List<Number> numbers = criteria.list();
		for (Number n : numbers) {
			total += n.intValue();
		}
		return total;
	}

	@SuppressWarnings("unchecked")
	public int countByCriteria(Criterion... criterions) {
		int total = 0;
		Criteria criteria = getCurrentSession().createCriteria(target);
		for (Criterion c : criterions) {
			criteria.add(c);
		}
		// With no criterions, this counts every row of T.
		criteria.setProjection(Projections.rowCount());
		List<Number> numbers = criteria.list();
		for (Number n : numbers) {
			total += n.intValue();
		}
		return total;
	}

	public List<T> findByCriteria(Criterion... criterions) {
		// The cast selects the single-Order overload over the Order[] one; a null order means
		// unsorted.
		return findByCriteria((Order) null, criterions);
	}

	@SuppressWarnings("unchecked")
	public List<T> findByCriteria(Order order, Criterion... criterions) {
		Criteria criteria = getCurrentSession().createCriteria(target);
		for (Criterion c : criterions) {
			criteria.add(c);
		}
		if (order != null) {
			criteria.addOrder(order);
		}
		return criteria.list();
	}

	@SuppressWarnings("unchecked")
	public List<T> findByCriteria(Order[] orders, Criterion... criterions) {
		Criteria criteria = getCurrentSession().createCriteria(target);
		for (Criterion c : criterions) {
			criteria.add(c);
		}
		for (Order order : orders) {
			criteria.addOrder(order);
		}
		return criteria.list();
	}

	@SuppressWarnings("unchecked")
	public List<T> findByCriteria(List<Criterion> criterions, Order... orders) {
		Criteria criteria = getCurrentSession().createCriteria(target);
		for (Criterion c : criterions) {
			criteria.add(c);
		}
		for (Order order : orders) {
			criteria.addOrder(order);
		}
		return criteria.list();
	}

	/**
	 * Returns whatever the projection yields, such as single values or Object[] rows, not
	 * instances of T.
	 */
	public List<?> findByProjection(Projection projection,
			Criterion... criterions) {
		Criteria criteria = getCurrentSession().createCriteria(target);
		for (Criterion c : criterions) {
			criteria.add(c);
		}
		criteria.setProjection(projection);
		return criteria.list();
	}

}
