/*
 * Attaches a further Staff record to a SpeManSetting, so one setting can have many entries, each
 * naming a staff member. Both references are many-to-one and loaded eagerly. The id setters build
 * placeholder objects from bare ids, and the getters return null or an empty string when a
 * reference is missing.
 */
package mo.com.widebox.mdatt.entities;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 特殊人員設定細節
 */
@Entity(name="t_SpeManSettingEntry")
public class SpeManSettingEntry implements info.privonor.hibernate.Entity {
	
	private static final long serialVersionUID = 1L;

	private Long id;
	
	private SpeManSetting speManSetting;
	
	private Staff staff;

	@Inject
	public SpeManSettingEntry() {
	}
	
	public SpeManSettingEntry(Long id) {
		this.id = id;
	}

	@Override
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public SpeManSetting getSpeManSetting() {
		return speManSetting;
	}

	public void setSpeManSetting(SpeManSetting speManSetting) {
		this.speManSetting = speManSetting;
	}

	@Transient
	public Long getSpeManSettingId(){
		return speManSetting == null ? null : speManSetting.getId();
	}
	
	public void setSpeManSettingId(Long id){
		// Builds a SpeManSetting holding only the id, enough for the persistence layer to store
		// the foreign key; null clears the link.
		setSpeManSetting(id == null ? null : new SpeManSetting(id));
	}
	

	@ManyToOne(fetch = FetchType.EAGER)
	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}
	
	@Transient
	public Long getStaffId(){
		return staff == null ? null : staff.getId();
	}
	
	public void setStaffId(Long id){
		// Same placeholder approach for the staff link, with a null id clearing it.
		setStaff(id == null ? null : new Staff(id));
	}
	
	@Transient
	public String getStaffInfo(){
		return staff == null ? "" : staff.getStaffInfo();
	}
	
	
}
