package mo.com.widebox.mdatt.pages;

import java.util.List;

import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.Grading;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.Position;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.services.AppService;

import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.alerts.AlertManager;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * Shows one block per category, named after it: department, position, grading, rosterType,
 * leaveType, userRight, specialUserRight, speManSetting and log. The page falls back to DEPARTMENT
 * when none is active.
 */
public class SystemManagement extends AdminPage {
	public static final String DEPARTMENT = "department";

	@Inject
	private ComponentResources resources;

	@Inject
	private AlertManager alertManager;

	@Inject
	private Messages messages;

	@Inject
	private AppService appService;

	@Property
	private Position position;

	@Property
	private Grading grading;

	@Property
	private LeaveType leaveType;

	public void beginRender() {
		super.beginRender();
		if (getActiveCategory() == null) {
			setActiveCategory(DEPARTMENT);
		}
	}

	public Object getActiveBlock() {
		// The block id must equal the active category name.
		return resources.getBlock(getActiveCategory());
	}

	public List<Position> getPositions() {
		return appService.listPosition();
	}

	public List<Grading> getGradings() {
		return appService.listGrading();
	}

	public List<LeaveType> getLeaveTypes() {
		return appService.listLeaveType();
	}

	/**
	 * The delete events come from event links named after them, so the links inside the listing
	 * components reach this page too. A row still in use is kept: the delete gives false and an
	 * error is shown.
	 */
	@CommitAfter
	public void onDeleteDepartment(Long id) {
		Department row = appService.findDepartment(id);
		if (!appService.deleteDepartment(id)) {
			alertManager.error(messages.get("is-used"));
			return;
		}
		log(getClass().getSimpleName(), "刪除部門", toJson(row));
	}

	@CommitAfter
	public void onDeletePosition(Long id) {
		Position row = appService.findPosition(id);
		if (!appService.deletePosition(id)) {
			alertManager.error(messages.get("is-used"));
			return;
		}
		log(getClass().getSimpleName(), "刪除職位", toJson(row));
	}

	@CommitAfter
	public void onDeleteGrading(Long id) {
		Grading row = appService.findGrading(id);
		if (!appService.deleteGrading(id)) {
			alertManager.error(messages.get("is-used"));
			return;
		}
		log(getClass().getSimpleName(), "刪除分級", toJson(row));
	}

	/**
	 * A type used by an advanced roster is refused before the delete is tried.
	 */
	@CommitAfter
	public void onDeleteRosterType(Long id) {
		RosterType row = appService.findRosterType(id);
		if (appService.isUsedRosterType(id) || !appService.deleteRosterType(id)) {
			alertManager.error(messages.get("is-used"));
			return;
		}
		log(getClass().getSimpleName(), "刪除排班類型", toJson(row));
	}

	/**
	 * A type that any leave has is refused before the delete is tried.
	 */
	@CommitAfter
	public void onDeleteLeaveType(Long id) {
		LeaveType row = appService.findLeaveType(id);
		if (appService.leaveTypeIsUsed(id) || !appService.deleteLeaveType(id)) {
			alertManager.error(messages.get("is-used"));
			return;
		}
		log(getClass().getSimpleName(), "刪除休假類別", toJson(row));
	}
}
