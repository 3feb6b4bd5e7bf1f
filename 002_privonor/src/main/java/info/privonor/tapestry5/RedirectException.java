package info.privonor.tapestry5;

import org.apache.tapestry5.Link;

/**
 * Thrown from a page's event or render method to send the browser to another page; the
 * application's RequestExceptionHandler turns it into a redirect to that page.
 */
public class RedirectException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final Class<?> pageClass;

	public RedirectException(Class<?> pageClass) {
		super(pageClass.getName());
		this.pageClass = pageClass;
	}

	public Class<?> getPageClass() {
		return pageClass;
	}

	/**
	 * No ready link is carried: the handler builds it from the page class.
	 */
	public Link getPageLink() {
		return null;
	}
}
