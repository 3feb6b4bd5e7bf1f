/*
 * Deprecated synonym of Entity that adds no members of its own.
 */
package info.privonor.hibernate;

@Deprecated
public interface PersistentObject extends Entity { }
