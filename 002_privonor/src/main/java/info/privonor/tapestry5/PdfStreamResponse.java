/*
 * Sends PDF content from a stream or byte array with the application/pdf type and sets no length
 * or filename headers.
 */
package info.privonor.tapestry5;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.tapestry5.StreamResponse;
import org.apache.tapestry5.services.Response;

public class PdfStreamResponse implements StreamResponse {
	private InputStream inputStream;

	public PdfStreamResponse(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public PdfStreamResponse(byte[] binary) {
		this.inputStream = new ByteArrayInputStream(binary);
	}

	@Override
	public String getContentType() {
		return "application/pdf";
	}

	@Override
	public InputStream getStream() throws IOException {
		return inputStream;
	}

	@Override
	public void prepareResponse(Response response) {

	}

}
