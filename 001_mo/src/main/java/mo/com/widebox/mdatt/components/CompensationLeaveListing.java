/*
 * Shows a filterable grid of compensation leave records. The filter fields are kept with @Persist
 * so they survive between requests. On each render the non-null filters become Hibernate criteria
 * for LeaveService, and the grid defaults to date descending.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.CompensationLeave;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.services.AutoCompleteService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class CompensationLeaveListing extends BaseComponent{	
		
	@Component
	private MyGrid grid;
	
	@Inject
	private AutoCompleteService autoCompleteService;
	
	@Inject
	private LeaveService leaveService;
	
	@Property
	private List<CompensationLeave> rows;
	
	@Property
	private CompensationLeave row;
	
	@Persist
	@Property
	private Long departmentId;
	
	@Persist
	@Property
	private String staffNo;
	
	@Persist
	@Property
	private String staffChiName;
	
	@Persist
	@Property
	private StaffStatus staffStatus;
	
	@Persist
	@Property
	private Date beginDate;
	
	@Persist
	@Property
	private Date endDate;
	
	/**
	 * False until the first render, and reset to false by Clear; it lets beginRender apply the
	 * ACTIVE status default only once, so a user who later clears the status filter is not
	 * overridden.
	 */
	@Persist
	@Property
	private boolean isNotFirst;
	
	public int getRowCount(){
		return rows.size();
	}
	
	public void onSelectedFromSearch(){
		// Returning to page 1 keeps the grid from pointing past the end of a smaller filtered
		// result.
		grid.setCurrentPage(1);
	}
	
	public void onSelectedFromClear(){
		grid.setCurrentPage(1);
		departmentId=null;
		staffNo=null;
		staffChiName=null;
		staffStatus=null;
		beginDate=null;
		endDate=null;
		isNotFirst=false;
	}	
	
	@BeginRender
	public void beginRender(){		
		// First visit, or first render after Clear, defaults the list to active staff.
		if(!isNotFirst){
			staffStatus=StaffStatus.ACTIVE;
		}
		isNotFirst=true;
		rows = leaveService.listCompensationLeave(getCriterions());
	}
	
	@BeforeRenderTemplate
	public void setupGrid(){
		// The default sort is applied only when rows exist and the user has no sort, so a column
		// the user chose is kept. Tapestry runs this phase after beginRender has filled rows.
		if(getRowCount()>0){
			if(grid.getSortModel().getSortConstraints().size()==0){
				// sorting twice on the same column gives descending order
				grid.getSortModel().updateSort("date");
				grid.getSortModel().updateSort("date");
			}
		}
	}
	
	public List<Criterion> getCriterions(){
		List<Criterion> cirts=new ArrayList<Criterion>();
		
		if(staffNo!=null){
			cirts.add(Restrictions.eq("staffNo",staffNo));
		}
		
		if(staffChiName!=null){
			// Matches case-insensitively anywhere in the name; staffNo above needs an exact match.
			cirts.add(Restrictions.ilike("staffChiName",staffChiName,MatchMode.ANYWHERE));
		}
		
		if(staffStatus!=null){
			cirts.add(Restrictions.eq("staffStatus",staffStatus));
		}
		
		if(departmentId!=null){
			cirts.add(Restrictions.eq("departmentId",departmentId));
		}
		
		if(beginDate!=null){
			cirts.add(Restrictions.ge("date",beginDate));
		}
		
		if(endDate!=null){
			// The end date is made inclusive by moving one day forward and using
			// strictly-less-than. For example, endDate 10 March gives date < 11 March, which
			// includes any time on 10 March.
			Date date=CalendarHelper.increaseDays(endDate, 1);
			cirts.add(Restrictions.lt("date",date));
		}
		
		return cirts;
	}
	
	/**
	 * Autocomplete for the Chinese-name field: the typed fragment is passed to AutoCompleteService
	 * with the "chiName" property.
	 */
	public List<String> onProvideCompletionsFromStaffChiName(String partial){
		return autoCompleteService.getCompletionsOfStaff("chiName",partial);	
	}
	
}
