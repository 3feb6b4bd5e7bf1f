/*
 * Holds the client details gathered for one request as getter and setter pairs: address, raw
 * User-Agent header, detected platform and client type, and version numbers.
 */
package info.privonor.tapestry5.webclient;

public interface UserAgent {

	public abstract String getIp();

	public abstract void setIp(String ip);

	/**
	 * 完整的版本信息, 都记作String.
	 * @return
	 */
	public abstract String getFullInfo();

	public abstract void setFullInfo(String fullInfo);

	/**
	 * 平台
	 * @return
	 */
	public abstract String getPlatform();

	public abstract void setPlatform(String platform);

	/**
	 * 客户端类型.
	 * @return
	 */
	public abstract String getUserAgent();

	public abstract void setUserAgent(String userAgent);

	/**
	 * 主版本号.
	 * @return
	 */
	public abstract Integer getMajorVersion();

	/**
	 * The major version is a boxed Integer, so it can be null when none has been set.
	 */
	public abstract void setMajorVersion(Integer majorVersion);

	/**
	 * 完整的版本号.
	 * @return
	 */
	public abstract String getFullVersion();

	public abstract void setFullVersion(String fullVersion);

}
