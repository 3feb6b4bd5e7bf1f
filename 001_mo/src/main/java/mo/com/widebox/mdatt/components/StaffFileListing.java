/*
 * Lists one staff member's files, selected by a required staff id, and serves downloads and
 * deletions by file id. Rows are queried at each render with a staff.id restriction, so a deleted
 * file drops out on the next render.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.tapestry5.OctetStreamResponse;

import java.util.Arrays;
import java.util.List;

import mo.com.widebox.mdatt.entities.StaffFile;
import mo.com.widebox.mdatt.services.StaffService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.criterion.Restrictions;

/**
 * @see StaffFile
 */

public class StaffFileListing extends BaseComponent{

	@Parameter(name="staffId", required=true,allowNull=false, defaultPrefix=BindingConstants.PROP)
	@Property
	private Long staffId;

	@Inject
	private StaffService staffService;
	
	@Property
	private List<StaffFile> rows;
	@Property
	private StaffFile row;


	public int getRowCount(){
		return rows.size();
	}

	@BeginRender
	public void beginRender(){
		rows = staffService.listStaffFile(Arrays.asList(Restrictions.eq("staff.id",staffId)));
	}

	public StreamResponse onActionFromDownload(Long id){
		// The response carries the stored bytes under the file's own stored name.
		StaffFile file = staffService.findStaffFile(id);		
		return new OctetStreamResponse(file.getData(),file.getFileName());
	}

	@CommitAfter
	public void onActionFromDelete(Long id) {
		// The file is loaded before deletion so that its JSON can go into the audit log; the log
		// entry and the delete commit together.
		StaffFile file = staffService.findStaffFile(id);
		String userId = getClass().getSimpleName();
		log(userId, "刪除職員人事檔案文件",toJson(file));

		staffService.deleteStaffFile(id);
	}
}
