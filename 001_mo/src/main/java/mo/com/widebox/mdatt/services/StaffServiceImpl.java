/*
 * Implements StaffService on a Hibernate Dao and Session, keeping each Staff row in step with its
 * position records, annual policies, attendance rows and photo. Adding a staff first persists the
 * Staff to obtain an id, then its first PositionRecord, annual policies and daily attendance
 * through 31 days after today. Saving or deleting a position record closes the previous record,
 * copies the current record's department, position, grading and roster type onto Staff and
 * recalculates annual policies for the years covered. Exemption and hire-date changes trigger
 * attendance recalculation, creation or deletion over the affected dates. Lookups test getId() for
 * null, so a not-found entity is handled as an object with no id.
 */
package mo.com.widebox.mdatt.services;

import info.privonor.ioc.BinaryService;
import info.privonor.tapestry5.hibernate.Dao;
import info.privonor.utils.CalendarHelper;
import info.privonor.utils.MathHelper;
import info.privonor.utils.PhotoResizeHelper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import mo.com.widebox.mdatt.entities.AnnualPolicy;
import mo.com.widebox.mdatt.entities.Attendance;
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
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.entities.examples.StaffExample;
import mo.com.widebox.mdatt.internal.IntegerHelper;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.services.web.TimeSupport;

import org.apache.tapestry5.hibernate.annotations.CommitAfter;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.sql.JoinType;

public class StaffServiceImpl implements StaffService {
  @Inject
  private Dao dao;
  /**
   * Most reads and writes go through dao; the session is used directly only where a Criteria with
   * an alias join is built, in listPositionRecordForProbation.
   */
  @Inject
  private Session session;
  @Inject
  private AttendanceService attendanceService;
  @Inject
  private AnnualPolicyService annualPolicyService;
  @Inject
  private LeaveService leaveService;
  /**
   * appService.handleCrits supplies the extra criteria added in findStaff and in the non-admin
   * probation list.
   */
  @Inject
  private AppService appService;
  @Inject
  private PasswordService passwordService;
  @Inject
  private TimeSupport timeSupport;
  @Inject
  private BinaryService binaryService;

  @Override
  public Staff findStaffByNoAndPassword(String staffNo, String password) {
    String digest = passwordService.digest(password);
    return dao.findOne(Staff.class, Arrays.asList(Restrictions.eq("staffNo", staffNo),
        Restrictions.eq("digest", digest)));
  }

  @Override
  public void saveOrUpdateStaff(Staff staff, PositionRecord pRecord) {
    boolean isAdd = staff.getId() == null;
    if (isAdd) {
      // A new staff gets the digest of a fixed default password and is flagged both to change it
      // and as a first login.
      String digest = passwordService.digest("123456");
      staff.setDigest(digest);

      // Copies the initial position record's assignment onto Staff so the two agree from creation.
      staff.setDepartmentId(pRecord.getDepartmentId());
      staff.setPositionId(pRecord.getPositionId());
      staff.setGradingId(pRecord.getGradingId());
      staff.setRosterTypeId(pRecord.getRosterTypeId());

      staff.setChangePasswordRequired(YesOrNo.YES);
      staff.setFirstLogin(YesOrNo.YES);

      // Saved early only to obtain the id that pRecord, the annual policy and the attendance rows
      // need below.
      dao.saveOrUpdate(staff);
    }

    String staffNo = staff.getStaffNo();
    staffNo = StringHelper.trim(staffNo);
    // Left-pads the trimmed number with zeros to at least three characters: "7" becomes "007",
    // "1234" is unchanged.
    for (int i = staffNo.length(); i < 3; i++) {
      staffNo = "0" + staffNo;
    }
    staff.setStaffNo(staffNo);

    staff.setChiLastName(StringHelper.trim(staff.getChiLastName()));
    staff.setChiFirstName(StringHelper.trim(staff.getChiFirstName()));
    // English names are uppercased and trimmed; chiName joins the Chinese parts with no space,
    // engName joins the English parts with one space.
    staff.setEngLastName(StringHelper.trim(StringHelper.toUpperCase(staff.getEngLastName())));
    staff.setEngFirstName(StringHelper.trim(StringHelper.toUpperCase(staff.getEngFirstName())));
    staff.setChiName(staff.getChiLastName() + staff.getChiFirstName());
    staff.setEngName(staff.getEngLastName() + " " + staff.getEngFirstName());
    staff.setStaffInfo(staffNo + " " + staff.getChiName());

    if (isAdd) {
      // pRecord is linked only now because the staff id exists only after the first save.
      pRecord.setStaffId(staff.getId());
      dao.saveOrUpdate(pRecord);

      createAnnualPolicyByStaff(staff);
      createDailyAtt(staff.getId(), staff.getHireDate());
    }
    // 如果年龄达到永久证件年龄则没有有效日期
    Date birthdate = staff.getBirthdate();
    Date today = CalendarHelper.today();
    Integer age = IntegerHelper.calculateAge(today, birthdate);
    // Age is measured as of today, so this clears the expiry date only when the staff is saved
    // after reaching the threshold.
    if (age >= Staff.MIN_AGE_FOR_FOREVER_ID) {
      staff.setExpiryDate(null);
    }

    dao.saveOrUpdate(staff);
  }

