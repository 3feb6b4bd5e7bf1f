/*
 * Stand-in for Java Advanced Imaging's PNG decoding settings (see ImageDecodeParam); it holds none.
 */
package com.sun.media.jai.codec;

public class PNGDecodeParam implements ImageDecodeParam {
	private static final long serialVersionUID = 1L;
}
