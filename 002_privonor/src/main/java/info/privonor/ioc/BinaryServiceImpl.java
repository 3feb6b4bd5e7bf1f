/*
 * Implements BinaryService with MessageDigest MD5 hashing, stream-to-array reading and
 * image-format checks. Each format check tries a full decode of the stream. The hash and read
 * methods wrap failures in RuntimeException, while the format checks turn any failure into false.
 */
package info.privonor.ioc;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.media.jai.codec.ImageDecodeParam;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.PNGDecodeParam;
import com.sun.media.jai.codecimpl.GIFCodec;
import com.sun.media.jai.codecimpl.PNGCodec;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;

public class BinaryServiceImpl implements BinaryService {
	@Override
	public String toMd5HexString(final String text) {
		// getBytes uses the platform default charset, so the same text can hash differently on
		// platforms whose default charset differs.
		return toMd5HexString(text.getBytes());
	}

	@Override
	public String toMd5HexString(final byte[] binary) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(binary);
			// Hex.encodeHexString yields 32 lower-case hex characters for the 16-byte digest, and
			// they are then upper-cased.
			return Hex.encodeHexString(md.digest()).toUpperCase();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public byte[] readBinary(final InputStream ins) {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int numberOfRead;

			// Reads in 1024-byte chunks until end of stream, and the stream is left open for the
			// caller to close.
			while ((numberOfRead = ins.read(buffer)) != -1) {
				if (numberOfRead > 0) {
					os.write(buffer, 0, numberOfRead);
				}
			}
			return os.toByteArray();
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean isJPEG(final InputStream ins) {
		try {
			// Decoding consumes the stream, so a caller that checks several formats needs a fresh
			// or reset stream for each check.
			JPEGCodec.createJPEGDecoder(ins).decodeAsBufferedImage();
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	@Override
	public boolean isPNG(final InputStream ins) {
		try {
			ImageDecoder decoder = PNGCodec.createImageDecoder("png", ins, new PNGDecodeParam());
			decoder.decodeAsRenderedImage();
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

	@Override
	public boolean isGIF(final InputStream ins) {
		try {
			ImageDecoder decoder = GIFCodec.createImageDecoder("gif", ins, new ImageDecodeParam() {
				private static final long serialVersionUID = -4792366473783309404L;
			});
			decoder.decodeAsRenderedImage();
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
}
