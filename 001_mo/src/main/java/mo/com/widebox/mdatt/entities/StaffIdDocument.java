/*
 * Stores one identity document uploaded for a staff member: the file's bytes and name, the time it
 * was submitted, and details taken from it such as number, issue and validity dates, parents'
 * names and permit data. Each row must point at a Staff, which is loaded eagerly, and setStaffId
 * lets a form supply only that staff's id. The *Text getters return an empty string for a missing
 * date and otherwise format through StringHelper; submittedTime also shows the time of day.
 */
package mo.com.widebox.mdatt.entities;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.entities.enums.IdDocumentType;
import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_StaffIdDocument")
public class StaffIdDocument implements info.privonor.hibernate.Entity {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Staff staff;
	private IdDocumentType type;
	private byte[] data;
	private String fileName;
	private Date submittedTime;

	private String number;
	private Date validDate; //有效期
	private Date issueDate;

	private String description;

	private String fatherNameChi;
	private String fatherNameEng;
	private String motherNameChi;
	private String motherNameEng;

	private String dispatchNo;
	private String permitNo;
	private String permitPosition;
	private Date permitExpiryDate;
	private Date permitCancellationDate;

	@Inject
	public StaffIdDocument() {
	}

	public StaffIdDocument(Long id) {
		this.id = id;
	}

	/**
	 * Unlike Staff, this entity uses the AUTO id strategy, so the persistence provider and
	 * database dialect choose how ids are generated.
	 */
	@Override
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Validate("required")
	@ManyToOne(fetch = FetchType.EAGER)
	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}

	@Transient
	public Long getStaffId() {
		return staff == null ? null : staff.getId();
	}

	/**
	 * Points the document at a Staff object holding only the id, or clears the link for null.
	 * getStaff then returns that bare object, whose other properties stay null until the document
	 * is reloaded.
	 */
	public void setStaffId(Long id) {
		setStaff(id == null ? null : new Staff(id));
	}

	@Validate("required")
	@Enumerated(EnumType.STRING)
	public IdDocumentType getType() {
		return type;
	}

	public void setType(IdDocumentType type) {
		this.type = type;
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
		// Guards against null itself by returning an empty string, and uses formatDateAndTime so
		// the time of submission appears as well as the date.
		return submittedTime == null ? "" : StringHelper.formatDateAndTime(submittedTime);
	}

	@Validate("required")
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	/**
	 * Required together with number and issueDate, so a bean form rejects a document that lacks
	 * any of them. Description, parents' names and permit fields may stay empty.
	 */
	@Validate("required")
	public Date getValidDate() {
		return validDate;
	}

	public void setValidDate(Date validDate) {
		this.validDate = validDate;
	}

	@Transient
	public String getValidDateText() {
		return validDate == null ? "" : StringHelper.format(validDate);
	}

	@Validate("required")
	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	@Transient
	public String getIssueDateText() {
		return issueDate == null ? "" : StringHelper.format(issueDate);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFatherNameChi() {
		return fatherNameChi;
	}

	public void setFatherNameChi(String fatherNameChi) {
		this.fatherNameChi = fatherNameChi;
	}

	public String getFatherNameEng() {
		return fatherNameEng;
	}

	public void setFatherNameEng(String fatherNameEng) {
		this.fatherNameEng = fatherNameEng;
	}

	public String getMotherNameChi() {
		return motherNameChi;
	}

	public void setMotherNameChi(String motherNameChi) {
		this.motherNameChi = motherNameChi;
	}

	public String getMotherNameEng() {
		return motherNameEng;
	}

	public void setMotherNameEng(String motherNameEng) {
		this.motherNameEng = motherNameEng;
	}

	public String getDispatchNo() {
		return dispatchNo;
	}

	public void setDispatchNo(String dispatchNo) {
		this.dispatchNo = dispatchNo;
	}

	public String getPermitNo() {
		return permitNo;
	}

	public void setPermitNo(String permitNo) {
		this.permitNo = permitNo;
	}

	public String getPermitPosition() {
		return permitPosition;
	}

	public void setPermitPosition(String permitPosition) {
		this.permitPosition = permitPosition;
	}

	/**
	 * Unlike validDate and issueDate, the permit dates have no formatted text getter.
	 */
	public Date getPermitExpiryDate() {
		return permitExpiryDate;
	}

	public void setPermitExpiryDate(Date permitExpiryDate) {
		this.permitExpiryDate = permitExpiryDate;
	}

	public Date getPermitCancellationDate() {
		return permitCancellationDate;
	}

	public void setPermitCancellationDate(Date permitCancellationDate) {
		this.permitCancellationDate = permitCancellationDate;
	}
}
