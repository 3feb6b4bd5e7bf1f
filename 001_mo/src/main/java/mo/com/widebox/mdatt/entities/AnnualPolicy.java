/*
 * Persists one staff member's leave figures for a given year: an opening annual leave allowance,
 * whole-day usage counters for each kind of leave, and two decimal balances. The no-argument
 * constructor starts every counter at zero, and most numeric getters also turn a stored null into
 * zero, so those getters never return null. Staff details come through @Transient read-through
 * getters that return "" or null when no staff is set. LEAVE_TYPE_ARRAY_ID gives a fixed order of
 * LeaveType ids.
 */
package mo.com.widebox.mdatt.entities;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_AnnualPolicy")
public class AnnualPolicy implements info.privonor.hibernate.Entity
{

	private static final long serialVersionUID = 1L;

	private Long id;

	private Integer year;

	private Staff staff;

	private BigDecimal initAlDays;

	private Integer alDaysUsed;

	private Integer slDaysUsed;

	private Integer mlDaysUsed;

	private Integer maDaysUsed;

	private Integer smDaysUsed;

	private Integer clDaysUsed;

	private Integer coDaysUsed;

	private Integer plDaysUsed;

	private Integer cl2DaysUsed;

	private BigDecimal tfLeave;

	private BigDecimal clBalance;

	private Boolean manual;

	/**
	 * Arrays.asList returns a fixed-size list, so add or remove on this shared constant throws
	 * UnsupportedOperationException. It holds ten ids, including LS_ID, which has no usage counter
	 * in this class.
	 */
	public static final List<Long> LEAVE_TYPE_ARRAY_ID = Arrays.asList(LeaveType.AL_ID, LeaveType.PL_ID,
			LeaveType.MA_ID, LeaveType.ML_ID, LeaveType.SM_ID, LeaveType.CO_ID, LeaveType.SL_ID, LeaveType.LS_ID,
			LeaveType.CL_ID, LeaveType.CL2_ID);

	@Inject
	public AnnualPolicy()
	{
		alDaysUsed = 0;
		slDaysUsed = 0;
		mlDaysUsed = 0;
		maDaysUsed = 0;
		smDaysUsed = 0;
		clDaysUsed = 0;
		coDaysUsed = 0;
		plDaysUsed = 0;
		cl2DaysUsed = 0;
		tfLeave = BigDecimal.ZERO;
		clBalance = BigDecimal.ZERO;
		manual = false;
	}

