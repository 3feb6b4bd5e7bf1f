/*
 * Adapts a GenericDao query-by-example, narrowed by extra criterions, to a Tapestry Grid: the
 * total comes from countByExample and each page comes from searchByExample.
 */
package info.privonor.hibernate.tapestry5.grid;

import info.privonor.hibernate.Entity;
import info.privonor.hibernate.tapestry5.GenericDao;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.List;

import org.apache.tapestry5.grid.GridDataSource;
import org.apache.tapestry5.grid.SortConstraint;
import org.hibernate.criterion.Criterion;

/**
 * Grid推荐使用的最简单的GridDataSource，用于简单分页查询的场景。<br/>
 */
public class SimpleGridDataSource<T extends Entity, ID extends Serializable> implements GridDataSource, Serializable {
	private static final long serialVersionUID = 9206810536028458625L;

	private GenericDao<T, ID> dao;

	private Class<T> target;

	private T exampleInstance;

	private Criterion[] criterions;

	private int startIndex = 0;

	private T[] rows;

	public SimpleGridDataSource(GenericDao<T, ID> dao, Class<T> target, T exampleInstance, Criterion... criterions) {
		this.dao = dao;
		this.target = target;
		this.exampleInstance = exampleInstance;
		this.criterions = criterions;
	}

	@Override
	public int getAvailableRows() {
		return dao.countByExample(exampleInstance, criterions);
	}

	@Override
	public Class<T> getRowType() {
		return target;
	}

	@Override
	public Object getRowValue(int index) {
		// Grid indexes are absolute, so the page start is subtracted; with startIndex 40, index 42
		// reads rows[2].
		return rows[index - startIndex];
	}

	@Override
	public void prepare(int startIndex, int endIndex, List<SortConstraint> sortConstraints) {
		this.startIndex = startIndex;
		// toArray reuses the 20-slot array of target's type when the page fits in it, and
		// otherwise allocates a new one of the page's size.
		rows = (T[]) dao.searchByExample(exampleInstance, startIndex, endIndex, sortConstraints, criterions).toArray((T[]) Array.newInstance(target, 20));
	}

}
