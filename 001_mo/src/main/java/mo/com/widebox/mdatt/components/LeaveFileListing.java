/*
 * Shows the files attached to one leave and lets them be downloaded or deleted by id. Each render
 * builds a grid data source from a Hibernate criteria limited to the bound leaveId. Both action
 * handlers look files up through the same leave check, so an id belonging to another leave finds
 * nothing.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.hibernate.tapestry5.grid.ComplexGridDataSource;
import info.privonor.tapestry5.OctetStreamResponse;

import java.util.HashMap;
import java.util.Map;

import mo.com.widebox.mdatt.entities.LeaveFile;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class LeaveFileListing extends BaseComponent {
	
	@Parameter(required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private Long staffId;
	
	@Parameter(required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private Long leaveId;
	
	@Component
	private MyGrid grid;
	
	@Inject
	private Session session;
	
	@Property
	@Persist
	private ComplexGridDataSource<LeaveFile> rows;
	
	@Inject
	private LeaveService leaveService;
	
	@Property
	private LeaveFile row;
	
	public int getRowCount() {
		return rows.getAvailableRows();
	}
	
	@BeginRender
	public void beginRender() {
		// The source is rebuilt on every render, so the persisted value follows the current
		// leaveId; the sort mapping passed in is empty.
		rows = new ComplexGridDataSource(session, LeaveFile.class, getCriteria(), getSortColumnMapping());
	}
	
	private Map<String, String> getSortColumnMapping() {
		Map<String, String> map = new HashMap<String, String>();
		
		return map;
	}
	
	private Criteria getCriteria() {
		Criteria criteria = session.createCriteria(LeaveFile.class);
		criteria.add(Restrictions.eq("leave.id", leaveId));
		
		return criteria;
	}
	
	private LeaveFile findLeaveFileOfLeave(Long id) {
		// uniqueResult gives null when the id does not exist or its file is attached to a
		// different leave.
		return (LeaveFile) session.createCriteria(LeaveFile.class)
				.add(Restrictions.idEq(id))
				.add(Restrictions.eq("leave.id", leaveId))
				.uniqueResult();
	}
	
	public StreamResponse onActionFromDownload(Long id) {
		final LeaveFile file = findLeaveFileOfLeave(id);
		if (file == null) {
			// Returning null from a Tapestry event handler lets the current page render instead of
			// streaming a file.
			return null;
		}
		return new OctetStreamResponse(file.getData(), file.getFileName());
	}
	
	@CommitAfter
	public void onActionFromDelete(Long id) {
		final LeaveFile file = findLeaveFileOfLeave(id);
		if (file == null) {
			return;
		}
		// The file is logged as JSON while it can still be read, before it is deleted;
		// @CommitAfter commits the transaction once the method returns.
		log(this.getClass().getSimpleName(), "刪除職員休假文件", toJson(file));
		leaveService.deleteLeaveFile(id);
	}

}
