/*
 * Searches log entries by example and shows them in a paged grid, highest id first by default. The
 * persisted example keeps the search between requests. Search resets the grid to page 1, and Clear
 * also replaces the example with an empty one. beginRender builds a fresh data source from the
 * example on each render.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.hibernate.tapestry5.grid.StandardGridDataSource;

import java.util.HashMap;
import java.util.Map;

import mo.com.widebox.mdatt.entities.Log;
import mo.com.widebox.mdatt.entities.examples.LogExample;
import mo.com.widebox.mdatt.services.AppService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;

public class LogListing extends BaseComponent {
	
	@Component
	private MyGrid grid;
	
	@Inject
	private AppService appService;
	
	@Inject
	private Session session;
	
	@Property
	private StandardGridDataSource<Log> source;
	
	@Persist
	@Property
	private LogExample example;
	
	@Property
	private Log row;
	
	public int getRowCount() {
		return source.getAvailableRows();
	}
	
	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}
	
	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		example = new LogExample();
	}
	
	@BeginRender
	public void beginRender() {
		if(example == null) {
			example = new LogExample();
		}
		
		source = new StandardGridDataSource(Log.class, getCriteria(), getSortColumnMapping());
		
		// Applied only when no sort is set yet; the second updateSort flips the column from
		// ascending to descending.
		if(getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0){
			grid.getSortModel().updateSort("id");
			grid.getSortModel().updateSort("id");
		}
	}

	private Criteria getCriteria() {
		return session.createCriteria(Log.class)
				.add(Example.create(example).enableLike(MatchMode.ANYWHERE));
	}
	
	private Map<String, String> getSortColumnMapping() {
		Map<String, String> map = new HashMap<String, String>();
		
		return map;
	}

}
