/*
 * Page where a department user picks a staff member by the staffInfo text and is sent to a leave
 * form for them. Validation turns the text into a staff id, and success links to DeptLeaveDetails
 * with that id and a null leave id.
 */
package mo.com.widebox.mdatt.pages.dept;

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

public class DeptLeaveSelectStaff extends DepartmentPage {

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
	
	public void onValidateFromDetailsForm() {

		// The text must match staffInfo exactly. If several staff match, the first one returned is
		// used. If none match, an error is recorded and onSuccess does not run.
		List<Staff> staffs = staffService.listStaff(new StaffExample(), Arrays.asList((SimpleExpression) Restrictions.eq(
				"staffInfo", staffInfo)));
		if (staffs.isEmpty()) {
			detailsForm.recordError(messages.get("none-of-staffInfo"));
		} else {
			staffId = staffs.iterator().next().getId();
		}
	}

	public Object onSuccess() {

		return webSupport.createPageRenderLinkWithContext(DeptLeaveDetails.class, staffId, null);
	}

	@Override
	public void beginRender() {
		super.beginRender();

	}

	/**
	 * Provides autocomplete suggestions for the staffInfo field from the partial text typed so
	 * far.
	 */
	public List<String> onProvideCompletionsFromStaffInfo(String partial) {
		
		return autoCompleteService.getCompletionsOfStaff("staffInfo", partial);
	}
	
	public String getDetailsLabel() {

		return messages.get("add");
	}

}