  /**
   * Creates one attendance row per date CalendarHelper.getDatesBetween yields from hireDate to 31
   * days after today; a hire date later than that creates nothing.
   */
  private void createDailyAtt(Long staffId, Date hireDate) {
    Date today = CalendarHelper.today();
    Date end = CalendarHelper.increaseDays(today, 31);
    if (hireDate.after(end)) {
      return;
    }
    Date[] dates = CalendarHelper.getDatesBetween(hireDate, end);
    for (Date date : dates) {
      attendanceService.createAttendance(date, staffId);
    }
  }

  /**
   * Always creates the policy for the hire year, and also the next year's when the hire date is on
   * or after the first day that CalendarHelper.firstDayOfMonth(year, 9) returns.
   */
  private void createAnnualPolicyByStaff(Staff staff) {
    Date hireDate = staff.getHireDate();
    Integer year = CalendarHelper.getYear(hireDate);

    Date date = CalendarHelper.firstDayOfMonth(year, 9);
    annualPolicyService.createAnnualpolicy(year, staff);
    if (!hireDate.before(date)) {
      annualPolicyService.createAnnualpolicy(year + 1, staff);
    }

  }

  @Override
  public Staff findStaff(Long id, boolean isSelf) {
    List<Criterion> crits = new ArrayList<Criterion>();
    crits.add(Restrictions.idEq(id));
    if (!isSelf) {
      appService.handleCrits(crits, true);
    }
    return dao.findOne(Staff.class, crits);
  }

  @Override
  public void resetPassword(Long staffId, String newPassword, YesOrNo changePasswordRequired) {
    Staff staff = findStaff(staffId, true);
    if (staff.getId() != null) {
      staff.setChangePasswordRequired(changePasswordRequired);
      staff.setDigest(passwordService.digest(newPassword));
      staff.setLastResetPassword(timeSupport.getCurrentTime());
      dao.saveOrUpdate(staff);
    }
  }

  @Override
  public List<Staff> listStaffForReport(List<? extends Criterion> criterions) {
    return dao.list(Staff.class, criterions, Order.asc("staffNo"));
  }

  @Override
  public List<Staff> listStaff(StaffExample example, List<? extends Criterion> criterions) {
    // An empty order list leaves ordering to the Dao.
    return dao.list(Staff.class, example, criterions, new ArrayList<Order>());
  }

  @Override
  public List<StaffView> listStaffView(List<? extends Criterion> criterions) {
    return dao.list(StaffView.class, criterions);
  }

  @Override
  public Integer countStaff(List<? extends Criterion> criterions) {
    return dao.count(Staff.class, criterions);
  }

  @Override
  public String getIdTypeNo(IdType idType) {
    // PERMANENT maps to one code and every other value, including null, to the other.
    return IdType.PERMANENT.equals(idType) ? "20" : "26";
  }

