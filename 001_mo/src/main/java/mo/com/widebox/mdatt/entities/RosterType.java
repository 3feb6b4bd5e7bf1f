/*
 * Describes a shift pattern with up to two duty periods, each with a start and end time, per-punch
 * ignore flags and flags that put a time on the following day, plus an effective/invalid date
 * window and an optional department. The transient getters derive values from these stored fields:
 * worked hours (getHour via calculateMin), the punch window around a given day (getDateRange via
 * getStartTime, getLastTime and calculateTime), display text and CSS classes. Ids in
 * DEFAULT_TYPE_IDS mark built-in day-off, travel and tune-off types, which skip the time-based
 * branches of getDateRange and the text getters. Instances sort by seq and act as option models,
 * with id as the value and code plus name as the label.
 */
package mo.com.widebox.mdatt.entities;

import info.privonor.tapestry5.AbstractOptionModel;
import info.privonor.utils.CalendarHelper;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.internal.ApplicationConstants;
import mo.com.widebox.mdatt.internal.StringHelper;
import mo.com.widebox.mdatt.internal.TimeHelper;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 排班類型
 */
@Entity(name = "t_RosterType")
public class RosterType extends AbstractOptionModel implements
		info.privonor.hibernate.Entity, Comparable<RosterType> {

	private static final long serialVersionUID = 1L;

	private Long id;

	private Department department;

	private Integer seq;

	private String code;

	private String chiName;

	private Date dutyTimeBegin1;

	private Date dutyTimeEnd1;

	private Date dutyTimeBegin2;

	private Date dutyTimeEnd2;

	private Boolean startIgnore;

	private Boolean endIgnore;

	private Boolean startIgnore2;

	private Boolean endIgnore2;

	/**
	 * True when dutyTimeEnd1 falls on the day after the shift date; getDutyTimeEnd1Text, getHour,
	 * isNextDateOfEndTime and getWorkOnMidnight read it as a primitive boolean.
	 */
	private Boolean endNextDate;

	/**
	 * True when dutyTimeBegin2 falls on the next day; decides both the begin2 text marker and
	 * whether getHour adds a day to period 2.
	 */
	private Boolean startNextDate2;

	private Boolean endNextDate2;

	private Date effectiveDate;

	private Date invalidDate;

	@Inject
	public RosterType() {
	}

	public RosterType(Long id) {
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

	public void setDepartmentId(Long id) {
		// Builds a Department that carries only the id, so a form can set the association from an
		// id alone; a null id clears the department.
		setDepartment(id == null ? null : new Department(id));
	}

	@Transient
	public String getDepartmentText() {
		return department == null ? "" : department.getLabel();
	}
	
	@Transient
	public String getDepartmentCode() {
		return department == null ? "" : department.getCode();
	}

	@Validate("required")
	public Integer getSeq() {
		return seq;
	}

	public void setSeq(Integer seq) {
		this.seq = seq;
	}

	@Validate("required,regexp=^[A-Za-z0-9]+$")
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Validate("required")
	public String getChiName() {
		return chiName;
	}

	public void setChiName(String chiName) {
		this.chiName = chiName;
	}

	public Date getDutyTimeBegin1() {
		return dutyTimeBegin1;
	}

	public void setDutyTimeBegin1(Date dutyTimeBegin1) {
		this.dutyTimeBegin1 = dutyTimeBegin1;
	}

	@Transient
	public String getDutyTimeBegin1Text() {
		return StringHelper.formatTime(dutyTimeBegin1);
	}

	public Date getDutyTimeEnd1() {
		return dutyTimeEnd1;
	}

	public void setDutyTimeEnd1(Date dutyTimeEnd1) {
		this.dutyTimeEnd1 = dutyTimeEnd1;
	}

	@Transient
	public String getDutyTimeEnd1Text() {
		// Appends the next-day marker when endNextDate is set; getDutyTimeBegin2Text and
		// getDutyTimeEnd2Text do the same with their own flags.
		return StringHelper.formatTime(dutyTimeEnd1)
				+ (endNextDate ? "(跨日)" : "");
	}

	public Date getDutyTimeBegin2() {
		return dutyTimeBegin2;
	}

	public void setDutyTimeBegin2(Date dutyTimeBegin2) {
		this.dutyTimeBegin2 = dutyTimeBegin2;
	}

	@Transient
	public String getDutyTimeBegin2Text() {
		return StringHelper.formatTime(dutyTimeBegin2)
				+ (startNextDate2 ? "(跨日)" : "");
	}

	public Date getDutyTimeEnd2() {
		return dutyTimeEnd2;
	}

	public void setDutyTimeEnd2(Date dutyTimeEnd2) {
		this.dutyTimeEnd2 = dutyTimeEnd2;
	}

	@Transient
	public String getDutyTimeEnd2Text() {
		return StringHelper.formatTime(dutyTimeEnd2)
				+ (endNextDate2 ? "(跨日)" : "");
	}

	/**
	 * Sums the minutes of period 1 and period 2 and hands the total to TimeHelper.formatHour; a
	 * period with a missing time adds 0.
	 */
	@Transient
	public BigDecimal getHour() {
		int amMinutes = 0;
		int pmMinutes = 0;
		if (dutyTimeBegin1 != null && dutyTimeEnd1 != null) {
			amMinutes = calculateMin(dutyTimeEnd1, dutyTimeBegin1, endNextDate);
		} else if (dutyTimeBegin1 != null && dutyTimeEnd2 != null) {
			return TimeHelper.formatHour(calculateMin(dutyTimeEnd2,
					dutyTimeBegin1, endNextDate2));
		}
		if (dutyTimeBegin2 != null && dutyTimeEnd2 != null) {
			// A day is added only when the end crosses midnight and the start does not; when
			// begin2 and end2 are both on the next day, their plain difference already gives the
			// length.
			pmMinutes = calculateMin(dutyTimeEnd2, dutyTimeBegin2, !startNextDate2 && endNextDate2);
		}

		int totalMinutes = amMinutes + pmMinutes;
		return TimeHelper.formatHour(totalMinutes);
	}

	/**
	 * Difference minuend minus subtrahend from TimeHelper.minusMinutes, plus DEFAULT_HOUR_OF_DAY
	 * hours in minutes when the end lies on the next day.
	 */
	private int calculateMin(Date minuendDate, Date subtrahendDate,
			boolean nextDate) {
		return TimeHelper.minusMinutes(minuendDate, subtrahendDate)
				+ (nextDate ? ApplicationConstants.DEFAULT_HOUR_OF_DAY * 60 : 0);
	}

	public Boolean getStartIgnore() {
		// A null flag reads as false, so every ignore getter returns false for an unset value.
		return startIgnore == null ? false : startIgnore.booleanValue();
	}

	public void setStartIgnore(Boolean startIgnore) {
		this.startIgnore = startIgnore;
	}

	public Boolean getEndIgnore() {
		return endIgnore == null ? false : endIgnore.booleanValue();
	}

	public void setEndIgnore(Boolean endIgnore) {
		this.endIgnore = endIgnore;
	}

	public Boolean getStartIgnore2() {
		return startIgnore2 == null ? false : startIgnore2.booleanValue();
	}

	public void setStartIgnore2(Boolean startIgnore2) {
		this.startIgnore2 = startIgnore2;
	}

	public Boolean getEndIgnore2() {
		return endIgnore2 == null ? false : endIgnore2.booleanValue();
	}

	public void setEndIgnore2(Boolean endIgnore2) {
		this.endIgnore2 = endIgnore2;
	}

	public Boolean getEndNextDate() {
		return endNextDate;
	}

	public void setEndNextDate(Boolean endNextDate) {
		this.endNextDate = endNextDate;
	}

	public Boolean getStartNextDate2() {
		return startNextDate2;
	}

	public void setStartNextDate2(Boolean startNextDate2) {
		this.startNextDate2 = startNextDate2;
	}

	public Boolean getEndNextDate2() {
		return endNextDate2;
	}

	public void setEndNextDate2(Boolean endNextDate2) {
		this.endNextDate2 = endNextDate2;
	}

	@Validate("required")
	public Date getEffectiveDate() {
		return effectiveDate;
	}

	public void setEffectiveDate(Date effectiveDate) {
		this.effectiveDate = effectiveDate;
	}
	
	@Transient
	public String getEffectiveDateText() {
		return StringHelper.format(effectiveDate);
	}

	public Date getInvalidDate() {
		return invalidDate;
	}

	public void setInvalidDate(Date invalidDate) {
		this.invalidDate = invalidDate;
	}

	@Transient
	public String getInvalidDateText() {
		return StringHelper.format(invalidDate);
	}

	
	@Transient
	public Date getStartTime(){
		// First punch of the shift: dutyTimeBegin1, or dutyTimeBegin2 for a type that has only a
		// second period.
		return dutyTimeBegin1 == null ? dutyTimeBegin2
				: dutyTimeBegin1;
	}
	
	@Transient
	public boolean isNextDateOfStartTime(){
		// Only a start taken from period 2 can be on the next day; a start from dutyTimeBegin1 is
		// always treated as the shift date.
		return dutyTimeBegin1 == null ? startNextDate2
				: false;
	}
	
	@Transient
	public Date getEndTime(){
		// Falls back to dutyTimeEnd1 when no second period end exists; isNextDateOfEndTime picks
		// the matching flag the same way.
		return dutyTimeEnd2 == null ? dutyTimeEnd1 : dutyTimeEnd2;		
	}
	
	
	@Transient
	public boolean isNextDateOfEndTime(){
		return dutyTimeEnd2 == null ? endNextDate : endNextDate2;		
	}
	
	@Transient
	public boolean getWorkOnMidnight(){
		// True when any of the three next-day flags is set, whatever the ignore flags say, unlike
		// isNextDateOfLastTime.
		if(getStartNextDate2() || getEndNextDate() || getEndNextDate2()){
			return true;
		}else{
			return false;
		}
	}
	
	
	@Transient
	public Date getLastTime(){
		// Latest configured time: dutyTimeEnd2, else dutyTimeBegin2, else dutyTimeEnd1; a type
		// with only dutyTimeBegin1 yields null.
		return dutyTimeEnd2 != null ? dutyTimeEnd2 : 
			(dutyTimeBegin2 != null ? dutyTimeBegin2:dutyTimeEnd1);
	}
	
	
	@Transient
	public boolean isNextDateOfLastTime(){
		// A next-day flag counts only when its own punch is not ignored, so an ignored overnight
		// end does not push the window end into the next day.
		if(!getEndIgnore() && endNextDate
				|| !getStartIgnore2() && startNextDate2
				|| !getEndIgnore2() && endNextDate2){
			return true;
		}else {
			return false;
		}
	}
		
	
	
	/**
	 * Offsets applied by calculateTime: the window opens 29 minutes before the start time and
	 * closes 60 minutes after the last time.
	 */
	public static final Integer EARLY_MINUTE = -29;
	public static final Integer DELAY_MINUTE = 60;
	
	
	@Transient
	public Date[] getDateRange(Date currentDate){
		// Built-in types and types with every punch ignored get the whole calendar day, from
		// currentDate to one day later.
		if(DEFAULT_TYPE_IDS.contains(id) || isAllIgnore()){
			return new Date[]{currentDate, CalendarHelper.increaseDays(currentDate, 1)};
		}		
		Date startTime = getStartTime();			
		// Without a start time the window begins at currentDate; without a last time it ends one
		// day after currentDate.
		Date begin = startTime == null ? currentDate :
					calculateTime(currentDate, startTime, true);
		Date lastTime = getLastTime();
		Date end = lastTime == null ? CalendarHelper.increaseDays(currentDate, 1) :
					calculateTime(currentDate, lastTime, false);
		return new Date[]{begin, end};
	}
	
	
	@Transient
	private boolean isAllIgnore(){
		if(getStartIgnore() && getEndIgnore() && getStartIgnore2() && getEndIgnore2()){
			return true;
		}else {
			return false;
		}
	}
	
	@Transient
	private Date calculateTime(Date currentDate, Date time, boolean isBegin){
		// Places the time-of-day of time onto currentDate. For example, a start of 09:00 gives
		// 08:31 and a last time of 18:00 gives 19:00 on currentDate.
		Calendar calendar = new GregorianCalendar();
		Calendar timeCalendar = new GregorianCalendar();
		timeCalendar.setTime(time);
		boolean isNextDate = isBegin? isNextDateOfStartTime():isNextDateOfLastTime();
		calendar.setTime(currentDate);
		// Next-day times add DEFAULT_HOUR_OF_DAY hours; the lenient GregorianCalendar rolls an
		// hour above 23 into the following day, and rolls a negative minute back into the previous
		// hour (a 00:10 start gives 23:41 on the day before).
		calendar.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY) +  
				(isNextDate ? ApplicationConstants.DEFAULT_HOUR_OF_DAY:0));
		calendar.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE) + 
				(isBegin ? EARLY_MINUTE : DELAY_MINUTE));
		// Seconds and milliseconds are cleared so the bounds are whole minutes, whatever
		// currentDate carried.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
	
	@Transient
	public String getLabel() {
		// Option label is the code, followed by "-" and chiName only when the name is not blank.
		return code
				+ (StringHelper.isNotBlank(chiName) ? "-" + chiName : "");
	}

	@Transient
	public Object getValue() {
		return id;
	}

	@Transient
	public String getRosterTypeText() {
		String result = "";
		// Built-in types show only their name, without times.
		if(id != null && DEFAULT_TYPE_IDS.contains(id)){
			return chiName;
		}
		// Fully exempt types show chiName, falling back to a fixed exemption text when the name is
		// blank.
		if(getStartIgnore() && getEndIgnore() 
					&& getStartIgnore2() && getEndIgnore2()){
			return StringHelper.isNotBlank(chiName) ?  
					chiName : "豁免打卡"; 
		}
		// Otherwise each present time is listed in order, tagged with the (上) or (下) marker;
		// missing times are simply left out.
		if (getDutyTimeBegin1() != null) {
			result += getDutyTimeBegin1Text() + "(上) ";
		}
		if (getDutyTimeEnd1() != null) {
			result += getDutyTimeEnd1Text() + "(下) ";
		}
		if (getDutyTimeBegin2() != null) {
			result += getDutyTimeBegin2Text() + "(上) ";
		}
		if (getDutyTimeEnd2() != null) {
			result += getDutyTimeEnd2Text() + "(下)";
		}
		return result;
	}
	
	
	@Transient
	public String getRosterTypeText2() {
		// A null invalidDate yields an open-ended range text; built-in types get no range appended
		// at all.
		String dateRange = invalidDate == null ? " (" + getEffectiveDateText() + " - 長期)"
				:" (" + getEffectiveDateText() + " ~ " + getInvalidDateText() + ")";
		return getRosterTypeText() + 
				(DEFAULT_TYPE_IDS.contains(id) ? "" : dateRange) ; 
	}

	@Transient
	public String getTypeInfo(){
		return getRosterTypeText();
	}
	
	@Transient
	public Integer getBeginYear(){
		// With no effectiveDate the begin year and month fall back to today, while getEndYear and
		// getEndMonth return null when invalidDate is unset.
		return effectiveDate != null ? CalendarHelper.getYear(effectiveDate) : 
			CalendarHelper.yearOfToday();
	}

	@Transient
	public Integer getBeginMonth(){
		// Adds one to the month value that CalendarHelper returns.
		return effectiveDate != null ? CalendarHelper.getMonth(effectiveDate) + 1
				: CalendarHelper.monthOfToday() + 1;
	}
	

	@Transient
	public Integer getEndYear(){
		return invalidDate != null ? CalendarHelper.getYear(invalidDate) : null;
	}

	@Transient
	public Integer getEndMonth(){
		return invalidDate != null ? CalendarHelper.getMonth(invalidDate) + 1 : null;
	}
	
	@Transient
	public String getBegin1Css(){
		// Each ignored punch column gets the punch-ignore CSS class so the view can style it
		// apart.
		return getStartIgnore() ? "punch-ignore":"";
	}
	
	@Transient
	public String getEnd1Css(){
		return getEndIgnore() ? "punch-ignore":"";
	}

	@Transient
	public String getBegin2Css(){
		return getStartIgnore2() ? "punch-ignore":"";
	}
	
	@Transient
	public String getEnd2Css(){
		return getEndIgnore2() ? "punch-ignore":"";
	}
	
	@Transient
	public String getCodeCss(){
		// The MH code is checked before the built-in ids, so it wins if both match.
		if(MH_CHAR.equals(getCode())){
			return "pre_MH";
		}else if(DAY_OFF_ID.equals(id)){
			return "pre_day_off";
		}else if(T_ID.equals(id)){
			return "pre_travel";
		}else if(TUNE_OFF_ID.equals(id)){
			return "pre_tune_off";
		}else {
			return "";
		}
	}
	
	@Override
	public int compareTo(RosterType other) {
		// Orders by seq only; CompareToBuilder places a null seq before any non-null one, and
		// types with equal seq compare as 0 whatever their ids.
		return new CompareToBuilder().append(seq, other.getSeq())
				.toComparison();
	}
	
	/**T=travel, O=Day Off, TO=Tune Off**/
	public static final String DAY_OFF_CHAR = "O";
	public static final String DAY_OFF_ZH_CHAR = "輪";
	public static final String TUNE_OFF_CHAR = "TO";
	public static final String TUNE_OFF_ZH_CHAR = "調";
	public static final String T_CHAR = "T";
	
	public static final String MH_CHAR = "MH";
	
	/**
	 * Built-in types use the fixed ids -2, -1 and 0, matched by equals throughout this class.
	 */
	public static final Long TUNE_OFF_ID = new Long(-2);
	
	public static final Long T_ID = new Long(-1);
	
	public static final Long DAY_OFF_ID = new Long(0);
	
	/**
	 * Day-off codes in both Latin and Chinese forms; the travel code T is not among them.
	 */
	public static final List<String> DAY_OFF_CHARS = Arrays.asList(DAY_OFF_CHAR, 
															DAY_OFF_ZH_CHAR,
															TUNE_OFF_CHAR,
															TUNE_OFF_ZH_CHAR);
	
	public static final List<String> DEFAULT_TYPE_CHARS = 
			Arrays.asList(DAY_OFF_CHAR, T_CHAR, TUNE_OFF_CHAR);

	
	/**
	 * Checked by getDateRange, getRosterTypeText, getRosterTypeText2 and getCodeCss to route
	 * built-in types away from time-based logic.
	 */
	public static final List<Long> DEFAULT_TYPE_IDS = 
			Arrays.asList(DAY_OFF_ID, T_ID, TUNE_OFF_ID);

	
}
