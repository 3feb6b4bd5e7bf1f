/*
 * Lists every SpeManSetting ordered by staff id, loaded directly through the Dao at each render.
 * For each row the grid calls getSubordinateText, which queries that setting's entries through
 * AppService and joins their staff info, so rendering issues one extra query per displayed row.
 * getModel builds a display model with the staff column set unsortable.
 */
package mo.com.widebox.mdatt.components;

import info.privonor.tapestry5.hibernate.Dao;

import java.util.ArrayList;
import java.util.List;

import mo.com.widebox.mdatt.entities.Attendance;
import mo.com.widebox.mdatt.entities.SpeManSetting;
import mo.com.widebox.mdatt.entities.SpeManSettingEntry;
import mo.com.widebox.mdatt.services.AppService;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Component;
import org.apache.tapestry5.annotations.Property;
import org.apache.tapestry5.beaneditor.BeanModel;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.BeanModelSource;
import org.hibernate.criterion.Order;

/**
 * @see SpeManSetting
 */

public class SpeManSettingListing extends BaseComponent{

	@Component
	private MyGrid grid;
	@Inject
	private Messages messages;
	@Inject
	private Dao dao;
	@Inject
	private BeanModelSource beanModelSource;
	@Inject
	private AppService appService;

	@Property
	private List<SpeManSetting> rows;
	@Property
	private SpeManSetting row;
	
	public int getRowCount(){
		return rows.size();
	}

	@BeginRender
	public void beginRender(){
		rows = dao.list(SpeManSetting.class,Order.asc("staff.id"));
	}

	public BeanModel<Attendance> getModel(){
		BeanModel<Attendance> model = beanModelSource.createDisplayModel(Attendance.class, messages);
		model.get("staff").sortable(false);
		return model;
	}

	/**
	 * Entries' staff info is joined with CRLF, so two entries "A" and "B" give "A\r\nB", and no
	 * entries give an empty string.
	 */
	public String getSubordinateText() {		
		List<String> list = new ArrayList<>();
		List<SpeManSettingEntry> entries = appService.listSpeManSettingEntry(row.getId());
		for (SpeManSettingEntry entry : entries) {
			list.add(entry.getStaffInfo());
		}
		return list.isEmpty()?"":StringUtils.join(list.iterator(), "\r\n");
	}


}
