/*
 * Pages a Hibernate Criteria query for a Tapestry Grid and builds each row from a distinct
 * property projection instead of loading entities. getAvailableRows and prepare both reshape the
 * one shared criteria, and each overwrites the projection the other set. prepare keeps the page
 * and its first index, which getRowValue subtracts to reach a row. Sorting comes from the fixed
 * orders when they are given; otherwise it comes from the Grid's sort constraints, with names
 * translated through the map.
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
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.transform.AliasToBeanResultTransformer;

/**
 * Grid推荐使用的最简单的GridDataSource，用于复杂分页查询的场景。<br/>
 * 建议在构造BeanModel时，可先修改要排序的属性名成为对应的表中的字段名。<br/>
 * 若不方便指定所有字段名，可传入相应的映射关系。<br/>
 */
public class ComplexGridDataSource<T extends Entity> implements GridDataSource, Serializable {
	private static final long serialVersionUID = -2684892061484357591L;

	private Session session;

	private String alias;

	private Class<T> target;

	/**
	 * Counting and fetching share this criteria, and every call changes its projection, paging and
	 * orders in place.
	 */
	private Criteria criteria;

	/**
	 * Translates Grid property names to sort names and is read only when no fixed orders are set.
	 */
	private Map<String, String> map;

	private Order[] orders;

	private int startIndex = 0;

	private List<T> rows;

	public ComplexGridDataSource(Session session, Class<T> target, Criteria criteria, Map<String, String> map) {
		this(session, target, criteria, map, null, null);
	}

	public ComplexGridDataSource(Session session, Class<T> target, Criteria criteria, Map<String, String> map, String alias) {
		this(session, target, criteria, map, alias, null);
	}

	public ComplexGridDataSource(Session session, Class<T> target, Criteria criteria, Map<String, String> map, String alias, Order[] orders) {
		this.session = session;
		this.target = target;
		this.criteria = criteria;
		this.map = map;
		this.alias = alias;
		this.orders = orders;
	}

	@Override
	public int getAvailableRows() {
		// The first result is reset to 0 because fetchRows leaves it at the last page start;
		// counting distinct id values then gives the full total.
		return ((Number) criteria.setFirstResult(0).setProjection(Projections.countDistinct("id")).uniqueResult()).intValue();
	}

	@Override
	public Class<T> getRowType() {
		return target;
	}

	@Override
	public Object getRowValue(int index) {
		// Grid indexes are absolute, so with startIndex 20, index 25 reads rows.get(5).
		return rows.get(index - startIndex);
	}

	@Override
	public void prepare(int startIndex, int endIndex, List<SortConstraint> sortConstraints) {
		rows = fetchRows(startIndex, endIndex, sortConstraints);
	}

	public List<T> fetchRows(int startIndex, int endIndex, List<SortConstraint> sortConstraints) {
		this.startIndex = startIndex;

		// Projects the distinct properties that HibernateHelper forms from target's class metadata
		// and the alias, and AliasToBeanResultTransformer sets each projected alias as the
		// same-named property of a new target instance.
		this.criteria.setProjection(Projections.distinct(HibernateHelper.formProjection(session.getSessionFactory().getClassMetadata(target), alias))).setResultTransformer(
				new AliasToBeanResultTransformer(target));
		this.criteria.setFirstResult(startIndex);
		// The Grid's end index is inclusive, so start 20 and end 29 fetch 10 rows.
		this.criteria.setMaxResults(endIndex - startIndex + 1);

		prepareOrders(sortConstraints);

		return this.criteria.list();
	}

	private void prepareOrders(List<SortConstraint> sortConstraints) {
		// Orders already on the criteria, as from an earlier prepare, are removed so that this
		// sort comes first.
		HibernateHelper.removeOrders(criteria);
		// A non-empty fixed orders array replaces the Grid's sort, and its sort constraints are
		// then ignored.
		if (orders == null || orders.length == 0) {
			for (SortConstraint sortConstraint : sortConstraints) {
				String sortColumnName = sortConstraint.getPropertyModel().getPropertyName();
				if (map.containsKey(sortColumnName)) {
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
