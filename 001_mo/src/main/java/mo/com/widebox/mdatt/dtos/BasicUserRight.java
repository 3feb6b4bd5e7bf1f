/*
 * Persistent mapping of approver assignments, each slot holding a reference to a Staff row: one
 * attendance approver, plus an opinion giver and an approver for compensatory leave, for three
 * annual-leave levels, for other leave and for three sick-leave levels. Every slot follows the
 * same pattern: an eager many-to-one getter and setter, a transient id view that reads or replaces
 * the reference, and a transient text getter that renders the staff's Chinese name for display.
 * Each right's text getter first calls the text getter of the opinion with the same name and
 * number, then adds its own line. The text getters never return null, so callers can concatenate
 * them directly.
 */
package mo.com.widebox.mdatt.dtos;

import info.privonor.hibernate.Entity;

import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.entities.Staff;

import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * As a mapped superclass, these properties become columns of each subclass entity's table, and
 * this class has no table of its own.
 */
@MappedSuperclass
public class BasicUserRight implements Entity
{
    private static final long serialVersionUID = 1L;

    private Long id;
    /**
     * The attendance approver is the only slot without a paired opinion, so its text is never
     * prefixed by an opinion line.
     */
    private Staff attendanceRight;
    private Staff comLeaOpinion; // 補假
    private Staff comLeaRight;
    private Staff annLeaOpinion1; // 年假第一條
    private Staff annLeaRight1;
    private Staff annLeaOpinion2; // 年假第二條
    private Staff annLeaRight2;
    private Staff annLeaOpinion3; // 年假第三條
    private Staff annLeaRight3;
    private Staff leaveOpinion; // 其他假
    private Staff leaveRight;
    private Staff sickLeaveOpinion1; // 病假第一條
    private Staff sickLeaveRight1;
    private Staff sickLeaveOpinion2; // 病假第二條
    private Staff sickLeaveRight2;
    private Staff sickLeaveOpinion3; // 病假第3條
    private Staff sickLeaveRight3;

    /**
     * Fixed day-count thresholds. The third annual-leave level has two separate values, 15 and 20,
     * under different names.
     */
    public static final Integer MIN_DAYS_FOR_ANNUAL_LEAVE_RIGHT3 = 15;
    public static final Integer MIN_DAYS_FOR_ANNUAL_LEAVE_RIGHT3_V2 = 20;
    public static final Integer MIN_DAYS_FOR_SICK_LEAVE_RIGHT2 = 4;
    public static final Integer MIN_DAYS_FOR_SICK_LEAVE_RIGHT3 = 30;

    @Inject
    public BasicUserRight()
    {
    }

    /**
     * Because the mapping annotations sit on getters, JPA uses property access for the whole
     * hierarchy and reads state through these getters and setters.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId()
    {
        return this.id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * EAGER fetching loads the referenced Staff together with this entity, so the text getters can
     * read its name right after a query.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    public Staff getAttendanceRight()
    {
        return attendanceRight;
    }

    public void setAttendanceRight(Staff attendanceRight)
    {
        this.attendanceRight = attendanceRight;
    }

    @Transient
    public Long getAttendanceRightId()
    {
        return attendanceRight == null ? null : attendanceRight.getId();
    }

    /**
     * A null id clears the reference. Any other id puts in a new object from the Staff(Long)
     * constructor, not a loaded row, so it carries only what that constructor sets.
     */
    public void setAttendanceRightId(Long id)
    {
        setAttendanceRight(id == null ? null : new Staff(id));
    }

