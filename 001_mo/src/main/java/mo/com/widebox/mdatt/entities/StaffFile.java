/*
 * Maps one personnel document uploaded for a staff member onto t_StaffFile. It holds the bytes,
 * the file name, the submit time and a free-text description. Many files may belong to one staff.
 * The transient staffId pair reads or sets that link with a bare id, and getSubmittedTimeText
 * formats the time for lists.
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
 * 職員的人事檔案文件。It holds the uploaded bytes in data and the original file name.
 */
@Entity(name = "t_StaffFile")
public class StaffFile implements info.privonor.hibernate.Entity {
	private static final long serialVersionUID = 1L;

	private Long id;
	/**
	 * Fetched eagerly, so loading a file also loads its Staff row.
	 */
	private Staff staff;
	private byte[] data;
	private String fileName;
	private Date submittedTime;
	private String description;

	@Inject
	public StaffFile() {
	}

	/**
	 * Makes an object that carries only the id, for lookups; other fields stay null.
	 */
	public StaffFile(Long id) {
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
	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}

	@Transient
	public Long getStaffId() {
		// Gives null instead of throwing when no staff is linked.
		return staff == null ? null : staff.getId();
	}

	public void setStaffId(Long id) {
		// Links to a Staff that holds only the id, so a form value can set the owner. A null id
		// clears the link.
		setStaff(id == null ? null : new Staff(id));
	}

	/**
	 * A lob, so that uploads up to ApplicationConstants.FILE_SIZE_LIMIT fit in the column.
	 */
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
		// Shown to the minute as yyyy-MM-dd HH:mm, so seconds are dropped. A null time gives "".
		return StringHelper.formatDateAndTime(submittedTime);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
