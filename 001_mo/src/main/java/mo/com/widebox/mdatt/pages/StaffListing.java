/*
 * Shows a filterable, sortable list of staff and offers printable reports for each row. The filter
 * is a session-persisted example object plus optional department and position ids, which
 * getCriterions turns into extra query restrictions; beginRender combines both into one listStaff
 * call on each render. The search and clear handlers only reset paging or filters and leave the
 * query itself to the render that follows. Three injected report printers produce downloads for a
 * single staff member chosen by id.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.tapestry5.report.ReportPrinter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mo.com.widebox.mdatt.components.MyGrid;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.examples.StaffExample;
import mo.com.widebox.mdatt.services.AutoCompleteService;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class StaffListing extends AdminPage {
	@Component
	private MyGrid grid;
	@Inject
	private Messages messages;
	@Inject
	private StaffService staffService;
	@Inject
	private AutoCompleteService autoCompleteService;
	@InjectService("printer_A1")
	private ReportPrinter printer_A1;
	@InjectService("printer_A2")
	private ReportPrinter printer_A2;
	@InjectService("printer_DSF")
	private ReportPrinter printer_DSF;

	@Property
	private Staff row;
	@Property
	private List<Staff> rows;
	@Persist
	@Property
	private StaffExample example;
	@Persist
	@Property
	private Long departmentId;
	@Persist
	@Property
	private Long positionId;

	public int getRowCount() {
		return rows.size();
	}

	/**
	 * Goes back to the first page so that a smaller result set is not shown at a page number past
	 * its end.
	 */
	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}

	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		// Nulling the example makes the next render rebuild the default filter, so clearing
		// returns to active staff only, not to all staff.
		example = null;
		departmentId = null;
		positionId = null;
	}

	@Override
	public void beginRender() {
		super.beginRender();
		if (example == null) {
			example = new StaffExample();
			example.setStaffStatus(StaffStatus.ACTIVE);
		}

		rows = staffService.listStaff(example, getCriterions());
	}

	/**
	 * Each non-null id adds one equality restriction. With departmentId 5 and positionId null the
	 * list holds the single restriction department.id = 5; with both null it is empty and only the
	 * example filters.
	 */
	public List<Criterion> getCriterions() {
		List<Criterion> crits = new ArrayList<Criterion>();
		if (departmentId != null) {
			crits.add(Restrictions.eq("department.id", departmentId));
		}
		if (positionId != null) {
			crits.add(Restrictions.eq("position.id", positionId));
		}
		return crits;
	}

	@BeforeRenderTemplate
	public void setupGrid() {
		if (getRowCount() > 0
				&& grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("staffNo");
		}
	}

	public List<String> onProvideCompletionsFromChiName(String partial) {
		return autoCompleteService.getCompletionsOfStaff("chiName", partial);
	}

	public StreamResponse onActionFromSsf(Long id) {
		ReportCondition condition = new ReportCondition();
		Staff staff = staffService.findStaff(id, true);
		// These two printers receive the staff inside a list under "staffs", whereas the DSF
		// printer below receives the single object under "staff".
		condition.put("staffs", Arrays.asList(staff));
		return printer_A1.print(condition);
	}

	public StreamResponse onActionFromM2(Long id) {
		ReportCondition condition = new ReportCondition();
		Staff staff = staffService.findStaff(id, true);
		condition.put("staffs", Arrays.asList(staff));
		return printer_A2.print(condition);
	}

	public StreamResponse onActionFromDSF(Long id) {
		ReportCondition condition = new ReportCondition();
		Staff staff = staffService.findStaff(id, true);
		condition.put("staff", staff);
		return printer_DSF.print(condition);
	}

	public boolean isShowDSF() {
		// The DSF report is offered only for rows whose status is separated or retirement.
		if (StaffStatus.SEPARATED.equals(row.getStaffStatus())
				|| StaffStatus.RETIREMENT.equals(row.getStaffStatus())) {
			return true;
		}
		return false;
	}

	public String getPostitionText() {
		return row.getPosition().getLabel();
	}
}
