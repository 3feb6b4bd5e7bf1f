/*
 * Holds one intern's personal record as a JPA entity that uses property access, because @Id sits
 * on getId rather than on a field: every getter/setter pair not marked @Transient becomes a
 * persisted column. Besides the identity, name, address and contact data, fixed groups of five
 * slots numbered 0 to 4 store relatives and past schooling or employment as separate columns
 * rather than child rows. The @Transient getters turn dates into display text through
 * StringHelper. getLabel and getValue let the same object act as an option in a selection list,
 * showing the combined names and submitting the id. Tapestry reads the @Validate rules when it
 * builds edit forms, so they constrain form input, not the database.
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
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.entities.enums.AddrArea;
import mo.com.widebox.mdatt.entities.enums.Gender;
import mo.com.widebox.mdatt.entities.enums.IdType;
import mo.com.widebox.mdatt.entities.enums.InternStatus;
import mo.com.widebox.mdatt.entities.enums.MaritalStatus;
import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_Intern")
public class Intern extends AbstractOptionModel implements info.privonor.hibernate.Entity {
	/**
	 * Fixed at 1 so serialized instances stay compatible while this value is left unchanged.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until the first persist assigns a value from intern_sequence; getValue hands out
	 * this same value.
	 */
	private Long id;
	private String internNo;
	private Gender gender;
	private String chiLastName;
	private String chiFirstName;
	/**
	 * Kept separately from chiLastName and chiFirstName, and nothing in this class builds it from
	 * them, so the label can be empty even when both required name parts are filled.
	 */
	private String chiName;
	private String engLastName;
	private String engFirstName;
	/**
	 * Like chiName, an independent column, read directly by getChiAndEngName.
	 */
	private String engName;
	private String internInfo;
	private java.util.Date birthdate;
	private String placeOrigin;
	private MaritalStatus maritalStatus;
	private String nationality;
	private String nativePlace;
	private String language;// 会说话语言
	private IdType idType;
	private String idNo;
	private java.util.Date issueDate;
	private java.util.Date expiryDate;
	private java.util.Date hireDate;
	private String ssfNo;
	private String taxNo;
	private String hobby;
	private InternStatus internStatus;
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
	/**
	 * Slot i of relativesName, relation and relativesBirthdate belongs together; five slots is a
	 * hard limit because each is its own column.
	 */
	private String relativesName0;
	private String relativesName1;
	private String relativesName2;
	private String relativesName3;
	private String relativesName4;
	private String relation0;
	private String relation1;
	private String relation2;
	private String relation3;
	private String relation4;
	private Date relativesBirthdate0;
	private Date relativesBirthdate1;
	private Date relativesBirthdate2;
	private Date relativesBirthdate3;
	private Date relativesBirthdate4;
	private String occupation0;
	private String occupation1;
	private String occupation2;
	private String occupation3;
	private String occupation4;
	/**
	 * Slot i of companyName, beginDate and endDate pairs up by suffix; the begin and end dates are
	 * shown only to month precision by their text getters.
	 */
	private String companyName0;
	private String companyName1;
	private String companyName2;
	private String companyName3;
	private String companyName4;
	private java.util.Date beginDate0;
	private java.util.Date beginDate1;
	private java.util.Date beginDate2;
	private java.util.Date beginDate3;
	private java.util.Date beginDate4;
	private java.util.Date endDate0;
	private java.util.Date endDate1;
	private java.util.Date endDate2;
	private java.util.Date endDate3;
	private java.util.Date endDate4;
	private String school0;
	private String school1;
	private String school2;
	private String school3;
	private String school4;
	private String cv;// 写在数据库里
	private String password;
	/**
	 * The persisted counterpart to password; this class never derives it from password, so
	 * whatever sets password must also set this before saving.
	 */
	private String digest;
	private Date lastResetPassword;// 最后重置密码时间
	/**
	 * Owned by InternPhoto through its intern property; this side only mirrors the link.
	 */
	private InternPhoto photo;

	@Inject
	public Intern() {
	}

	/**
	 * Builds an instance that carries only the key, with every other property null, useful where
	 * just the id matters, such as referring to an existing row.
	 */
	public Intern(Long id) {
		this.id = id;
	}

	/**
	 * With allocationSize 1 each insert draws exactly one value from intern_sequence, so ids match
	 * the sequence one for one and no block of values is held in memory.
	 */
	@Override
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "intern_generator")
	@SequenceGenerator(name = "intern_generator", sequenceName = "intern_sequence", allocationSize = 1)
	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Tapestry's required validator applies only to forms built from these annotations; nothing
	 * here stops a null internNo from being saved through other code paths.
	 */
	@Validate("required")
	public String getInternNo() {
		return internNo;
	}

	public void setInternNo(String internNo) {
		this.internNo = internNo;
	}

	@Transient
	@Validate("required")
	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDigest() {
		return this.digest;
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

	/**
	 * Unlike the other text getters there is no null check here, so the output for an unset date
	 * is whatever StringHelper.format returns for null.
	 */
	@Transient
	public String getLastResetPasswordText() {
		return StringHelper.format(lastResetPassword);
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	/**
	 * STRING mapping stores the constant's name, so reordering InternStatus is harmless but
	 * renaming a constant leaves existing rows with a name that no longer maps to any constant.
	 */
	@Validate("required")
	@Enumerated(value = EnumType.STRING)
	public InternStatus getInternStatus() {
		return this.internStatus;
	}

	public void setInternStatus(InternStatus internStatus) {
		this.internStatus = internStatus;
	}

	@Enumerated(value = EnumType.STRING)
	@Validate("required")
	public AddrArea getAddrArea() {
		return addrArea;
	}

	public void setAddrArea(AddrArea addrArea) {
		this.addrArea = addrArea;
	}

	/**
	 * Street, building, block, floor and unit are all required while streetNo is not, so a form
	 * cannot be submitted without the full unit-level address.
	 */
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

	@Validate("required")
	public String getBuilding() {
		return building;
	}

	public void setBuilding(String building) {
		this.building = building;
	}

	@Validate("required")
	public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	@Validate("required")
	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	@Validate("required")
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

	/**
	 * Stored by constant name, like the other enum properties.
	 */
	@Validate("required")
	@Enumerated(value = EnumType.STRING)
	public Gender getGender() {
		return this.gender;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}

	@Validate("required")
	public java.util.Date getHireDate() {
		return this.hireDate;
	}

	public void setHireDate(java.util.Date hireDate) {
		this.hireDate = hireDate;
	}

	/**
	 * Returns an empty string for an unset date, so templates can print it without a null check;
	 * the same pattern repeats for the issue, expiry, birth and relative birth dates.
	 */
	@Transient
	public String getHireDateText() {
		return hireDate == null ? "" : StringHelper.format(this.hireDate);
	}

	@Validate("required")
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPlaceOrigin() {
		return placeOrigin;
	}

	public void setPlaceOrigin(String placeOrigin) {
		this.placeOrigin = placeOrigin;
	}

	@Enumerated(value = EnumType.STRING)
	@Validate("required")
	public MaritalStatus getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(MaritalStatus maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	/**
	 * Only the email format is checked; without a required rule the field may be left empty.
	 */
	@Validate("email")
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public String getInternInfo() {
		return internInfo;
	}

	public void setInternInfo(String internInfo) {
		this.internInfo = internInfo;
	}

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

	/**
	 * idType and idNo are both required, but nothing here checks that idNo suits the chosen type.
	 */
	@Validate("required")
	@Enumerated(value = EnumType.STRING)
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

	public java.util.Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(java.util.Date issueDate) {
		this.issueDate = issueDate;
	}

	@Transient
	public String getIssueDateText() {
		return issueDate == null ? "" : StringHelper.format(this.issueDate);
	}

	public java.util.Date getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(java.util.Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	@Transient
	public String getExpiryDateText() {
		return expiryDate == null ? "" : StringHelper.format(this.expiryDate);
	}

	@Validate("required")
	public java.util.Date getBirthdate() {
		return this.birthdate;
	}

	public void setBirthdate(java.util.Date birthdate) {
		this.birthdate = birthdate;
	}

	@Transient
	public String getBirthdateText() {
		return birthdate == null ? "" : StringHelper.format(this.birthdate);
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getNativePlace() {
		return nativePlace;
	}

	public void setNativePlace(String nativePlace) {
		this.nativePlace = nativePlace;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * Prefixes the Chinese name and a separator only when chiName is not blank: chiName "X" and
	 * engName "Y" give "X - Y", a blank chiName gives just "Y", and because engName is joined by
	 * string concatenation a null engName gives "X - null".
	 */
	@Transient
	public String getChiAndEngName() {
		return (StringHelper.isNotBlank(this.chiName) ? this.chiName + " - "
				: "")
				+ this.engName;
	}

	/**
	 * The text shown for this intern in an option list, identical to getChiAndEngName.
	 */
	@Transient
	public String getLabel() {
		return getChiAndEngName();
	}

	/**
	 * The submitted option value is the database id, so a new, unsaved intern offers a null value.
	 */
	@Transient
	public Object getValue() {
		return this.id;
	}

	/**
	 * LAZY asks for the photo to be loaded only when it is accessed; cascade ALL makes persist,
	 * merge and remove on the intern apply to the photo as well, so deleting an intern also
	 * deletes its photo.
	 */
	@OneToOne(fetch = FetchType.LAZY, mappedBy = "intern", cascade = CascadeType.ALL)
	public InternPhoto getPhoto() {
		return photo;
	}

	public void setPhoto(InternPhoto photo) {
		this.photo = photo;
	}

	/**
	 * Getters and setters for the five relative slots follow; each slot is read and written
	 * independently, so nothing keeps the slots packed or in any order.
	 */
	public String getRelativesName0() {
		return relativesName0;
	}

	public void setRelativesName0(String relativesName0) {
		this.relativesName0 = relativesName0;
	}

	public String getRelativesName1() {
		return relativesName1;
	}

	public void setRelativesName1(String relativesName1) {
		this.relativesName1 = relativesName1;
	}

	public String getRelativesName2() {
		return relativesName2;
	}

	public void setRelativesName2(String relativesName2) {
		this.relativesName2 = relativesName2;
	}

	public String getRelativesName3() {
		return relativesName3;
	}

	public void setRelativesName3(String relativesName3) {
		this.relativesName3 = relativesName3;
	}

	public String getRelativesName4() {
		return relativesName4;
	}

	public void setRelativesName4(String relativesName4) {
		this.relativesName4 = relativesName4;
	}

	public String getRelation0() {
		return relation0;
	}

	public void setRelation0(String relation0) {
		this.relation0 = relation0;
	}

	public String getRelation1() {
		return relation1;
	}

	public void setRelation1(String relation1) {
		this.relation1 = relation1;
	}

	public String getRelation2() {
		return relation2;
	}

	public void setRelation2(String relation2) {
		this.relation2 = relation2;
	}

	public String getRelation3() {
		return relation3;
	}

	public void setRelation3(String relation3) {
		this.relation3 = relation3;
	}

	public String getRelation4() {
		return relation4;
	}

	public void setRelation4(String relation4) {
		this.relation4 = relation4;
	}

	public Date getRelativesBirthdate0() {
		return relativesBirthdate0;
	}

	public void setRelativesBirthdate0(Date relativesBirthdate0) {
		this.relativesBirthdate0 = relativesBirthdate0;
	}

	/**
	 * Formats the full date, unlike the work history dates, which use year-month only.
	 */
	@Transient
	public String getRelativesBirthdate0Text() {
		return relativesBirthdate0 == null ? "" : StringHelper
				.format(this.relativesBirthdate0);
	}

	public Date getRelativesBirthdate1() {
		return relativesBirthdate1;
	}

	public void setRelativesBirthdate1(Date relativesBirthdate1) {
		this.relativesBirthdate1 = relativesBirthdate1;
	}

	@Transient
	public String getRelativesBirthdate1Text() {
		return relativesBirthdate1 == null ? "" : StringHelper
				.format(this.relativesBirthdate1);
	}

	public Date getRelativesBirthdate2() {
		return relativesBirthdate2;
	}

	public void setRelativesBirthdate2(Date relativesBirthdate2) {
		this.relativesBirthdate2 = relativesBirthdate2;
	}

	@Transient
	public String getRelativesBirthdate2Text() {
		return relativesBirthdate2 == null ? "" : StringHelper
				.format(this.relativesBirthdate2);
	}

	public Date getRelativesBirthdate3() {
		return relativesBirthdate3;
	}

	public void setRelativesBirthdate3(Date relativesBirthdate3) {
		this.relativesBirthdate3 = relativesBirthdate3;
	}

	@Transient
	public String getRelativesBirthdate3Text() {
		return relativesBirthdate3 == null ? "" : StringHelper
				.format(this.relativesBirthdate3);
	}

	public Date getRelativesBirthdate4() {
		return relativesBirthdate4;
	}

	public void setRelativesBirthdate4(Date relativesBirthdate4) {
		this.relativesBirthdate4 = relativesBirthdate4;
	}

	@Transient
	public String getRelativesBirthdate4Text() {
		return relativesBirthdate4 == null ? "" : StringHelper
				.format(this.relativesBirthdate4);
	}

	public String getOccupation0() {
		return occupation0;
	}

	public void setOccupation0(String occupation0) {
		this.occupation0 = occupation0;
	}

	public String getOccupation1() {
		return occupation1;
	}

	public void setOccupation1(String occupation1) {
		this.occupation1 = occupation1;
	}

	public String getOccupation2() {
		return occupation2;
	}

	public void setOccupation2(String occupation2) {
		this.occupation2 = occupation2;
	}

	public String getOccupation3() {
		return occupation3;
	}

	public void setOccupation3(String occupation3) {
		this.occupation3 = occupation3;
	}

	public String getOccupation4() {
		return occupation4;
	}

	public void setOccupation4(String occupation4) {
		this.occupation4 = occupation4;
	}

	public String getCompanyName0() {
		return companyName0;
	}

	public void setCompanyName0(String companyName0) {
		this.companyName0 = companyName0;
	}

	public String getCompanyName1() {
		return companyName1;
	}

	public void setCompanyName1(String companyName1) {
		this.companyName1 = companyName1;
	}

	public String getCompanyName2() {
		return companyName2;
	}

	public void setCompanyName2(String companyName2) {
		this.companyName2 = companyName2;
	}

	public String getCompanyName3() {
		return companyName3;
	}

	public void setCompanyName3(String companyName3) {
		this.companyName3 = companyName3;
	}

	public String getCompanyName4() {
		return companyName4;
	}

	public void setCompanyName4(String companyName4) {
		this.companyName4 = companyName4;
	}

	public java.util.Date getBeginDate0() {
		return beginDate0;
	}

	public void setBeginDate0(java.util.Date beginDate0) {
		this.beginDate0 = beginDate0;
	}

	/**
	 * Uses formatYearMonth, so dates that differ only in the day print the same; an unset date
	 * gives an empty string.
	 */
	@Transient
	public String getBeginDate0YearMonthText() {
		return beginDate0 == null ? ""
				: StringHelper.formatYearMonth(this.beginDate0);
	}

	public java.util.Date getBeginDate1() {
		return beginDate1;
	}

	public void setBeginDate1(java.util.Date beginDate1) {
		this.beginDate1 = beginDate1;
	}

	@Transient
	public String getBeginDate1YearMonthText() {
		return beginDate1 == null ? ""
				: StringHelper.formatYearMonth(this.beginDate1);
	}

	public java.util.Date getBeginDate2() {
		return beginDate2;
	}

	public void setBeginDate2(java.util.Date beginDate2) {
		this.beginDate2 = beginDate2;
	}

	@Transient
	public String getBeginDate2YearMonthText() {
		return beginDate2 == null ? ""
				: StringHelper.formatYearMonth(this.beginDate2);
	}

	public java.util.Date getBeginDate3() {
		return beginDate3;
	}

	public void setBeginDate3(java.util.Date beginDate3) {
		this.beginDate3 = beginDate3;
	}

	@Transient
	public String getBeginDate3YearMonthText() {
		return beginDate3 == null ? ""
				: StringHelper.formatYearMonth(this.beginDate3);
	}

	public java.util.Date getBeginDate4() {
		return beginDate4;
	}

	public void setBeginDate4(java.util.Date beginDate4) {
		this.beginDate4 = beginDate4;
	}

	@Transient
	public String getBeginDate4YearMonthText() {
		return beginDate4 == null ? ""
				: StringHelper.formatYearMonth(this.beginDate4);
	}

	public java.util.Date getEndDate0() {
		return endDate0;
	}

	public void setEndDate0(java.util.Date endDate0) {
		this.endDate0 = endDate0;
	}

	/**
	 * End dates follow the same year-month formatting; this class never checks that an end date
	 * comes after its begin date.
	 */
	@Transient
	public String getEndDate0YearMonthText() {
		return endDate0 == null ? ""
				: StringHelper.formatYearMonth(this.endDate0);
	}

	public java.util.Date getEndDate1() {
		return endDate1;
	}

	public void setEndDate1(java.util.Date endDate1) {
		this.endDate1 = endDate1;
	}

	@Transient
	public String getEndDate1YearMonthText() {
		return endDate1 == null ? ""
				: StringHelper.formatYearMonth(this.endDate1);
	}

	public java.util.Date getEndDate2() {
		return endDate2;
	}

	public void setEndDate2(java.util.Date endDate2) {
		this.endDate2 = endDate2;
	}

	@Transient
	public String getEndDate2YearMonthText() {
		return endDate2 == null ? ""
				: StringHelper.formatYearMonth(this.endDate2);
	}

	public java.util.Date getEndDate3() {
		return endDate3;
	}

	public void setEndDate3(java.util.Date endDate3) {
		this.endDate3 = endDate3;
	}

	@Transient
	public String getEndDate3YearMonthText() {
		return endDate3 == null ? ""
				: StringHelper.formatYearMonth(this.endDate3);
	}

	public java.util.Date getEndDate4() {
		return endDate4;
	}

	public void setEndDate4(java.util.Date endDate4) {
		this.endDate4 = endDate4;
	}

	@Transient
	public String getEndDate4YearMonthText() {
		return endDate4 == null ? ""
				: StringHelper.formatYearMonth(this.endDate4);
	}

	/**
	 * School slots are plain text with no date or validation, and share the 0 to 4 numbering with
	 * the other history slots.
	 */
	public String getSchool0() {
		return school0;
	}

	public void setSchool0(String school0) {
		this.school0 = school0;
	}

	public String getSchool1() {
		return school1;
	}

	public void setSchool1(String school1) {
		this.school1 = school1;
	}

	public String getSchool2() {
		return school2;
	}

	public void setSchool2(String school2) {
		this.school2 = school2;
	}

	public String getSchool3() {
		return school3;
	}

	public void setSchool3(String school3) {
		this.school3 = school3;
	}

	public String getSchool4() {
		return school4;
	}

	public void setSchool4(String school4) {
		this.school4 = school4;
	}

	/**
	 * The text column definition lets the whole cv be stored in the database without the default
	 * varchar length limit; the definition is passed to the schema as written, so it depends on
	 * the database accepting a text type.
	 */
	@Column(columnDefinition = "text")
	public String getCv() {
		return cv;
	}

	public void setCv(String cv) {
		this.cv = cv;
	}
}
