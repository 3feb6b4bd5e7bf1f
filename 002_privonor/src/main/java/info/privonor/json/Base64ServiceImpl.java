package info.privonor.json;

import java.io.IOException;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

public class Base64ServiceImpl implements Base64Service {
	/**
	 * Shared static codec instances serve every call.
	 */
	private static final BASE64Encoder ENCODER = new BASE64Encoder();

	private static final BASE64Decoder DECODER = new BASE64Decoder();

	@Override
	public String encode(final byte[] binary) {
		return ENCODER.encode(binary);
	}

	@Override
	public byte[] decode(final String base64) {
		try {
			// The checked IOException is rethrown unchecked, so callers see a RuntimeException.
			return DECODER.decodeBuffer(base64);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
