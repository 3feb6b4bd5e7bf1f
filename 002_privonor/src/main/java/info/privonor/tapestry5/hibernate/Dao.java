package info.privonor.tapestry5.hibernate;

import java.util.List;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;

/**
 * Generic data access over the request's Hibernate session, for any mapped class. Criteria in a
 * list are combined with AND. findById and findOne never return null: when nothing matches they
 * return a new, unsaved instance, whose id is null.
 */
public interface Dao {
	@CommitAfter
	public void saveOrUpdate(Object entity);

	@CommitAfter
	public void delete(Object entity);

	/**
	 * Returns false when no row has the id, or when the row can't be deleted because other rows
	 * still refer to it.
	 */
	@CommitAfter
	public boolean delete(Class<?> clazz, Long id);

	public <T> T findById(Class<T> clazz, Long id);

	public <T> T findOne(Class<T> clazz, List<? extends Criterion> criterions);

	public <T> List<T> list(Class<T> clazz);

	public <T> List<T> list(Class<T> clazz, Order order);

	public <T> List<T> list(Class<T> clazz, List<? extends Criterion> criterions);

	public <T> List<T> list(Class<T> clazz, List<? extends Criterion> criterions, Order order);

	public <T> List<T> list(Class<T> clazz, List<? extends Criterion> criterions, List<Order> orders);

	/**
	 * Matches the example's non-null properties; strings case-insensitively anywhere in the value.
	 */
	public <T> List<T> list(Class<T> clazz, Object example);

	public <T> List<T> list(Class<T> clazz, Object example, List<? extends Criterion> criterions, List<Order> orders);

	/**
	 * A page of at most maxResults rows from firstResult on; a null example matches every row.
	 */
	public <T> List<T> list(Class<T> clazz, Object example, List<? extends Criterion> criterions, List<Order> orders,
			int firstResult, int maxResults);

	public int count(Class<?> clazz, List<? extends Criterion> criterions);

	public int count(Class<?> clazz, Object example, List<? extends Criterion> criterions);

	/**
	 * The sum of property over the matching rows, or null when no row matches.
	 */
	public Number sum(Class<?> clazz, List<? extends Criterion> criterions, String property);

	@SuppressWarnings("rawtypes")
	public List listByProjection(Class<?> clazz, List<? extends Criterion> criterions, List<Order> orders,
			Projection projection);

	@SuppressWarnings("rawtypes")
	public List listByProjection(Class<?> clazz, Criterion criterion, Order order, Projection projection);
}
