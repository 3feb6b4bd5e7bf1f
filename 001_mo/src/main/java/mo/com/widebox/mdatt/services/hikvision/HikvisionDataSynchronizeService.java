package mo.com.widebox.mdatt.services.hikvision;

/**
 * Synchronizes Hikvision attendance logs into punch cards.
 *
 */
public interface HikvisionDataSynchronizeService {

	/**
	 * Imports one batch of unsynched logs, then flags them as synched.
	 */
	void transferData();

}
