/*
 * Wraps JSON text in a call to a named callback and sends it as JavaScript, after checking the
 * callback name.
 */
package info.privonor.tapestry5;

import org.apache.tapestry5.json.JSONObject;

public class JSONPStreamResponse extends JavascriptStreamResponse {

	public JSONPStreamResponse(String json, String callback) {
		super(new StringBuilder(callbackName(callback)).append("(").append(json).append(")").toString());
	}

	private static String callbackName(String callback) {
		String name = String.valueOf(callback);
		// A limit of -1 keeps empty parts, so "a..b" or "a." fail. A null callback becomes "null"
		// and passes.
		for (String part : name.split("\\.", -1)) {
			if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
				throw new IllegalArgumentException("Invalid JSONP callback name");
			}
			for (int i = 1; i < part.length(); i++) {
				char c = part.charAt(i);
				// Each dotted part must be a Java identifier with no ignorable characters.
				if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
					throw new IllegalArgumentException("Invalid JSONP callback name");
				}
			}
		}
		return name;
	}

	public JSONPStreamResponse(JSONObject jsonObject, String callback) {
		this(jsonObject.toString(), callback);
	}
}