	/**
	 * Sets only the key and leaves every other field null. The getters for the allowance and the
	 * first eight counters still report zero, while cl2DaysUsed, tfLeave, clBalance and manual
	 * read as null.
	 */
	public AnnualPolicy(Long id)
	{
		this.id = id;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO)
	@Override
	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	};

	@Validate("required")
	public Integer getYear()
	{
		return year;
	}

	public void setYear(Integer year)
	{
		this.year = year;
	}

	@ManyToOne(fetch = FetchType.EAGER)
	public Staff getStaff()
	{
		return staff;
	}

	public void setStaff(Staff staff)
	{
		this.staff = staff;
	}

	@Transient
	public Long getStaffId()
	{
		return staff == null ? null : staff.getId();
	}

	public void setStaffId(Long id)
	{
		this.setStaff(id == null ? null : new Staff(id));
	}

	@Transient
	public String getStaffInfo()
	{
		return staff == null ? "" : staff.getStaffInfo();
	}

	@Transient
	public String getStaffNo()
	{
		return this.staff == null ? "" : staff.getStaffNo();
	}

	@Transient
	public String getStaffChiName()
	{
		return this.staff == null ? "" : staff.getChiName();
	}

	@Transient
	public String getStaffEngName()
	{
		return this.staff == null ? "" : staff.getEngName();
	}

	/**
	 * Returns an empty new Department when no staff is set, while getPosition returns null in the
	 * same case, so callers must handle the two differently.
	 */
	@Transient
	public Department getDepartment()
	{
		return this.staff == null ? new Department() : staff.getDepartment();
	}

	@Transient
	public String getDepartmentText()
	{
		return this.staff == null ? "" : staff.getDepartmentText();
	}

	@Transient
	public Position getPosition()
	{
		return this.staff == null ? null : staff.getPosition();
	}

	@Transient
	public String getPositionText()
	{
		return this.staff == null ? "" : staff.getPositionText();
	}

	@Transient
	public Date getHireDate()
	{
		return this.staff == null ? null : staff.getHireDate();
	}

	@Transient
	public String getHireDateText()
	{
		return this.staff == null ? "" : staff.getHireDateText();
	}

	/**
	 * The value is a BigDecimal, so the allowance can hold a fraction of a day such as 7.5, and a
	 * missing value reads as zero.
	 */
	@Validate("required")
	public BigDecimal getInitAlDays()
	{
		return initAlDays == null ? BigDecimal.ZERO : initAlDays;
	}

	public void setInitAlDays(BigDecimal initAlDays)
	{
		this.initAlDays = initAlDays;
	}

	/**
	 * With property access, this zero fallback is also what JPA writes when the field is null.
	 */
	public Integer getAlDaysUsed()
	{
		return alDaysUsed == null ? 0 : alDaysUsed;
	}

	public void setAlDaysUsed(Integer alDaysUsed)
	{
		this.alDaysUsed = alDaysUsed;
	}

	public Integer getSlDaysUsed()
	{
		return slDaysUsed == null ? 0 : slDaysUsed;
	}

	public void setSlDaysUsed(Integer slDaysUsed)
	{
		this.slDaysUsed = slDaysUsed;
	}

	public Integer getMlDaysUsed()
	{
		return mlDaysUsed == null ? 0 : mlDaysUsed;
	}

	public void setMlDaysUsed(Integer mlDaysUsed)
	{
		this.mlDaysUsed = mlDaysUsed;
	}

	public Integer getMaDaysUsed()
	{
		return maDaysUsed == null ? 0 : maDaysUsed;
	}

	public void setMaDaysUsed(Integer maDaysUsed)
	{
		this.maDaysUsed = maDaysUsed;
	}

	public Integer getSmDaysUsed()
	{
		return smDaysUsed == null ? 0 : smDaysUsed;
	}

	public void setSmDaysUsed(Integer smDaysUsed)
	{
		this.smDaysUsed = smDaysUsed;
	}

	public Integer getClDaysUsed()
	{
		return clDaysUsed == null ? 0 : clDaysUsed;
	}

	public void setClDaysUsed(Integer clDaysUsed)
	{
		this.clDaysUsed = clDaysUsed;
	}

	public Integer getCoDaysUsed()
	{
		return coDaysUsed == null ? 0 : coDaysUsed;
	}

	public void setCoDaysUsed(Integer coDaysUsed)
	{
		this.coDaysUsed = coDaysUsed;
	}

	public Integer getPlDaysUsed()
	{
		return plDaysUsed == null ? 0 : plDaysUsed;
	}

	public void setPlDaysUsed(Integer plDaysUsed)
	{
		this.plDaysUsed = plDaysUsed;
	}

	/**
	 * Returns the field as it is, so it can be null on an instance made by the id-only constructor
	 * or loaded from a null column.
	 */
	public Integer getCl2DaysUsed()
	{
		return cl2DaysUsed;
	}

	public void setCl2DaysUsed(Integer cl2DaysUsed)
	{
		this.cl2DaysUsed = cl2DaysUsed;
	}

	/**
	 * tfLeave and clBalance are decimals and, unlike the whole-day counters, have no null
	 * fallback.
	 */
	public BigDecimal getTfLeave()
	{
		return tfLeave;
	}

	public void setTfLeave(BigDecimal tfLeave)
	{
		this.tfLeave = tfLeave;
	}

	public BigDecimal getClBalance()
	{
		return clBalance;
	}

	public void setClBalance(BigDecimal clBalance)
	{
		this.clBalance = clBalance;
	}

	/**
	 * The field is a boxed Boolean, set to false by the no-argument constructor and left null by
	 * the id-only one.
	 */
	public Boolean getManual()
	{
		return manual;
	}

	public void setManual(Boolean manual)
	{
		this.manual = manual;
	}

}
