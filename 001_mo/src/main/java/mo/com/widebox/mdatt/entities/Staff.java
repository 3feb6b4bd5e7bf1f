/*
 * Persists one staff record as a JPA entity and also serves as a selectable option through
 * AbstractOptionModel, where getLabel gives the stored staffInfo text and getValue gives the id.
 * Most properties are plain stored columns, and Tapestry's @Validate marks which ones a bean form
 * must have filled. Transient getters add display text for dates and for the four eagerly loaded
 * references: department, position, grading and roster type. The *Id setters let a form post an id
 * that becomes a reference object. The photo lives in a separate StaffPhoto row that owns the link
 * and is saved or removed together with its staff.
 */
package mo.com.widebox.mdatt.entities;

import info.privonor.tapestry5.AbstractOptionModel;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.entities.enums.AccountStatus;
import mo.com.widebox.mdatt.entities.enums.AddrArea;
import mo.com.widebox.mdatt.entities.enums.Gender;
import mo.com.widebox.mdatt.entities.enums.IdType;
import mo.com.widebox.mdatt.entities.enums.MaritalStatus;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.annotations.Formula;

@Entity(name = "t_Staff")
public class Staff extends AbstractOptionModel implements info.privonor.hibernate.Entity {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String staffNo;
	/**
	 * Hibernate fills this from the formula on getStaffNoInt when it loads a row, so a value
	 * passed to setStaffNoInt is never written to the database.
	 */
	private String staffNoInt;
	private String chiLastName;
	private String chiFirstName;
	private String chiName;
	private String engLastName;
	private String engFirstName;
	private String engName;
	private String staffInfo;
	private Date birthdate;
	private Gender gender;
	private String nationality;
	private IdType idType;
	private String idNo;
	private Date issueDate;
	private Date expiryDate;
	private String ssfNo;
	private String taxNo;
	private Date hireDate;
	private Date lastDay;
	private Date resignationDate;
	private Date terminatedDate;
	private StaffStatus staffStatus;
	private String reason;
	private AccountStatus status;
	private MaritalStatus maritalStatus;
	private String hkIdNo;
	private Date workPermitEffective;
	private String workPermitNo;
	private Date workPermitExpiry;
	private Date workPermitCancellation;
	private String workPermitPosition;
	private String workPermitAttachment;

	private String fatherNameChi;
	private String fatherNameEng;
	private String motherNameChi;
	private String motherNameEng;

	private AddrArea addrArea;
	private String street;
	private String streetNo;
	private String building;
	private String block;
	private String floor;
	private String unit;
	private String permanentAddr;
	private String tel;
	private String mobile;
	private String email;
	private String contactName;
	private String contactTel;
	private String relationship;

	private Department department;
	private Position position;
	private Grading grading;
	private RosterType rosterType;

	/**
	 * Held only in memory for form input, because getPassword is transient and has no column;
	 * digest and lastResetPassword are the stored account fields.
	 */
	private String password;
	private String digest;
	private Date lastResetPassword;
	private String cv;
	private YesOrNo changePasswordRequired;
	private YesOrNo firstLogin;

	private StaffPhoto photo;

	private String homeVisitPermit;
	private Date hvpIssueDate;
	private Date hvpExpiryDate;

	@Inject
	public Staff() {
	}

	/**
	 * Builds an object that carries only an id, as StaffIdDocument.setStaffId does to point a
	 * document at an existing staff row without loading it; every other property stays null.
	 */
	public Staff(Long id) {
		this.id = id;
	}

