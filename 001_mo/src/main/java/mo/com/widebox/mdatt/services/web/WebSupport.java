/*
 * Per-request helpers for page links, HTTPS detection, session id and attributes, request URI and
 * URL, client IP, and turning a path into an absolute URL.
 */
package mo.com.widebox.mdatt.services.web;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.tapestry5.Link;

public interface WebSupport {
  <T> Link createPageRenderLinkWithContext(Class<T> pageClass, Object... context);

  <T> String createPageRenderLinkUrl(Class<T> pageClass, Object... context);

  boolean isHttps();

  boolean hasHttpRequest();

  String getSessionId();

  Object getSessionAttribute(String name);

  String getRequestURI();

  String getRequestURL();

  String getIpAddress();
  
  URL convertURIToURL(String uri) throws MalformedURLException;
}
