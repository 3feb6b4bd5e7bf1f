/*
 * Loads the departments from AppService into a grid and, for each row, builds a text of that
 * department's current managers. beginRender fills rows before the grid renders. getHeadText reads
 * the grid's current row, so it only works while the grid iterates.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.DepartmentManager;
import mo.com.widebox.mdatt.services.AppService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 部门名单 Component class.
 */
public class DepartmentListing extends BaseComponent {
	@Component
	private MyGrid grid;
	
	@Inject
	private AppService appService;
	
	@Property
	private List<Department> rows;
	
	@Property
	private Department row;
	
	@BeginRender
	public void beginRender() {
		rows = appService.listDepartment();
		// Sorts by seq only when there are rows and no sort has been chosen, so a column the user
		// picked is kept on later renders.
		if (getRowCount() > 0 && grid.getSortModel().getSortConstraints().size() == 0)
			grid.getSortModel().updateSort("seq");
	}
	
	public int getRowCount() {
		return rows.size();
	}

	
	public String getHeadText() {
		Date today = CalendarHelper.today();
		List<String> list = new ArrayList<String>();
		List<DepartmentManager> departmentManagers = appService.listDepartmentManager(row.getId());
		for (DepartmentManager departmentManager : departmentManagers) {
			Date endDate = departmentManager.getEndDate();
			// A null end date means open-ended. A manager whose end date is today is still listed,
			// because today.after(today) is false.
			if (endDate != null && today.after(endDate)) {
				continue;
			}
			list.add(new StringBuilder().append(departmentManager.getStaffInfo()).append("(")
					.append(departmentManager.getBeginDateText()).append("~")
					.append(departmentManager.getEndDateText()).append(")").toString());
		}
		// Each entry reads staffInfo(begin~end), one per line joined by CRLF. With no current
		// manager the result is "".
		return list.isEmpty() ? "" : StringUtils.join(list.iterator(), "\r\n");
	}
}
