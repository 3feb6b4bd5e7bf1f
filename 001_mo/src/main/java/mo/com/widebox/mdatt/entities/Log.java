/*
 * Stores one logged action as a flat row in t_Log. Each row records when it happened, which page
 * or service class wrote it, a description and a JSON payload. It also records who acted (user id,
 * name, level, session) and where from (IP, host, port and user-agent details). No association is
 * mapped: the user's details are copied in as plain values, so a row keeps what held at logging
 * time. Apart from getTimeText, every member is a plain getter or setter.
 */
package mo.com.widebox.mdatt.entities;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

import mo.com.widebox.mdatt.internal.StringHelper;

import org.apache.tapestry5.ioc.annotations.Inject;

/**
 * 系統操作記錄。<br/>
 * Searched through LogExample with Example.create, so every property is a wrapper type and starts
 * out null; a property left null adds no condition.
 */
@Entity(name = "t_Log")
public class Log implements info.privonor.hibernate.Entity {
	private static final long serialVersionUID = 1L;

	/**
	 * Filled in by the AUTO strategy on first save, and null until then.
	 */
	private Long id;
	private Date time;// 記錄時間
	private String category;// 頁面或服務的類名
	private String description;
	private String data;// JSON內容

	/**
	 * The account's details are copied rather than linked. A row can be shown or searched without
	 * a join, and no foreign key ties it to an account, so later changes to a user leave old rows
	 * as they were.
	 */
	private Long userId;
	private String username;
	private String userChiName;
	private String userLevel;
	private String sessionId;
	/**
	 * ip and host are kept apart from port. Port is an Integer, so it stays null when no port was
	 * recorded.
	 */
	private String ip;
	private String host;
	private Integer port;

	/**
	 * The whole header is kept as sent. The device, OS and browser fields below are separate
	 * columns, so searches can match them without reading this text.
	 */
	private String userAgent;
	private String deviceType;
	private String osGroup;
	private String osName;
	private String browserType;
	private String browserGroup;
	private String browserName;
	private String browserFullVersion;

	@Inject
	public Log() {
	}

	/**
	 * Makes an object that carries only the id, for lookups; all other fields stay null.
	 */
	public Log(Long id) {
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

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	@Transient
	public String getTimeText() {
		// Shown to the minute as yyyy-MM-dd HH:mm, so two entries logged seconds apart in the same
		// minute show the same text. A null time gives "".
		return StringHelper.formatDateAndTime(time);
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * A text column, because the JSON of a logged entity can be long.
	 */
	@Column(columnDefinition = "text")
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserChiName() {
		return userChiName;
	}

	public void setUserChiName(String userChiName) {
		this.userChiName = userChiName;
	}

	public String getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(String userLevel) {
		this.userLevel = userLevel;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	/**
	 * The whole User-Agent header, which may be longer than a default string column.
	 */
	@Column(columnDefinition = "text")
	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getOsGroup() {
		return osGroup;
	}

	public void setOsGroup(String osGroup) {
		this.osGroup = osGroup;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getBrowserType() {
		return browserType;
	}

	public void setBrowserType(String browserType) {
		this.browserType = browserType;
	}

	public String getBrowserGroup() {
		return browserGroup;
	}

	public void setBrowserGroup(String browserGroup) {
		this.browserGroup = browserGroup;
	}

	public String getBrowserName() {
		return browserName;
	}

	public void setBrowserName(String browserName) {
		this.browserName = browserName;
	}

	public String getBrowserFullVersion() {
		return browserFullVersion;
	}

	public void setBrowserFullVersion(String browserFullVersion) {
		this.browserFullVersion = browserFullVersion;
	}

}
