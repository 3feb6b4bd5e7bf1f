/*
 * Feeds a Tapestry Grid from a caller-built Criteria on one entity class, one page at a time. Each
 * row is built as a new T filled from a distinct projection of the id and every non-collection
 * property, not loaded as a managed entity. The grid counts rows, then calls prepare with the
 * range and sort, then reads rows by absolute index. All three steps mutate the same Criteria.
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
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.transform.AliasToBeanResultTransformer;

public class ComplexGridDataSource<T extends Entity>
		implements GridDataSource, Serializable {
	private static final long serialVersionUID = -2684892061484357591L;
	/**
	 * Used only to look up target's class metadata for the projection.
	 */
	private Session session;
	/**
	 * Prefix for projected properties when the criteria's root has an alias; null means none.
	 */
	private String alias;
	private Class<T> target;
	private Criteria criteria;
	private Map<String, String> map;
	private Order[] orders;
	private int startIndex = 0;
	private List<T> rows;

	public ComplexGridDataSource(Session session, Class<T> target,
			Criteria criteria, Map<String, String> map) {
		this(session, target, criteria, map, null, null);
	}

	public ComplexGridDataSource(Session session, Class<T> target,
			Criteria criteria, Map<String, String> map, String alias) {
		this(session, target, criteria, map, alias, null);
	}

	public ComplexGridDataSource(Session session, Class<T> target,
			Criteria criteria, Map<String, String> map, String alias,
			Order[] orders) {
		this.session = session;
		this.target = target;
		this.criteria = criteria;
		this.map = map;
		this.alias = alias;
		this.orders = orders;
	}

	public int getAvailableRows() {
		// Counts distinct ids with the offset reset; fetchRows later replaces this projection with
		// its own.
		return ((Number) criteria.setFirstResult(0).setProjection(
				Projections.countDistinct("id")).uniqueResult()).intValue();
	}

	public Class<T> getRowType() {
		return target;
	}

	public Object getRowValue(int index) {
		// Subtracts the page start from the index; with start 40, index 41 reads rows.get(1).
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
		// Distinct collapses duplicate rows produced by joins. The transformer sets each projected
		// alias as the same-named property on a new T, so collection properties stay unset.
		criteria.setProjection(Projections.distinct(HibernateHelper
				.formProjection(session.getSessionFactory().getClassMetadata(
						target), alias))).setResultTransformer(
				new AliasToBeanResultTransformer(target));
		criteria.setFirstResult(startIndex);
		// endIndex is inclusive, so 0 to 24 requests 25 rows.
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
				// When no fixed orders are given, map must be non-null, even if empty, because it
				// is consulted for each sort constraint.
				if (map.containsKey(sortColumnName)) {
					sortColumnName = map.get(sortColumnName);
				}
				boolean ascending = sortConstraint.getColumnSort() == ColumnSort.ASCENDING;
				// Anything other than ASCENDING sorts descending.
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
