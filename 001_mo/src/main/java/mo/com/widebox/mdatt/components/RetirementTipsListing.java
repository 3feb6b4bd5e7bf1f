/*
 * Lists active staff whose retirement date falls between today and a fixed number of days ahead.
 * beginRender runs the query from getCriterions on each render and stores the result in rows,
 * which getRowCount and the row property then serve; getModel builds the StaffView display model.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.CalendarHelper;
import info.privonor.utils.TapestryHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.StaffView;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class RetirementTipsListing extends BaseComponent {
	@Inject
	private Messages messages;
	@Inject
	private BeanModelSource beanModelSource;

	@Inject
	private StaffService staffService;

	@Property
	private List<StaffView> rows;

	@Property
	private StaffView row;

	public int getRowCount() {
		// Needs beginRender to have filled rows earlier in the same render.
		return rows.size();
	}

	@BeginRender
	public void beginRender() {
		rows = staffService.listStaffView(getCriterions());
	}

	// Active staff whose retire date falls within the reminder window from today
	public List<Criterion> getCriterions() {
		List<Criterion> crits = new ArrayList<Criterion>();

		crits.add(Restrictions.eq("staffStatus", StaffStatus.ACTIVE));

		Date begin = CalendarHelper.today();
		Date end = CalendarHelper.increaseDays(begin, ApplicationConstants.RETIREMENT_REMIND);

		// between includes both ends, so staff retiring today or exactly RETIREMENT_REMIND days
		// from now are listed.
		crits.add(Restrictions.between("retireDate", begin, end));

		return crits;
	}

	public BeanModel<StaffView> getModel() {
		BeanModel<StaffView> model = beanModelSource.createDisplayModel(StaffView.class, messages);

		TapestryHelper.unSortAllColumns(model);

		return model;
	}
}
