package mo.com.widebox.mdatt.pages;

import info.privonor.tapestry5.RedirectException;
import info.privonor.tapestry5.hibernate.PersistService;

import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.corelib.components.Form;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * At the first login the staff member fills in their own personal details. Saving ends the first
 * login, which nothing else does.
 */
public class ForceStaffDetails extends ProtectedPage {
	@Component
	private Form detailsForm;
	@Inject
	private StaffService staffService;
	@Inject
	private PersistService persistService;

	@Property
	private Staff row;

	public void onPrepareForSubmit() {
		row = staffService.findStaff(getCurrentUserId(), true);
	}

	@CommitAfter
	public Object onSuccess() {
		row.setFirstLogin(YesOrNo.NO);
		persistService.saveOrUpdate(row);
		log(getClass().getSimpleName(), "更新職員", toJson(row));
		return Home.class;
	}

	/**
	 * Only users flagged as first login may stay here; everyone else goes to Home.
	 */
	public void beginRender() {
		super.beginRender();
		if (!isForceStaffDetails()) {
			throw new RedirectException(Home.class);
		}
		row = staffService.findStaff(getCurrentUserId(), true);
	}

}
