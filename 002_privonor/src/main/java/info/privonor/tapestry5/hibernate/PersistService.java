/*
 * Declares one operation that persists an entity by saving or updating it.
 */
package info.privonor.tapestry5.hibernate;

public interface PersistService {
	void saveOrUpdate(Object entity);
}
