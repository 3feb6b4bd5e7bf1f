/*
 * Persists one staff member's leave application: the requested period, leave type, day count,
 * flags and the approval outcome. Staff and LeaveType are eager many-to-one links. The id setters
 * replace a link with a stub that holds only an id, so a form can bind plain ids and saving stores
 * the foreign key. The @Transient getters are not mapped columns; they read through the links for
 * display and return an empty string, or null for ids, when a link is unset. Instances sort by
 * begin date.
 */
package mo.com.widebox.mdatt.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.entities.enums.DataStatus;
import mo.com.widebox.mdatt.entities.enums.YesOrNo;
import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_Leave")
public class Leave implements info.privonor.hibernate.Entity, Comparable<Leave> {
	private static final long serialVersionUID = 1L;
	private Long id;
	// 员工
	private Staff staff;
	// 申请日期
	private Date applyDate;
	// 开始日期
	private Date beginDate;
	// 结束日期
	private Date endDate;
	// 请假类型
	private LeaveType type;
	// 请假说明
	private String description;
	// 请假天数
	private Integer days;
	// 特別休假
	private YesOrNo specialLeave;
	// 有无相关文件
	private YesOrNo haveFile;
	// 批示状态
	private DataStatus opinionStatus;
	// 批示
	private String opinion;
	// 批示人
	private Long opinionId;
	// 申请状态
	private DataStatus status;

	// 审批人
	private Long approverId;

	@Inject
	public Leave() {
	}

	/**
	 * Sets only the id; every other field stays null.
	 */
	public Leave(Long id) {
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
		return staff == null ? null : staff.getId();
	}

	/**
	 * A null id clears the link. Any other id makes a new Staff that carries just that id, which
	 * is enough to save the foreign key; this call loads none of the staff's other fields.
	 */
	public void setStaffId(Long id) {
		this.setStaff(id == null ? null : new Staff(id));
	}

	@Transient
	public String getStaffNo() {
		return staff == null ? "" : staff.getStaffNo();
	}

	@Transient
	public String getStaffChiName() {
		return staff == null ? "" : staff.getChiName();
	}

	@Transient
	public String getStaffEngName() {
		return staff == null ? "" : staff.getEngName();
	}

	@Transient
	public String getStaffInfo() {
		return staff == null ? "" : staff.getStaffInfo();
	}

	@Transient
	public String getDepartmentGrade() {
		return staff == null ? "" : staff.getDepartmentGrade();
	}

	/**
	 * "required" is a Tapestry bean-editor check on form input, not a database constraint.
	 */
	@Validate("required")
	public Date getApplyDate() {
		return applyDate;
	}

	public void setApplyDate(Date applyDate) {
		this.applyDate = applyDate;
	}

	@Transient
	public String getApplyDateText() {
		return StringHelper.formatDateAndTime(applyDate);
	}

	@Validate("required")
	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	@Transient
	public String getBeginDateText() {
		return StringHelper.format(beginDate);
	}

	@Validate("required")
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

	@ManyToOne(fetch = FetchType.EAGER)
	public LeaveType getType() {
		return type;
	}

	public void setType(LeaveType type) {
		this.type = type;
	}

	@Transient
	public Long getTypeId() {
		return type == null ? null : type.getId();
	}

	public void setTypeId(Long id) {
		this.setType(id == null ? null : new LeaveType(id));
	}

	@Transient
	public String getTypeCode() {
		return type == null ? "" : type.getCode();
	}

	@Transient
	public String getTypeName() {
		return type == null ? "" : type.getChiName();
	}

	@Transient
	public String getTypeLabel() {
		return type == null ? "" : type.getLabel();
	}

	@Transient
	public String getTypeDescription() {
		return type == null ? "" : type.getDescription();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getDays() {
		return days;
	}

	public void setDays(Integer days) {
		this.days = days;
	}

	/**
	 * EnumType.STRING stores the constant's name, so reordering YesOrNo constants keeps saved rows
	 * readable but renaming one does not.
	 */
	@Enumerated(EnumType.STRING)
	public YesOrNo getSpecialLeave() {
		return specialLeave;
	}

	public void setSpecialLeave(YesOrNo specialLeave) {
		this.specialLeave = specialLeave;
	}

	@Enumerated(EnumType.STRING)
	public YesOrNo getHaveFile() {
		return haveFile;
	}

	public void setHaveFile(YesOrNo haveFile) {
		this.haveFile = haveFile;
	}

	@Validate("required")
	@Enumerated(EnumType.STRING)
	public DataStatus getOpinionStatus() {
		return opinionStatus;
	}

	public void setOpinionStatus(DataStatus opinionStatus) {
		this.opinionStatus = opinionStatus;
	}

	/**
	 * Mapped to a text column so the approval remark is not held to the provider's default varchar
	 * length.
	 */
	@Column(columnDefinition = "text")
	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	/**
	 * opinionId and approverId are plain numbers, not entity links, so no join or foreign-key
	 * mapping ties them to another entity.
	 */
	public Long getOpinionId() {
		return opinionId;
	}

	public void setOpinionId(Long opinionId) {
		this.opinionId = opinionId;
	}

	@Validate("required")
	@Enumerated(EnumType.STRING)
	public DataStatus getStatus() {
		return status;
	}

	public void setStatus(DataStatus status) {
		this.status = status;
	}

	public Long getApproverId() {
		return approverId;
	}

	public void setApproverId(Long approverId) {
		this.approverId = approverId;
	}

	/**
	 * Orders by begin date, ascending. CompareToBuilder ranks a null date below any set date, so a
	 * leave with no begin date sorts first. Two leaves with the same begin date compare as 0 even
	 * when their other fields differ.
	 */
	@Override
	public int compareTo(Leave obj) {
		return new CompareToBuilder().append(beginDate, obj.getBeginDate()).toComparison();
	}
}
