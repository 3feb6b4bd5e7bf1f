/*
 * Streams a caller-supplied input as a downloadable attachment under a given filename. Setters can
 * swap the stream and filename before the framework calls prepareResponse and getStream.
 */
package info.privonor.tapestry5;

import java.io.IOException;
import java.io.InputStream;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.services.Response;

public class GeneralStreamResponse implements StreamResponse {
	private InputStream inputStream;
	private String filename;

	public GeneralStreamResponse(InputStream inputStream, String filename) {
		this.inputStream = inputStream;
		this.filename = filename;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Override
	public InputStream getStream() throws IOException {
		return inputStream;
	}

	public void setStream(InputStream stream) {
		this.inputStream = stream;
	}

	@Override
	public String getContentType() {
		return "application/octet-stream;charset=utf8";
	}

	@Override
	public void prepareResponse(Response response) {
		try {
			// Reads the GBK bytes of the filename back as ISO-8859-1, so each byte passes through
			// the header unchanged.
			String fn = new String(filename.getBytes("GBK"), "ISO8859-1");
			// Content length is taken from available() on the stream at this moment, before any
			// bytes are sent.
			response.setContentLength(inputStream.available());
			response.setHeader("Content-Disposition", new StringBuilder("attachment; filename=\"").append(fn)
					.append("\"").toString());
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

}
