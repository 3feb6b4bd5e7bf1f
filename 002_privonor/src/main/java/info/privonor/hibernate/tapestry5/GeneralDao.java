/*
 * Declares persistence operations that work on any Entity type, with the class named on each call
 * instead of fixed per instance. Writes carry Tapestry's @CommitAfter, which commits the current
 * transaction once an advised method returns; reads carry no annotation. Several queries come in
 * two forms that take restrictions either as varargs or as a List.
 */
package info.privonor.hibernate.tapestry5;

import info.privonor.hibernate.Entity;

import java.util.List;

import org.apache.tapestry5.grid.SortConstraint;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;

public interface GeneralDao {
	@CommitAfter
	public void save(Entity entity);

	@CommitAfter
	public void update(Entity entity);

	@CommitAfter
	public void saveOrUpdate(final Entity entity);

	/**
	 * Takes the entity class alongside the Long id because the interface is not tied to one type.
	 */
	@CommitAfter
	public void delete(Class<? extends Entity> clazz, Long id);
	
	@CommitAfter
	public void delete(Entity entity);

	@CommitAfter
	public void executeUpdateNativeSQL(String sql);

	public Entity findById(Class<? extends Entity> clazz, Long id);

	public List<? extends Entity> findAll(Class<? extends Entity> clazz);

	/**
	 * The List and array forms carry both orders and restrictions, while the varargs forms below
	 * take at most one Order.
	 */
	public List<? extends Entity> findByCriteria(Class<? extends Entity> clazz, List<Order> orders, List<Criterion> criterions);

	public List<? extends Entity> findByCriteria(Class<? extends Entity> clazz, Order[] orders, Criterion[] criterions);
	
	public List<? extends Entity> findByCriteria(Class<? extends Entity> clazz, Criterion... criterions);
	
	public List<? extends Entity> findByCriteria(Class<? extends Entity> clazz, Order order, Criterion... criterions);

	public List<? extends Entity> findByExample(Class<? extends Entity> clazz, Entity exampleInstance, String... excludeProperty);

	/**
	 * Returns projection results, so the elements are values or Object[] rows rather than
	 * entities.
	 */
	public List<?> findByProjection(Class<? extends Entity> clazz, Projection projection, Criterion... criterions);

	public List<?> findByProjection(Class<? extends Entity> clazz, Projection projection, List<Criterion> criterions);
	
	public int countByCriteria(Class<? extends Entity> clazz, Criterion... criterions);
	
	public int countByCriteria(Class<? extends Entity> clazz, List<Criterion> criterions);
	
	public int countByExample(Class<? extends Entity> clazz, Entity exampleInstance, Criterion... criterions);

	public int countByExample(Class<? extends Entity> clazz, Entity exampleInstance, List<Criterion> criterions);

	public List<? extends Entity> searchByExample(Class<? extends Entity> clazz, Entity exampleInstance, Criterion... criterions);
	
	public List<? extends Entity> searchByExample(Class<? extends Entity> clazz, Entity exampleInstance, List<Criterion> criterions);

	/**
	 * Adds a single sort order to the example search.
	 */
	public List<? extends Entity> searchByExample(Class<? extends Entity> clazz, Entity exampleInstance, Order order, Criterion... criterions);

	public List<? extends Entity> searchByExample(Class<? extends Entity> clazz, Entity exampleInstance, Order order, List<Criterion> criterions);

	/**
	 * Paging form whose range and sort constraints match a Tapestry grid's prepare arguments.
	 */
	public List<? extends Entity> searchByExample(Class<? extends Entity> clazz, Entity exampleInstance, int startIndex, int endIndex, List<SortConstraint> sortConstraints, Criterion... criterions);

	public List<? extends Entity> searchByExample(Class<? extends Entity> clazz, Entity exampleInstance, int startIndex, int endIndex, List<SortConstraint> sortConstraints, List<Criterion> criterions);
}
