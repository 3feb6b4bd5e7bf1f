/*
 * Persists one assignment of a Staff member to an AdvancedRoster, with the same id-reference
 * accessors as the roster entity so each side can be set from a plain id. The remaining @Transient
 * getters read through to the staff record for display and return "" or null when no staff is
 * attached.
 */
package mo.com.widebox.mdatt.entities;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.entities.enums.Gender;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;

import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_AdvancedRosterStaff")
public class AdvancedRosterStaff implements info.privonor.hibernate.Entity
{

	private static final long serialVersionUID = 1L;

	private Long id;

	private AdvancedRoster advancedRoster;

	private Staff staff;

	/**
	 * This constructor is marked for Tapestry IoC constructor selection and is also the
	 * no-argument constructor that JPA instantiates.
	 */
	@Inject
	public AdvancedRosterStaff()
	{
	}

	public AdvancedRosterStaff(Long id)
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

	@ManyToOne(fetch = FetchType.EAGER)
	public AdvancedRoster getAdvancedRoster()
	{
		return advancedRoster;
	}

	public void setAdvancedRoster(AdvancedRoster roster)
	{
		this.advancedRoster = roster;
	}

	@Transient
	public Long getAdvancedRosterId()
	{
		return this.advancedRoster == null ? null : this.advancedRoster.getId();
	}

	/**
	 * Attaches an AdvancedRoster built with its id-only constructor, or clears the link when given
	 * null.
	 */
	public void setAdvancedRosterId(Long id)
	{
		this.setAdvancedRoster(id == null ? null : new AdvancedRoster(id));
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
		return this.staff == null ? null : this.staff.getId();
	}

	public void setStaffId(Long id)
	{
		this.setStaff(id == null ? null : new Staff(id));
	}

	@Transient
	public String getStaffNo()
	{
		return this.staff == null ? "" : this.staff.getStaffNo();
	}

	@Transient
	public String getChiName()
	{
		return this.staff == null ? "" : this.staff.getChiName();
	}

	@Transient
	public Gender getGender()
	{
		return this.staff == null ? null : this.staff.getGender();
	}

	/**
	 * Returns the staff member's formatted hire date text rather than a Date, and gives null, not
	 * "", when no staff is attached.
	 */
	@Transient
	public String getHireDate()
	{
		return this.staff == null ? null : this.staff.getHireDateText();
	}

	@Transient
	public StaffStatus getStaffStatus()
	{
		return this.staff == null ? null : this.staff.getStaffStatus();
	}

	/**
	 * Returns the department code and, below, the position code as strings, not the Department or
	 * Position objects.
	 */
	@Transient
	public String getDepartment()
	{
		return this.staff == null ? "" : this.staff.getDepartmentCode();
	}

	@Transient
	public String getPosition()
	{
		return this.staff == null ? "" : this.staff.getPositionCode();
	}

}
