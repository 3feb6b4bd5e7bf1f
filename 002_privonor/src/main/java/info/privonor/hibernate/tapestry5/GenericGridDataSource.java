/*
 * Serves one GenericDao's rows to a Tapestry Grid. The Grid asks for the match count, calls
 * prepare for a window, then reads rows by absolute index. The entity type lives in the DAO, so
 * target only answers getRowType.
 */
package info.privonor.hibernate.tapestry5;

import info.privonor.hibernate.Entity;

import java.io.Serializable;
import java.util.List;

import org.apache.tapestry5.grid.GridDataSource;
import org.apache.tapestry5.grid.SortConstraint;
import org.hibernate.criterion.Criterion;

public class GenericGridDataSource implements GridDataSource, Serializable {

	private static final long	serialVersionUID	= 9206810536028458625L;

	private GenericDao			dao;
	private Class				target;
	private Entity				exampleInstance;
	private Criterion[]			criterions;

	private int					startIndex			= 0;
	private Object[]			rows;

	public GenericGridDataSource(final GenericDao dao, final Class target, final Entity exampleInstance,
			final Criterion... criterions) {
		this.dao = dao;
		this.target = target;
		this.exampleInstance = exampleInstance;
		this.criterions = criterions;
	}

	public int getAvailableRows() {
		// Counts with the same example and criterions that prepare uses, so the count and the
		// fetched rows describe the same set.
		return dao.countByExample(exampleInstance, criterions);
	}

	public Class getRowType() {
		return target;
	}

	public Object getRowValue(final int index) {
		// Converts an absolute Grid index into the window: after prepare(30, 39, ...), index 35
		// reads rows[5]. Calling this before prepare fails because rows is still null.
		return rows[index - startIndex];
	}

	public void prepare(final int startIndex, final int endIndex, final List<SortConstraint> sortConstraints) {
		this.startIndex = startIndex;
		// Stores the window start before fetching, so later getRowValue calls can offset their
		// indexes against it.
		rows = dao.searchByExample(exampleInstance, startIndex, endIndex, sortConstraints, criterions).toArray();
	}

}
