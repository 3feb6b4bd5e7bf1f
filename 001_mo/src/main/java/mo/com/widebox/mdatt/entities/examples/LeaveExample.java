package mo.com.widebox.mdatt.entities.examples;

import mo.com.widebox.mdatt.entities.Leave;
import mo.com.widebox.mdatt.entities.enums.DataStatus;

/**
 * Redeclares Leave's required status getters without @Validate, so a search form need not fill
 * them; each returns the Leave value unchanged.
 */
public class LeaveExample extends Leave {

	private static final long serialVersionUID = 1L;

	public DataStatus getOpinionStatus() {
		return super.getOpinionStatus();
	}

	public DataStatus getStatus() {
		return super.getStatus();
	}

}
