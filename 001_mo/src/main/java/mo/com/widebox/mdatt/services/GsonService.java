/*
 * Turns any object into a JSON string; GsonServiceImpl implements it.
 */
package mo.com.widebox.mdatt.services;

public interface GsonService {
	public String toJson(Object o);
}
