/*
 * Sends image bytes, given as a stream or an array, as an attachment with a filename header and
 * the bare content type image.
 */
package info.privonor.tapestry5;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.services.Response;

public class ImageStreamResponse implements StreamResponse {
	private InputStream inputStream;
	private String filename;

	public ImageStreamResponse(InputStream inputStream, String filename) {
		this.inputStream = inputStream;
		this.filename = filename;
	}

	public ImageStreamResponse(byte[] binary, String filename) {
		// Wrapping the array lets available() report its full remaining length for the header.
		this.inputStream = new ByteArrayInputStream(binary);
		this.filename = filename;
	}

	@Override
	public String getContentType() {
		return "image";
	}

	@Override
	public InputStream getStream() throws IOException {
		return inputStream;
	}

	@Override
	public void prepareResponse(Response response) {
		try {
			String fn = new String(filename.getBytes("GBK"), "ISO8859-1");
			response.setContentLength(inputStream.available());
			response.setHeader("Content-Disposition",
					new StringBuilder("attachment; filename=\"").append(fn).append("\"").toString());
		} catch (IOException e) {
			// Only IOException is caught and rethrown unchecked, because prepareResponse cannot
			// declare checked exceptions.
			throw new RuntimeException(e);
		}
	}

}
