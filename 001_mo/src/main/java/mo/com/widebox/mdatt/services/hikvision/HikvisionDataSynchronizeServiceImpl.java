/*
 * Copies unsynched Hikvision attendance logs into punch cards, in batches of up to 500.
 * transferData reads logs with synched 0, ascending by id, from the separate database configured
 * in hibernate.hikvision.cfg.xml, and passes them to HikvisionDataSynchronizeSupport to save. It
 * then sets synched to 1 on the same rows, so the next call moves on to later logs. Each read or
 * update builds its own SessionFactory and closes it before returning.
 */
package mo.com.widebox.mdatt.services.hikvision;

import info.privonor.tapestry5.hibernate.Dao;

import java.util.List;

import mo.com.widebox.mdatt.entities3.HikvisionAttLog;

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

public class HikvisionDataSynchronizeServiceImpl implements HikvisionDataSynchronizeService {
	private static final int MAX_SIZE = 500;

	/**
	 * The flag is static, so it is shared across instances; while it is true, a new transferData
	 * call returns at once instead of overlapping a running batch.
	 */
	public static boolean IN_PROGRESS = false;

	@Inject
	private Dao dao;

	@Inject
	private Logger logger;

	@Inject
	private HikvisionDataSynchronizeSupport hikvisionDataSynchronizeSupport;

	@Override
	public void transferData() {
		if (IN_PROGRESS) {
			return;
		}
		IN_PROGRESS = true;
		try {
			logger.info("transferData() - start");
			List<HikvisionAttLog> list = this.read();
			logger.info("transferData() - begin, size=" + list.size());
			hikvisionDataSynchronizeSupport.save(list);

			// mark the read logs as synched
			setToSynced(list);

			logger.info("transferData() - end, size=" + list.size());
		} finally {
			IN_PROGRESS = false;
		}
	}

	private List<HikvisionAttLog> read() {
		SessionFactory sessionFactory = buildOriginalDataSessionFactory();
		try {
			Session session = sessionFactory.openSession();
			try {
				session.beginTransaction();

				Criteria c = session.createCriteria(HikvisionAttLog.class);
				c.add(Restrictions.eq("synched", 0));
				c.setMaxResults(MAX_SIZE);
				c.addOrder(Order.asc("id"));

				List<HikvisionAttLog> list = c.list();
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

	private void setToSynced(List<HikvisionAttLog> list) {
		SessionFactory sessionFactory = buildOriginalDataSessionFactory();
		try {
			Session session = sessionFactory.openSession();
			try {
				session.beginTransaction();

				// Rows are reloaded by id because the read session is already closed; a row that
				// has disappeared since the read is skipped.
				for (HikvisionAttLog hikvisionAttLog : list) {
					HikvisionAttLog attLog = (HikvisionAttLog) session.get(HikvisionAttLog.class,
							hikvisionAttLog.getId());
					if (attLog != null) {
						attLog.setSynched(1);
						session.saveOrUpdate(attLog);
					}
				}
				session.getTransaction().commit();
			} catch (RuntimeException e) {
				if (session.getTransaction().isActive()) {
					session.getTransaction().rollback();
				}
				throw e;
			} finally {
				session.close();
			}
		} finally {
			sessionFactory.close();
			sessionFactory = null;
		}
	}

	private SessionFactory buildOriginalDataSessionFactory() {
		Configuration configuration = new Configuration().configure("hibernate.hikvision.cfg.xml");
		ServiceRegistry serviceRegistry = new StandardServiceRegistryBuilder().applySettings(
				configuration.getProperties()).build();
		return configuration.buildSessionFactory(serviceRegistry);
	}

}