	/**
	 * Ids come from the database sequence staff_sequence. With allocationSize 1, Hibernate asks
	 * the sequence for one value per insert instead of reserving a block in memory, so each id
	 * equals a value the sequence handed out.
	 */
	@Override
	@Id()
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "staff_generator")
	@SequenceGenerator(name = "staff_generator", sequenceName = "staff_sequence", allocationSize = 1)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Validate("required")
	public String getStaffNo() {
		return staffNo;
	}

	public void setStaffNo(String staffNo) {
		this.staffNo = staffNo;
	}

	/**
	 * The staff number padded with zeros on the left, so that it sorts as a number; computed by the
	 * database, never written. A number with letters still sorts, where a conversion to a number
	 * would fail the whole query.
	 */
	@Formula("right(concat('0000000000', staffNo), 10)")
	public String getStaffNoInt() {
		// Example: staffNo 123 becomes 0000000000123 after the concat and 0000000123 after taking
		// the rightmost 10 characters. A staffNo longer than 10 characters keeps only its last 10,
		// so it sorts by those characters alone.
		return staffNoInt;
	}

	public void setStaffNoInt(String staffNoInt) {
		this.staffNoInt = staffNoInt;
	}

	/**
	 * Transient, so Hibernate never maps it. The required check still applies whenever a bean form
	 * edits this property, so any form that shows it must supply a value.
	 */
	@Transient
	@Validate("required")
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public Date getLastResetPassword() {
		return lastResetPassword;
	}

	public void setLastResetPassword(Date lastResetPassword) {
		this.lastResetPassword = lastResetPassword;
	}

	@Transient
	public String getLastResetPasswordText() {
		return StringHelper.format(lastResetPassword);
	}

	@Validate("required")
	@Enumerated(EnumType.STRING)
	public AccountStatus getStatus() {
		return status;
	}

	public void setStatus(AccountStatus status) {
		this.status = status;
	}

	/**
	 * Kept apart from status: this property holds a StaffStatus while status holds an
	 * AccountStatus, and each has its own column.
	 */
	@Validate("required")
	@Enumerated(EnumType.STRING)
	public StaffStatus getStaffStatus() {
		return staffStatus;
	}

	public void setStaffStatus(StaffStatus staffStatus) {
		this.staffStatus = staffStatus;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * The address is stored in parts; of these, only area and street are required, and the rest
	 * may stay null.
	 */
	@Enumerated(EnumType.STRING)
	@Validate("required")
	public AddrArea getAddrArea() {
		return addrArea;
	}

	public void setAddrArea(AddrArea addrArea) {
		this.addrArea = addrArea;
	}

	@Validate("required")
	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNo() {
		return streetNo;
	}

	public void setStreetNo(String streetNo) {
		this.streetNo = streetNo;
	}

	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getPermanentAddr() {
		return permanentAddr;
	}

	public void setPermanentAddr(String permanentAddr) {
		this.permanentAddr = permanentAddr;
	}

	@Validate("required")
	@Enumerated(EnumType.STRING)
	public Gender getGender() {
		return gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	@Validate("required")
	public Date getHireDate() {
		return hireDate;
	}

	public void setHireDate(Date hireDate) {
		this.hireDate = hireDate;
	}

	@Transient
	public String getHireDateText() {
		return StringHelper.format(hireDate);
	}

	public Date getResignationDate() {
		return resignationDate;
	}

	public void setResignationDate(Date resignationDate) {
		this.resignationDate = resignationDate;
	}

	@Transient
	public String getResignationDateText() {
		return StringHelper.format(resignationDate);
	}

	public Date getTerminatedDate() {
		return terminatedDate;
	}

	public void setTerminatedDate(Date terminatedDate) {
		this.terminatedDate = terminatedDate;
	}

	@Transient
	public String getTerminatedDateText() {
		return StringHelper.format(terminatedDate);
	}

	@Validate("required")
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	@Enumerated(EnumType.STRING)
	@Validate("required")
	public MaritalStatus getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(MaritalStatus maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	/**
	 * Checks only the format, so without a required rule an empty value passes.
	 */
	@Validate("email")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getHkIdNo() {
		return hkIdNo;
	}

	public void setHkIdNo(String hkIdNo) {
		this.hkIdNo = hkIdNo;
	}

	public String getWorkPermitNo() {
		return workPermitNo;
	}

	public void setWorkPermitNo(String workPermitNo) {
		this.workPermitNo = workPermitNo;
	}

	public Date getWorkPermitEffective() {
		return workPermitEffective;
	}

	public void setWorkPermitEffective(Date workPermitEffective) {
		this.workPermitEffective = workPermitEffective;
	}

	@Transient
	public String getWorkPermitEffectiveText() {
		return StringHelper.format(workPermitEffective);
	}

	public Date getWorkPermitExpiry() {
		return workPermitExpiry;
	}

	public void setWorkPermitExpiry(Date workPermitExpiry) {
		this.workPermitExpiry = workPermitExpiry;
	}

	@Transient
	public String getWorkPermitExpiryText() {
		return StringHelper.format(workPermitExpiry);
	}

	public Date getWorkPermitCancellation() {
		return workPermitCancellation;
	}

	public void setWorkPermitCancellation(Date workPermitCancellation) {
		this.workPermitCancellation = workPermitCancellation;
	}

	@Transient
	public String getWorkPermitCancellationText() {
		return StringHelper.format(workPermitCancellation);
	}

	public String getWorkPermitPosition() {
		return workPermitPosition;
	}

	public void setWorkPermitPosition(String workPermitPosition) {
		this.workPermitPosition = workPermitPosition;
	}

	public String getWorkPermitAttachment() {
		return workPermitAttachment;
	}

	public void setWorkPermitAttachment(String workPermitAttachment) {
		this.workPermitAttachment = workPermitAttachment;
	}

	public String getSsfNo() {
		return ssfNo;
	}

	public void setSsfNo(String ssfNo) {
		this.ssfNo = ssfNo;
	}

	public String getTaxNo() {
		return taxNo;
	}

	public void setTaxNo(String taxNo) {
		this.taxNo = taxNo;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

	/**
	 * Fetched eagerly, as position, grading and roster type are, so loading any Staff also loads
	 * these four referenced rows.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	@Transient
	public Long getDepartmentId() {
		return department == null ? null : department.getId();
	}

	/**
	 * Replaces the reference with a new Department holding only the id, or clears it when id is
	 * null. Hibernate takes the foreign key from that id on save. Until the staff is reloaded,
	 * getDepartmentText, getDepartmentCode and getDepartmentGrade read from this bare object
	 * rather than from the stored department.
	 */
	public void setDepartmentId(Long id) {
		setDepartment(id == null ? null : new Department(id));
	}

	@Transient
	public String getDepartmentText() {
		// A missing department yields an empty string rather than null, so callers can print or
		// concatenate the result without a check; the other reference *Text and *Code getters
		// follow the same rule.
		return department == null ? "" : department.getLabel();
	}

	@Transient
	public String getDepartmentCode() {
		return department == null ? "" : department.getCode();
	}

	@Transient
	public String getDepartmentGrade() {
		return department == null ? "" : department.getGrade();
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public Position getPosition() {
		return position;
	}

	public void setPosition(Position position) {
		this.position = position;
	}

	@Transient
	public Long getPositionId() {
		return position == null ? null : position.getId();
	}

	/**
	 * Follows the same pattern as setDepartmentId, and setGradingId and setRosterTypeId below work
	 * the same way.
	 */
	public void setPositionId(Long id) {
		setPosition(id == null ? null : new Position(id));
	}

	@Transient
	public String getPositionText() {
		return position == null ? "" : position.getLabel();
	}

	@Transient
	public String getPositionCode() {
		// The code shown for a position is its seq value turned into text by
		// StringHelper.toString, not a separate code field; with no position, the result is an
		// empty string.
		return position == null ? "" : StringHelper.toString(position.getSeq());
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public Grading getGrading() {
		return grading;
	}

	public void setGrading(Grading grading) {
		this.grading = grading;
	}

	@Transient
	public Long getGradingId() {
		return grading == null ? null : grading.getId();
	}

	public void setGradingId(Long id) {
		setGrading(id == null ? null : new Grading(id));
	}

	@Transient
	public String getGradingText() {
		return grading == null ? "" : grading.getLabel();
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public RosterType getRosterType() {
		return rosterType;
	}

	public void setRosterType(RosterType rosterType) {
		this.rosterType = rosterType;
	}

	@Transient
	public Long getRosterTypeId() {
		return rosterType == null ? null : rosterType.getId();
	}

	public void setRosterTypeId(Long id) {
		setRosterType(id == null ? null : new RosterType(id));
	}

	public String getStaffInfo() {
		return staffInfo;
	}

	public void setStaffInfo(String staffInfo) {
		this.staffInfo = staffInfo;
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

	/**
	 * The Chinese last and first names are required, but chiName, the value getChiAndEngName
	 * prints, is a separate column that is set on its own rather than built from these two.
	 */
	@Validate("required")
	public String getChiLastName() {
		return chiLastName;
	}

	public void setChiLastName(String chiLastName) {
		this.chiLastName = chiLastName;
	}

	@Validate("required")
	public String getChiFirstName() {
		return chiFirstName;
	}

	public void setChiFirstName(String chiFirstName) {
		this.chiFirstName = chiFirstName;
	}

	public String getChiName() {
		return chiName;
	}

	public void setChiName(String chiName) {
		this.chiName = chiName;
	}

	public String getEngLastName() {
		return engLastName;
	}

	public void setEngLastName(String engLastName) {
		this.engLastName = engLastName;
	}

	public String getEngFirstName() {
		return engFirstName;
	}

	public void setEngFirstName(String engFirstName) {
		this.engFirstName = engFirstName;
	}

	public String getEngName() {
		return engName;
	}

	public void setEngName(String engName) {
		this.engName = engName;
	}

	@Validate("required")
	@Enumerated(EnumType.STRING)
	public IdType getIdType() {
		return idType;
	}

	public void setIdType(IdType idType) {
		this.idType = idType;
	}

	@Validate("required")
	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	@Transient
	public String getIssueDateText() {
		return StringHelper.format(issueDate);
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	@Transient
	public String getExpiryDateText() {
		return StringHelper.format(expiryDate);
	}

	@Validate("required")
	public Date getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(Date birthdate) {
		this.birthdate = birthdate;
	}

	@Transient
	public String getBirthdateText() {
		return StringHelper.format(birthdate);
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public Date getLastDay() {
		return lastDay;
	}

	public void setLastDay(Date lastDay) {
		this.lastDay = lastDay;
	}

	@Transient
	public String getLastDayText() {
		return StringHelper.format(lastDay);
	}

	@Transient
	public String getChiAndEngName() {
		// Example: with chiName A and engName B, the result is "A - B". With a blank engName, the
		// result is "A". With a null chiName, Java string concatenation prints the word null in
		// front.
		return chiName + (StringHelper.isNotBlank(engName) ? " - " + engName : "") ;
	}

	/**
	 * The column is declared as text instead of a length-limited varchar, so a long CV fits.
	 */
	@Column(columnDefinition = "text")
	public String getCv() {
		return cv;
	}

	public void setCv(String cv) {
		this.cv = cv;
	}

	@Enumerated(EnumType.STRING)
	@Validate("required")
	public YesOrNo getChangePasswordRequired() {
		return changePasswordRequired;
	}

	public void setChangePasswordRequired(YesOrNo changePasswordRequired) {
		this.changePasswordRequired = changePasswordRequired;
	}

	@Enumerated(EnumType.STRING)
	@Validate("required")
	public YesOrNo getFirstLogin() {
		return firstLogin;
	}

	public void setFirstLogin(YesOrNo firstLogin) {
		this.firstLogin = firstLogin;
	}

	public String getHomeVisitPermit() {
		return homeVisitPermit;
	}

	public void setHomeVisitPermit(String homeVisitPermit) {
		this.homeVisitPermit = homeVisitPermit;
	}

	public Date getHvpIssueDate() {
		return hvpIssueDate;
	}

	public void setHvpIssueDate(Date hvpIssueDate) {
		this.hvpIssueDate = hvpIssueDate;
	}

	@Transient
	public String getHvpIssueDateText() {
		return StringHelper.format(hvpIssueDate);
	}

	public Date getHvpExpiryDate() {
		return hvpExpiryDate;
	}

	public void setHvpExpiryDate(Date hvpExpiryDate) {
		this.hvpExpiryDate = hvpExpiryDate;
	}

	@Transient
	public String getHvpExpiryDateText() {
		return StringHelper.format(hvpExpiryDate);
	}

	/**
	 * StaffPhoto owns the link through its staff property (mappedBy), so setting photo here alone
	 * writes no foreign key; the StaffPhoto's staff must be set too. Cascade ALL carries persist,
	 * merge and remove on to the photo, and LAZY defers loading it.
	 */
	@OneToOne(fetch = FetchType.LAZY, mappedBy = "staff", cascade = CascadeType.ALL)
	public StaffPhoto getPhoto() {
		return photo;
	}

	public void setPhoto(StaffPhoto photo) {
		this.photo = photo;
	}

	/**
	 * Option text when a Staff is listed for selection: the stored staffInfo column, not a name
	 * assembled from the name fields. A null staffInfo gives a null label.
	 */
	@Transient
	public String getLabel() {
		return this.staffInfo;
	}

	/**
	 * The option value is the database id, so a staff object that has not been saved yet offers a
	 * null value.
	 */
	@Transient
	public Object getValue() {
		return this.id;
	}

	public static final Integer MIN_AGE_FOR_FOREVER_ID = 65;

}
