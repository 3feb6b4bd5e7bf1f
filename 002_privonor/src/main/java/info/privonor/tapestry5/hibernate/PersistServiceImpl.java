/*
 * Implements persistence by passing each call on to an injected Dao.
 */
package info.privonor.tapestry5.hibernate;

import org.apache.tapestry5.ioc.annotations.Inject;

public class PersistServiceImpl implements PersistService {
	@Inject
	private Dao dao;

	@Override
	public void saveOrUpdate(Object entity) {
		dao.saveOrUpdate(entity);
	}
}
