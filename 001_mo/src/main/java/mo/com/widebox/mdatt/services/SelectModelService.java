/*
 * Contract for Tapestry SelectModel option lists used by forms: staff, positions, gradings,
 * departments, roster types, leave types and holidays, three of them taking filter arguments.
 */
package mo.com.widebox.mdatt.services;

import mo.com.widebox.mdatt.entities.enums.Gender;

import org.apache.tapestry5.SelectModel;

public interface SelectModelService {

	SelectModel getStaffModel();

	SelectModel getStaffActiveModel();

	SelectModel getRosterStaffModel();

	SelectModel getPositionModel();

	SelectModel getGradingModel();

	SelectModel getDepartmentModel();

	SelectModel getRosterTypeModel();

	SelectModel getRosterType2Model(Long departmentId);

	SelectModel getLeaveTypeModel(Gender gender, Long departmentId);

	SelectModel getHolidayModel(Integer year);

}
