/*
 * Records one manual change to the days of an annual leave policy in t_TfLeaveLog. Each row holds
 * the number of days, a remark and the time it was created. It links to one AnnualPolicy, fetched
 * eagerly. The transient annualPolicyId pair sets that link with a bare id, and getCreateTimeText
 * formats the time for display.
 */
package mo.com.widebox.mdatt.entities;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 承上年結餘修改記錄: one manual change of days on an annual policy.
 */
@Entity(name = "t_TfLeaveLog")
public class TfLeaveLog implements info.privonor.hibernate.Entity {
	private static final long serialVersionUID = 1L;
	private Long id;
	// 年度假期記錄
	private AnnualPolicy annualPolicy;
	// 修改天數
	private BigDecimal days;
	// 備註
	private String remark;
	// 建立時間
	private Date createTime;

	@Inject
	public TfLeaveLog() {
	}

	/**
	 * Makes an object that carries only the id, for lookups; other fields stay null.
	 */
	public TfLeaveLog(Long id) {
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
	public AnnualPolicy getAnnualPolicy() {
		return annualPolicy;
	}

	public void setAnnualPolicy(AnnualPolicy annualPolicy) {
		this.annualPolicy = annualPolicy;
	}

	@Transient
	public Long getAnnualPolicyId() {
		// Gives null instead of throwing when no policy is linked.
		return annualPolicy == null ? null : annualPolicy.getId();
	}

	public void setAnnualPolicyId(Long id) {
		// Links to an AnnualPolicy that holds only the id. A null id clears the link.
		setAnnualPolicy(id == null ? null : new AnnualPolicy(id));
	}

	@Validate("required")
	public BigDecimal getDays() {
		return days;
	}

	public void setDays(BigDecimal days) {
		this.days = days;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@Transient
	public String getCreateTimeText() {
		// Shown as yyyy-MM-dd HH:mm, and "" when createTime is null.
		return StringHelper.formatDateAndTime(createTime);
	}
}
