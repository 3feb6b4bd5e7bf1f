/*
 * Stand-in for Java Advanced Imaging's GIF codec (see com.sun.media.jai.codec.ImageCodec).
 */
package com.sun.media.jai.codecimpl;

import com.sun.media.jai.codec.ImageCodec;

public final class GIFCodec extends ImageCodec {
}
