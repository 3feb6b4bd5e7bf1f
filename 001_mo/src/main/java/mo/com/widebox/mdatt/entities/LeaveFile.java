/*
 * Maps one file attached to a leave onto the t_LeaveFile table, holding its bytes, name and submit
 * time. Many files may point at one leave. The transient leaveId pair lets a form read or set that
 * link with a bare id, and getSubmittedTimeText turns the stored time into display text.
 */
package mo.com.widebox.mdatt.entities;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * One file uploaded for a leave. It holds the file bytes in data and the file name.
 */
@Entity(name = "t_LeaveFile")
public class LeaveFile implements info.privonor.hibernate.Entity {
	private static final long serialVersionUID = 1L;
	private Long id;
	// 休假
	private Leave leave;
	private byte[] data;
	private String fileName;
	private Date submittedTime;

	@Inject
	public LeaveFile() {
	}

	/**
	 * Makes an object that carries only the id, for use as a reference; every other field stays
	 * null.
	 */
	public LeaveFile(Long id) {
		this.id = id;
	}

	@Override
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public Leave getLeave() {
		return leave;
	}

	public void setLeave(Leave leave) {
		this.leave = leave;
	}

	@Transient
	public Long getLeaveId() {
		// Gives null instead of throwing when no leave is linked.
		return leave == null ? null : leave.getId();
	}

	public void setLeaveId(Long id) {
		// Links to a Leave that holds only the id, so a form value can set the link. A null id
		// clears the link.
		setLeave(id == null ? null : new Leave(id));
	}

	@Lob
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Date getSubmittedTime() {
		return submittedTime;
	}

	public void setSubmittedTime(Date submittedTime) {
		this.submittedTime = submittedTime;
	}

	@Transient
	public String getSubmittedTimeText() {
		// Shown to the minute as yyyy-MM-dd HH:mm, so a time of 09:05:42 reads 09:05. A null time
		// gives "".
		return StringHelper.formatDateAndTime(submittedTime);
	}
}
