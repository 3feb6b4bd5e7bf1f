/*
 * Manages user rights keyed by department and position, plus special rights tied to one staff
 * member, through the injected Dao and Hibernate Session. creatUserRight adds one UserRight for
 * each department and position pair held by staff that has no row yet. canDeleteUserRight allows
 * removal only while no staff still holds that pair. findUserRight(staffId, date) resolves a staff
 * member's effective right: first the latest special right, when it covers the date, otherwise the
 * UserRight of the staff's department and position.
 */
package mo.com.widebox.mdatt.services;

import info.privonor.tapestry5.hibernate.Dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.dtos.BasicUserRight;
import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.SpecialUserRight;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.UserRight;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class UserRightServiceImpl implements UserRightService {

	@Inject
	private Dao dao;

	@Inject
	private Session session;

	@Override
	public void creatUserRight() {
		// Keys take the form departmentId#positionId, for example 3#7; a null id is concatenated
		// as the text null, so such pairs still share one key.
		List<String> existUserRights = new ArrayList<String>();
		List<UserRight> userRights = dao.list(UserRight.class);
		for (UserRight userRight : userRights) {
			existUserRights.add(userRight.getDepartmentId() + "#" + userRight.getPositionId());
		}
		// Staff in any department listed in Department.ARRAY_ID are left out. The ordering only
		// decides the order in which new rows are saved.
		List<Staff> staffs = session.createCriteria(Staff.class)
				.createAlias("department", "department")
				.createAlias("position", "position")
				.add(Restrictions.not(Restrictions.in("department.id", Department.ARRAY_ID)))
				.addOrder(Order.asc("department.seq"))
				.addOrder(Order.asc("position.seq")).list();
		for (Staff staff : staffs) {
			Long departmentId = staff.getDepartmentId();
			Long positionId = staff.getPositionId();
			String key = departmentId + "#" + positionId;
			// The key is added after a miss so that a second staff member in the same pair does
			// not create a duplicate row in this same run.
			if (existUserRights.contains(key)) {
				continue;
			}
			existUserRights.add(key);
			UserRight userRight = new UserRight();
			userRight.setDepartmentId(departmentId);
			userRight.setPositionId(positionId);
			dao.saveOrUpdate(userRight);
		}
	}

	@Override
	public List<UserRight> listUserRight(List<Criterion> crits) {
		Criteria crit = session.createCriteria(UserRight.class)
				.createAlias("department", "department")
				.createAlias("position", "position")
				.addOrder(Order.asc("department.seq"))
				.addOrder(Order.asc("position.seq"));
		// Each caller criterion is ANDed onto the query; an empty list returns every UserRight,
		// sorted by department seq then position seq.
		for (Criterion criterion : crits) {
			crit.add(criterion);
		}
		return crit.list();
	}

	@Override
	public UserRight findUserRight(Long id) {
		return dao.findById(UserRight.class, id);
	}

	@Override
	public void saveOrUpdateUserRight(UserRight userRight) {
		dao.saveOrUpdate(userRight);
	}

	@Override
	public BasicUserRight findUserRight(Long staffId, Date date) {
		// special user right is first
		List<SpecialUserRight> specialUserRights = dao.list(SpecialUserRight.class,
				Arrays.asList((Criterion) Restrictions.eq("staff.id", staffId)),
				Order.desc("beginDate"));
		// Only the special right with the latest beginDate is tested; if the date falls outside
		// it, older special rights are not consulted. Both bounds are inclusive and a null endDate
		// leaves the range open, so a date equal to beginDate with no endDate returns the special
		// right.
		if (!specialUserRights.isEmpty()) {
			SpecialUserRight specialUserRight = specialUserRights.get(0);
			Date beginDate = specialUserRight.getBeginDate();
			Date endDate = specialUserRight.getEndDate();
			if (date.compareTo(beginDate) >= 0
					&& (endDate == null || date.compareTo(endDate) <= 0)) {
				return specialUserRight;
			}
		}

		// The fallback looks up the UserRight whose department and position ids match the staff's
		// current ones.
		Staff staff = dao.findById(Staff.class, staffId);
		return (BasicUserRight) dao.findOne(UserRight.class, Arrays.asList(
				(Criterion) Restrictions.eq("department.id", staff.getDepartmentId()),
				Restrictions.eq("position.id", staff.getPositionId())));
	}

	@Override
	public SpecialUserRight findSpecialUserRight(Long id) {
		return dao.findById(SpecialUserRight.class, id);
	}

	@Override
	public void saveOrUpdateSpecialUserRight(SpecialUserRight specialUserRight) {
		dao.saveOrUpdate(specialUserRight);
	}

	@Override
	public void deleteUserRight(UserRight userRight) {
		dao.delete(userRight);
	}

	@Override
	public void deleteSpecialUserRight(Long id) {
		dao.delete(SpecialUserRight.class, id);
	}

	@Override
	public boolean canDeleteUserRight(UserRight userRight) {
		Long departmentId = userRight.getDepartmentId();
		Long positionId = userRight.getPositionId();
		// A right missing either id cannot match any staff pair, so deletion is allowed.
		if (departmentId == null || positionId == null) {
			return true;
		}
		// Staff are counted whatever their status, so even one staff member in this pair blocks
		// deletion.
		long count = dao.count(Staff.class, Arrays.asList((Criterion) Restrictions.eq(
				"department.id", departmentId), Restrictions.eq("position.id", positionId)));
		if (count == 0) {
			return true;
		}
		return false;
	}

}
