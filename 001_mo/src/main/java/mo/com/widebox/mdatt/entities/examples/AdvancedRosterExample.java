package mo.com.widebox.mdatt.entities.examples;

import mo.com.widebox.mdatt.entities.AdvancedRoster;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;

/**
 * Only getValid is redeclared, without @Validate; it returns the AdvancedRoster value unchanged.
 */
public class AdvancedRosterExample extends AdvancedRoster {

	private static final long serialVersionUID = 1L;

	public YesOrNo getValid() {
		return super.getValid();
	}

}
