/*
 * Lists the files attached to one leave for download and, when canEdit is true, for deletion. Rows
 * come from LeaveService on each render. Both handlers find a file only if its id belongs to the
 * bound leaveId, so an id from another leave downloads nothing and deletes nothing.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.tapestry5.OctetStreamResponse;

import java.util.List;

import mo.com.widebox.mdatt.entities.LeaveFile;
import mo.com.widebox.mdatt.services.LeaveService;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class MobileLeaveFileListing extends BaseComponent {
	
	@Parameter(required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private Long staffId;
	
	@Parameter(required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private Long leaveId;
	
	@Parameter(required = true, allowNull = false, defaultPrefix = "prop")
	@Property
	private boolean canEdit;
	
	@Inject
	private Session session;
	
	@Property
	@Persist
	private List<LeaveFile> rows;
	
	@Inject
	private LeaveService leaveService;
	
	@Property
	private LeaveFile row;
	
	public int getRowCount() {
		return rows.size();
	}
	
	@BeginRender
	public void beginRender() {
		
		rows = leaveService.listLeaveFileByLeaveId(leaveId);
	}
	
	private LeaveFile findLeaveFileOfLeave(Long id) {
		// Returns null for an unknown id or for a file of a different leave, which both handlers
		// treat as nothing to do.
		return (LeaveFile) session.createCriteria(LeaveFile.class)
				.add(Restrictions.idEq(id))
				.add(Restrictions.eq("leave.id", leaveId))
				.uniqueResult();
	}
	
	public StreamResponse onActionFromDownload(Long id) {
		final LeaveFile file = findLeaveFileOfLeave(id);
		if (file == null) {
			return null;
		}
		return new OctetStreamResponse(file.getData(), file.getFileName());
	}
	
	@CommitAfter
	public void onActionFromDelete(Long id) {
		// Without canEdit the request is ignored silently, and nothing is logged or deleted.
		if(canEdit) {
			final LeaveFile file = findLeaveFileOfLeave(id);
			if (file == null) {
				return;
			}
			// The file is logged as JSON before deletion, while its data can still be read;
			// @CommitAfter commits once the method returns.
			log(this.getClass().getSimpleName(), "主管刪除職員休假附件", toJson(file));
			leaveService.deleteLeaveFile(id);
		}
	}

}
