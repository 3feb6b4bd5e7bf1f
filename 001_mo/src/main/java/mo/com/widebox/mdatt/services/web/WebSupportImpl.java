/*
 * Answers the WebSupport helpers from the current servlet request held by Tapestry's
 * RequestGlobals. HTTPS is judged only from the x-forwarded-proto header. Link and request URLs
 * are rewritten to https when that header reports it. Session access goes through getHttpSession,
 * which creates a session when there is none, so reading the session id or an attribute may also
 * open a session.
 */
package mo.com.widebox.mdatt.services.web;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.tapestry5.Link;
import org.apache.tapestry5.ioc.annotations.Inject;
import org.apache.tapestry5.services.PageRenderLinkSource;
import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestGlobals;
import org.apache.tapestry5.services.Response;

public class WebSupportImpl implements WebSupport {
  @Inject
  private PageRenderLinkSource linkSource;
  @Inject
  private RequestGlobals requestGlobals;
  @Inject
  private Request request;
  @Inject
  private Response response;

  private HttpSession getHttpSession() {
    return requestGlobals.getHTTPServletRequest().getSession(true);
  }

  @Override
  public <T> Link createPageRenderLinkWithContext(Class<T> pageClass, Object... context) {
    return linkSource.createPageRenderLinkWithContext(pageClass, context);
  }

  @Override
  public <T> String createPageRenderLinkUrl(Class<T> pageClass, Object... context) {
    String url = createPageRenderLinkWithContext(pageClass, context).toAbsoluteURI().toString();
    return isHttps() ? url.replaceAll("http://", "https://") : url;
  }

  @Override
  public boolean isHttps() {
    // The header must equal "https" exactly. A missing header or any other value gives false.
    String proto = requestGlobals.getHTTPServletRequest().getHeader("x-forwarded-proto");
    return "https".equals(proto);
  }

  @Override
  public boolean hasHttpRequest() {
    // Lets callers running outside a web request, where no servlet request is bound, check before
    // using the other helpers.
    if (requestGlobals.getHTTPServletRequest() != null) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public String getSessionId() {
    return getHttpSession().getId();
  }

  @Override
  public Object getSessionAttribute(String name) {
    return getHttpSession().getAttribute(name);
  }

  @Override
  public String getRequestURI() {
    return requestGlobals.getHTTPServletRequest().getRequestURI();
  }

  @Override
  public String getRequestURL() {
    HttpServletRequest req = requestGlobals.getHTTPServletRequest();
    StringBuffer requestURL = req.getRequestURL();
    String queryString = req.getQueryString();
    // The query string is kept, so a request for /list with page=2 gives .../list?page=2.
    String url = (queryString == null) ? requestURL.toString() : requestURL.append('?').append(queryString).toString();
    return isHttps() ? url.replaceAll("http://", "https://") : url;
  }

  @Override
  public String getIpAddress() {
    HttpServletRequest req = requestGlobals.getHTTPServletRequest();
    // X-Forwarded-For wins when present and is returned unchanged, possibly as a comma-separated
    // chain. Otherwise the socket peer address is used.
    String ip = req.getHeader("X-Forwarded-For");
    return (ip == null) ? req.getRemoteAddr() : ip;
  }

  @Override
  public URL convertURIToURL(String uri) throws MalformedURLException {
    StringBuffer url = new StringBuffer();
    HttpServletRequest req = requestGlobals.getHTTPServletRequest();
    String scheme = req.getScheme();
    int port = req.getServerPort();
    // An unknown (negative) port is treated as 80.
    if (port < 0)
      port = 80;

    url.append(scheme);
    url.append("://");
    url.append(req.getServerName());
    if ((scheme.equals("http") && (port != 80)) || (scheme.equals("https") && (port != 443))) {
      url.append(':');
      url.append(port);
    }

    // The uri is appended as is, so it needs its own leading slash.
    url.append(uri);

    return new URL(url.toString());

  }
}
