/*
 * Tapestry page for choosing a staff member before creating a leave. The staff info field offers
 * autocompletion. Validation looks up the staff whose staffInfo exactly equals the entered text,
 * and success opens LeaveDetails for a new leave for that staff.
 */
package mo.com.widebox.mdatt.pages;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.examples.StaffExample;
import mo.com.widebox.mdatt.services.AutoCompleteService;
import mo.com.widebox.mdatt.services.StaffService;
import mo.com.widebox.mdatt.services.web.WebSupport;

import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class LeaveSelectStaff extends AdminPage {

	@Component
	private Form detailsForm;

	@Inject
	private Messages messages;
	
	@Inject
	private StaffService staffService;

	@Inject
	private WebSupport webSupport;
	
	@Inject
	private AutoCompleteService autoCompleteService;
	
	@Property
	private Long staffId;

	@Property
	private String staffInfo;
	

	/**
	 * Requires an exact staffInfo match. If several staff match, the first one in the list's order
	 * is used.
	 */
	public void onValidateFromDetailsForm() {
		List<Staff> staffs = staffService.listStaff(new StaffExample(), Arrays.asList((SimpleExpression)Restrictions.eq("staffInfo", staffInfo)));
		if (staffs.isEmpty()) {
			detailsForm.recordError(messages.get("none-of-staffInfo"));
			return;
		}
		staffId = staffs.iterator().next().getId();
	}

	public Object onSuccess() {
		// A null second context value makes LeaveDetails start a new leave for this staff.
		return webSupport.createPageRenderLinkWithContext(LeaveDetails.class, staffId, null);
	}

	public void beginRender() {
		super.beginRender();


	}

	/**
	 * Completion suggestions come from staffInfo values matching the typed prefix text.
	 */
	public List<String> onProvideCompletionsFromStaffInfo(String partial) {

		return autoCompleteService.getCompletionsOfStaff("staffInfo", partial);
	}

	public String getDetailsLabel() {
		return messages.get("add");
	}

}
