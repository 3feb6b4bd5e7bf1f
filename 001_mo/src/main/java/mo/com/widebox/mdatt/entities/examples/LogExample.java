/*
 * Subclass of Log whose only addition is a fixed serialVersionUID.
 */
package mo.com.widebox.mdatt.entities.examples;

import mo.com.widebox.mdatt.entities.Log;

public class LogExample extends Log {

	private static final long serialVersionUID = 1L;

}
