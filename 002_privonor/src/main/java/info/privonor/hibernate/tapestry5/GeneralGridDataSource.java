/*
 * Adapts GeneralDao to Tapestry's Grid paging contract. getAvailableRows counts the matches,
 * prepare fetches one window of rows, and getRowValue reads from that window.
 */
package info.privonor.hibernate.tapestry5;

import info.privonor.hibernate.Entity;

import java.io.Serializable;
import java.util.List;

import org.apache.tapestry5.grid.GridDataSource;
import org.apache.tapestry5.grid.SortConstraint;
import org.hibernate.criterion.Criterion;

public class GeneralGridDataSource implements GridDataSource, Serializable {

	private static final long	serialVersionUID	= 9206810536028458625L;

	private GeneralDao			dao;
	private Class				target;
	private Entity				exampleInstance;
	private Criterion[]			criterions;

	private int					startIndex			= 0;
	private Object[]			rows;

	public GeneralGridDataSource(final GeneralDao dao, final Class target, final Entity exampleInstance,
			final Criterion... criterions) {
		this.dao = dao;
		this.target = target;
		this.exampleInstance = exampleInstance;
		this.criterions = criterions;
	}

	public int getAvailableRows() {
		return dao.countByExample(target, exampleInstance, criterions);
	}

	public Class getRowType() {
		return target;
	}

	public Object getRowValue(final int index) {
		// Indexes are absolute, so they are shifted by the window start; after prepare(10, 19,
		// ...), index 12 reads rows[2]. prepare must run first, because rows is null until then.
		return rows[index - startIndex];
	}

	public void prepare(final int startIndex, final int endIndex, final List<SortConstraint> sortConstraints) {
		this.startIndex = startIndex;
		// Uses the same example and criterions as the count, so the window is drawn from the rows
		// that getAvailableRows counted.
		rows = dao.searchByExample(target, exampleInstance, startIndex, endIndex, sortConstraints, criterions)
				.toArray();
	}
}
