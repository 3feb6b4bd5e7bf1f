/*
 * Contract for staff records and what hangs off them: files, working and education experience, ID
 * documents, position records, photos and exemptions, together with login lookup, password reset,
 * counting and report listings. Most operations are save-or-update, find by id, delete by id or
 * list by Hibernate criteria.
 */
package mo.com.widebox.mdatt.services;

import java.util.Date;
import java.util.List;

import mo.com.widebox.mdatt.entities.EducationExperience;
import mo.com.widebox.mdatt.entities.Exemption;
import mo.com.widebox.mdatt.entities.PositionRecord;
import mo.com.widebox.mdatt.entities.Staff;
import mo.com.widebox.mdatt.entities.StaffFile;
import mo.com.widebox.mdatt.entities.StaffIdDocument;
import mo.com.widebox.mdatt.entities.StaffPhoto;
import mo.com.widebox.mdatt.entities.StaffView;
import mo.com.widebox.mdatt.entities.WorkingExperience;
import mo.com.widebox.mdatt.entities.enums.IdType;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.entities.examples.StaffExample;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.hibernate.criterion.Criterion;

public interface StaffService {

	void saveOrUpdateStaff(Staff staff, PositionRecord positionRecord);

	Staff findStaff(Long staffId, boolean isAdmin);

	void resetPassword(Long staffId, String password, YesOrNo yesOrNo);

	List<Staff> listStaffForReport(List<? extends Criterion> criterions);

	List<Staff> listStaff(StaffExample staffExample, List<? extends Criterion> criterions);

	List<StaffView> listStaffView(List<? extends Criterion> criterions);

	Staff findStaffByNoAndPassword(String staffNo, String password);

	Integer countStaff(List<? extends Criterion> criterions);

	String getIdTypeNo(IdType idType);

	void saveOrUpdateStaffFile(StaffFile staffFile);

	StaffFile findStaffFile(Long staffFileId);

	void deleteStaffFile(Long staffFileId);

	List<StaffFile> listStaffFile(List<? extends Criterion> criterions);

	void saveOrUpdateWorkingExperience(WorkingExperience workingExperience);

	WorkingExperience findWorkingExperience(Long workingExperienceId);

	void deleteWorkingExperience(Long workingExperienceId);

	List<WorkingExperience> listWorkingExperience(List<? extends Criterion> criterions);

	void saveOrUpdateEducationExperience(EducationExperience educationExperience);

	EducationExperience findEducationExperience(Long educationExperienceId);

	void deleteEducationExperience(Long educationExperienceId);

	List<EducationExperience> listEducationExperience(List<? extends Criterion> criterions);

	StaffIdDocument findStaffIdDocument(Long staffIdDocumentId);

	void deleteStaffIdDocument(Long staffIdDocumentId);

	void saveOrUpdatePositionRecord(PositionRecord positionRecord);

	PositionRecord findPositionRecord(Long positionRecordId);

	void deletePositionRecord(Long positionRecordId);

	/**
	 * Position records are reachable several ways: by criteria, by staff and clientDate, the
	 * latest for a staff member with or without a date, and the first given a fromDate;
	 * listPositionRecordForProbation takes a beKind flag.
	 */
	List<PositionRecord> listPositionRecord(Long staffId, Date clientDate);

	List<PositionRecord> listPositionRecord(List<? extends Criterion> criterions);

	List<PositionRecord> listPositionRecordForProbation(boolean beKind);

	PositionRecord findLatestPositionRecordByStaffId(Long staffId);

	PositionRecord findLatestPositionRecordByStaffIdAndDate(Long staffId, Date date);

	PositionRecord findFirstPositionRecord(Long staffId, Date fromDate);

	/**
	 * Photos travel as raw byte arrays; hasStaffPhoto, findStaffPhotoBinary and findPhoto read
	 * them back in different forms.
	 */
	void savePhoto(Long staffId, byte[] photo);

	boolean hasStaffPhoto(Long staffId);

	byte[] findStaffPhotoBinary(Long staffId);

	StaffPhoto findPhoto(Long staffId);

	void saveOrUpdateExemption(Exemption exemption);

	Exemption findExemption(Long exemptionId);

	void deleteExemption(Long exemptionId);

	List<Exemption> listExemption(List<? extends Criterion> criterions);

	/**
	 * Returns a String rather than a boolean, taking a staff id, an id to exclude and a date
	 * range.
	 */
	String isDateRepeatedOfExemption(Long staffId, Long excludeId, Date dateBegin, Date dateEnd);

	boolean isStaffNoRepeated(Staff staff);

	@CommitAfter
	void updateAllStaffPositionRecord();

	Integer getWorkingYear(Staff staff);

	String getALBalance(Long staffId);

	void handleHireDate(Long staffId, Date hireDate, Date effectiveDate);

}
