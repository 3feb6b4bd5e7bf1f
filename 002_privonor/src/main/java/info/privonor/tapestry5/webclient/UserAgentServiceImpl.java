/*
 * Fills a UserAgent from the current HTTP request. The address comes from a forwarding header when
 * one is present, and the client details come from WebClient detection.
 */
package info.privonor.tapestry5.webclient;

import com.visural.common.web.client.WebClient;

import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.RequestGlobals;

public class UserAgentServiceImpl implements UserAgentService {

	@Inject
	private RequestGlobals requestGlobals;
	
	private String getRealRemoteAddr() {
		HttpServletRequest req = requestGlobals.getHTTPServletRequest();
		String ip = req.getHeader("X-Forwarded-For");
		// The header value is taken whole, and the socket's remote address is used only when the
		// header is missing.
		return null == ip ? req.getRemoteAddr() : ip;
	}

	@Override
	public void setInfo(UserAgent userAgent) {
		userAgent.setIp(getRealRemoteAddr());
		
		// Any failure during detection is swallowed, so the fields set before it keep their values
		// and the rest stay untouched. The address is set above this block so it is kept either
		// way.
		try {
			HttpServletRequest req = requestGlobals.getHTTPServletRequest();
			userAgent.setFullInfo(req.getHeader("User-Agent"));
			WebClient client = WebClient.detect(req);
			userAgent.setPlatform(client.getPlatform().toString());
			userAgent.setUserAgent(client.getUserAgent().toString());
			userAgent.setMajorVersion(client.getMajorVersion());
			userAgent.setFullVersion(client.getFullVersion());
		} catch (Exception e) {
			// 无法识别客户端时忽略
		}
		
	}

}
