/*
 * Feeds a Tapestry Grid from a caller-built Criteria on one entity class, fetching only the
 * visible page. The grid asks for the row count, then calls prepare with the page range and sort,
 * then reads rows by absolute index. Each step reuses and mutates the same Criteria, so each one
 * resets what the previous step left on it.
 */
package info.privonor.hibernate.tapestry5;

import info.privonor.hibernate.Entity;
import info.privonor.hibernate.HibernateHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.tapestry5.grid.ColumnSort;
import org.apache.tapestry5.grid.GridDataSource;
import org.apache.tapestry5.grid.SortConstraint;
import org.hibernate.Criteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;

public class AdvancedCriteriaDataSource<T extends Entity> implements
		GridDataSource, Serializable {
	private static final long serialVersionUID = 1L;
	private Class<T> target;
	/**
	 * Mutated in place by every call; the count projection, paging and orders all stay on it
	 * between calls.
	 */
	private Criteria criteria;
	/**
	 * Optional map from grid property names to Criteria paths, such as "city" to "address.city".
	 */
	private Map<String, String> map;
	/**
	 * When non-empty, these orders replace the grid's sort entirely.
	 */
	private Order[] orders;
	private int startIndex = 0;
	private List<T> rows;

	public AdvancedCriteriaDataSource(Class<T> target, Criteria criteria) {
		this(target, criteria, null, null);
	}

	public AdvancedCriteriaDataSource(Class<T> target, Criteria criteria,
			Map<String, String> map) {
		this(target, criteria, map, null);
	}

	public AdvancedCriteriaDataSource(Class<T> target, Criteria criteria,
			Map<String, String> map, Order[] orders) {
		this.target = target;
		this.criteria = criteria;
		this.map = map;
		this.orders = orders;
	}

	public int getAvailableRows() {
		// Resets the offset left by the last page and counts distinct ids, so rows duplicated by
		// joins count once; the projection stays on until fetchRows clears it.
		return ((Number) criteria.setFirstResult(0).setProjection(
				Projections.countDistinct("id")).uniqueResult()).intValue();
	}

	public Class<T> getRowType() {
		return target;
	}

	public Object getRowValue(int index) {
		// Translates the grid's absolute index: with startIndex 20, index 23 reads rows.get(3).
		// prepare must have run first.
		return rows.get(index - startIndex);
	}

	public void prepare(int startIndex, int endIndex,
			List<SortConstraint> sortConstraints) {
		rows = fetchRows(startIndex, endIndex, sortConstraints);
	}

	@SuppressWarnings("unchecked")
	public List<T> fetchRows(int startIndex, int endIndex,
			List<SortConstraint> sortConstraints) {
		this.startIndex = startIndex;
		// Dropping the count projection and restoring ROOT_ENTITY makes list return T instances
		// again after getAvailableRows.
		criteria.setProjection(null);
		criteria.setResultTransformer(Criteria.ROOT_ENTITY);
		criteria.setFirstResult(startIndex);
		// endIndex is inclusive, so 20 to 29 asks for 10 rows.
		criteria.setMaxResults(endIndex - startIndex + 1);
		prepareOrders(sortConstraints);
		return criteria.list();
	}

	private void prepareOrders(List<SortConstraint> sortConstraints) {
		// Orders already on the criteria, as from an earlier prepare, are removed so that this
		// sort comes first.
		HibernateHelper.removeOrders(criteria);
		if (orders == null || orders.length == 0) {
			for (SortConstraint sortConstraint : sortConstraints) {
				String sortColumnName = sortConstraint.getPropertyModel()
						.getPropertyName();
				if (map != null && map.containsKey(sortColumnName)) {
					sortColumnName = map.get(sortColumnName);
				}
				boolean ascending = sortConstraint.getColumnSort() == ColumnSort.ASCENDING;
				Order order = ascending ? Order.asc(sortColumnName) : Order
						.desc(sortColumnName);
				criteria.addOrder(order);
			}
		} else {
			for (Order order : orders) {
				if (order != null) {
					criteria.addOrder(order);
				}
			}
		}
	}

}
