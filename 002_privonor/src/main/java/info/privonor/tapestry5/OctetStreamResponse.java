/*
 * Sends a stream or byte array as a binary attachment. prepareResponse sets the length and a
 * Content-Disposition header that names the file.
 */
package info.privonor.tapestry5;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.services.Response;

public class OctetStreamResponse implements StreamResponse {
	private InputStream inputStream;
	private String filename;

	public OctetStreamResponse(InputStream inputStream, String filename) {
		this.inputStream = inputStream;
		this.filename = filename;
	}

	public OctetStreamResponse(byte[] binary, String filename) {
		// Wrapping the array lets available() report its full length for the header.
		this.inputStream = new ByteArrayInputStream(binary);
		this.filename = filename;
	}

	@Override
	public String getContentType() {
		return "application/octet-stream;charset=utf8";
	}

	@Override
	public InputStream getStream() throws IOException {
		return inputStream;
	}

	@Override
	public void prepareResponse(Response response) {
		try {
			// The GBK bytes are read back as ISO-8859-1, so the header carries them byte for byte.
			String fn = new String(filename.getBytes("GBK"), "ISO8859-1");
			response.setContentLength(inputStream.available());
			response.setHeader("Content-Disposition", new StringBuilder("attachment; filename=\"").append(fn)
					.append("\"").toString());
		} catch (Throwable e) {
			// Any failure, including a null filename, is rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

}
