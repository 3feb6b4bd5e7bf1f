/*
 * The search example is kept in the session and defaults to active interns. beginRender lists
 * interns matching it. setupGrid then applies a default sort by intern number. Search and clear
 * both return the grid to page one, and clear also drops the filter. Print fills an A3 report with
 * one intern.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.report.ReportCondition;
import info.privonor.tapestry5.report.ReportPrinter;

import java.util.List;

import mo.com.widebox.mdatt.components.MyGrid;
import mo.com.widebox.mdatt.entities.Intern;
import mo.com.widebox.mdatt.entities.enums.InternStatus;
import mo.com.widebox.mdatt.entities.examples.InternExample;
import mo.com.widebox.mdatt.services.InternService;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeforeRenderTemplate;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.ioc.annotations.InjectService;

/**
 * 実習生の一覧画面
 */
public class InternListing extends AdminPage {
	@Component
	private MyGrid grid;

	@Inject
	private InternService internService;

	@InjectService("printer_A3")
	private ReportPrinter printer_A3;

	@Inject
	private Messages messages;

	@Property
	private Intern row;

	@Property
	private List<Intern> rows;

	@Persist	
	@Property
	private InternExample example;

	public int getRowCount() {
		return rows.size();
	}

	public void onSelectedFromSearch() {
		// Going back to page one stops a narrower result from leaving the grid past its last page.
		grid.setCurrentPage(1);
	}

	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		// A null example makes beginRender build a new one limited to ACTIVE interns.
		example = null;
	}

	public StreamResponse onActionFromPrint(Long id) {
		ReportCondition condition = new ReportCondition();
		Intern intern = internService.findIntern(id);
		// The report reads the intern and the messages from the condition under these keys.
		condition.put("intern", intern);
		condition.put("messages", messages);
		return printer_A3.print(condition);
	}
	
	public void beginRender() {
		super.beginRender();

		if (example == null) {
			example = new InternExample();
			example.setInternStatus(InternStatus.ACTIVE);
		}
		
		rows = internService.listIntern(example);
		
	}
	
	/**
	 * Runs after beginRender has filled rows; sorts by intern number only when the user has chosen
	 * no sort.
	 */
	@BeforeRenderTemplate
	public void setupGrid() {
		if (getRowCount() > 0
				&& grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("internNo");
		}
	}

}