  @Override
  public void saveOrUpdateStaffFile(StaffFile staffFile) {
    dao.saveOrUpdate(staffFile);
  }

  @Override
  public StaffFile findStaffFile(Long id) {
    return dao.findById(StaffFile.class, id);
  }

  @Override
  public void deleteStaffFile(Long id) {
    dao.delete(StaffFile.class, id);
  }

  @Override
  public List<StaffFile> listStaffFile(List<? extends Criterion> criterions) {
    return dao.list(StaffFile.class, criterions);
  }

  @Override
  public void saveOrUpdateWorkingExperience(WorkingExperience workingExperience) {
    dao.saveOrUpdate(workingExperience);
  }

  @Override
  public WorkingExperience findWorkingExperience(Long id) {
    return dao.findById(WorkingExperience.class, id);
  }

  @Override
  public void deleteWorkingExperience(Long id) {
    dao.delete(WorkingExperience.class, id);
  }

  @Override
  public List<WorkingExperience> listWorkingExperience(List<? extends Criterion> criterions) {
    return dao.list(WorkingExperience.class, criterions);
  }

  @Override
  public void saveOrUpdateEducationExperience(EducationExperience educationExperience) {
    dao.saveOrUpdate(educationExperience);

  }

  @Override
  public EducationExperience findEducationExperience(Long id) {
    return dao.findById(EducationExperience.class, id);
  }

  @Override
  public void deleteEducationExperience(Long id) {
    dao.delete(EducationExperience.class, id);
  }

  @Override
  public List<EducationExperience> listEducationExperience(List<? extends Criterion> criterions) {
    return dao.list(EducationExperience.class, criterions);
  }

  @Override
  public StaffIdDocument findStaffIdDocument(Long id) {
    return dao.findById(StaffIdDocument.class, id);
  }

  @Override
  public void deleteStaffIdDocument(Long id) {
    dao.delete(StaffIdDocument.class, id);
  }

  @Override
  public void saveOrUpdatePositionRecord(PositionRecord positionRecord) {
    dao.saveOrUpdate(positionRecord);
    setEndDateOfPreviousPositionRecord(positionRecord);
    updateStaffPositionRecord(positionRecord.getStaffId());
    calculatedAnnualPolicy(positionRecord);
  }

  /**
   * Re-initializes the staff's annual policy for each year from the effective date's year to the
   * end date's year, or to the current year when there is no end date. Example: effective in year
   * N, no end date, current year N+2, so years N, N+1 and N+2 are processed; a year with no policy
   * is skipped.
   */
  private void calculatedAnnualPolicy(PositionRecord positionRecord) {
    Date begin = positionRecord.getEffectiveDate();
    Date end = positionRecord.getEndDate();
    Integer beginYear = CalendarHelper.getYear(begin);
    Integer endYear = (end != null ? CalendarHelper.getYear(end) : CalendarHelper.yearOfToday());
    Long staffId = positionRecord.getStaffId();
    while (beginYear <= endYear) {
      AnnualPolicy annualPolicy = (AnnualPolicy) dao.findOne(
          AnnualPolicy.class,
          Arrays.asList(Restrictions.eq("staff.id", staffId), Restrictions.eq("year",
              beginYear)));
      if (annualPolicy.getId() != null) {
        annualPolicyService.setInitDays(annualPolicy);
      }
      beginYear++;
    }
  }

  /**
   * Copies the latest position record onto Staff, including its end date as lastDay and its
   * terminated date; with no record at all Staff is left unchanged.
   */
  private void updateStaffPositionRecord(Long staffId) {
    Staff staff = findStaff(staffId, true);
    PositionRecord pr = findLatestPositionRecordByStaffId(staffId);
    if (pr.getId() == null) {
      return;
    }
    staff.setTerminatedDate(pr.getTerminatedDate());
    staff.setLastDay(pr.getEndDate());
    staff.setDepartmentId(pr.getDepartmentId());
    staff.setPositionId(pr.getPositionId());
    staff.setGradingId(pr.getGradingId());
    staff.setRosterTypeId(pr.getRosterTypeId());
    dao.saveOrUpdate(staff);
  }

