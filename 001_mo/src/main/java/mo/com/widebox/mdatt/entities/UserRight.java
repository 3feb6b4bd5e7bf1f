/*
 * Maps one user right row and adds two links to the BasicUserRight properties: a many-to-one link
 * to a Department and one to a Position, both fetched eagerly. The *Id setters replace a link with
 * an object holding only the id, and the *Text getters give the linked label, or an empty string
 * when no link is set.
 */
package mo.com.widebox.mdatt.entities;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.dtos.BasicUserRight;

import org.apache.tapestry5.ioc.annotations.Inject;

@Entity(name = "t_UserRight")
public class UserRight extends BasicUserRight {
	private static final long serialVersionUID = 1L;
	private Department department;
	private Position position;

	@Inject
	public UserRight() {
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

	/**
	 * Passing null clears the department link instead of creating an object with a null id.
	 */
	public void setDepartmentId(Long id) {
		setDepartment(id == null ? null : new Department(id));
	}

	@Transient
	public String getDepartmentText() {
		return department == null ? "" : department.getLabel();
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
		return position == null ? null : position.getId();
	}

	public void setPositionId(Long id) {
		setPosition(id == null ? null : new Position(id));
	}

	@Transient
	public String getPositionText() {
		return position == null ? "" : position.getLabel();
	}

}
