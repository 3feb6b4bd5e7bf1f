/*
 * Single entry point that runs one batch of log synchronization.
 */
package mo.com.widebox.mdatt.services.biostar;

public interface DataSynchronizeService {

	void transferData();

}