  /**
   * Finds the record with the latest effective date strictly before the new one and sets its end
   * date to the day before. Example: a new record effective on day 15 gives the previous record an
   * end date of day 14. Records dated on or after the new one are not touched.
   */
  private void setEndDateOfPreviousPositionRecord(PositionRecord positionRecord) {
    List<PositionRecord> list = dao.list(
        PositionRecord.class,
        Arrays.asList(Restrictions.lt("effectiveDate", positionRecord.getEffectiveDate()),
            Restrictions.eq("staff.id", positionRecord.getStaffId())), Order.desc("effectiveDate"));
    PositionRecord previous = list.isEmpty() ? new PositionRecord() : list.iterator().next();
    if (previous.getId() != null) {
      previous.setEndDate(CalendarHelper.increaseDays(positionRecord.getEffectiveDate(), -1));
      dao.saveOrUpdate(previous);
    }
  }

  @Override
  public PositionRecord findPositionRecord(Long id) {
    return dao.findById(PositionRecord.class, id);
  }

  @Override
  public void deletePositionRecord(Long id) {
    PositionRecord positionRecord = dao.findById(PositionRecord.class, id);
    if (positionRecord.getId() != null) {
      Long staffId = positionRecord.getStaffId();
      dao.delete(PositionRecord.class, id);
      updateStaffPositionRecord(staffId);
    }

  }

  @Override
  public List<PositionRecord> listPositionRecord(Long staffId, Date lastDayOfYear) {
    return dao.list(
        PositionRecord.class,
        Arrays.asList(Restrictions.eq("staff.id", staffId),
            Restrictions.le("effectiveDate", lastDayOfYear)), Order.desc("effectiveDate"));
  }

  @Override
  public List<PositionRecord> listPositionRecord(List<? extends Criterion> criterions) {
    return dao.list(PositionRecord.class, criterions, Order.desc("effectiveDate"));
  }

  @Override
  public List<PositionRecord> listPositionRecordForProbation(boolean isByAdmin) {
    Date today = CalendarHelper.today();
    Date begin = CalendarHelper.increaseDays(today, -185);
    Date end = CalendarHelper.increaseDays(today, -170);

    Criteria crit = session.createCriteria(PositionRecord.class)
        .createAlias("staff", "staff", JoinType.LEFT_OUTER_JOIN)
        .add(Restrictions.eq("staff.staffStatus", StaffStatus.PROBATION))
        .add(Restrictions.ge("staff.hireDate", begin)).add(Restrictions.le("staff.hireDate", end))
        .addOrder(Order.desc("staff.staffNo"));

    // Non-admin callers get appService's restricting criteria added to the query.
    if (!isByAdmin) {
      List<Criterion> crits = appService.handleCrits(null, false);
      for (Criterion criterion : crits) {
        crit.add(criterion);
      }
    }

    return crit.list();
  }

  @Override
  public PositionRecord findLatestPositionRecordByStaffId(Long staffId) {
    List<PositionRecord> list = getLatestPositionRecordByStaffIdAndDate(staffId,
        CalendarHelper.today());
    if (!list.isEmpty()) {
      return list.listIterator().next();
    }

    list = getLatestPositionRecordByStaffIdAndDate(staffId, null);
    return list.isEmpty() ? new PositionRecord() : list.listIterator().next();
  }

  private List<PositionRecord> getLatestPositionRecordByStaffIdAndDate(Long staffId, Date date) {
    List<Criterion> crits = new ArrayList<Criterion>();
    crits.add(Restrictions.eq("staff.id", staffId));
    if (date != null) {
      crits.add(Restrictions.le("effectiveDate", date));
    }
    return dao.list(PositionRecord.class, crits, Order.desc("effectiveDate"));
  }

