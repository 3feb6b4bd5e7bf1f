/*
 * Persists a roster pattern made of seven RosterType slots, a department, begin and end dates, a
 * validity flag and a description. Mapping annotations sit on the getters, so JPA reads and writes
 * the entity through them, and each derived getter is marked @Transient so it is not mapped as a
 * column. Each slot and the department has an id setter that attaches a reference built from the
 * id alone, so the link can be set from a plain id. Each also has code and label getters that
 * return "" when the slot is empty. getRosterText joins the seven codes into one line.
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
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_AdvancedRoster")
public class AdvancedRoster implements info.privonor.hibernate.Entity
{

	private static final long serialVersionUID = 1L;

	private Long id;

	private String description;

	private Date createDate;

	private Date beginDate;

	private Date endDate;

	private YesOrNo valid;

	private RosterType type1;

	private RosterType type2;

	private RosterType type3;

	private RosterType type4;

	private RosterType type5;

	private RosterType type6;

	private RosterType type7;

	private Department department;

	@Inject
	public AdvancedRoster()
	{
	}

	/**
	 * Creates an instance that carries only its key, as AdvancedRosterStaff.setAdvancedRosterId
	 * does to point at an existing roster without querying for it.
	 */
	public AdvancedRoster(Long id)
	{
		this.id = id;
	}

	/**
	 * AUTO leaves the choice of key generation strategy to the persistence provider, so the key is
	 * normally null until the entity is first saved.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	@Override
	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	/**
	 * Returns "" in place of null, and because JPA uses property access here, a null description
	 * is also written back as an empty string.
	 */
	public String getDescription()
	{
		return description == null ? "" : description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public Date getCreateDate()
	{
		return createDate;
	}

	public void setCreateDate(Date createDate)
	{
		this.createDate = createDate;
	}

	/**
	 * Formats the full timestamp with date and time through StringHelper, while the begin and end
	 * text getters use the plain StringHelper.format.
	 */
	@Transient
	public String getCreateDateText()
	{
		return StringHelper.formatDateAndTime(this.createDate);
	}

	/**
	 * The required check is applied by Tapestry's bean editor forms, not by the database mapping.
	 */
	@Validate("required")
	public Date getBeginDate()
	{
		return beginDate;
	}

	public void setBeginDate(Date beginDate)
	{
		this.beginDate = beginDate;
	}

	@Transient
	public String getBeginDateText()
	{
		return StringHelper.format(this.beginDate);
	}

	@Validate("required")
	public Date getEndDate()
	{
		return endDate;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}

	@Transient
	public String getEndDateText()
	{
		return StringHelper.format(endDate);
	}

	/**
	 * Stored as the constant's name rather than its ordinal, so reordering the YesOrNo constants
	 * leaves stored rows readable.
	 */
	@Enumerated(EnumType.STRING)
	@Validate("required")
	public YesOrNo getValid()
	{
		return valid;
	}

	public void setValid(YesOrNo valid)
	{
		this.valid = valid;
	}

	/**
	 * Eager fetching loads the RosterType together with the roster, so the code and label getters
	 * below can read it without a later lazy load.
	 */
	@ManyToOne(fetch=FetchType.EAGER)
	public RosterType getType1()
	{
		return type1;
	}

	public void setType1(RosterType type1)
	{
		this.type1 = type1;
	}

	@Transient
	public Long getType1Id()
	{
		// Reads the id from the attached RosterType and gives null, not "", when the slot is
		// empty.
		return this.type1 == null ? null : this.type1.getId();
	}

	/**
	 * A null id clears the slot, and any other id attaches a RosterType built from that id alone,
	 * which is enough to set the foreign key when the roster is saved.
	 */
	public void setType1Id(Long id)
	{
		this.setType1(id == null ? null : new RosterType(id));
	}

	@Transient
	public String getType1Code()
	{
		return this.type1 == null ? "" : this.type1.getCode();
	}

	@Transient
	public String getType1Text()
	{
		return this.type1 == null ? "" : this.type1.getLabel();
	}

	/**
	 * Slots two to seven repeat the slot-one pattern: an eager many-to-one reference, id
	 * accessors, and code and label getters that fall back to "".
	 */
	@ManyToOne(fetch=FetchType.EAGER)
	public RosterType getType2()
	{
		return type2;
	}

	public void setType2(RosterType type2)
	{
		this.type2 = type2;
	}

	@Transient
	public Long getType2Id()
	{
		return this.type2 == null ? null : this.type2.getId();
	}

	public void setType2Id(Long id)
	{
		this.setType2(id == null ? null : new RosterType(id));
	}

	@Transient
	public String getType2Code()
	{
		return this.type2 == null ? "" : this.type2.getCode();
	}

	@Transient
	public String getType2Text()
	{
		return this.type2 == null ? "" : this.type2.getLabel();
	}

	@ManyToOne(fetch=FetchType.EAGER)
	public RosterType getType3()
	{
		return type3;
	}

	public void setType3(RosterType type3)
	{
		this.type3 = type3;
	}

	@Transient
	public Long getType3Id()
	{
		return this.type3 == null ? null : this.type3.getId();
	}

	public void setType3Id(Long id)
	{
		this.setType3(id == null ? null : new RosterType(id));
	}

	@Transient
	public String getType3Code()
	{
		return this.type3 == null ? "" : this.type3.getCode();
	}

	@Transient
	public String getType3Text()
	{
		return this.type3 == null ? "" : this.type3.getLabel();
	}

	@ManyToOne(fetch=FetchType.EAGER)
	public RosterType getType4()
	{
		return type4;
	}

	public void setType4(RosterType type4)
	{
		this.type4 = type4;
	}

	@Transient
	public Long getType4Id()
	{
		return this.type4 == null ? null : this.type4.getId();
	}

	public void setType4Id(Long id)
	{
		this.setType4(id == null ? null : new RosterType(id));
	}

	@Transient
	public String getType4Code()
	{
		return this.type4 == null ? "" : this.type4.getCode();
	}

	@Transient
	public String getType4Text()
	{
		return this.type4 == null ? "" : this.type4.getLabel();
	}

	@ManyToOne(fetch=FetchType.EAGER)
	public RosterType getType5()
	{
		return type5;
	}

	public void setType5(RosterType type5)
	{
		this.type5 = type5;
	}

	@Transient
	public Long getType5Id()
	{
		return this.type5 == null ? null : this.type5.getId();
	}

	public void setType5Id(Long id)
	{
		this.setType5(id == null ? null : new RosterType(id));
	}

	@Transient
	public String getType5Code()
	{
		return this.type5 == null ? "" : this.type5.getCode();
	}

	@Transient
	public String getType5Text()
	{
		return this.type5 == null ? "" : this.type5.getLabel();
	}

	@ManyToOne(fetch=FetchType.EAGER)
	public RosterType getType6()
	{
		return type6;
	}

	public void setType6(RosterType type6)
	{
		this.type6 = type6;
	}

	@Transient
	public Long getType6Id()
	{
		return this.type6 == null ? null : this.type6.getId();
	}

	public void setType6Id(Long id)
	{
		this.setType6(id == null ? null : new RosterType(id));
	}

	@Transient
	public String getType6Code()
	{
		return this.type6 == null ? "" : this.type6.getCode();
	}

	@Transient
	public String getType6Text()
	{
		return this.type6 == null ? "" : this.type6.getLabel();
	}

	@ManyToOne(fetch=FetchType.EAGER)
	public RosterType getType7()
	{
		return type7;
	}

	public void setType7(RosterType type7)
	{
		this.type7 = type7;
	}

	@Transient
	public Long getType7Id()
	{
		return this.type7 == null ? null : this.type7.getId();
	}

	public void setType7Id(Long id)
	{
		this.setType7(id == null ? null : new RosterType(id));
	}

	@Transient
	public String getType7Code()
	{
		return this.type7 == null ? "" : this.type7.getCode();
	}

	@Transient
	public String getType7Text()
	{
		return this.type7 == null ? "" : this.type7.getLabel();
	}

	/**
	 * Every slot must be set before calling, because each type's getCode is called directly. With
	 * codes A to G the result is "A - B - C - D - E - F - G".
	 */
	@Transient
	public String getRosterText()
	{
		return type1.getCode() + " - " + type2.getCode() + " - " + type3.getCode() + " - " + type4.getCode()
				+ " - " + type5.getCode() + " - " + type6.getCode() + " - " + type7.getCode();
	}

	/**
	 * The department follows the same eager reference pattern as the type slots: an id setter
	 * attaches a bare Department, and the label getter returns "" when none is set.
	 */
	@ManyToOne(fetch=FetchType.EAGER)
	public Department getDepartment()
	{
		return department;
	}

	public void setDepartment(Department department)
	{
		this.department = department;
	}

	@Transient
	public Long getDepartmentId()
	{
		return this.department == null ? null : this.department.getId();
	}

	public void setDepartmentId(Long id)
	{
		this.setDepartment(id == null ? null : new Department(id));
	}

	@Transient
	public String getDepartmentText()
	{
		return this.department == null ? "" : this.department.getLabel();
	}

}
