/*
 * Stand-in for Java Advanced Imaging's codec registry (see ImageDecodeParam), also used by the
 * JPEG stand-in: a decoder for the named format on javax.imageio, which fails on input of another
 * format.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public abstract class ImageCodec {

	public static ImageDecoder createImageDecoder(final String name, final InputStream src, ImageDecodeParam param) {
		return new ImageDecoder() {
			@Override
			public RenderedImage decodeAsRenderedImage() throws IOException {
				Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(name);
				if (!readers.hasNext()) {
					throw new IOException("no reader for " + name);
				}
				ImageReader reader = readers.next();
				ImageInputStream stream = ImageIO.createImageInputStream(src);
				try {
					reader.setInput(stream);
					return reader.read(0);
				} finally {
					reader.dispose();
					stream.close();
				}
			}
		};
	}
}
