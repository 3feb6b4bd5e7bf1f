/*
 * Decodes an image from a stream with ImageIO and re-encodes it as a JPEG byte array. The image is
 * kept at its own size or scaled to fit inside a target box with its aspect ratio kept. Every path
 * ends in doResize, which draws onto an RGB canvas over white and passes the canvas to the JPEG
 * encoder. An unreadable image raises NullPointerException, and I/O failures are wrapped in
 * RuntimeException.
 */
package info.privonor.utils;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * 相片缩放助手类.
 */
public class PhotoResizeHelper {

    /**
     * 保持原尺寸重新编码为JPEG, 并返回byte[].
     * @param in
     * @return
     */
	public static byte[] resize(InputStream in) {
        try {
            BufferedImage image = ImageIO.read(in);
            if (image == null) {
    			throw new NullPointerException("source image is NULL!");
            }
			int sourceWidth = image.getWidth();
			int sourceHeight = image.getHeight();
			return doResize(image, sourceWidth, sourceHeight);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
	}

    /**
     * 缩放到指定的宽度, 等比例缩放.
     * @param in
     * @param width - 指定的宽度.
     * @return
     */
    public static byte[] resize(InputStream in, int width) {
    	// The box is 4:3, so width 800 gives height 600, and the image is then fitted inside that
    	// box rather than stretched to it.
    	int height = width * 3 / 4;
    	return resize(in, width, height);
    }

    /**
     * 缩放到指定的尺寸内, 等比例缩放.
     * @param in
     * @param width - 指定的宽度.
     * @param height - 指定的高度.
     * @return
     */
    public static byte[] resize(InputStream in, int width, int height) {
        try {
            BufferedImage image = ImageIO.read(in);
            if (image == null) {
    			throw new NullPointerException("source image is NULL!");
            }
			int sourceWidth = image.getWidth();
			int sourceHeight = image.getHeight();
            double xScale = (double) sourceWidth / (double) width;
            double yScale = (double) sourceHeight / (double) height;
            // An image that already fits inside the box keeps its own size and is never enlarged.
            if (xScale <= 1 && yScale <= 1) {
    			return doResize(image, sourceWidth, sourceHeight);
            }
            // The larger ratio decides the scaling. Fitting 1600 by 900 into 800 by 600 gives
            // ratios 2.0 and 1.5, so the width stays 800 and the height becomes 900 / 2.0 = 450.
            if (xScale >= yScale) {
            	height = (int) (sourceHeight / xScale);
            } else {
            	width = (int) (sourceWidth / yScale);
            }
			return doResize(image, width, height);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    private static byte[] doResize(BufferedImage image, int width, int height) {
        int type = BufferedImage.TYPE_INT_RGB;
		BufferedImage resizedImage = new BufferedImage(width, height, type);
		Graphics2D g = resizedImage.createGraphics();
        // Src replaces the canvas pixels outright, and the white background passed to drawImage
        // fills transparent source pixels, since the RGB canvas has no alpha.
        g.setComposite(AlphaComposite.Src);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.drawImage(image, 0, 0, width, height, Color.WHITE, null);
        g.dispose();
        return toByteArray(resizedImage);
    }

	private static byte[] toByteArray(BufferedImage image) {
		try {
	        ByteArrayOutputStream os = new ByteArrayOutputStream();
	        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
	        encoder.encode(image);
	        os.close();
	        return os.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