    @Transient
    public String getAttendanceRightText()
    {
        // Returns the empty string rather than null when no approver is set, so it can be joined
        // into larger labels safely.
        return attendanceRight != null ? attendanceRight.getChiName() + "簽批" : "";
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public Staff getComLeaOpinion()
    {
        return comLeaOpinion;
    }

    public void setComLeaOpinion(Staff comLeaOpinion)
    {
        this.comLeaOpinion = comLeaOpinion;
    }

    @Transient
    public Long getComLeaOpinionId()
    {
        return comLeaOpinion == null ? null : comLeaOpinion.getId();
    }

    public void setComLeaOpinionId(Long id)
    {
        setComLeaOpinion(id == null ? null : new Staff(id));
    }

    @Transient
    public String getComLeaOpinionText()
    {
        // The trailing CRLF puts the opinion on its own line when getComLeaRightText appends the
        // approval after it.
        return comLeaOpinion != null ? comLeaOpinion.getChiName() + "意見\r\n" : "";
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public Staff getComLeaRight()
    {
        return comLeaRight;
    }

    public void setComLeaRight(Staff comLeaRight)
    {
        this.comLeaRight = comLeaRight;
    }

    @Transient
    public Long getComLeaRightId()
    {
        return comLeaRight == null ? null : comLeaRight.getId();
    }

    public void setComLeaRightId(Long id)
    {
        setComLeaRight(id == null ? null : new Staff(id));
    }

    @Transient
    public String getComLeaRightText()
    {
        // Concatenates the opinion line and the approval line. For example, opinion staff X and
        // approver Y give "X意見\r\nY簽批". With only the opinion set, the result is "X意見\r\n". With
        // neither set, it is "".
        return getComLeaOpinionText() + (comLeaRight != null ? comLeaRight.getChiName() + "簽批" : "");

    }

    /**
     * The three annual-leave levels are independent pairs. Setting level 1 has no effect on the
     * fields of levels 2 or 3.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    public Staff getAnnLeaOpinion1()
    {
        return annLeaOpinion1;
    }

    public void setAnnLeaOpinion1(Staff annLeaOpinion1)
    {
        this.annLeaOpinion1 = annLeaOpinion1;
    }

    @Transient
    public Long getAnnLeaOpinion1Id()
    {
        return annLeaOpinion1 == null ? null : annLeaOpinion1.getId();
    }

    public void setAnnLeaOpinion1Id(Long id)
    {
        setAnnLeaOpinion1(id == null ? null : new Staff(id));
    }

    @Transient
    public String getAnnLeaOpinion1Text()
    {
        return annLeaOpinion1 != null ? annLeaOpinion1.getChiName() + "意見\r\n" : "";
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public Staff getAnnLeaRight1()
    {
        return annLeaRight1;
    }

    public void setAnnLeaRight1(Staff annLeaRight1)
    {
        this.annLeaRight1 = annLeaRight1;
    }

    @Transient
    public Long getAnnLeaRight1Id()
    {
        return annLeaRight1 == null ? null : annLeaRight1.getId();
    }

    public void setAnnLeaRight1Id(Long id)
    {
        setAnnLeaRight1(id == null ? null : new Staff(id));
    }

    @Transient
    public String getAnnLeaRight1Text()
    {
        // Only the level-1 opinion is prefixed here. Levels 2 and 3 each use their own numbered
        // opinion.
        return getAnnLeaOpinion1Text() + (annLeaRight1 != null ? annLeaRight1.getChiName() + "簽批" : "");
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public Staff getAnnLeaOpinion2()
    {
        return annLeaOpinion2;
    }

    public void setAnnLeaOpinion2(Staff annLeaOpinion2)
    {
        this.annLeaOpinion2 = annLeaOpinion2;
    }

    @Transient
    public Long getAnnLeaOpinion2Id()
    {
        return annLeaOpinion2 == null ? null : annLeaOpinion2.getId();
    }

    public void setAnnLeaOpinion2Id(Long id)
    {
        setAnnLeaOpinion2(id == null ? null : new Staff(id));
    }

    @Transient
    public String getAnnLeaOpinion2Text()
    {
        return annLeaOpinion2 != null ? annLeaOpinion2.getChiName() + "意見\r\n" : "";
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public Staff getAnnLeaRight2()
    {
        return annLeaRight2;
    }

    public void setAnnLeaRight2(Staff annLeaRight2)
    {
        this.annLeaRight2 = annLeaRight2;
    }

    @Transient
    public Long getAnnLeaRight2Id()
    {
        return annLeaRight2 == null ? null : annLeaRight2.getId();
    }

    public void setAnnLeaRight2Id(Long id)
    {
        setAnnLeaRight2(id == null ? null : new Staff(id));
    }

    @Transient
    public String getAnnLeaRight2Text()
    {
        // Same composition as level 1, built from annLeaOpinion2 and annLeaRight2 only.
        return getAnnLeaOpinion2Text() + (annLeaRight2 != null ? annLeaRight2.getChiName() + "簽批" : "");
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public Staff getAnnLeaOpinion3()
    {
        return annLeaOpinion3;
    }

    public void setAnnLeaOpinion3(Staff annLeaOpinion3)
    {
        this.annLeaOpinion3 = annLeaOpinion3;
    }

    @Transient
    public Long getAnnLeaOpinion3Id()
    {
        return annLeaOpinion3 == null ? null : annLeaOpinion3.getId();
    }

    public void setAnnLeaOpinion3Id(Long id)
    {
        setAnnLeaOpinion3(id == null ? null : new Staff(id));
    }

    @Transient
    public String getAnnLeaOpinion3Text()
    {
        return annLeaOpinion3 != null ? annLeaOpinion3.getChiName() + "意見\r\n" : "";
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public Staff getAnnLeaRight3()
    {
        return annLeaRight3;
    }

    public void setAnnLeaRight3(Staff annLeaRight3)
    {
        this.annLeaRight3 = annLeaRight3;
    }

    @Transient
    public Long getAnnLeaRight3Id()
    {
        return annLeaRight3 == null ? null : annLeaRight3.getId();
    }

    public void setAnnLeaRight3Id(Long id)
    {
        setAnnLeaRight3(id == null ? null : new Staff(id));
    }

    @Transient
    public String getAnnLeaRight3Text()
    {
        // Same composition, built from annLeaOpinion3 and annLeaRight3 only.
        return getAnnLeaOpinion3Text() + (annLeaRight3 != null ? annLeaRight3.getChiName() + "簽批" : "");
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public Staff getLeaveOpinion()
    {
        return leaveOpinion;
    }

    public void setLeaveOpinion(Staff leaveOpinion)
    {
        this.leaveOpinion = leaveOpinion;
    }

    @Transient
    public Long getLeaveOpinionId()
    {
        return leaveOpinion == null ? null : leaveOpinion.getId();
    }

    public void setLeaveOpinionId(Long id)
    {
        setLeaveOpinion(id == null ? null : new Staff(id));
    }

    @Transient
    public String getLeaveOpinionText()
    {
        // Opinion line for the other-leave pair. It ends in CRLF so it stacks above the approval
        // line.
        return leaveOpinion != null ? leaveOpinion.getChiName() + "意見\r\n" : "";
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public Staff getLeaveRight()
    {
        return leaveRight;
    }

    public void setLeaveRight(Staff leaveRight)
    {
        this.leaveRight = leaveRight;
    }

    @Transient
    public Long getLeaveRightId()
    {
        return leaveRight == null ? null : leaveRight.getId();
    }

    public void setLeaveRightId(Long id)
    {
        setLeaveRight(id == null ? null : new Staff(id));
    }

    @Transient
    public String getLeaveRightText()
    {
        // With only the approver set, the result has no leading line break and is just the name
        // followed by "簽批".
        return getLeaveOpinionText() + (leaveRight != null ? leaveRight.getChiName() + "簽批" : "");
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public Staff getSickLeaveOpinion1()
    {
        return sickLeaveOpinion1;
    }

    public void setSickLeaveOpinion1(Staff sickLeaveOpinion1)
    {
        this.sickLeaveOpinion1 = sickLeaveOpinion1;
    }

    @Transient
    public Long getSickLeaveOpinion1Id()
    {
        return sickLeaveOpinion1 == null ? null : sickLeaveOpinion1.getId();
    }

    public void setSickLeaveOpinion1Id(Long id)
    {
        setSickLeaveOpinion1(id == null ? null : new Staff(id));
    }

    @Transient
    public String getSickLeaveOpinion1Text()
    {
        // Sick-leave opinions follow the same format as the others: the name, "意見", then CRLF.
        return sickLeaveOpinion1 != null ? sickLeaveOpinion1.getChiName() + "意見\r\n" : "";
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public Staff getSickLeaveRight1()
    {
        return sickLeaveRight1;
    }

    public void setSickLeaveRight1(Staff sickLeaveRight1)
    {
        this.sickLeaveRight1 = sickLeaveRight1;
    }

    @Transient
    public Long getSickLeaveRight1Id()
    {
        return sickLeaveRight1 == null ? null : sickLeaveRight1.getId();
    }

    public void setSickLeaveRight1Id(Long id)
    {
        setSickLeaveRight1(id == null ? null : new Staff(id));
    }

    @Transient
    public String getSickLeaveRight1Text()
    {
        // Combines only the level-1 sick-leave pair. An unset field contributes "" instead of
        // failing.
        return getSickLeaveOpinion1Text() + (sickLeaveRight1 != null ? sickLeaveRight1.getChiName() + "簽批" : "");
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public Staff getSickLeaveOpinion2()
    {
        return sickLeaveOpinion2;
    }

    public void setSickLeaveOpinion2(Staff sickLeaveOpinion2)
    {
        this.sickLeaveOpinion2 = sickLeaveOpinion2;
    }

    @Transient
    public Long getSickLeaveOpinion2Id()
    {
        return sickLeaveOpinion2 == null ? null : sickLeaveOpinion2.getId();
    }

    public void setSickLeaveOpinion2Id(Long id)
    {
        setSickLeaveOpinion2(id == null ? null : new Staff(id));
    }

    @Transient
    public String getSickLeaveOpinion2Text()
    {
        return sickLeaveOpinion2 != null ? sickLeaveOpinion2.getChiName() + "意見\r\n" : "";
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public Staff getSickLeaveRight2()
    {
        return sickLeaveRight2;
    }

    public void setSickLeaveRight2(Staff sickLeaveRight2)
    {
        this.sickLeaveRight2 = sickLeaveRight2;
    }

    @Transient
    public Long getSickLeaveRight2Id()
    {
        return sickLeaveRight2 == null ? null : sickLeaveRight2.getId();
    }

    public void setSickLeaveRight2Id(Long id)
    {
        setSickLeaveRight2(id == null ? null : new Staff(id));
    }

    @Transient
    public String getSickLeaveRight2Text()
    {
        // Combines only the level-2 sick-leave pair, in the same opinion-then-approval order.
        return getSickLeaveOpinion2Text() + (sickLeaveRight2 != null ? sickLeaveRight2.getChiName() + "簽批" : "");
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public Staff getSickLeaveOpinion3()
    {
        return sickLeaveOpinion3;
    }

    public void setSickLeaveOpinion3(Staff sickLeaveOpinion3)
    {
        this.sickLeaveOpinion3 = sickLeaveOpinion3;
    }

    @Transient
    public Long getSickLeaveOpinion3Id()
    {
        return sickLeaveOpinion3 == null ? null : sickLeaveOpinion3.getId();
    }

    public void setSickLeaveOpinion3Id(Long id)
    {
        setSickLeaveOpinion3(id == null ? null : new Staff(id));
    }

    @Transient
    public String getSickLeaveOpinion3Text()
    {
        return sickLeaveOpinion3 != null ? sickLeaveOpinion3.getChiName() + "意見\r\n" : "";
    }

    @ManyToOne(fetch = FetchType.EAGER)
    public Staff getSickLeaveRight3()
    {
        return sickLeaveRight3;
    }

    public void setSickLeaveRight3(Staff sickLeaveRight3)
    {
        this.sickLeaveRight3 = sickLeaveRight3;
    }

    @Transient
    public Long getSickLeaveRight3Id()
    {
        return sickLeaveRight3 == null ? null : sickLeaveRight3.getId();
    }

    public void setSickLeaveRight3Id(Long id)
    {
        // Clearing the id with null removes the level-3 sick-leave approver but leaves
        // sickLeaveOpinion3 untouched.
        setSickLeaveRight3(id == null ? null : new Staff(id));
    }

    @Transient
    public String getSickLeaveRight3Text()
    {
        // The last pair follows the same rule. Both unset gives "", and the opinion alone gives a
        // string ending in CRLF.
        return getSickLeaveOpinion3Text() + (sickLeaveRight3 != null ? sickLeaveRight3.getChiName() + "簽批" : "");
    }


}
