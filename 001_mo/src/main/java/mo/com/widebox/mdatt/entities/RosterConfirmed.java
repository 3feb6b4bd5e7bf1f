/*
 * Records, for a year and a month, whether the roster is confirmed and who confirmed it, in
 * t_RosterConfirmed. The entity has only plain getters and setters. Confirmed is stored by its
 * enum name.
 */
package mo.com.widebox.mdatt.entities;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import mo.com.widebox.mdatt.entities.enums.YesOrNo;

import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 記錄已確認排班的月份。<br/>
 * A month counts as confirmed, and its roster can no longer be edited, once a row for its year and
 * month has confirmed YES.
 */
@Entity(name = "t_RosterConfirmed")
public class RosterConfirmed implements info.privonor.hibernate.Entity {
	private static final long serialVersionUID = 1L;

	private Long id;
	private Integer year;
	private Integer month;// 1至12
	private String lockUser;// 確認人
	/**
	 * Stored as the YesOrNo constant name (EnumType.STRING). Renaming a constant would stop
	 * existing rows from mapping back to it.
	 */
	private YesOrNo confirmed;

	@Inject
	public RosterConfirmed() {
	}

	/**
	 * Makes an object that carries only the id, for lookups; other fields stay null.
	 */
	public RosterConfirmed(Long id) {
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

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public Integer getMonth() {
		return month;
	}

	public void setMonth(Integer month) {
		this.month = month;
	}

	public String getLockUser() {
		return lockUser;
	}

	public void setLockUser(String lockUser) {
		this.lockUser = lockUser;
	}

	@Enumerated(EnumType.STRING)
	public YesOrNo getConfirmed() {
		return confirmed;
	}

	public void setConfirmed(YesOrNo confirmed) {
		this.confirmed = confirmed;
	}

}
