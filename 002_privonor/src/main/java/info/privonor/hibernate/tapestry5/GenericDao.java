package info.privonor.hibernate.tapestry5;

import info.privonor.hibernate.Entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.apache.tapestry5.grid.SortConstraint;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;

/**
 * GenericDao.
 * 
 * @param <T>
 *            domain class.
 * @param <ID>
 *            id type.
 */
public interface GenericDao<T extends Entity, ID extends Serializable> extends Serializable {
	/**
	 * save object.
	 * 
	 * @param entity
	 *            object to save.
	 */
	@CommitAfter
	void save(T entity);

	/**
	 * update.
	 * 
	 * @param entity
	 */
	@CommitAfter
	void update(T entity);

	/**
	 * saveOrUpdate.
	 * 
	 * @param entity
	 */
	@CommitAfter
	void saveOrUpdate(T entity);

	/**
	 * delete object.
	 * 
	 * @param id
	 *            id of object to be deleted.
	 */
	@CommitAfter
	void delete(ID id);

	/**
	 * delete.
	 * 
	 * @param entity
	 */
	@CommitAfter
	void delete(T entity);

	/**
	 * execute non select sql.
	 * 
	 * @param sql
	 */
	@CommitAfter
	void executeUpdateNativeSQL(String sql);

	/**
	 * get persistent class.
	 * 
	 * @return persistent class.
	 */
	Class<T> getPersistentClass();

	/**
	 * findById.
	 * 
	 * @param id
	 * @return T
	 */
	T findById(ID id);

	/**
	 * findAll.
	 * 
	 * @return List<T>
	 */
	List<T> findAll();

	/**
	 * countByCriteria.
	 * 
	 * @param criterions
	 * @return int
	 */
	int countByCriteria(Criterion... criterions);

	/**
	 * sumIntegerByCriteria.
	 * 
	 * @param propertyName
	 *            属性名.
	 * @param criterions
	 *            {@link Criterion}.
	 * @return Integer 和
	 */
	Integer sumIntegerByCriteria(String propertyName, Criterion... criterions);

	/**
	 * sumLongByCriteria.
	 * 
	 * @param propertyName
	 *            属性名.
	 * @param criterions
	 *            {@link Criterion}.
	 * @return Long 和
	 */
	Long sumLongByCriteria(String propertyName, Criterion... criterions);

	/**
	 * sumBigDecimalByCriteria.
	 * 
	 * @param propertyName
	 *            属性名.
	 * @param criterions
	 *            {@link Criterion}.
	 * @return BigDecimal 和
	 */
	BigDecimal sumBigDecimalByCriteria(String propertyName, Criterion... criterions);

	/**
	 * 取惟一值.
	 * 
	 * @param criterions
	 * @return
	 */
	T findUniqueByCriteria(Criterion... criterions);

	/**
	 * findByCriteria.
	 * 
	 * @param criterions
	 * @return List<T>
	 */
	List<T> findByCriteria(Criterion... criterions);

	/**
	 * findByCriteria.
	 * 
	 * @param order
	 * @param criterions
	 * @return List<T>
	 */
	List<T> findByCriteria(Order order, Criterion... criterions);

	/**
	 * findByCriteria.
	 * 
	 * @param order
	 * @param criterions
	 * @return List<T>
	 */
	List<T> findByCriteria(Order order, int startIndex, int endIndex, Criterion... criterions);

	/**
	 * findByCriteria.
	 * 
	 * @param orders
	 * @param criterions
	 * @return List<T>
	 */
	List<T> findByCriteria(Order[] orders, Criterion... criterions);

	/**
	 * findByCriteria.
	 * 
	 * @param criterions
	 * @param orders
	 * @return List<T>
	 */
	List<T> findByCriteria(List<Criterion> criterions, Order... orders);

	/**
	 * findByProjection.
	 * 
	 * @see org.hibernate.criterion.Projections
	 * @param projection
	 * @param criterions
	 * @return List<?>
	 */
	List<?> findByProjection(Projection projection, Criterion... criterions);

	/**
	 * searchByProjection.
	 * 
	 * @param order
	 * @param projection
	 * @param exampleInstance
	 * @param criterions
	 * @return List<?>
	 */
	List<?> searchByProjection(Order order, Projection projection, T exampleInstance, Criterion... criterions);

	/**
	 * findByProjection.
	 * 
	 * @param order
	 * @param projection
	 * @param criterions
	 * @return List<?>
	 */
	List<?> findByProjection(Order order, Projection projection, Criterion... criterions);

	/**
	 * findByExample.
	 * 
	 * @param exampleInstance
	 * @param excludeProperty
	 * @return List<T>
	 */
	List<T> findByExample(T exampleInstance, String... excludeProperty);

	/**
	 * searchByExample.
	 * 
	 * @param orders
	 * @param exampleInstance
	 * @param criterions
	 * @return List<T>
	 */
	List<T> searchByExample(Order[] orders, T exampleInstance, Criterion... criterions);

	/**
	 * searchByExample.
	 * 
	 * @param order
	 * @param exampleInstance
	 * @param criterions
	 * @return List<T>
	 */
	List<T> searchByExample(Order order, T exampleInstance, Criterion... criterions);

	/**
	 * searchByExample.
	 * 
	 * @param exampleInstance
	 * @param criterions
	 * @return List<T>
	 */
	List<T> searchByExample(T exampleInstance, Criterion... criterions);

	/**
	 * searchByExample.
	 * 
	 * @param exampleInstance
	 * @param startIndex
	 * @param endIndex
	 * @param sortConstraints
	 * @param criterions
	 * @return List<T>
	 */
	List<T> searchByExample(T exampleInstance, int startIndex, int endIndex,
			List<SortConstraint> sortConstraints, Criterion... criterions);

	/**
	 * countByExample.
	 * 
	 * @param exampleInstance
	 * @param criterions
	 * @return int
	 */
	int countByExample(T exampleInstance, Criterion... criterions);

}
