/*
 * Lists roster types other than the built-in defaults in a grid, optionally narrowed to one
 * department. The department filter is kept in the session, so it survives the form's search and
 * clear submissions. Each render rebuilds rows from that filter in beginRender. The grid then
 * reads row and the four duty-time getters for each line, which show a localized ignore label
 * wherever the roster type flags that boundary as ignored.
 */
package mo.com.widebox.mdatt.components;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.services.AppService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class RosterTypeListing extends BaseComponent{
	@Component
	private MyGrid grid;

	@Inject
	private Messages messages;
	@Inject
	private AppService appService;

	@Property
	private List<RosterType> rows;
	@Property
	private RosterType row;

	@Persist
	@Property
	private Long departmentId;


	/**
	 * Going back to page 1 keeps the grid from landing on a page past the end of a narrower
	 * result.
	 */
	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}


	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		departmentId = null;
	}


	@BeginRender
	public void beginRender(){
		rows = listRow();
	}

	private List<RosterType> listRow() {
		List<Criterion> crit = new ArrayList<Criterion>();
		// Built-in default types are always excluded, whatever the department filter.
		crit.add(Restrictions.not(Restrictions.in("id", RosterType.DEFAULT_TYPE_IDS)));
		if(departmentId!=null){
			crit.add(Restrictions.eq("department.id", departmentId));
		}
		return appService.listRosterType(crit);
	}


	public int getRowCount(){
		return rows.size();
	}
	
	public String getDutyTimeBegin1Text(){		
		// Boolean.TRUE.equals treats a null flag as not ignored, so the stored time text is shown.
		return Boolean.TRUE.equals(row.getStartIgnore())?messages.get("ignore-label"):row.getDutyTimeBegin1Text();
	}
	
	public String getDutyTimeEnd1Text(){
		return Boolean.TRUE.equals(row.getEndIgnore())?messages.get("ignore-label"):row.getDutyTimeEnd1Text();
	}
	
	public String getDutyTimeBegin2Text(){
		return Boolean.TRUE.equals(row.getStartIgnore2())?messages.get("ignore-label"):row.getDutyTimeBegin2Text();
	}
	
	public String getDutyTimeEnd2Text(){
		return Boolean.TRUE.equals(row.getEndIgnore2())?messages.get("ignore-label"):row.getDutyTimeEnd2Text();
	}
}
