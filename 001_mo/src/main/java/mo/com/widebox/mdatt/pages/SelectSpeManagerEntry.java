/*
 * Lets a user pick staff, several at once, to be managed under one special manager setting, whose
 * id comes from the page context. beginRender loads the setting and sends the user to
 * SystemManagement when no setting has an id. It also lists staff who match the filters and are
 * not yet managed under this setting. Each row's checkbox goes through isSelected/setSelected into
 * the session list selectedIds. Because of that, ticks made on different grid pages add up until
 * the form is submitted. Submitting saves one entry per ticked id and returns to
 * SpeManSettingDetails for the same setting.
 */
package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.RedirectException;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.mdatt.components.MyGrid;
import mo.com.widebox.mdatt.entities.SpeManSetting;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.examples.StaffExample;
import mo.com.widebox.mdatt.services.AppService;
import mo.com.widebox.mdatt.services.AutoCompleteService;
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
 * Adds the staff managed under a special manager setting, several at a time (context: the
 * setting id).
 */
public class SelectSpeManagerEntry extends AdminPage {
	@Component
	private MyGrid grid;
	@Inject
	private JavaScriptSupport javaScriptSupport;
	@Inject
	private AutoCompleteService autoCompleteService;
	@Inject
	private StaffService staffService;
	@Inject
	private AppService appService;
	@Inject
	private WebSupport webSupport;

	@Persist
	@Property
	private Long speManSettingId;

	@Property
	private SpeManSetting speManSetting;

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
	private boolean selectPage;

	@Persist
	@Property
	private List<Long> selectedIds;

	public int getRowCount() {
		return rows.size();
	}

	public void onSelectedFromSearch() {
		// A new filter can give fewer pages, so the grid goes back to the first page.
		grid.setCurrentPage(1);
	}

	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		// A null example makes beginRender build a new one, which brings back the active-staff
		// default.
		example = null;
		departmentId = null;
	}

	@CommitAfter
	public Object onSuccessFromGridForm() {
		// Every checked staff becomes a new entry of the setting. All of them are committed
		// together when the method returns.
		if (!selectedIds.isEmpty()) {
			for (Long id : selectedIds) {
				appService.saveOrUpdateSpeManSettingEntry(speManSettingId, id);
			}
			log(getClass().getSimpleName(), "添加被管理者", toJson(selectedIds));
			// Cleared so the next beginRender starts again with an empty list.
			selectedIds = null;
		}
		// Passing the setting id as context makes SpeManSettingDetails open this same setting.
		return webSupport.createPageRenderLinkWithContext(SpeManSettingDetails.class, speManSettingId);
	}

	@Override
	public Object onActivate(EventContext eventContext) {
		super.onActivate(eventContext);
		speManSettingId = null;
		if (eventContext.getCount() > 0) {
			speManSettingId = eventContext.get(Long.class, 0);
		}
		return null;
	}

	public Long onPassivate() {
		return speManSettingId;
	}

	@Override
	public void beginRender() {
		super.beginRender();
		speManSetting = appService.findSpeManSetting(speManSettingId);
		// An unknown or missing id gives a setting without an id, and that case redirects.
		speManSettingId = speManSetting.getId();
		if (speManSettingId == null) {
			throw new RedirectException(SystemManagement.class);
		}
		if (example == null) {
			example = new StaffExample();
			// By default, only active staff are offered.
			example.setStaffStatus(StaffStatus.ACTIVE);
		}
		if (selectedIds == null) {
			selectedIds = new ArrayList<Long>();
		}
		// Runs each render, so staff added by the last submit drop out of the list.
		rows = staffService.listStaff(example, getCriterions());
	}

	public List<Criterion> getCriterions() {
		List<Criterion> crits = new ArrayList<Criterion>();
		List<Long> staffIds = appService.listSpeManSettingEntryId(speManSettingId);
		// Staff already managed under this setting are never offered again.
		if (!staffIds.isEmpty()) {
			crits.add(Restrictions.not(Restrictions.in("id", staffIds)));
		}
		if (departmentId != null) {
			crits.add(Restrictions.eq("department.id", departmentId));
		}
		return crits;
	}

	@BeforeRenderTemplate
	public void setupGrid() {
		// Sorts by staff number only when there are rows and the user has not picked a sort.
		if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0) {
			grid.getSortModel().updateSort("staffNo");
		}
	}

	public String getSpeManSettingInfo() {
		// For example, staff info "X" is shown as "(X)".
		return new StringBuilder("(")
			.append(speManSetting.getStaffInfo())
			.append(")")
			.toString();
	}

	public boolean isSelected() {
		return selectedIds.contains(row.getId());
	}

	public void setSelected(boolean selected) {
		// The contains check stops a staff id from being added twice when the same row is
		// submitted again.
		if (selected && !selectedIds.contains(row.getId())) {
			selectedIds.add(row.getId());
		}
		else if (!selected && !selectedIds.isEmpty() && selectedIds.contains(row.getId())) {
			// The argument is a Long, so List.remove(Object) runs and removes that id by value,
			// not by index.
			selectedIds.remove(row.getId());
		}
	}

	public List<String> onProvideCompletionsFromChiName(String partial) {
		// Suggests staff Chinese names that match the typed text.
		return autoCompleteService.getCompletionsOfStaff("chiName", partial);
	}

	@Override
	public void afterRender() {
		// Loads the JavaScript module named "select" on the rendered page.
		javaScriptSupport.require("select");
	}
}
