package mo.com.widebox.mdatt.services.biostar;

import info.privonor.tapestry5.hibernate.Dao;

import java.util.List;

import mo.com.widebox.mdatt.entities2.CheckInOutLog;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.service.ServiceRegistry;
import org.slf4j.Logger;

public class DataSynchronizeServiceImpl implements DataSynchronizeService {
	/**
	 * Each run copies at most this many source logs.
	 */
	private static final int MAX_SIZE = 500;

	/**
	 * The flag is static, so it is shared by every instance. A call made while a run is active
	 * returns doing nothing.
	 */
	public static boolean IN_PROGRESS = false;

	/**
	 * The id of the last log of the last batch, so that a batch in which no log became a punch
	 * card isn't read again.
	 */
	private long lastReadId;

	@Inject
	private Dao dao;

	@Inject
	private Logger logger;

	@Inject
	private DataSynchronizeSupport dataSynchronizeSupport;

	@Override
	public void transferData() {
		if (IN_PROGRESS) {
			return;
		}
		IN_PROGRESS = true;
		try {
			logger.info("transferData() - start");
			// Logs are read and the source session is closed before saving. Saving happens in its own
			// committed transaction.
			List<CheckInOutLog> list = this.read();
			logger.info("transferData() - begin, size=" + list.size());
			dataSynchronizeSupport.save(list);
			if (!list.isEmpty()) {
				lastReadId = list.get(list.size() - 1).getId();
			}
			logger.info("transferData() - end, size=" + list.size());
		} finally {
			IN_PROGRESS = false;
		}
	}

	/**
	 * The resume point is the highest originalLogId already saved, or the last id read when that is
	 * higher. Ascending id order makes each batch continue straight after the previous one.
	 */
	private List<CheckInOutLog> read() {
		Long maxId = Math.max(dataSynchronizeSupport.getMaxOriginalLogId(), lastReadId);

		// A fresh factory is built and closed on every read, so no connection to the source
		// database stays open between runs.
		SessionFactory sessionFactory = buildOriginalDataSessionFactory();
		try {
			Session session = sessionFactory.openSession();
			try {
				session.beginTransaction();

				Criteria c = session.createCriteria(CheckInOutLog.class);
				c.add(Restrictions.gt("id", maxId));
				c.setMaxResults(MAX_SIZE);
				c.addOrder(Order.asc("id"));

				List<CheckInOutLog> list = c.list();
				session.getTransaction().commit();
				return list;
			} finally {
				session.close();
			}
		} finally {
			sessionFactory.close();
			sessionFactory = null;
		}
	}

	private SessionFactory buildOriginalDataSessionFactory() {
		// The source database is configured separately through "hibernate.punch.cfg.xml".
		Configuration configuration = new Configuration().configure("hibernate.punch.cfg.xml");
		ServiceRegistry serviceRegistry = new StandardServiceRegistryBuilder().applySettings(
				configuration.getProperties()).build();
		return configuration.buildSessionFactory(serviceRegistry);
	}

}
