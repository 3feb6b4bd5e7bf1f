/*
 * Saves a batch of Hikvision logs as punch cards, committed together when the call returns.
 */
package mo.com.widebox.mdatt.services.hikvision;

import java.util.List;

import mo.com.widebox.mdatt.entities3.HikvisionAttLog;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;

public interface HikvisionDataSynchronizeSupport {

	@CommitAfter
	void save(List<HikvisionAttLog> list);

}
