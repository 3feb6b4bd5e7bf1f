/*
 * Builds Tapestry SelectModel option lists by loading entities that implement OptionModel through
 * the Dao and wrapping them in DefaultSelectModel. Every public method except getRosterStaffModel
 * goes through the getModel helpers with a fixed sort, adding criteria for status, department,
 * validity, gender or a year's dates where needed.
 */
package mo.com.widebox.mdatt.services;

import info.privonor.tapestry5.DefaultSelectModel;
import info.privonor.tapestry5.hibernate.Dao;
import info.privonor.utils.CalendarHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.Department;
import mo.com.widebox.mdatt.entities.Grading;
import mo.com.widebox.mdatt.entities.Holiday;
import mo.com.widebox.mdatt.entities.LeaveType;
import mo.com.widebox.mdatt.entities.Position;
import mo.com.widebox.mdatt.entities.RosterType;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.AccountStatus;
import mo.com.widebox.mdatt.entities.enums.Gender;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.services.web.SessionAttributeSupport;

import org.apache.tapestry5.OptionModel;
import org.apache.tapestry5.SelectModel;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class SelectModelServiceImpl implements SelectModelService {

	@Inject
	private Dao dao;
	@Inject
	private AppService appService;
	@Inject
	private SessionAttributeSupport sessionAttributeSupport;

	/**
	 * Overload with no criteria, so every row of the entity type is listed in the given order.
	 */
	private <T extends OptionModel> SelectModel getModel(Class<T> target, Order order) {
		return getModel(target, new ArrayList<Criterion>(), order);
	}

	private <T extends OptionModel> SelectModel getModel(Class<T> target, List<? extends Criterion> criterions,
			Order order) {
		return new DefaultSelectModel(dao.list(target, criterions, order));
	}

	@Override
	public SelectModel getStaffModel() {
		return getModel(Staff.class, Order.asc("staffNo"));
	}

	@Override
	public SelectModel getStaffActiveModel() {
		return getModel(Staff.class,
				Arrays.asList(new SimpleExpression[] { Restrictions.eq("staffStatus", StaffStatus.ACTIVE) }),
				Order.asc("staffNo"));
	}

	@Override
	public SelectModel getRosterStaffModel() {
		// Filters on the account status field status rather than staffStatus and passes no order,
		// so options come in whatever order the Dao returns.
		return new DefaultSelectModel(dao.list(Staff.class,
				Arrays.asList(new SimpleExpression[] { Restrictions.eq("status", AccountStatus.NORMAL) })));
	}

	@Override
	public SelectModel getPositionModel() {
		return getModel(Position.class, Order.asc("seq"));
	}

	@Override
	public SelectModel getGradingModel() {
		return getModel(Grading.class, Order.asc("seq"));
	}

	@Override
	public SelectModel getDepartmentModel() {
		List<Criterion> crits = new ArrayList<Criterion>();
		// A null or empty list from appService.getDeptIdsBySelect means no department restriction;
		// the ids in Department.ARRAY_ID are excluded either way.
		List<Long> depIds = appService.getDeptIdsBySelect();
		if (depIds != null && !depIds.isEmpty()) {
			crits.add(Restrictions.in("id", depIds));
		}
		crits.add(Restrictions.not(Restrictions.in("id", Department.ARRAY_ID)));
		return getModel(Department.class, crits, Order.asc("seq"));
	}

	@Override
	public SelectModel getRosterTypeModel() {
		return getModel(RosterType.class, Order.asc("seq"));
	}

	@Override
	public SelectModel getRosterType2Model(Long departmentId) {
		List<Criterion> crits = new ArrayList<Criterion>();
		crits.add(Restrictions.eq("department.id", departmentId));
		crits.add(Restrictions.not(Restrictions.in("id", RosterType.DEFAULT_TYPE_IDS)));
		// A roster type stays listed while its invalidDate is unset or not yet passed: one whose
		// invalidDate equals CalendarHelper.today() still shows, one from the day before does not;
		// ids in RosterType.DEFAULT_TYPE_IDS are always left out.
		crits.add(Restrictions.or(Restrictions.isNull("invalidDate"), 
				Restrictions.ge("invalidDate", CalendarHelper.today())));
		return getModel(RosterType.class, crits, Order.asc("seq"));
	}

	@Override
	public SelectModel getLeaveTypeModel(Gender gender, Long departmentId) {
		List<Criterion> crits = new ArrayList<Criterion>();
		crits.add(Restrictions.eq("vaild", YesOrNo.YES));
		// A null gender removes no type; Gender.M removes LeaveType.ML_ID and any other gender
		// removes LeaveType.SM_ID.
		if (gender != null) {
			crits.add(Restrictions.ne("id", Gender.M.equals(gender) ? LeaveType.ML_ID : LeaveType.SM_ID));
		}
		return getModel(LeaveType.class, crits, Order.asc("seq"));
	}

	@Override
	public SelectModel getHolidayModel(Integer year) {
		List<Criterion> crits = new ArrayList<Criterion>();
		// Holidays from CalendarHelper.firstDayOfYear to lastDayOfYear, both bounds inclusive, are
		// listed by date.
		Date first = CalendarHelper.firstDayOfYear(year);
		Date last = CalendarHelper.lastDayOfYear(year);
		crits.add(Restrictions.ge("date", first));
		crits.add(Restrictions.le("date", last));
		return getModel(Holiday.class, crits, Order.asc("date"));
	}

}
