/*
 * Writes each audit entry as a Log entity through its own Hibernate session and transaction,
 * opened from the session factory and always closed in finally. The entry therefore commits or
 * rolls back apart from any session the request is already using. The three-argument log fills in
 * time, category, description and data. When an HTTP request is present, it also adds the current
 * user, session id, client and server addresses, local port and fields parsed from the User-Agent
 * header. logSystem records only time, category and description. Any exception during a write is
 * rolled back and swallowed, so logging never reaches the caller as an error.
 */
package mo.com.widebox.mdatt.services.loggers;

import eu.bitwalker.useragentutils.UserAgent;
import eu.bitwalker.useragentutils.Version;

import info.privonor.tapestry5.hibernate.PersistService;

import java.util.Date;

import mo.com.widebox.mdatt.entities.Log;
import mo.com.widebox.mdatt.entities.enums.UserLevel;
import mo.com.widebox.mdatt.services.web.SessionAttributeSupport;
import mo.com.widebox.mdatt.services.web.WebSupport;

import org.apache.tapestry5.hibernate.HibernateSessionSource;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.Cookies;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestGlobals;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class AppLoggerImpl implements AppLogger {

	@Inject
	private PersistService persistService;

	@Inject
	private Request request;
	
	@Inject
	private RequestGlobals requestGlobals;
	
	@Inject
	private SessionAttributeSupport sessionAttributeSupport;
	
	@Inject
	private WebSupport webSupport;

	@Inject
	private Cookies cookies;
	
	@Inject
	private HibernateSessionSource hibernateSessionSource;
	
	@Override
	public void log(String category, String description) {
		// Passes an empty string, not null, so entries from the two-argument form store "" as
		// their data.
		log(category, description, "");
	}
	
	@Override
	public void log(final String category, final String description, final String data) {
		
		Session session = null;
		Transaction tx = null;
		
		try {
			// openSession returns a session this method owns, which is why it must be closed in
			// finally rather than left to the request.
			session = hibernateSessionSource.getSessionFactory().openSession();
			tx = session.beginTransaction();
			
			Log log = new Log();
			log.setTime(new Date());
			log.setCategory(category);
			log.setDescription(description);
			log.setData(data);
			
			// Request-derived fields are set only when a request exists; otherwise they stay
			// unset, as in logSystem.
			if(webSupport.hasHttpRequest()) {
				log.setUserId(sessionAttributeSupport.getCurrentUserId());				
				log.setUsername(readUsername());
				log.setUserChiName(sessionAttributeSupport.getCurrentUserChiName());
				UserLevel currentUserLevel = sessionAttributeSupport.getCurrentUserLevel();
				// A missing user level is stored as an empty string rather than null.
				log.setUserLevel(currentUserLevel != null ? currentUserLevel.toString() : "");
				log.setSessionId(webSupport.getSessionId());
				
				String ipAddress = webSupport.getIpAddress();
				log.setIp(ipAddress);
				log.setHost(requestGlobals.getHTTPServletRequest().getLocalAddr());
				log.setPort(request.getLocalPort());
				setClientInfo(log);
			}
			
			session.saveOrUpdate(log);
			tx.commit();
		}
		catch(Exception e) {
			// tx is still null if opening the session or beginning the transaction failed, so
			// there is nothing to roll back; the exception is not rethrown.
			if(tx != null) {
				tx.rollback();
			}
		}finally {
			if(session != null) {
				session.close();
			}
		}
		
 
	}
	
	private String readUsername() {
		// Falls back to the cookie only when the session holds no username; for example, no
		// session name and a cookie value "abc" gives "abc*".
		String username = sessionAttributeSupport.getCurrentUsername();
		if(username == null) {
			username = readUsernameFromCookie();
		}
		return username;
	}

	// a username taken from the cookie is marked with a trailing "*"
	private String readUsernameFromCookie() {
		String value = cookies.readCookieValue("username");
		return value == null ? null : value + "*";
	}

	private void setClientInfo(Log log) {
		
		String userAgentHeader = request.getHeader("User-Agent");
		UserAgent userAgent = UserAgent.parseUserAgentString(userAgentHeader);
		
		// The raw header is kept next to the parsed operating system and browser names.
		log.setUserAgent(userAgentHeader);
		log.setDeviceType(userAgent.getOperatingSystem().getDeviceType().getName());
		log.setOsGroup(userAgent.getOperatingSystem().getGroup().getName());
		log.setOsName(userAgent.getOperatingSystem().getName());
		log.setBrowserType(userAgent.getBrowser().getBrowserType().getName());
		log.setBrowserGroup(userAgent.getBrowser().getGroup().getName());
		log.setBrowserName(userAgent.getBrowser().getName());
		Version version = userAgent.getBrowserVersion();
		// The library may report no browser version, in which case the full-version field is
		// stored as null.
		log.setBrowserFullVersion(version == null ? null : version.getVersion());
	}

	@Override
	public void logSystem(String category, String description) {
		// Uses the same session handling as log, but reads nothing from the request, user session
		// or cookies, so it can run where no HTTP request exists.
		Session session = null;
		Transaction tx = null;
		
		try {
			session = hibernateSessionSource.getSessionFactory().openSession();
			tx = session.beginTransaction();
			
			Log log = new Log();
			log.setTime(new Date());
			log.setCategory(category);
			log.setDescription(description);
			
			session.saveOrUpdate(log);
			tx.commit();
		}
		catch(Exception e) {
			if(tx != null) {
				tx.rollback();
			}
		}finally {
			if(session != null) {
				session.close();
			}
		}
	}
}
