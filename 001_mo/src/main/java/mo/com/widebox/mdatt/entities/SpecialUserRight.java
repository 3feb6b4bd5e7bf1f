/*
 * Grants one staff member the rights held in BasicUserRight for a period from a required beginDate
 * to an optional endDate. A null endDate means the right does not expire; getTimeText shows it
 * with a fixed permanent label instead of a date. The text getters format the dates through
 * StringHelper for display.
 */
package mo.com.widebox.mdatt.entities;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.dtos.BasicUserRight;
import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 特殊權限
 */
@Entity(name="t_SpecialUserRight")
public class SpecialUserRight extends BasicUserRight {
	
	private static final long serialVersionUID = 1L;

	
	private Staff staff;
	
	private Date beginDate;
	
	private Date endDate;



	@Inject
	public SpecialUserRight() {
	}
	
	@ManyToOne(fetch = FetchType.EAGER)
	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}
	
	@Transient
	public Long getStaffId(){
		return staff == null ? null : staff.getId();
	}
	
	public void setStaffId(Long id){
		// Builds a Staff with only the id so a form can assign the staff by id; null removes the
		// staff.
		setStaff(id == null ? null : new Staff(id));
	}
	
	@Transient
	public String getStaffInfo(){
		return staff != null ?
				staff.getStaffInfo() : "";
	}
	
	@Validate("required")
	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	@Transient
	public String getBeginDateText(){
		return StringHelper.format(beginDate);
	}
	
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	@Transient
	public String getEndDateText(){
		return StringHelper.format(endDate);
	}
	
	@Transient
	public String getTimeText(){
		// Joins the begin date and the end date with "~", or uses the permanent label when endDate
		// is null.
		return getBeginDateText() + "~" 
				+ (endDate == null ? "永久" : getEndDateText());
	}

}
