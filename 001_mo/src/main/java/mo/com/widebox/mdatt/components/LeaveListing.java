/*
 * Searches leave records by filters kept in the session and shows them in a grid, newest
 * application first by default. beginRender creates the example if needed and applies the
 * first-visit defaults. It then calls listLeave, which turns the example and each non-null filter
 * into one Hibernate criteria. Search only resets the grid to page 1. Clear also nulls every
 * filter and resets isNotFirst, so the defaults return on the next render.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.CalendarHelper;

import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.examples.LeaveExample;
import mo.com.widebox.mdatt.services.AutoCompleteService;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class LeaveListing extends BaseComponent {

	@Component
	private MyGrid grid;

	@Inject
	private Session session;

	@Inject
	private LeaveService leaveService;

	@Inject
	private AutoCompleteService autoCompleteService;

	@Property
	private Leave row;
	
	@Property
	private List<Leave> rows;
	
	@Persist
	@Property
	private Date beginDate2;
	
	@Persist
	@Property	
	private Date endDate2;

	@Persist
	@Property
	private String staffNo;

	@Persist
	@Property
	private String staffChiName;
	
	@Persist
	@Property
	private Long departmentId;
	
	@Persist
	@Property
	private Long typeId;

	@Persist
	@Property
	private LeaveExample example;

	@Persist
	@Property
	private Date beginDate;

	@Persist
	@Property
	private Date endDate;
	
	@Persist
	@Property
	private StaffStatus staffStatus;
	
	/**
	 * False on a first visit and after Clear; while it is false, beginRender limits results to
	 * SUBMITTED leaves of ACTIVE staff.
	 */
	@Persist
	@Property
	private boolean isNotFirst;

	public int getRowCount() {
		return rows.size();
	}
	
	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}

	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		beginDate = null;
		endDate = null;
		beginDate2 = null;
		endDate2 = null;
		staffNo = null;
		staffChiName = null;
		staffStatus = null;
		departmentId = null;
		typeId = null;
		isNotFirst = false;
		example = new LeaveExample();
	}

	@BeginRender
	public void beginRender() {
		if (example == null) {
			example = new LeaveExample();
		}
		
		if(!isNotFirst) {
			example.setStatus(DataStatus.SUBMITTED);
			staffStatus = StaffStatus.ACTIVE;
		}
		// Set after the defaults so later renders keep whatever status the user picked, including
		// none.
		isNotFirst = true;
		
		rows = listLeave();
	}

	@BeforeRenderTemplate
	public void setupGrid() {
		if (getRowCount() > 0
				&& grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("applyDate");
			grid.getSortModel().updateSort("applyDate");
		}
	}

	public List<Leave> listLeave() {
		Criteria crit = session.createCriteria(Leave.class);
		// The example matches the leave's own non-null properties, with strings compared
		// case-insensitively anywhere in the value; the staff alias is an inner join that the
		// staff filters below rely on.
		crit.createAlias("staff", "staff").add(
				Example.create(example).enableLike(MatchMode.ANYWHERE)
						.ignoreCase());
		
		if (staffNo != null) {
			crit.add(Restrictions.eq("staff.staffNo", staffNo));
		}
		
		if (staffChiName != null) {
			crit.add(Restrictions.ilike("staff.chiName", staffChiName, MatchMode.ANYWHERE));
		}
		
		if(staffStatus != null) {
			crit.add(Restrictions.eq("staff.staffStatus", staffStatus));
		}
		
		// Together with the endDate filter this keeps leaves whose period overlaps the chosen
		// range.
		if(beginDate != null) {
			crit.add(Restrictions.ge("endDate", beginDate));
		}
		
		if(endDate != null) {
			// One day is added and compared with lt so the whole end day counts. For example, an
			// endDate of 10 March gives a beginDate before 11 March, which includes a leave
			// starting at 10 March 15:00.
			Date date = CalendarHelper.increaseDays(endDate, 1);
			crit.add(Restrictions.lt("beginDate", date));
		}
		
		if(beginDate2 != null) {			
			crit.add(Restrictions.ge("applyDate", beginDate2));
		}
		
		if(endDate2 != null) {
			Date date = CalendarHelper.increaseDays(endDate2, 1);
			crit.add(Restrictions.lt("applyDate", date));
		}
		
		if(departmentId != null) {
			// The department alias is created only when this filter is used.
			crit.createAlias("staff.department", "department");
			crit.add(Restrictions.eq("department.id", departmentId));
		}
		
		if(typeId != null) {			
			crit.add(Restrictions.eq("type.id", typeId));
		}
		
		return crit.list();
	}

	public List<String> onProvideCompletionsFromStaffChiName(String partial) {
		return autoCompleteService.getCompletionsOfStaff("chiName", partial);
	}
	
	public String getTypeText() {
		LeaveType type = row.getType();
		return type.getChiName();
	}
	

}
