/*
 * Turns CheckInOutLog rows into PunchCard records in the main database. save walks a batch and,
 * for each log, createPunchCard finds the single active or probation staff member with that
 * staffNo, trims the time to the minute and keeps the log id as originalLogId. getMaxOriginalLogId
 * reports the highest stored originalLogId so that the reader can resume after it.
 */
package mo.com.widebox.mdatt.services.biostar;

import info.privonor.tapestry5.hibernate.Dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.PunchCardStatus;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities2.CheckInOutLog;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class DataSynchronizeSupportImpl implements DataSynchronizeSupport {

	@Inject
	private Dao dao;

	@Override
	@CommitAfter
	public Long getMaxOriginalLogId() {
		// With no criteria the max projection returns a single row, which holds null when no punch
		// card has an originalLogId yet; in that case the fixed starting id 247921 is returned.
		List<?> list = dao.listByProjection(PunchCard.class, new ArrayList<Criterion>(),
				new ArrayList<Order>(), Projections.max("originalLogId"));
		Long max = (Long) list.iterator().next();
		return max == null ? 247921 : max.longValue();
	}

	@Override
	@CommitAfter
	public void save(List<CheckInOutLog> list) {
		// Logs with no single matching staff, or no time, are skipped.
		for (CheckInOutLog checkInOutLog : list) {
			PunchCard punchCard = createPunchCard(checkInOutLog);
			if (punchCard != null) {
				save(punchCard);
			}
		}
	}

	private void save(PunchCard punchCard) {
		dao.saveOrUpdate(punchCard);
	}

	private PunchCard createPunchCard(CheckInOutLog log) {
		Staff staff = findStaff(log);
		if (staff == null) {
			return null;
		}
		Date originalTime = log.getTime();
		if (originalTime == null) {
			return null;
		}
		// originalTime keeps the exact log time, while time drops seconds and milliseconds, so
		// 08:59:47.300 becomes 08:59:00.
		Date time = accurateToMinute(originalTime);
		PunchCard record = new PunchCard();
		record.setStaff(staff);
		record.setOriginalTime(originalTime);
		record.setTime(time);
		record.setOriginalLogId(log.getId());
		record.setTerminal(log.getTerminal());
		record.setStatus(PunchCardStatus.VALID);
		return record;
	}

	private Date accurateToMinute(Date time) {
		Calendar c = Calendar.getInstance();
		c.setTime(time);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		return c.getTime();
	}

	private Staff findStaff(CheckInOutLog log) {
		List<Staff> list = dao.list(
				Staff.class,
				Arrays.asList((Criterion) Restrictions.eq("staffNo", log.getStaffNo()),
						Restrictions.or(Restrictions.eq("staffStatus", StaffStatus.ACTIVE),
								Restrictions.eq("staffStatus", StaffStatus.PROBATION))));
		// Both zero matches and more than one match on staffNo give null, so an ambiguous log is
		// dropped instead of being assigned to a guessed staff member.
		return list.size() == 1 ? list.get(0) : null;
	}

}
