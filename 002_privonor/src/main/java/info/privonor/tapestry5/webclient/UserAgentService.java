/*
 * Fills a supplied UserAgent with details about the current request's client.
 */
package info.privonor.tapestry5.webclient;

public interface UserAgentService {

	/**
	 * 注入属性.
	 * @param userAgent
	 */
	public void setInfo(UserAgent userAgent);

}
