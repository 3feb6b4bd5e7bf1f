/*
 * Builds PunchCard records from Hikvision attendance logs and saves them in the main database.
 * Each log is matched to staff by comparing its employee ID with staffNo, limited to active or
 * probation staff. The card keeps the exact authDateTime, a copy trimmed to the minute, the log id
 * as originalLogId and the device name as terminal.
 */
package mo.com.widebox.mdatt.services.hikvision;

import info.privonor.tapestry5.hibernate.Dao;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.enums.PunchCardStatus;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities3.HikvisionAttLog;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class HikvisionDataSynchronizeSupportImpl implements HikvisionDataSynchronizeSupport {

	@Inject
	private Dao dao;

	@Override
	@CommitAfter
	public void save(List<HikvisionAttLog> list) {
		// Logs that yield no card are skipped without any record, and the calling service still
		// marks them synched, so they are not read again.
		for (HikvisionAttLog checkInOutLog : list) {
			PunchCard punchCard = createPunchCard(checkInOutLog);
			if (punchCard != null) {
				save(punchCard);
			}
		}
	}

	private void save(PunchCard punchCard) {
		dao.saveOrUpdate(punchCard);
	}

	/**
	 * Builds a punch card from a Hikvision attendance log.
	 *
	 * @param log
	 *            Hikvision attendance log
	 * @return PunchCard, or null if no single matching staff or no time
	 */
	private PunchCard createPunchCard(HikvisionAttLog log) {
		Staff staff = findStaff(log);
		if (staff == null) {
			return null;
		}
		Date originalTime = log.getAuthDateTime();
		if (originalTime == null) {
			return null;
		}
		Date time = accurateToMinute(originalTime);
		PunchCard record = new PunchCard();
		record.setStaff(staff);
		record.setOriginalTime(originalTime);
		record.setTime(time);
		record.setOriginalLogId(log.getId());
		record.setTerminal(log.getDeviceName());
		record.setStatus(PunchCardStatus.VALID);
		return record;
	}

	private Date accurateToMinute(Date time) {
		Calendar c = Calendar.getInstance();
		c.setTime(time);
		// Seconds and milliseconds are cleared in a default-time-zone calendar, so 18:02:59.999
		// becomes 18:02:00.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		return c.getTime();
	}

	private Staff findStaff(HikvisionAttLog log) {
		List<Staff> list = dao.list(
				Staff.class,
				Arrays.asList((Criterion) Restrictions.eq("staffNo", log.getEmployeeID()),
						Restrictions.or(Restrictions.eq("staffStatus", StaffStatus.ACTIVE),
								Restrictions.eq("staffStatus", StaffStatus.PROBATION))));
		// Both no match and more than one match give null, so an ambiguous employee ID produces no
		// card.
		return list.size() == 1 ? list.get(0) : null;
	}

}
