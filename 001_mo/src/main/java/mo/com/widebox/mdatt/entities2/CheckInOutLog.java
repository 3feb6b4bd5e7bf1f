package mo.com.widebox.mdatt.entities2;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A punch in the BioStar database, mapped only by hibernate.punch.cfg.xml and only read. The
 * column names are the property names.
 */
@Entity
@Table(name = "CheckInOutLog")
public class CheckInOutLog {
	// increasing, so the largest copied id is the resume point
	private Long id;
	// matched against Staff.staffNo
	private String staffNo;
	private Date time;
	// the reader that took the punch
	private String terminal;

	@Id
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getStaffNo() {
		return staffNo;
	}

	public void setStaffNo(String staffNo) {
		this.staffNo = staffNo;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getTerminal() {
		return terminal;
	}

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

}
