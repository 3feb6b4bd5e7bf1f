/*
 * Sends the given script text with the application/javascript content type.
 */
package info.privonor.tapestry5;

import org.apache.tapestry5.util.TextStreamResponse;

public class JavascriptStreamResponse extends TextStreamResponse {
	public JavascriptStreamResponse(String js) {
		super("application/javascript", js);
	}
}
