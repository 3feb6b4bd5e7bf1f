/*
 * Stand-in for Java Advanced Imaging's image decoder (see ImageDecodeParam).
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

public interface ImageDecoder {
	RenderedImage decodeAsRenderedImage() throws IOException;
}
