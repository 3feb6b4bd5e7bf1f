/*
 * Declares typed persistence operations for one entity type T keyed by ID: writes, lookup by id,
 * and queries by criteria, example or projection, plus counts. Example searches and counts accept
 * extra Criterion filters. One search variant also takes a grid's row range and sort constraints
 * so that it can page.
 */
package info.privonor.hibernate.spring;

import info.privonor.hibernate.Entity;

import java.io.Serializable;
import java.util.List;

import org.apache.tapestry5.grid.SortConstraint;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;

public interface GenericSpringDao<T extends Entity, ID extends Serializable>
		extends Serializable {
	public void save(T entity);

	public void update(T entity);

	public void saveOrUpdate(T entity);

	public void delete(ID id);
	
	public void delete(T entity);

	public void executeUpdateNativeSQL(String sql);
	
	public Class<T> getTarget();

	public T findById(ID id);

	public List<T> findAll();

	public int countByCriteria(Criterion... criterions);

	public List<T> findByCriteria(Criterion... criterions);

	public List<T> findByCriteria(Order order, Criterion... criterions);

	public List<T> findByCriteria(Order[] orders, Criterion... criterions);

	public List<T> findByCriteria(List<Criterion> criterions, Order... orders);

	public List<?> findByProjection(Projection projection,
			Criterion... criterions);

	/**
	 * Exact-match example query; each named property is left out of the comparison.
	 */
	public List<T> findByExample(T exampleInstance, String... excludeProperty);

	public List<T> searchByExample(T exampleInstance, Criterion... criterions);

	/**
	 * The index pair and sort constraints take the same shape as a Tapestry grid's prepare call.
	 */
	public List<T> searchByExample(T exampleInstance, int startIndex, int endIndex,
			List<SortConstraint> sortConstraints, Criterion... criterions);

	public int countByExample(T exampleInstance, Criterion... criterions);

}
