/*
 * Declares punch card persistence: save or update, find and delete by id, and list either by
 * criteria with one sort order or by an example plus criteria.
 */
package mo.com.widebox.mdatt.services;

import java.util.List;

import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.examples.PunchCardExample;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;

public interface PunchCardService {

	void saveOrUpdatePunchCard(PunchCard punchCard);

	PunchCard findPunchCard(Long id);

	void deletePunchCard(Long id);

	List<PunchCard> listPunchCard(List<? extends Criterion> crits, Order order);
	
	List<PunchCard> listPunchCard(PunchCardExample punchCardExample, List<? extends Criterion> crits);

}
