/*
 * Lists special user rights with optional filters on staff number and Chinese name, both kept in
 * the session. The search and clear buttons reset the grid to page 1, and clear also sets both
 * filters to null. beginRender then builds a Hibernate criteria query from whichever filters
 * remain. getModel gives a display model with sorting switched off on all columns, and the name
 * field's autocomplete draws completions from staff chiName values.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.TapestryHelper;

import java.util.List;

import mo.com.widebox.mdatt.entities.SpecialUserRight;
import mo.com.widebox.mdatt.services.AutoCompleteService;
import mo.com.widebox.mdatt.services.UserRightService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;

public class SpecialUserRightListing extends BaseComponent{
	@Component
	private MyGrid grid;
	@Inject
	private Messages messages;

	@Inject
	private Session session;
	@Inject
	private AutoCompleteService autoCompleteService;
	@Inject
	private BeanModelSource beanModelSource;
	@Inject
	private UserRightService userRightService;

	@Property
	private List<SpecialUserRight> rows;
	@Property
	private SpecialUserRight row;

	@Persist
	@Property
	private String staffNo;
	@Persist
	@Property
	private String name;


	public int getRowCount(){
		return rows.size();
	}

	public void onSelectedFromSearch(){
		grid.setCurrentPage(1);
	}

	public void onSelectedFromClear(){
		grid.setCurrentPage(1);
		staffNo = null;
		name = null;
	}

	@BeginRender
	public void beginRender(){
		rows = listSpecialUserRight();
	}

	private List<SpecialUserRight> listSpecialUserRight() {
		// The alias joins staff so that the restrictions below can refer to staff.staffNo and
		// staff.chiName.
		Criteria crit = session.createCriteria(SpecialUserRight.class)
				.createAlias("staff", "staff");
		if(staffNo!=null){
			// Case-insensitive substring match: a filter of "12" matches a staff number such as
			// "A1234".
			crit.add(Restrictions.ilike("staff.staffNo", staffNo, MatchMode.ANYWHERE));
		}
		if(name!=null){
			crit.add(Restrictions.ilike("staff.chiName", name, MatchMode.ANYWHERE));
		}

		// With both filters null, every special user right is returned.
		return crit.list();
	}

	public BeanModel<SpecialUserRight> getModel(){
		BeanModel<SpecialUserRight> model = beanModelSource.createDisplayModel(SpecialUserRight.class, messages);
		TapestryHelper.unSortAllColumns(model);
		return model;
	}

	public List<String> onProvideCompletionsFromName(String partial){
		return autoCompleteService.getCompletionsOfStaff("chiName",partial);
	}
}