  @Override
  public PositionRecord findLatestPositionRecordByStaffIdAndDate(Long staffId, Date date) {
    List<PositionRecord> list = getLatestPositionRecordByStaffIdAndDate(staffId, date);
    if (list.isEmpty()) {
      return new PositionRecord();
    }
    PositionRecord next = list.listIterator().next();
    Date endDate = next.getEndDate();
    return endDate != null && (endDate == null || endDate.before(date)) ? new PositionRecord()
        : next;
  }

  @Override
  public PositionRecord findFirstPositionRecord(Long staffId, Date date) {
    List<PositionRecord> list = dao.list(PositionRecord.class,
        Arrays.asList(Restrictions.eq("staff.id", staffId), Restrictions.le("effectiveDate", date)),
        Order.asc("effectiveDate"));
    return list.isEmpty() ? new PositionRecord() : list.listIterator().next();
  }

  @Override
  public void savePhoto(Long staffId, byte[] data) {
    byte[] resized = PhotoResizeHelper.resize(new ByteArrayInputStream(data));
    StaffPhoto photo = findPhoto(staffId);
    if (photo.getId() == null) {
      Staff staff = dao.findById(Staff.class, staffId);
      photo.setStaff(staff);
    }
    photo.setData(resized);
    dao.saveOrUpdate(photo);
  }

  @Override
  public boolean hasStaffPhoto(Long staffId) {
    // Counts StaffPhoto rows whose id equals the staff id, matching how findPhoto looks photos up.
    if (dao.count(StaffPhoto.class, Arrays.asList(Restrictions.idEq(staffId))) > 0) {
      return true;
    }
    return false;
  }

  @Override
  public byte[] findStaffPhotoBinary(Long staffId) {
    StaffPhoto photo = dao.findById(StaffPhoto.class, staffId);
    return photo.getData() == null ? loadDefaultPhoto() : photo.getData();
  }

  private byte[] loadDefaultPhoto() {
    InputStream is = getClass().getClassLoader().getResourceAsStream(
        "mo/com/widebox/mdatt/services/resources/default_photo.jpg");
    return binaryService.readBinary(is);
  }

  @Override
  public StaffPhoto findPhoto(Long id) {
    return dao.findById(StaffPhoto.class, id);
  }

  @Override
  public void saveOrUpdateExemption(Exemption exemption) {
    dao.saveOrUpdate(exemption);
    Long staffId = exemption.getStaffId();
    Date beginDate = exemption.getBeginDate();
    Date endDate = exemption.getEndDate();
    attendanceService.calculateAttendance(staffId, beginDate, endDate);
  }

  @Override
  public Exemption findExemption(Long id) {
    return dao.findById(Exemption.class, id);
  }

  @Override
  public void deleteExemption(Long id) {
    // The staff and range are read before the delete so attendance can be recalculated for the
    // dates the exemption covered.
    Exemption exemption = dao.findById(Exemption.class, id);
    if (exemption.getId() != null) {
      Long staffId = exemption.getStaffId();
      Date beginDate = exemption.getBeginDate();
      Date endDate = exemption.getEndDate();
      dao.delete(Exemption.class, id);
      attendanceService.calculateAttendance(staffId, beginDate, endDate);
    }
  }

  @Override
  public List<Exemption> listExemption(List<? extends Criterion> criterions) {
    return dao.list(Exemption.class, criterions);
  }

  @Override
  public String isDateRepeatedOfExemption(Long staffId, Long exemptionId, Date beginDate,
      Date endDate) {
    List<Criterion> crits = new ArrayList<Criterion>();
    crits.add(Restrictions.eq("staff.id", staffId));
    crits.add(Restrictions.le("beginDate", endDate));
    crits.add(Restrictions.ge("endDate", beginDate));
    if (exemptionId != null) {
      crits.add(Restrictions.ne("id", exemptionId));
    }
    List<Exemption> list = dao.list(Exemption.class, crits);
    if (list.isEmpty()) {
      return "";
    }

    Exemption next = list.listIterator().next();
    return next.getBeginDateText() + "~" + next.getEndDateText();
  }

