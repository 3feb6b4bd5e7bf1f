/*
 * Stores, loads, deletes and lists PunchCard entities by handing each call straight to the
 * injected generic Dao, with no checks or transformation of its own.
 */
package mo.com.widebox.mdatt.services;

import info.privonor.tapestry5.hibernate.Dao;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.examples.PunchCardExample;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;

public class PunchCardServiceImpl implements PunchCardService {

	@Inject
	private Dao dao;
	@Inject
	private Session session;
	@Inject
	private AppService appService;

	@Override
	public void saveOrUpdatePunchCard(PunchCard punchCard) {
		dao.saveOrUpdate(punchCard);
	}

	@Override
	public PunchCard findPunchCard(Long punchCardId) {
		return dao.findById(PunchCard.class, punchCardId);
	}

	@Override
	public void deletePunchCard(Long punchCardId) {
		dao.delete(PunchCard.class, punchCardId);
	}

	@Override
	public List<PunchCard> listPunchCard(List<? extends Criterion> criterions, Order order) {
		return dao.list(PunchCard.class, criterions, order);
	}

	@Override
	public List<PunchCard> listPunchCard(PunchCardExample punchCardExample, List<? extends Criterion> criterions) {
		// Goes through the Dao's example-based list, handing it both punchCardExample and the
		// criterions plus an empty list as the fourth argument; unlike the other overload it sets
		// no explicit order.
		return dao.list(PunchCard.class, punchCardExample, criterions, new ArrayList());
	}
}
