/*
 * Lists punch records joined to their staff, narrowed by an example record plus staff number, date
 * range and staff status, all kept in the session. Each render builds a paged grid data source
 * from a fresh Criteria and sort. The Excel export runs the same Criteria and order without
 * paging, so the file matches the grid. The sort is read from the grid, changed from grid property
 * names to Hibernate paths, and kept in sortColumnName and columnSort, which the grid and the
 * export both read.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.hibernate.tapestry5.grid.StandardGridDataSource;
import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.tapestry5.report.ReportOutputFormat;
import info.privonor.tapestry5.report.ReportPrinter;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mo.com.widebox.mdatt.components.MyGrid;
import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.examples.PunchCardExample;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.grid.ColumnSort;
import org.apache.tapestry5.grid.SortConstraint;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * Lists the punch records of every staff, with filters, a persisted sort and the A6 Excel export.
 */
public class PunchCardListing extends AdminPage {
  @Component
  private MyGrid grid;
	@Inject
	private Messages messages;
	@Inject
	private Session session;
	@Property
	private PunchCard row;
	@Property
	private StandardGridDataSource<PunchCard> rows;

	@InjectService("printer_A6")
	private ReportPrinter printer_A6;
	
	@Persist
	@Property
	private PunchCardExample example;
	
	@Persist
	@Property
	private StaffStatus staffStatus;
	
	@Persist
	@Property
	private Date dateBegin;
	@Persist
	@Property
	private Date dateEnd;
	@Persist
	@Property
	private String staffNo;
	
	@Persist
	@Property
	private String sortColumnName;
	
	@Persist
	@Property
	private ColumnSort columnSort;
	
	public int getRowCount() {
		// Counts the rows that match the current filters, through the data source built in
		// beginRender.
		return rows.getAvailableRows();
	}
	
	/**
	 * The filter fields are bound and persisted by the form, so the next render already uses them.
	 */
	public void onSelectedFromSearch() {
	}
	
	/**
	 * Resets every filter but leaves the sort as it is.
	 */
	public void onSelectedFromClear() {
		dateBegin = null;
		dateEnd = null;
		staffNo = null;
		example=new PunchCardExample();
		staffStatus=null;
	}
	
	@Override
	@BeginRender
	public void beginRender() {
		super.beginRender();
		if(example==null) example=new PunchCardExample();

		// With no sort yet chosen, the list starts with the newest punch first.
		if(sortColumnName==null) {
			sortColumnName="time";
			columnSort=ColumnSort.DESCENDING;
		}
		
		// The Order array below reads sortColumnName and columnSort, so the grid's sort must be
		// copied into them first.
		setSortColumn();//必须在创建grid datasource 之前
		rows = new StandardGridDataSource<PunchCard>(PunchCard.class, 
      getCriteria(),
      getSortColumnMapping(),
      new Order[]{ColumnSort.ASCENDING.equals(columnSort) ? Order.asc(sortColumnName):Order.desc(sortColumnName),
			Order.desc("time"),Order.asc("staff.staffNo")});
	}

	private void setSortColumn() {
	  // If there are several constraints, the last one wins. If there are none, the persisted or
	  // default sort is kept.
	  List<SortConstraint> sortConstraints=grid.getSortModel()
	      .getSortConstraints();
	  Map<String, String> map=getSortColumnMapping();
	  for(SortConstraint sortConstraint: sortConstraints) {
	    sortColumnName=sortConstraint.getPropertyModel().getPropertyName();
	    // Grid properties such as staffChiName are not paths on PunchCard, so they become paths
	    // like staff.chiName. Other names are used as they stand.
	    if(map.containsKey(sortColumnName)) {
	      sortColumnName=map.get(sortColumnName);
	    }
      columnSort=sortConstraint.getColumnSort();
    }
  }
	
	private Criteria getCriteria() {
		// Example matching ignores null properties and matches strings at any position. The staff
		// alias makes the staff.* paths in the restrictions and orders work.
		Criteria crit = session.createCriteria(PunchCard.class)
		.add(Example.create(example).enableLike(MatchMode.ANYWHERE))
		.createAlias("staff", "staff");
		//handle crits
		List<Criterion> criterions=getCriterions();
		for(Criterion c: criterions) {
			crit.add(c);
		}
		return crit;
	}

	
	public List<Criterion> getCriterions() {
		List<Criterion> crits=new ArrayList<Criterion>();
		if(this.staffNo!=null) {
			crits.add(Restrictions.eq("staff.staffNo", staffNo));
		}
		if(dateBegin!=null) {
			crits.add(Restrictions.ge("time", dateBegin));
		}
		if(dateEnd!=null) {
			// The end date counts as a whole day: time must be before the next day, not before the
			// end date itself.
			Date end = CalendarHelper.increaseDays(dateEnd, 1);
			crits.add(Restrictions.lt("time", end));
		}
		if(staffStatus!=null) {
			crits.add(Restrictions.eq("staff.staffStatus", staffStatus));
		}
		return crits;
	}
	
	private Map<String, String> getSortColumnMapping() {
		Map<String, String> map=new HashMap<String, String>();
		map.put("staffNo", "staff.staffNo");
		map.put("staffChiName", "staff.chiName");
		map.put("logTimeText", "time");
		return map;
	}
	
	@SuppressWarnings("unchecked")
	private List<PunchCard> findPunchCard() {
		// Uses the same order as the grid: the chosen column first, then newest time, then staff
		// number ascending to break ties.
		Order order=ColumnSort.ASCENDING.equals(columnSort) ? Order.asc(sortColumnName):Order.desc(sortColumnName);
		return getCriteria().addOrder(order)
		.addOrder(Order.desc("time"))
		.addOrder(Order.asc("staff.staffNo"))
		.list();
	}
	
	public StreamResponse onActionFromReportA6() {
		ReportCondition condition=new ReportCondition();
		// The A6 printer reads the unpaged list under the key "punchCards".
		condition.put("punchCards", findPunchCard());
		return printer_A6.print(condition, ReportOutputFormat.EXCEL);
	}
}
