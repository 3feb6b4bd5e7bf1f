package mo.com.widebox.mdatt.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import info.privonor.tapestry5.hibernate.Dao;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import mo.com.widebox.mdatt.AppTestSupport;
import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.biostar.DataSynchronizeService;
import mo.com.widebox.mdatt.services.hikvision.HikvisionDataSynchronizeService;

import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;

/**
 * The punch card data job: what it reads from BioStar and Hikvision becomes punch cards. The two
 * systems are the tests' H2 databases in memory (src/test/resources/hibernate.*.cfg.xml), which the
 * job makes its tables in on its first run; the punches are put in with the SQL of the README.
 */
public class PunchCardJobTest extends AppTestSupport {

	@Test
	public void bioStarLogsOfKnownStaffBecomePunchCardsOnce() throws SQLException {
		Staff staff = newStaff("6901", "黃", "小芬", newPositionRecord("D6901"));
		service(DataSynchronizeService.class).transferData();
		execute("hibernate.punch.cfg.xml", "INSERT INTO CheckInOutLog(id, staffNo, time, terminal) VALUES "
				+ "(247922, '6901', '2024-03-05 08:59:47', 'door'), (247923, '9999', '2024-03-05 09:00:00', 'door')");

		service(DataSynchronizeService.class).transferData();
		service(DataSynchronizeService.class).transferData();
		List<PunchCard> cards = cardsOf(staff);
		assertEquals(1, cards.size());
		assertEquals("2024-03-05 08:59:00", StringHelper.format(cards.get(0).getTime()) + " "
				+ StringHelper.formatLogTimeOnly(cards.get(0).getTime()));
		assertEquals(Long.valueOf(247922), cards.get(0).getOriginalLogId());
		assertEquals(0, service(Dao.class).count(PunchCard.class,
				Arrays.asList(Restrictions.eq("originalLogId", 247923L))));
		// A whole batch of logs that become no punch cards doesn't hold back the logs after it.
		execute("hibernate.punch.cfg.xml", "INSERT INTO CheckInOutLog(id, staffNo, time, terminal) "
				+ "SELECT X, '9999', '2024-03-05 09:00:00', 'door' FROM SYSTEM_RANGE(247924, 248423)");
		execute("hibernate.punch.cfg.xml", "INSERT INTO CheckInOutLog(id, staffNo, time, terminal) VALUES "
				+ "(248424, '6901', '2024-03-05 18:00:00', 'door')");
		service(DataSynchronizeService.class).transferData();
		service(DataSynchronizeService.class).transferData();
		assertEquals(2, cardsOf(staff).size());

		login("admin", "123456");
		assertTrue(render("PunchCardListing").toString().contains("2024-03-05 08:59:00"));
	}

	@Test
	public void hikvisionLogsBecomePunchCardsAndAreMarkedSynched() throws SQLException {
		Staff staff = newStaff("7001", "何", "家明", newPositionRecord("D7001"));
		service(HikvisionDataSynchronizeService.class).transferData();
		execute("hibernate.hikvision.cfg.xml", "INSERT INTO attlog(id, employeeID, authDateTime, deviceName, synched) "
				+ "VALUES (1, '7001', '2024-03-05 18:01:30', 'gate', 0), (2, '9999', '2024-03-05 18:02:00', 'gate', 0)");

		service(HikvisionDataSynchronizeService.class).transferData();
		List<PunchCard> cards = cardsOf(staff);
		assertEquals(1, cards.size());
		assertEquals("18:01:00", StringHelper.formatLogTimeOnly(cards.get(0).getTime()));
		assertEquals("gate", cards.get(0).getTerminal());
		assertEquals(2, execute("hibernate.hikvision.cfg.xml", "SELECT COUNT(*) FROM attlog WHERE synched = 1"));
	}

	private static List<PunchCard> cardsOf(Staff staff) {
		return service(Dao.class).list(PunchCard.class, Arrays.asList(Restrictions.eq("staff.id", staff.getId())));
	}

	/**
	 * Runs the SQL on the database of the configuration; a query gives its first number.
	 */
	private static int execute(String configuration, String sql) throws SQLException {
		String url = new Configuration().configure(configuration).getProperty("hibernate.connection.url");
		Connection connection = DriverManager.getConnection(url, "sa", "");
		try {
			if (connection.createStatement().execute(sql)) {
				ResultSet result = connection.createStatement().executeQuery(sql);
				result.next();
				return result.getInt(1);
			}
			return 0;
		} finally {
			connection.close();
		}
	}
}