  @Override
  public boolean isStaffNoRepeated(Staff staff) {
    List<Criterion> criterions = new ArrayList<Criterion>();
    criterions.add(Restrictions.disjunction(Restrictions.eq("staffStatus", StaffStatus.ACTIVE),
        Restrictions.eq("staffStatus", StaffStatus.PROBATION),
        Restrictions.eq("staffStatus", StaffStatus.SUSPENDED)));
    criterions.add(Restrictions.eq("staffNo", staff.getStaffNo()));
    if (staff.getId() != null) {
      criterions.add(Restrictions.ne("id", staff.getId()));
    }
    if (dao.count(Staff.class, criterions) > 0) {
      return true;
    }
    return false;
  }

  @Override
  @CommitAfter
  public void updateAllStaffPositionRecord() {
    List<PositionRecord> list = dao.list(PositionRecord.class,
        Arrays.asList(Restrictions.eq("effectiveDate", CalendarHelper.today())),
        Arrays.asList(Order.asc("id")));
    for (PositionRecord positionRecord : list) {
      updateStaffPositionRecord(positionRecord.getStaffId());
    }
  }

  @Override
  public Integer getWorkingYear(Staff staff) {
    Date hireDate = staff.getHireDate();
    Date today = CalendarHelper.today();
    Integer year = CalendarHelper.yearOfToday();

    Integer hireYear = CalendarHelper.getYear(hireDate);
    int diff = year - hireYear;

    if (diff < 0) {
      return null;
    }

    Calendar c = new GregorianCalendar();
    c.setTime(hireDate);
    c.set(Calendar.YEAR, year);
    Date birthDateOfThisYear = c.getTime();
    // 如果今年还没到入职周年日
    return today.before(birthDateOfThisYear) ? (diff - 1) : diff;
  }

  @Override
  public String getALBalance(Long staffId) {
    Integer yearOfToday = CalendarHelper.yearOfToday();
    AnnualPolicy annualPolicy = annualPolicyService.findAnnualPolicyByStaffIdAndYear(staffId,
        yearOfToday);
    BigDecimal alLeaveLogDays = leaveService.calculateAlLeaveLogDays(annualPolicy.getId());
    BigDecimal tfLeaveLogDays = leaveService.calculateTfLeaveLogDays(annualPolicy.getId());
    BigDecimal sum = MathHelper.sum(annualPolicy.getInitAlDays(), alLeaveLogDays,
        annualPolicy.getTfLeave(), tfLeaveLogDays);
    // RoundingMode.DOWN truncates toward zero: 12.5 gives "12" and -0.5 gives "0".
    return StringHelper.toString(MathHelper.subtract(sum,
        new BigDecimal(annualPolicy.getAlDaysUsed())).setScale(0, RoundingMode.DOWN));
  }

  @Override
  public void handleHireDate(Long staffId, Date oldHireDate, Date newHireDate) {
    if (oldHireDate == null || newHireDate == null || oldHireDate.equals(newHireDate)) {
      return;
    }

    // Moves the first position record, the earliest effective on or before the old hire date, to
    // the new hire date.
    PositionRecord positionRecord = findFirstPositionRecord(staffId, oldHireDate);
    if (positionRecord.getId() != null) {
      positionRecord.setEffectiveDate(newHireDate);
      dao.saveOrUpdate(positionRecord);
    }

    // An earlier hire date adds attendance rows for the dates CalendarHelper.getDatesBetween
    // yields from the new date to the old one.
    if (oldHireDate.after(newHireDate)) {
      Date[] dates = CalendarHelper.getDatesBetween(newHireDate, oldHireDate);
      for (Date date : dates) {
        attendanceService.createAttendance(date, staffId);
      }
      return;
    }

    // A later hire date deletes attendance from the old hire date through the day before the new
    // one. Example: old day 10, new day 15, deletes days 10 to 14.
    Date end = CalendarHelper.increaseDays(newHireDate, -1);
    List<Attendance> attendances = dao.list(
        Attendance.class,
        Arrays.asList(Restrictions.eq("staff.id", staffId),
            Restrictions.between("date", oldHireDate, end)));
    for (Attendance attendance : attendances) {
      dao.delete(attendance);
    }
  }

}
