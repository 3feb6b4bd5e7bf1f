/*
 * Persists one period of a staff member's placement: department, position, grading and roster
 * type, the dates that open and close it, its status and a reason for the move. The staff link and
 * the four placement links are eager many-to-one. Each has an id setter that swaps in an id-only
 * stub, and a Text getter that returns the linked label or an empty string. Staff details such as
 * number, name, gender, hire date and staff status are read through the staff link for listing.
 * Records sort by staff number, then by effective date with the newest first.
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

import mo.com.widebox.mdatt.entities.enums.Gender;
import mo.com.widebox.mdatt.entities.enums.PositionStatus;
import mo.com.widebox.mdatt.entities.enums.StaffStatus;
import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_PositionRecord")
public class PositionRecord implements info.privonor.hibernate.Entity, Comparable<PositionRecord> {
	private static final long serialVersionUID = 1L;
	
	private Long id;
	// 员工
	private Staff staff;
	// 部门
	private Department department;
	// 职位
	private Position position;
	// 等级
	private Grading grading;
	// 排班类型
	private RosterType rosterType;
    // 生效日期
    private Date effectiveDate;
    // 结束日期
    private Date endDate;
    // 离职日期
    private Date resignationDate;
    // 辞退日期
    private Date terminatedDate;
    // 状态
    private PositionStatus status;
    // 调职原因
    private String moveReason;
    
	@Inject
	public PositionRecord() {
	}

	public PositionRecord(Long id) {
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
		return staff==null? null : staff.getId();
	}
	
	public void setStaffId(Long id) {
		this.setStaff(id==null? null : new Staff(id));
	}
	
	@Transient
	public String getStaffNo() {
		return staff==null? "" : staff.getStaffNo();
	}
	
	@Transient
	public String getChiName() {
		return staff==null? "" : staff.getChiName();
	}

	/**
	 * Unlike the Text getters, gender, hire date and staff status return null, not an empty
	 * string, when no staff is linked.
	 */
	@Transient
	public Gender getGender() {
		return staff==null? null : staff.getGender();
	}
	
	/**
	 * Returns the staff's formatted hire-date text, not a Date.
	 */
	@Transient
	public String getHireDate() {
		return staff==null? null : staff.getHireDateText();
	}
	
	@Transient
	public StaffStatus getStaffStatus() {
		return staff==null? null : staff.getStaffStatus();
	}
	
	/**
	 * Eager fetch loads the department with each PositionRecord, so getDepartmentText can show the
	 * label without another query.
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
		return department==null? null : department.getId();
	}
	
	/**
	 * Same stub pattern as setStaffId: a null id clears the department, and any other id makes a
	 * Department that holds only that id.
	 */
	public void setDepartmentId(Long id) {
		this.setDepartment(id==null? null : new Department(id));
	}
	
	@Transient
	public String getDepartmentText() {
		return department==null? "" : department.getLabel();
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
		return position==null? null : position.getId();
	}
	
	public void setPositionId(Long id) {
		this.setPosition(id==null? null : new Position(id));
	}
	
	@Transient
	public String getPositionText() {
		return position==null? "" : position.getLabel();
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
		return grading==null? null : grading.getId();
	}
	
	public void setGradingId(Long id) {
		this.setGrading(id==null? null : new Grading(id));
	}
	
	@Transient
	public String getGradingText() {
		return grading==null? "" : grading.getLabel();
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
		return rosterType==null? null : rosterType.getId();
	}
	
	public void setRosterTypeId(Long id) {
		this.setRosterType(id==null? null : new RosterType(id));
	}
	
	@Transient
	public String getRosterTypeText() {
		return rosterType==null? "" : rosterType.getLabel();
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

	/**
	 * Sorts by staff number ascending, then by effective date with the operands swapped so that
	 * later dates come first. For example, two records of one staff effective on day 10 and day 20
	 * sort with day 20 first. This record's staff must be set, because staff.getStaffNo() is
	 * called on it directly; obj's staff may be null, since its getStaffNo then gives an empty
	 * string.
	 */
	@Override
	public int compareTo(PositionRecord obj) {
		return new CompareToBuilder().append(staff.getStaffNo(), obj.getStaffNo()).append(obj.getEffectiveDate(), effectiveDate).toComparison();
	}

    /**
     * endDate, resignationDate and terminatedDate have no required check, so each may be null, and
     * their Text getters then pass null to StringHelper.format.
     */
    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
    
    @Transient
    public String getEndDateText() {
    	return StringHelper.format(endDate);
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

    /**
     * Stored by constant name, so renaming a PositionStatus constant leaves saved rows that no
     * longer match any constant.
     */
    @Enumerated(EnumType.STRING)
    @Validate("required")
    public PositionStatus getStatus() {
        return status;
    }

    public void setStatus(PositionStatus status) {
        this.status = status;
    }

    /**
     * moveReason has no column definition, so it gets the provider's default string column length.
     */
    public String getMoveReason() {
        return moveReason;
    }

    public void setMoveReason(String moveReason) {
        this.moveReason = moveReason;
    }
}
