/*
 * Stand-in for the old JDK's JPEG decoder (see JPEGCodec): decodes with javax.imageio's JPEG
 * reader, so anything that is not a JPEG fails.
 */
package com.sun.image.codec.jpeg;

import com.sun.media.jai.codec.ImageCodec;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

public class JPEGImageDecoder {
	private final InputStream in;

	JPEGImageDecoder(InputStream in) {
		this.in = in;
	}

	public BufferedImage decodeAsBufferedImage() throws IOException {
		return (BufferedImage) ImageCodec.createImageDecoder("jpeg", in, null).decodeAsRenderedImage();
	}
}
