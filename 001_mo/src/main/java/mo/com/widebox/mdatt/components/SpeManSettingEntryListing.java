/*
 * Shows the entries of one SpeManSetting, identified by a required non-null id parameter, and
 * deletes single entries by id. Rows are reloaded from AppService at each render, so after a
 * delete the next render no longer lists the removed entry.
 */
package mo.com.widebox.mdatt.components;

import java.util.List;

import mo.com.widebox.mdatt.entities.SpeManSettingEntry;
import mo.com.widebox.mdatt.services.AppService;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * @see SpeManSetting
 */

public class SpeManSettingEntryListing extends BaseComponent{

	@Parameter(name="speManSettingId", required=true,allowNull=false, defaultPrefix=BindingConstants.PROP)
	@Property
	private Long speManSettingId;

	@Inject
	private AppService appService;
	@Property
	private List<SpeManSettingEntry> rows;
	@Property
	private SpeManSettingEntry row;


	public int getRowCount(){
		return rows.size();
	}

	@BeginRender
	public void beginRender(){
		rows = appService.listSpeManSettingEntry(speManSettingId);
	}

	/**
	 * The audit log call and the delete run in one transaction that is committed after the handler
	 * returns; the user id passed to log is this class's simple name.
	 */
	@CommitAfter
	public void onActionFromDelete(Long id) {
		String userId = getClass().getSimpleName();
		log(userId, "刪除被管理者");

		appService.deleteSpeManSettingEntry(id);
	}
}
