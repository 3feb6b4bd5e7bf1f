/*
 * Lists user rights in a grid, optionally filtered by a department id kept in the session, and
 * creates user rights on request. The list is rebuilt from the service on every render, so search
 * and clear only need to reset paging and the filter.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.TapestryHelper;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.mdatt.entities.UserRight;
import mo.com.widebox.mdatt.services.UserRightService;

import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class UserRightListing extends BaseComponent {

	@Component
	private MyGrid grid;
	
	@Inject
	private Messages messages;
	
	@Inject
	private BeanModelSource beanModelSource;
	
	@Inject
	private UserRightService userRightService;
	
	@Property
	private List<UserRight> rows;
	
	@Property
	private UserRight row;
	
	@Persist
	@Property
	private Long departmentId;
	
	/**
	 * Valid only after beginRender has loaded rows.
	 */
	public int getRowCount() {
		return rows.size();
	}
		
	public void onSelectedFromSearch() {
		grid.setCurrentPage(1);
	}
	
	/**
	 * Drops the filter and returns to page 1 so the unfiltered list starts at its first page.
	 */
	public void onSelectedFromClear() {
		grid.setCurrentPage(1);
		departmentId = null;
	}
	
	@BeginRender
	public void beginRender() {
		rows = listUserRight();
	}
	
	/**
	 * With no department chosen the criteria list is empty, passing no restriction to the service.
	 */
	private List<UserRight> listUserRight() {
		List<Criterion> crits = new ArrayList<Criterion>();
		if (departmentId != null) {
			crits.add(Restrictions.eq("department.id", departmentId));
		}
		
		return userRightService.listUserRight(crits);
	}

	public BeanModel<UserRight> getModel() {
		BeanModel<UserRight> model = beanModelSource.createDisplayModel(
				UserRight.class, messages);
		TapestryHelper.unSortAllColumns(model);
		return model;
	}
	
	/**
	 * The creation is committed after the method returns, then logged.
	 */
	@CommitAfter
	public void onActionFromCreat() {
		userRightService.creatUserRight();
		log(getClass().getSimpleName(), "創建權限");
	}
	
}
