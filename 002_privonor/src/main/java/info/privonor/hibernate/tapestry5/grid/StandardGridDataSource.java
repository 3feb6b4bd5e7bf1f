/*
 * Pages a Hibernate Criteria query for a Tapestry Grid and returns the root entities themselves.
 * getAvailableRows puts a distinct id count projection on the shared criteria, and fetchRows
 * clears it before listing a page. prepare keeps the page and its start index for getRowValue.
 * Sorting comes from the fixed orders when they are given; otherwise it comes from the Grid's sort
 * constraints, renamed through the optional map.
 */
package info.privonor.hibernate.tapestry5.grid;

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

/**
 * Grid推荐使用的最简单的GridDataSource，用于普通分页查询的场景。<br/>
 * 建议在构造BeanModel时，可先修改要排序的属性名成为对应的Dao中的属性名。<br/>
 * 若不方便指定所有属性名，可传入相应的映射关系。<br/>
 */
public class StandardGridDataSource<T extends Entity> implements GridDataSource, Serializable {
	private static final long serialVersionUID = 1L;

	private Class<T> target;

	private Criteria criteria;

	private Map<String, String> map;

	private Order[] orders;

	private int startIndex = 0;

	private List<T> rows;

	public StandardGridDataSource(Class<T> target, Criteria criteria) {
		this(target, criteria, null, null);
	}

	public StandardGridDataSource(Class<T> target, Criteria criteria, Map<String, String> map) {
		this(target, criteria, map, null);
	}

	/**
	 * Both map and orders may be null, and a null or empty orders array means the Grid's sort is
	 * used.
	 */
	public StandardGridDataSource(Class<T> target, Criteria criteria, Map<String, String> map, Order... orders) {
		this.target = target;
		this.criteria = criteria;
		this.map = map;
		this.orders = orders;
	}

	@Override
	public int getAvailableRows() {
		return ((Number) criteria.setProjection(Projections.countDistinct("id")).uniqueResult()).intValue();
	}

	@Override
	public Class<T> getRowType() {
		return target;
	}

	@Override
	public Object getRowValue(int index) {
		// With startIndex 10, Grid index 13 reads rows.get(3).
		return rows.get(index - startIndex);
	}

	@Override
	public void prepare(int startIndex, int endIndex, List<SortConstraint> sortConstraints) {
		rows = fetchRows(startIndex, endIndex, sortConstraints);
	}

	public List<T> fetchRows(int startIndex, int endIndex, List<SortConstraint> sortConstraints) {
		this.startIndex = startIndex;

		// Removes any count projection left by getAvailableRows and makes list return entities of
		// the root type.
		this.criteria.setProjection(null).setResultTransformer(Criteria.ROOT_ENTITY);
		this.criteria.setFirstResult(startIndex);
		// The end index is inclusive, so start 0 and end 9 fetch 10 rows.
		this.criteria.setMaxResults(endIndex - startIndex + 1);

		prepareOrders(sortConstraints);

		return this.criteria.list();
	}

	private void prepareOrders(List<SortConstraint> sortConstraints) {
		// Orders already on the criteria, as from an earlier prepare, are removed so that this
		// sort comes first.
		HibernateHelper.removeOrders(criteria);
		if (orders == null || orders.length == 0) {
			for (SortConstraint sortConstraint : sortConstraints) {
				String sortColumnName = sortConstraint.getPropertyModel().getPropertyName();
				// Names absent from the map are used unchanged, so a Grid property "name" sorts on
				// "name".
				if (map != null && map.containsKey(sortColumnName)) {
					sortColumnName = map.get(sortColumnName);
				}
				boolean ascending = sortConstraint.getColumnSort() == ColumnSort.ASCENDING;
				Order order = ascending ? Order.asc(sortColumnName) : Order.desc(sortColumnName);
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
