/*
 * Declares the service for the application's reference data: departments and their managers,
 * positions, gradings, roster types, leave types, special-management settings and logs, plus
 * helpers that build Hibernate criteria lists. AppModule binds it, and because its id ends in
 * "Service", any implementation method annotated @CommitAfter gets commit advice. Callers work
 * only through this interface and its typed entities, ids and Criterion lists.
 */
package mo.com.widebox.mdatt.services;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Set;

import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.DepartmentManager;
import mo.com.widebox.mdatt.entities.Grading;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.Log;
import mo.com.widebox.mdatt.entities.Position;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.SpeManSetting;
import mo.com.widebox.mdatt.entities.SpeManSettingEntry;
import mo.com.widebox.mdatt.entities.examples.LogExample;

import org.hibernate.criterion.Criterion;

public interface AppService
{
  /**
   * Generic over the entity class, so one method serves every entity type. id and propertyName are
   * passed as plain values.
   */
  public <T> boolean isPropertyValueRepeated(Class<T> clazz, Long id, String propertyName,
      Object value);
  
  /**
   * The Class argument fixes the return type, so callers get a typed entity without a cast.
   */
  public <T> T findOneByStaff(Class<T> clazz, Long id, Long staffId);
  
  public void saveOrUpdateDepartment(Department department);
  
  public Department findDepartment(Long id);
  
  public List<Department> listDepartment();
  
  public boolean deleteDepartment(Long id);
  
  public Long getDefaultFirstDepartmentId();
  
  public DepartmentManager findDepartmentManager(Long id);
  
  public void saveOrUpdateDepartmentManager(DepartmentManager departmentManager);
  
  public List<DepartmentManager> listDepartmentManager(Long departmentId);
  
  public void deleteDepartmentManager(Long id);
  
  public List<Long> listDepartmentManagerIds(boolean autoSetStaffId);
  
  public List<Long> listHighestDeptIdByManagerId(Long managerId, Date date);
  
  public List<Long> listCanEditDeptIdByManagerId(Long managerId, Date date);
  
  public List<Long> listCanViewDeptId(List<Long> deptIds);
  
  public Set<Long> getDepartmentIdSet(Set<Department> departments);
  
  public Set<Long> getSupervisorIdSet(List<Long> deptIds, Long staffId, Date date);
  
  public void saveOrUpdatePosition(Position position);
  
  public Position findPosition(Long id);
  
  public List<Position> listPosition();
  
  public boolean deletePosition(Long id);
  
  public void saveOrUpdateGrading(Grading grading);
  
  public Grading findGrading(Long id);
  
  public List<Grading> listGrading();
  
  public boolean deleteGrading(Long id);
  
  public void saveOrUpdateRosterType(RosterType rosterType);
  
  public RosterType findRosterType(Long id);
  
  public List<RosterType> listRosterTypeAll();
  
  public List<RosterType> listRosterTypeByDepartmentId(Long departmentId);
  
  /**
   * Takes a department and a date range, unlike listRosterTypeByDepartmentId, which takes the
   * department alone.
   */
  public List<RosterType> listRosterTypeByDepartmentIdAndDateRange(Long departmentId, Date fromDate,
      Date toDate);
  
  /**
   * Accepts a list of any Criterion subtype, so callers can pass their own criterion lists without
   * copying them into List<Criterion>.
   */
  public List<RosterType> listRosterType(List<? extends Criterion> criterions);
  
  public boolean deleteRosterType(Long id);
  
  /**
   * Unlike the generic isPropertyValueRepeated, this variant also takes a departmentId and is
   * fixed to roster types.
   */
  public boolean isPropertyValueRepeatedForRosterType(Long id, Long departmentId,
      String propertyName, Object value);
  
  public void saveOrUpdateLeaveType(LeaveType leaveType);
  
  public LeaveType findLeaveType(Long id);
  
  public Long getDefaultFirstLeaveTypeId();
  
  public List<LeaveType> listLeaveType();
  
  public boolean leaveTypeIsUsed(Long id);
  
  public boolean deleteLeaveType(Long id);
  
  /**
   * Varargs, so callers may pass any number of BigDecimal values, including none, which arrives as
   * an empty array.
   */
  public BigDecimal sumScale4(BigDecimal... args);
  
  /**
   * Each criteria helper takes and returns a List<Criterion>, so the result can be passed straight
   * to list methods such as listRosterType.
   */
  public List<Criterion> handleCrits(List<Criterion> crits, boolean selected);
  
  public List<Criterion> handleCritsForView(List<Criterion> crits);
  
  public List<Criterion> handleCritsOnlyDept(List<Criterion> crits, boolean selected);
  
  public List<Long> getDeptIdsBySelect();
  
  public SpeManSetting findSpeManSetting(Long id);
  
  public void deleteSpeManSetting(Long id);
  
  public SpeManSettingEntry findSpeManSettingEntry(Long id);
  
  public List<SpeManSettingEntry> listSpeManSettingEntry(Long speManSettingId);
  
  public List<Long> listSpeManSettingEntryId(Long speManSettingId);
  
  public void saveOrUpdateSpeManSettingEntry(Long speManSettingId, Long staffId);
  
  public void deleteSpeManSettingEntry(Long id);
  
  public List<Long> listStaffIdForSpeManSettingEntry(Long speManSettingId);
  
  public List<Long> listDepIdForSpeManSettingEntry(Long speManSettingId);
  
  /**
   * Takes only a count, while listLog filters through a LogExample.
   */
  public List<Log> listLatestLog(int size);
  
  public List<Log> listLog(LogExample logExample);
  
  public boolean isUsedRosterType(Long id);
  
  public boolean canReadInternStaff(Long id);
  
  public boolean isShowOneClickSignCard(Long staffId);
}
