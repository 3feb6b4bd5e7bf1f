/*
 * Maps an administrator account onto t_User, with its login name, Chinese name, status and the
 * stored password digest. Bean-editor forms require username, password and status. Of these, only
 * username and status reach the table, together with digest.
 */
package mo.com.widebox.mdatt.entities;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.entities.enums.UserStatus;

import org.apache.tapestry5.beaneditor.Validate;
import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 系統管理員帳戶。<br/>
 * Only the digest of the password is stored; password itself is transient and holds the plain
 * value entered in a form, as in Staff.
 */
@Entity(name = "t_User")
public class User implements info.privonor.hibernate.Entity {
	private static final long serialVersionUID = 1L;

	private Long id;
	private String username;// 登入名稱
	/**
	 * Never saved, so it is null on any User loaded from the database. Only digest comes back.
	 */
	private String password;
	private String digest;
	private String chiName;
	private UserStatus status;

	@Inject
	public User() {
	}

	/**
	 * Makes an object that carries only the id, for lookups; other fields stay null.
	 */
	public User(Long id) {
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

	@Validate("required")
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Although transient, it is still required in bean-editor forms that show it.
	 */
	@Transient
	@Validate("required")
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getChiName() {
		return chiName;
	}

	public void setChiName(String chiName) {
		this.chiName = chiName;
	}

	@Validate("required")
	@Enumerated(EnumType.STRING)
	public UserStatus getStatus() {
		return status;
	}

	public void setStatus(UserStatus status) {
		this.status = status;
	}

}
