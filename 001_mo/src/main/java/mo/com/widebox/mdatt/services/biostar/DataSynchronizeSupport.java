/*
 * Transactional side of the sync; each method commits on return through CommitAfter.
 */
package mo.com.widebox.mdatt.services.biostar;

import java.util.List;

import mo.com.widebox.mdatt.entities2.CheckInOutLog;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;

public interface DataSynchronizeSupport {

	@CommitAfter
	Long getMaxOriginalLogId();

	@CommitAfter
	void save(List<CheckInOutLog> list);
	
}
