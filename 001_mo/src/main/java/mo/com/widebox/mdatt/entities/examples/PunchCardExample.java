/*
 * Subclass of PunchCard whose sole addition is a getStatus override that returns the parent's
 * status unchanged.
 */
package mo.com.widebox.mdatt.entities.examples;

import mo.com.widebox.mdatt.entities.PunchCard;
import mo.com.widebox.mdatt.entities.enums.PunchCardStatus;

public class PunchCardExample extends PunchCard {

	private static final long serialVersionUID = 1L;
	
	public PunchCardStatus getStatus() {
		return super.getStatus();
	}

}
