/*
 * Converts between binary data and Base64 text in both directions.
 */
package info.privonor.json;

public interface Base64Service {
	String encode(byte[] binary);

	byte[] decode(String base64);
}
