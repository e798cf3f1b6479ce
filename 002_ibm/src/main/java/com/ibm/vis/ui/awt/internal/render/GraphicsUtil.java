package com.ibm.vis.ui.awt.internal.render;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

@Copyright("")
public class GraphicsUtil {

	public static int getAlpha(int argb) {
			return ((argb >> 24) & 0xFF);
	}
	
	public static int getRed(int argb) {
		return ((argb >> 16) & 0xFF);
	}
	
	public static int getGreen(int argb) {
		return ((argb >> 8) & 0xFF);
	}
	
	public static int getBlue(int argb) {
		return (argb & 0xFF);
	}

	/**
	 * Each component is masked to 8 bits, so out-of-range values wrap rather than clamp, e.g. 256
	 * becomes 0.
	 */
	public static int rgb(int a, int r, int g, int b) {
		a = 0xFF & a;
		r = 0xFF & r;
		g = 0xFF & g;
		b = 0xFF & b;
		int rgb = (a << 24) | (r << 16) | (g << 8) | b;
		return rgb;
	}
	
	public static int updateAlpha(int alpha, int color) {
		return rgb(alpha, getRed(color), getGreen(color), getBlue(color));
	}
	
	/**
	 * A fast gaussian blur implementation that utilizes the box-blur algorithm.
	 */
	public static void gaussianBlurBufferedImage(BufferedImage img, int radius) {
		// The image must be backed by a DataBufferInt, otherwise the cast below throws
		// ClassCastException.
		if (radius == 0) return;
		
		int w = img.getWidth(), h = img.getHeight();
		final int[] inUse = ((DataBufferInt) img.getRaster().getDataBuffer()).getData();

		// declare the needed variables outside of the for loops, so they don't need
		// to be reallocated again and again
		int[] cpy0 = new int[inUse.length], cpy1 = new int[inUse.length], cpy2 = new int[inUse.length];
		
		// Three passes of box blur per direction approximate a gaussian; the buffers ping-pong so
		// the last vertical pass writes back into the image.
		int i, j;
		// first blur each row horizontally
		for (j = 0; j < h; j++) {
			boxBlur(inUse, cpy0, j * w, w, 1, radius);
			boxBlur(cpy0, cpy1, j * w, w, 1, radius);
			boxBlur(cpy1, cpy2, j * w, w, 1, radius);
		}

		// then blur each column vertically
		for (i = 0; i < w; i++) {
			boxBlur(cpy2, cpy1, i, h, w, radius);
			boxBlur(cpy1, cpy0, i, h, w, radius);
			boxBlur(cpy0, inUse, i, h, w, radius);
		}
	}

	/**
	 * Perform box blur on the given data. The box blur algorithm is much faster
	 * than a straightforward gaussian blur, yet yields nearly the same
	 * aesthetic results. The blur function is applied across every red value,
	 * blue value, green value, and alpha value. The parameters start, stride,
	 * and size specify the starting position of the array to blur, the
	 * elemental stride that composes a particular array, and the number of
	 * iterations to perform on the array.
	 */
	private static void boxBlur(int[] color, int[] cpy, int start, int size, int stride, int rad) {

		final int TWICE_RAD_PLUS_ONE = 2 * rad + 1;

		// Offset of the sample leaving the window, e.g. rad 2 and stride w gives 5w.
		final int TWICE_RAD_PLUS_ONE_STRIDE = (2 * rad + 1) * stride;
		final int STRIDE_RAD = rad * stride;

		int a = 0, r = 0, g = 0, b = 0;
		int a2 = 0, r2 = 0, g2 = 0, b2 = 0, origAlpha = 0;

		int ptr, oldCol;

		for (int i = 0; i < size + rad; i++) {
			ptr = start + i * stride;
			if (i < size) {
				oldCol = color[ptr];

				a2 += getAlpha(oldCol); // alpha
				r2 += getRed(oldCol); // red
				g2 += getGreen(oldCol); // green
				b2 += getBlue(oldCol); // blue
			}

			// once we've hit a certain point, we start removing too-old color
			// from our blurred total
			if (i >= TWICE_RAD_PLUS_ONE) {
				origAlpha = color[ptr - TWICE_RAD_PLUS_ONE_STRIDE];
				a2 -= getAlpha(origAlpha); // alpha
				r2 -= getRed(origAlpha); // red
				g2 -= getGreen(origAlpha); // green
				b2 -= getBlue(origAlpha); // blue
			}

			// Division is always by the full window width, so with rad 2 the window holds only 3
			// samples at i equal to 2 and the result is darker near the leading edge.
			if (i >= rad) {
				// divide by interval size
				a = a2 / TWICE_RAD_PLUS_ONE;
				r = r2 / TWICE_RAD_PLUS_ONE;
				g = g2 / TWICE_RAD_PLUS_ONE;
				b = b2 / TWICE_RAD_PLUS_ONE;

				cpy[ptr - STRIDE_RAD] = rgb(a, r, g, b);
			}
		}
	}

}
