/*
 * Defines a serializable persistent type whose identity is a Long id that generic code can read
 * and set.
 */
package info.privonor.hibernate;

import java.io.Serializable;

public interface Entity extends Serializable {
	
	public Long getId();
	public void setId(Long id);

}
