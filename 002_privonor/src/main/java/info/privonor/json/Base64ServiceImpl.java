/*
 * Encodes in MIME style, breaking lines every 76 characters with a bare newline; the MIME decoder
 * skips line breaks and other non-alphabet characters.
 */
package info.privonor.json;

import java.util.Base64;

public class Base64ServiceImpl implements Base64Service {
	private static final Base64.Encoder ENCODER = Base64.getMimeEncoder(76, "\n".getBytes());

	private static final Base64.Decoder DECODER = Base64.getMimeDecoder();

	@Override
	public String encode(final byte[] binary) {
		return ENCODER.encodeToString(binary);
	}

	@Override
	public byte[] decode(final String base64) {
		return DECODER.decode(base64);
	}
}
