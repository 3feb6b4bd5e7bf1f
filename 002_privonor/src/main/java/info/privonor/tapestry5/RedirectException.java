package info.privonor.tapestry5;

import org.apache.tapestry5.Link;

/**
 * Thrown from a page's event or render method to send the browser to another page; the
 * application's RequestExceptionHandler turns it into a redirect to that page.
 */
public class RedirectException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final Class<?> pageClass;

	private final Link pageLink;

	public RedirectException(Class<?> pageClass) {
		super(pageClass.getName());
		this.pageClass = pageClass;
		this.pageLink = null;
	}

	public RedirectException(Link pageLink) {
		super(pageLink.toURI());
		this.pageClass = null;
		this.pageLink = pageLink;
	}

	public Class<?> getPageClass() {
		return pageClass;
	}

	/**
	 * Null when a page class is carried: the handler then builds the link from it.
	 */
	public Link getPageLink() {
		return pageLink;
	}
}
