/*
 * Implements the application service for departments, managers, positions, gradings, roster and
 * leave types, special manager settings and logs, using the injected Dao for simple CRUD and raw
 * Hibernate Criteria for joins and projections. Department visibility runs through one path: the
 * id lists in the current web session are read by handleCrits, handleCritsOnlyDept and
 * getDeptIdsBySelect and turned into restrictions that other queries append. Manager scope comes
 * from department grade strings, where a department's grade is a prefix of every department below
 * it. getSupervisorIdSet uses this to find the managers above the current one, and handleCrits
 * hides them.
 */
package mo.com.widebox.mdatt.services;

import info.privonor.tapestry5.hibernate.Dao;
import info.privonor.utils.CalendarHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mo.com.widebox.mdatt.entities.AdvancedRoster;
import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.DepartmentManager;
import mo.com.widebox.mdatt.entities.Grading;
import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.Log;
import mo.com.widebox.mdatt.entities.Position;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Roster;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.SpeManSetting;
import mo.com.widebox.mdatt.entities.SpeManSettingEntry;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.examples.LogExample;
import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.services.web.SessionAttributeSupport;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public class AppServiceImpl implements AppService
{
  @Inject
  private Dao dao;
  
  @Inject
  private Session session;

  @Inject
  private SessionAttributeSupport sessionAttributeSupport;
  
  @Inject
  private UserRightService userRightService;
 

  @SuppressWarnings("unchecked")
  @Override
  public <T> boolean isPropertyValueRepeated(Class<T> target, Long id,
      String property, Object value)
  {
    // When id is null the record is new and any row with the same value counts as a repeat.
    // Otherwise the record's own row is excluded, so saving an unchanged value on edit is not
    // flagged.
    List<Criterion> criterions = new ArrayList<Criterion>();
    criterions.add(Restrictions.eq(property, value));
    if (id != null)
    {
      criterions.add(Restrictions.ne("id", id));
    }
    if (dao.count(target, criterions) > 0)
    {
      return true;
    }
    return false;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T findOneByStaff(Class<T> target, Long id, Long staffId)
  {
    // The staff alias is a left outer join, so rows of target without staff still match when
    // staffId is null.
    Criteria crit = session.createCriteria(target)
    .createAlias("staff", "staff", JoinType.LEFT_OUTER_JOIN)
    .add(Restrictions.idEq(id));
    if (staffId != null)
    {
      crit.add(Restrictions.eq("staff.id", staffId));
    }
    // Appends the session visibility rules using the staff.department.id and staff.id paths, so a
    // record outside the user's view is not returned even when the id is correct.
    List<Criterion> crits = this.handleCrits(null, false);
    for (Criterion criterion : crits)
    {
      crit.add(criterion);
    }
    List<T> list = crit.list();
    // No match gives a fresh empty instance instead of null, so callers can bind a form either
    // way.
    return list.isEmpty() ? newInstance(target) : list.listIterator().next();
  }

  
  /**
   * Needs a public no-argument constructor on target. Any reflective failure is rethrown
   * unchecked.
   */
  private <T> T newInstance(Class<T> target)
  {
    try
    {
      return target.newInstance();
    }
    catch (Throwable e)
    {
      throw new RuntimeException(e);
    }
  }

//Department
  @Override
  public void saveOrUpdateDepartment(Department department)
  {
    dao.saveOrUpdate(department);
  }

  @Override
  public Department findDepartment(Long id)
  {
    return dao.findById(Department.class, id);
  }
 

  @SuppressWarnings("unchecked")
  @Override
  public List<Department> listDepartment()
  {
    return dao.list(Department.class);
  }

  @Override
  public boolean deleteDepartment(Long id)
  {
    return dao.delete(Department.class, id);
  }
 
  @Override
  public Long getDefaultFirstDepartmentId()
  {
    // The department list is limited to the session's selected departments only when there are
    // any. With none, every department except those in Department.ARRAY_ID is a candidate.
    List<Criterion> crits = new ArrayList<Criterion>();
    List<Long> depIds = this.getDeptIdsBySelect();
    if (depIds != null && !depIds.isEmpty())
    {
      crits.add(Restrictions.in("id", depIds));
    }
    crits.add(Restrictions.not(Restrictions.in("id", Department.ARRAY_ID)));
    List<Department> list = dao.list(Department.class, crits, Order.asc("seq"));
    // The lowest seq wins. The result is null when no department qualifies.
    return list.isEmpty() ? null : list.get(0).getId();
  }

//DepartmentManager
  @Override
  public DepartmentManager findDepartmentManager(Long id)
  {
    return dao.findById(DepartmentManager.class, id);
  }

  @Override
  public void saveOrUpdateDepartmentManager(DepartmentManager departmentManager)
  {
    dao.saveOrUpdate(departmentManager);
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public List<DepartmentManager> listDepartmentManager(Long departmentId)
  {
    // Returns all manager assignments of the department, with no date or status filter.
    return dao.list(DepartmentManager.class, Arrays.asList(Restrictions.eq("department.id", departmentId)));
  }

  @Override
  public void deleteDepartmentManager(Long id)
  {
    dao.delete(DepartmentManager.class, id);
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public List<Long> listDepartmentManagerIds(boolean onlyHead)
  {
    List<Criterion> crits = new ArrayList<Criterion>();
    if (onlyHead) crits.add(Restrictions.eq("head", true));
    // Returns the staff ids of manager rows, heads only when onlyHead is set. A staff member with
    // several assignments appears more than once.
    List<Long> headIds = dao.listByProjection(DepartmentManager.class, crits, 
        Arrays.asList(Order.asc("id")),
        Projections.property("staff.id"));
    // NEGATIVE_ONE is appended so the list is never empty, and it can go straight into an IN
    // restriction.
    headIds.add(ApplicationConstants.NEGATIVE_ONE);
    return headIds;
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<Long> listHighestDeptIdByManagerId(Long staffId, Date today)
  {
    List<Long> departmentIds = new ArrayList<Long>();
    Set<String> departmentGrades = new HashSet<String>();
    List<DepartmentManager> departmentManagers = listDepartmentManagerByStaffId(staffId, today);
    // Managers come in department.seq order. A department is skipped when its grade starts with a
    // grade already kept, so only the topmost department of each branch is returned.
    for (DepartmentManager departmentManager : departmentManagers)
    {
      String departmentGrade = departmentManager.getDepartmentGrade();
      boolean needAdd = true;
      for (String grade : departmentGrades)
      {
        // People who has many department, when the department's grade start same, only choose their higher department
       // eg 0100 includes 010001, 010002, 010003
        if (departmentGrade.startsWith(grade))
        {
          needAdd = false;
          break;
        }
      }
      if (needAdd)
      {
        departmentIds.add(departmentManager.getDepartmentId());
        departmentGrades.add(departmentGrade);
      }
    }
    return departmentIds;
  }

  @SuppressWarnings("unchecked")
  private List<DepartmentManager> listDepartmentManagerByStaffId(Long staffId,
      Date today)
  {
    // Matches assignments in force on today: beginDate on or before it, and endDate either open or
    // on or after it.
    return session.createCriteria(DepartmentManager.class)
       .createAlias("department", "department")
       .add(Restrictions.eq("staff.id", staffId))
       .add(Restrictions.or(
           Restrictions.isNull("endDate"),
           Restrictions.ge("endDate", today)
           ))
       .add(Restrictions.le("beginDate", today))
       .addOrder(Order.asc("department.seq"))
       .list();
  }
  

  @SuppressWarnings("unchecked")
  @Override
  public List<Long> listCanEditDeptIdByManagerId(Long staffId, Date today)
  {
    // Uses the same date window as listDepartmentManagerByStaffId. Grouping on department.id makes
    // the ids distinct.
    List<Criterion> crits = Arrays.asList(Restrictions.eq("staff.id", staffId),
        Restrictions.or(
        Restrictions.isNull("endDate"),
        Restrictions.ge("endDate", today)
        ),
        Restrictions.le("beginDate", today));
    return dao.listByProjection(DepartmentManager.class, 
        crits, 
        Arrays.asList(Order.asc("department.id")),
        Projections.groupProperty("department.id"));
  }
 

  @SuppressWarnings("unchecked")
  @Override
  public List<Long> listCanViewDeptId(List<Long> highestDeptIdByManagerId)
  {
    List<Long> deptIds = new ArrayList<Long>();
    // Each department adds itself and all departments whose grade starts with its grade. For
    // example, grade 0100 pulls in 0100, 010001 and 010002. Overlapping inputs can repeat ids.
    for (Long deptId : highestDeptIdByManagerId)
    {
      Department department = dao.findById(Department.class, deptId);
      String grade = department.getGrade();
      List<Long> list = dao.listByProjection(Department.class, 
          Restrictions.ilike("grade", grade, MatchMode.START),
          Order.asc("id"), 
          Projections.groupProperty("id"));
      if (!list.isEmpty()) deptIds.addAll(list);
    }
    return deptIds;
  }

  @Override
  public Set<Long> getDepartmentIdSet(Set<Department> departments)
  {
    Set<Long> departmentIdSet = new HashSet<Long>();
    for (Department department : departments)
    {
      departmentIdSet.add(department.getId());
    }
    return departmentIdSet;
  }

  @Override
  public Set<Long> getSupervisorIdSet(List<Long> highestDeptIdByManagerId, Long currentManagerId, Date today)
  {
    // Without any managed department there is nobody to hide, so an empty set is returned at once.
    if (highestDeptIdByManagerId == null || highestDeptIdByManagerId.isEmpty()) return new HashSet<Long>();
    
    List<String> grades = handleGradesByDepIds(highestDeptIdByManagerId);
    Set<Long> supervisorIdSet = new HashSet<Long>();
    for (String grade : grades)
    {
      // base on department grade, current manager may have many manager
      List<Long> otherManagerId = listOtherManagerId(grade, currentManagerId, today);
      if (!otherManagerId.isEmpty()) 
      {
        supervisorIdSet.addAll(otherManagerId);
      }
    }
    // The current manager is added to the hidden set too, except for the president's id.
    if (!ApplicationConstants.PRESIDENT_ID.equals(currentManagerId))
    {
      supervisorIdSet.add(currentManagerId);
    }
    return supervisorIdSet;
  }
  
  @SuppressWarnings("unchecked")
  private List<String> handleGradesByDepIds(List<Long> depIds)
  {
    // Gets the distinct grades of the given departments in ascending order.
    List<String> grades  = dao.listByProjection(Department.class, 
        Arrays.asList((Criterion)Restrictions.in("id", depIds)),
        Arrays.asList(Order.asc("grade")),
        Projections.groupProperty("grade"));
    List<String> grades2 = new ArrayList<String>();
    for (String grade : grades)
    {
      boolean insert = true;
      for (String grade2 : grades)
      {
        // A grade is dropped when a different grade extends it, so only the deepest grades remain.
        // For example, {0100, 010001} reduces to {010001}.
        if (!grade.equals(grade2) && grade2.startsWith(grade))
        {
          insert = false;;
          break;
        }
      }
      if (insert)
        grades2.add(grade);
    }
    return grades2;
  }
  
  private List<Long> listOtherManagerId(String grade, Long currentManagerId, Date today)
  {
    List<DepartmentManager> departmentManagers = session.createCriteria(DepartmentManager.class)
    .createAlias("department", "department")
    .add(Restrictions.eq("department.grade", grade))
    .add(Restrictions.eq("staff.id", currentManagerId))
    .list();
    // The current manager must hold an assignment in a department with this grade, otherwise
    // get(0) throws. This first lookup has no date filter.
    DepartmentManager departmentManager = departmentManagers.get(0);
    Integer managerGrade = departmentManager.getGrade();
    // Finds the other active or probation managers of that department grade whose assignment grade
    // number is lower than the current manager's and in force today. Grouping on staff.id makes
    // each id appear once.
    return session.createCriteria(DepartmentManager.class)
      .createAlias("staff", "staff")
      .createAlias("department", "department")
      .add(Restrictions.or(Restrictions.eq("staff.staffStatus", StaffStatus.ACTIVE), Restrictions.eq("staff.staffStatus", StaffStatus.PROBATION)))
      .add(Restrictions.eq("department.grade", grade))
      .add(Restrictions.lt("grade", managerGrade))
      .add(Restrictions.ne("staff.id", currentManagerId))
      .add(Restrictions.or(
          Restrictions.isNull("endDate"),
          Restrictions.ge("endDate", today)
          ))
      .add(Restrictions.le("beginDate", today))
      .setProjection(Projections.groupProperty("staff.id"))
      .list();
  }

  //Position
    @Override
    public void saveOrUpdatePosition(Position position)
    {
      // Inserts or updates the position through the DAO.
      dao.saveOrUpdate(position);
    }

    @Override
    public Position findPosition(Long id)
    {
      return dao.findById(Position.class, id);
    }
   

    @SuppressWarnings("unchecked")
    @Override
    public List<Position> listPosition()
    {
      return dao.list(Position.class);
    }

    @Override
    public boolean deletePosition(Long id)
    {
      // The DAO's result is passed back unchanged.
      return dao.delete(Position.class, id);
    }
   
//Grading
    @Override
    public void saveOrUpdateGrading(Grading grading)
    {
      dao.saveOrUpdate(grading);
    }

    @Override
    public Grading findGrading(Long id)
    {
      return dao.findById(Grading.class, id);
    }
   

    @SuppressWarnings("unchecked")
    @Override
    public List<Grading> listGrading()
    {
      return dao.list(Grading.class);
    }

    @Override
    public boolean deleteGrading(Long id)
    {
      return dao.delete(Grading.class, id);
    }
  
//RosterType
  @Override
  public void saveOrUpdateRosterType(RosterType rosterType)
  {
    dao.saveOrUpdate(rosterType);
  }

  @Override
  public RosterType findRosterType(Long id)
  {
    return dao.findById(RosterType.class, id);
  }
 

  @SuppressWarnings("unchecked")
  @Override
  public List<RosterType> listRosterTypeAll()
  {
    // All roster types, ordered by seq, with no department or date filter.
    return dao.list(RosterType.class, Order.asc("seq"));
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public List<RosterType> listRosterTypeByDepartmentId(Long departmentId)
  {
    List<Criterion> crits = new ArrayList<Criterion>();
    // A null department applies no filter, so every type is returned. Otherwise the department's
    // own types plus the shared defaults in RosterType.DEFAULT_TYPE_IDS are returned.
    if (departmentId != null)
    {
      crits.add(Restrictions.or(
          Restrictions.eq("department.id", departmentId),
          Restrictions.in("id", RosterType.DEFAULT_TYPE_IDS))); 
    }
    return dao.list(RosterType.class, crits, Order.asc("seq"));
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<RosterType> listRosterTypeByDepartmentIdAndDateRange(
      Long departmentId, Date beginDate, Date endDate)
  {
    List<Criterion> crits = new ArrayList<Criterion>();
    if (departmentId != null)
    {
      crits.add(Restrictions.or(
          Restrictions.eq("department.id", departmentId),
          Restrictions.in("id", RosterType.DEFAULT_TYPE_IDS))); 
    }
    // Keeps types whose validity overlaps the range. For example, a type effective on the 1st with
    // no invalidDate matches any range that ends on or after the 1st.
    crits.add(Restrictions.le("effectiveDate", endDate));
    crits.add(Restrictions.or(
        Restrictions.isNull("invalidDate"),
        Restrictions.ge("invalidDate", beginDate)
        ));
    return dao.list(RosterType.class, crits, Order.asc("seq"));
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public List<RosterType> listRosterType(List<? extends Criterion> criterions)
  {
    // Caller-supplied criteria are used as given. Only the seq order is added here.
    return dao.list(RosterType.class, criterions, Order.asc("seq"));
  }

  @Override
  public boolean deleteRosterType(Long id)
  {
    return dao.delete(RosterType.class, id);
  }
  

  @SuppressWarnings("unchecked")
  @Override
  public boolean isPropertyValueRepeatedForRosterType(Long id, Long departmentId, String property,
      Object value)
  {
    List<Criterion> criterions = new ArrayList<Criterion>();
    // Uniqueness here is per department: the same value in another department is not a repeat. A
    // null departmentId compares with eq null rather than IS NULL.
    criterions.add(Restrictions.eq("department.id", departmentId));
    criterions.add(Restrictions.eq(property, value));
    if (id != null)
    {
      criterions.add(Restrictions.ne("id", id));
    }
    if (dao.count(RosterType.class, criterions) > 0)
    {
      return true;
    }
    return false;
  }

// LeaveType
  @Override
  public void saveOrUpdateLeaveType(LeaveType leaveType)
  {
    dao.saveOrUpdate(leaveType);
  }

  @Override
  public LeaveType findLeaveType(Long id)
  {
    return dao.findById(LeaveType.class, id);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Long getDefaultFirstLeaveTypeId()
  {
    // Returns the id of the leave type with the lowest seq, or null when none exist.
    List<LeaveType> list = dao.list(LeaveType.class, new ArrayList<Criterion>(), Order.asc("seq"));
    return list.isEmpty() ? null : list.get(0).getId();
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<LeaveType> listLeaveType()
  {
    return dao.list(LeaveType.class);
  }

  
  @SuppressWarnings("unchecked")
  @Override
  public boolean leaveTypeIsUsed(Long leaveTypeId)
  {
    // Loads every leave of that type just to test for one. Any match means the type is in use.
    Criteria criteria = session.createCriteria(Leave.class);
    criteria.add(Restrictions.eq("type.id", leaveTypeId));
    return !criteria.list().isEmpty();
  }

  @Override
  public boolean deleteLeaveType(Long id)
  {
    return dao.delete(LeaveType.class, id);
  }
  
 
  @Override
  public BigDecimal sumScale4(BigDecimal... numbers)
  {
    // Null arguments are skipped. No arguments give 0.0000.
    BigDecimal total = new BigDecimal(0);
    for (BigDecimal number : numbers)
    {
      if (number != null)
      {
        total = total.add(number);
      }
    }
    // setScale without a rounding mode throws ArithmeticException when the sum has more than four
    // decimals. For example, 1.5 + null + 2.25 gives 3.7500.
    return total.setScale(4);
  }

  @Override
  public List<Criterion> handleCrits(List<Criterion> crits, boolean isByStaff)
  {
    // isByStaff means the query root is Staff itself. Otherwise the root reaches staff through a
    // staff association.
    String propertyName1 = isByStaff ? "department.id" : "staff.department.id";
    String propertyName2 = isByStaff ? "id" : "staff.id";
    return handleCrits(crits, propertyName1, propertyName2);
  }

  private List<Criterion> handleCrits(List<Criterion> crits, String propertyName1, String propertyName2)
  {
    // A non-null list is changed in place and returned, so the caller's list gains these criteria.
    crits = crits == null ? new ArrayList<Criterion>() : crits;
    List<Long> depIds = this.sessionAttributeSupport.getViewDepIds();
    Set<Long> supervisorIds = sessionAttributeSupport.getSupervisorIds();
    List<Long> extraStaffIds = sessionAttributeSupport.getExtraStaffIds();
    List<Long> extraDepIds = sessionAttributeSupport.getExtraDepIds();
    
    // besides the viewable departments, the extra staff of the extra departments are also visible
    if (depIds != null && !depIds.isEmpty() && extraStaffIds != null && !extraStaffIds.isEmpty())
    {
      crits.add(Restrictions.or(
          Restrictions.in(propertyName1, depIds),
          Restrictions.and(
              Restrictions.in(propertyName1, extraDepIds),
              Restrictions.in(propertyName2, extraStaffIds))));
    }
    else if (depIds != null && !depIds.isEmpty())
    {
      crits.add(Restrictions.in(propertyName1, depIds));
    }
    
    // those who can view many department, current user supervisors can't view
    if (supervisorIds != null && !supervisorIds.isEmpty())
    {
      crits.add(Restrictions.not(Restrictions.in(propertyName2, supervisorIds)));
    }
    return crits;
  }
  
  @Override
  public List<Criterion> handleCritsForView(List<Criterion> crits)
  {
    // These are flat property names for an entity that exposes departmentId and staffId directly
    // instead of through associations.
    String propertyName1 = "departmentId";
    String propertyName2 = "staffId";
    return handleCrits(crits, propertyName1, propertyName2);
  }

  @Override
  public List<Criterion> handleCritsOnlyDept(List<Criterion> crits, boolean isByStaff)
  {
    // Restricts only by department, using viewable plus extra departments. There is no per-staff
    // condition and no supervisor exclusion here.
    crits = crits == null ? new ArrayList<Criterion>() : crits;
    
    List<Long> depIds = this.getDeptIdsBySelect();
    String propertyName1 = isByStaff ? "department.id" : "staff.department.id";
    
    if (depIds != null && !depIds.isEmpty())
    {
      crits.add(Restrictions.in(propertyName1, depIds));
    }
    return crits;
  }
  

  @Override
  public List<Long> getDeptIdsBySelect()
  {
    // Never returns null. Viewable and extra ids are simply joined, so an id present in both
    // appears twice.
    List<Long> array = new ArrayList<Long>();
    List<Long> depIds = this.sessionAttributeSupport.getViewDepIds();
    if (depIds != null && !depIds.isEmpty())
    {
      array.addAll(depIds);
    }
    List<Long> extraDepIds = sessionAttributeSupport.getExtraDepIds();
    if (extraDepIds != null && !extraDepIds.isEmpty())
    {
      array.addAll(extraDepIds);
    }
    return array;
  }

  @Override
  public SpeManSetting findSpeManSetting(Long id)
  {
    return dao.findById(SpeManSetting.class, id);
  }

  @Override
  public void deleteSpeManSetting(Long id)
  {
    // Entries are deleted one by one before their setting, so no entry is left pointing at a
    // deleted setting.
    List<SpeManSettingEntry> entries = listSpeManSettingEntry(id);
    for (SpeManSettingEntry speManSettingEntry : entries)
    {
      dao.delete(speManSettingEntry);
    }
    dao.delete(SpeManSetting.class, id);
  }

  @SuppressWarnings("unchecked")
  @Override
  public SpeManSettingEntry findSpeManSettingEntry(Long id)
  {
    return dao.findById(SpeManSettingEntry.class, id);
  }

  @SuppressWarnings("unchecked")
  @Override
  public List<SpeManSettingEntry> listSpeManSettingEntry(Long speManSettingId)
  {
    return dao.list(SpeManSettingEntry.class, 
        Arrays.asList(Restrictions.eq("speManSetting.id", speManSettingId)),
        Order.asc("id"));
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public List<Long> listSpeManSettingEntryId(Long speManSettingId)
  {
    // Despite the name, this returns the distinct staff ids of the setting's entries, not the
    // entry ids.
    return dao.listByProjection(SpeManSettingEntry.class, 
        Restrictions.eq("speManSetting.id", speManSettingId),
        Order.asc("staff.id"), 
        Projections.groupProperty("staff.id"));
  }

  @Override
  public void saveOrUpdateSpeManSettingEntry(Long speManSettingId, Long staffId)
  {
    // Each call always adds a new row. A staff member already in the setting is not checked for,
    // so calling twice stores a duplicate.
    SpeManSettingEntry entry = new SpeManSettingEntry();
    entry.setSpeManSettingId(speManSettingId);
    entry.setStaffId(staffId);
    dao.saveOrUpdate(entry);
  }

  @Override
  public void deleteSpeManSettingEntry(Long id)
  {
    dao.delete(SpeManSettingEntry.class, id);
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public List<Long> listStaffIdForSpeManSettingEntry(Long managerId)
  {
    // Returns the distinct staff covered by special settings owned by this manager.
    return session.createCriteria(SpeManSettingEntry.class)
    .createAlias("speManSetting", "speManSetting", JoinType.LEFT_OUTER_JOIN)
    .add(Restrictions.eq("speManSetting.staff.id", managerId))
    .setProjection(Projections.groupProperty("staff.id"))
    .list();
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public List<Long> listDepIdForSpeManSettingEntry(Long managerId)
  {
    // Same join as above, but grouped on each covered staff member's department, so each
    // department id appears once.
    return session.createCriteria(SpeManSettingEntry.class)
    .createAlias("speManSetting", "speManSetting", JoinType.LEFT_OUTER_JOIN)
    .createAlias("staff", "staff", JoinType.LEFT_OUTER_JOIN)
    .add(Restrictions.eq("speManSetting.staff.id", managerId))
    .setProjection(Projections.groupProperty("staff.department.id"))
    .list();
  }
 

  @SuppressWarnings("unchecked")
  @Override
  public List<Log> listLatestLog(int num)
  {
    int total = dao.count(Log.class, null, new ArrayList<Criterion>());
    // The offset is total minus num, floored at 0. For example, 250 logs with num 100 give from
    // 150 over ascending ids, and 30 logs give from 0.
    int from = total < num ? 0 : total - num;
    return dao.list(Log.class, null, new ArrayList<Criterion>(), Arrays.asList(Order.asc("id")), from, total);
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public List<Log> listLog(LogExample example)
  {
    return dao.list(Log.class, example);
  }

  @Override
  public boolean isUsedRosterType(Long id)
  {
    // A roster type counts as used if any of the seven type slots of an advanced roster refers to
    // it, or if attendance, position records, rosters or staff do. All five counts are run before
    // the result is decided.
    int count = dao.count(AdvancedRoster.class,
        Arrays.asList(
           Restrictions.or(
              Restrictions.eq("type1.id", id),
              Restrictions.eq("type2.id", id),
              Restrictions.eq("type3.id", id),
              Restrictions.eq("type4.id", id),
              Restrictions.eq("type5.id", id),
              Restrictions.eq("type6.id", id),
              Restrictions.eq("type7.id", id)
              )
          )
        );
    int count1 = dao.count(Attendance.class, Arrays.asList(Restrictions.eq("rosterType.id", id)));
    int count2 = dao.count(PositionRecord.class, Arrays.asList(Restrictions.eq("rosterType.id", id)));
    int count3 = dao.count(Roster.class, Arrays.asList(Restrictions.eq("type.id", id)));
    int count4 = dao.count(Staff.class, Arrays.asList(Restrictions.eq("rosterType.id", id)));
    if (count > 0 || count1 > 0 || count2 > 0 || count3 > 0 || count4 > 0) 
    {
      return true;
    }
    return false;
  }

  @Override
  public boolean canReadInternStaff(Long staffId)
  {
    // True only when the staff member's position is in Position.READ_INTERN_ARRAY_ID.
    if (dao.count(Staff.class, 
        Arrays.asList(Restrictions.idEq(staffId), 
            Restrictions.in("position.id", Position.READ_INTERN_ARRAY_ID)))> 0)
    {
       return true;
    }
    return false;
  }

  @Override
  public boolean isShowOneClickSignCard(Long staffId)
  {
    Date today = CalendarHelper.today();
    // True when the staff member holds a manager assignment in Department.DEPT_11 that is in force
    // today.
    int count = dao.count(DepartmentManager.class, 
        Arrays.asList(Restrictions.eq("staff.id", staffId),
            Restrictions.eq("department.id", Department.DEPT_11),
            Restrictions.le("beginDate", today),
            Restrictions.or(Restrictions.isNull("endDate"), Restrictions.ge("endDate", today))));
    if (count > 0) return true;
    return false;
  }

}
