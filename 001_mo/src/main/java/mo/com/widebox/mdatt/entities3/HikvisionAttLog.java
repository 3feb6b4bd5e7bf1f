package mo.com.widebox.mdatt.entities3;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A punch in the Hikvision database, mapped only by hibernate.hikvision.cfg.xml. The column names
 * are the property names. synched is 0 until the punch is copied, then set to 1.
 */
@Entity
@Table(name = "attlog")
public class HikvisionAttLog {
	private Long id;
	// matched against Staff.staffNo
	private String employeeID;
	private Date authDateTime;
	// the device that took the punch
	private String deviceName;
	private Integer synched;

	@Id
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEmployeeID() {
		return employeeID;
	}

	public void setEmployeeID(String employeeID) {
		this.employeeID = employeeID;
	}

	public Date getAuthDateTime() {
		return authDateTime;
	}

	public void setAuthDateTime(Date authDateTime) {
		this.authDateTime = authDateTime;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public Integer getSynched() {
		return synched;
	}

	public void setSynched(Integer synched) {
		this.synched = synched;
	}

}
