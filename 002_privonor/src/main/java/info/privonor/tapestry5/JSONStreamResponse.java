/*
 * Sends JSON text, or a JSONObject rendered to its string form, with the application/json content
 * type.
 */
package info.privonor.tapestry5;

import org.apache.tapestry5.json.JSONObject;
import org.apache.tapestry5.util.TextStreamResponse;

public class JSONStreamResponse extends TextStreamResponse {
	public JSONStreamResponse(String text) {
		super("application/json", text);
	}

	public JSONStreamResponse(JSONObject jsonObject) {
		this(jsonObject.toString());
	}
}
