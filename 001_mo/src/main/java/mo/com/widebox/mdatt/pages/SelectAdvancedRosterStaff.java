/*
 * Lists staff not yet on a given advanced roster, filtered by the roster's department and a search
 * example, and lets the user tick several and add them at once. The roster id and department id
 * come from the context in that order and are persisted. beginRender reloads the roster and
 * redirects to RosterManagement unless it exists and its department equals the given one; it then
 * fills rows. Ticked ids live in the session-persisted selectedIds, read and written by isSelected
 * and setSelected for each grid row. onSuccessFromGridForm turns each ticked id into an
 * AdvancedRosterStaff and returns to the roster's details.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.RedirectException;
import info.privonor.tapestry5.hibernate.PersistService;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.mdatt.components.MyGrid;
import mo.com.widebox.mdatt.entities.AdvancedRoster;
import mo.com.widebox.mdatt.entities.AdvancedRosterStaff;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.examples.StaffExample;
import mo.com.widebox.mdatt.services.AutoCompleteService;
import mo.com.widebox.mdatt.services.RosterService;
import mo.com.widebox.mdatt.services.StaffService;
import mo.com.widebox.mdatt.services.web.WebSupport;

import org.apache.tapestry5.EventContext;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.javascript.JavaScriptSupport;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

/**
 * Picks the staff of an advanced roster's department to add to it, several at a time.
 */
public class SelectAdvancedRosterStaff extends AdminPage {
	@Component
	private MyGrid grid;
	@Inject
	private JavaScriptSupport javaScriptSupport;
	@Inject
	private AutoCompleteService autoCompleteService;

	@Inject
	private PersistService persistService;
	
	@Inject
	private StaffService staffService;
	
	@Inject
	private RosterService rosterService;
	
	@Inject
	private WebSupport webSupport;
	
	@Persist
	@Property
	private Long advancedRosterId;
	
	@Property
	private Staff row;
	
	@Persist
	@Property
	private List<Staff> rows;
	
	@Persist
	@Property
	private StaffExample example;
	
	@Persist
	@Property
	private Long departmentId;
	
	@Property
	private AdvancedRoster advancedRoster;
	
	@Property
	private boolean selectPage;
	
	@Persist
	@Property
	private List<Long> selectedIds;
	
	public int getRowCount() {
		return rows.size();
	}
	
	public void onSelectedFromSearch() {
		// Back to the first page, so a narrower result does not leave the grid on a page beyond
		// its last row.
		grid.setCurrentPage(1);
	}
	
	/**
	 * With example set to null, beginRender recreates it with the ACTIVE status filter.
	 */
	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		example=null;
	}
	
	@CommitAfter
	public Object onSuccessFromGridForm() {
		// Every checked staff becomes a new AdvancedRosterStaff row.
		if(!selectedIds.isEmpty()) {
			for(Long id: selectedIds) {
				AdvancedRosterStaff advancedRosterStaff=new AdvancedRosterStaff();
				advancedRosterStaff.setAdvancedRosterId(advancedRosterId);
				advancedRosterStaff.setStaffId(id);
				persistService.saveOrUpdate(advancedRosterStaff);
				log(this.getClass().getSimpleName(), "添加職員到預先編更", toJson(advancedRosterStaff));
			}
			// Reset so the next visit starts with nothing ticked; beginRender turns the null back
			// into an empty list.
			selectedIds=null;
		}
		return webSupport.createPageRenderLinkWithContext(AdvancedRosterDetails.class, advancedRosterId);
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		// Both ids are cleared first; a context holding only the roster id leaves departmentId
		// null, which beginRender then redirects.
		advancedRosterId=null;
		departmentId=null;
		if(eventContext.getCount()>0) {
			advancedRosterId=eventContext.get(Long.class, 0);
		}
		if(eventContext.getCount()>1) {
			departmentId=eventContext.get(Long.class, 1);
		}
		return null;
	}
	
	/**
	 * The order must match the indexes read in onActivate: roster id first, then department id.
	 */
	public Long[] onPassivate() {
		return new Long[]{advancedRosterId, departmentId};
	}
	
	@Override
	public void beginRender() {
		super.beginRender();
		advancedRoster=rosterService.findAdvancedRoster(advancedRosterId);
		// The id is replaced by the found roster's id, so an unknown id becomes null and fails the
		// check below.
		advancedRosterId=advancedRoster.getId();
		//department 不一致
		if(advancedRosterId==null || departmentId==null
			|| departmentId.compareTo(advancedRoster.getDepartmentId())!=0) {
			throw new RedirectException(RosterManagement.class);
		}
		if(example==null) {
			example=new StaffExample();
			example.setStaffStatus(StaffStatus.ACTIVE);
		}
		if(selectedIds==null) {
			selectedIds=new ArrayList<Long>();
		}
		// rows is rebuilt on every render from the example and getCriterions, so it reflects staff
		// added to the roster since the last visit.
		rows=staffService.listStaff(example, getCriterions());
	}
	
	public List<Criterion> getCriterions() {
		List<Criterion> crits=new ArrayList<Criterion>();
		List<Long> staffIds=rosterService.listAdvancedRosterStaffIdsByAdvancedRosterId(advancedRosterId);
		// Staff already attached to this roster are never offered again.
		crits.add(Restrictions.not(Restrictions.in("id", staffIds)));
		if(departmentId!=null) {
			// department.id limits the list to the department that beginRender checked against the
			// roster.
			crits.add(Restrictions.eq("department.id", departmentId));
		}
		return crits;
	}
	@BeforeRenderTemplate
	public void setupGrid() {
		// staffNo becomes the sort only when rows exist and the user has not chosen a column, so a
		// chosen sort is kept.
		if(getRowCount()>0 && grid.getSortModel().getSortConstraints().size()==0) {
			grid.getSortModel().updateSort("staffNo");
		}
	}
	
	public String getAdvancedRosterInfo() {
		return new StringBuilder(String.valueOf(advancedRoster.getDescription()))
		.append(" (").append(advancedRoster.getRosterText()).append(")")
		.toString();
	}
	
	public boolean isSelected() {
		return selectedIds.contains(row.getId());
	}
	/**
	 * Checkbox state is kept in the persisted selectedIds across requests. An id is added at most
	 * once.
	 */
	public void setSelected(boolean selected) {
		// Called for each row of the submitted grid page. Ticking adds the row's id and unticking
		// removes it; ids ticked on other pages stay in selectedIds.
		if(selected && !selectedIds.contains(row.getId())) {
			selectedIds.add(row.getId());
		}
		else if(!selected && !selectedIds.isEmpty() && selectedIds.contains(row.getId())) {
			// row.getId() is a Long, so this calls remove(Object) and drops the id itself, not the
			// element at that index.
			selectedIds.remove(row.getId());
		}
	}
	
	public List<String> onProvideCompletionsFromChiName(String partial) {
		return autoCompleteService.getCompletionsOfStaff("chiName", partial);
	}
	public List<String> onProvideCompletionsFromEngName(String partial) {
		return autoCompleteService.getCompletionsOfStaff("engName", partial);
	}
	public List<String> onProvideCompletionsFromIdNo(String partial) {
		return autoCompleteService.getCompletionsOfStaff("idNo", partial);
	}
	public String getDepartmentText() {
		return row.getDepartment().getLabel();
	}
	public String getPostitionText() {
		return row.getPosition().getLabel();
	}
	
	@Override
	public void afterRender() {
		javaScriptSupport.require("select");
	}
}
