/*
 * Holds a confirmation dialog's title, message and target element id as literal parameters. The
 * title and message defaults use the message: prefix, so they come from the message catalog, while
 * the target id defaults to a fixed id.
 */
package mo.com.widebox.mdatt.components;

import org.apache.tapestry5.BindingConstants;
import org.apache.tapestry5.annotations.Parameter;
import org.apache.tapestry5.annotations.Property;

public class DialogComponent {
	@Parameter(name="confirmTitle", value="message:default-title", defaultPrefix=BindingConstants.LITERAL)
	@Property
	private String confirmTitle;
	
	@Parameter(name="confirmMessage", value="message:default-message", defaultPrefix=BindingConstants.LITERAL)
	@Property
	private String confirmMessage;
	
	@Parameter(name="targetId", value="dialog-target", defaultPrefix=BindingConstants.LITERAL)
	@Property
	private String targetId;
}
