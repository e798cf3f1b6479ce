/*
 * Fills rasters for the fallback linear gradient. The constructor pads the fractions with 0 and 1
 * and the colors with copies of the first and last color. It also maps both end points to device
 * space through the transform and splits each color into channel arrays. getRaster projects every
 * device pixel onto the start-to-end vector and turns the projection into a 0..1 position along
 * the gradient. It then interpolates between the two neighbouring padded stops. All fields are
 * final, so getRaster can be called repeatedly for different tiles.
 */
package com.ibm.vis.ui.awt.internal.render;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import sun.awt.image.IntegerComponentRaster;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of ExampleCo\r\n" + "\r\n" + "ExampleCo Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n"
		+ "(C) Copyright ExampleCo 2011\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with ExampleCo.\r\n" + "\r\n")
class LinearGradientContext implements PaintContext {

	/**
	 * Packed 32-bit ARGB layout with alpha in the top byte; getRaster writes every pixel in
	 * exactly this order.
	 */
	private static final ColorModel ARGB_MODEL = new DirectColorModel(32, 0x00FF0000, // Red
			0x0000FF00, // Green
			0x000000FF, // Blue
			0xFF000000 // Alpha
	);

	private final float startX;
	private final float startY;

	private final float endX;
	private final float endY;

	private final int lastColor;
	private final float[] fractions;
	private final int[] red;
	private final int[] green;
	private final int[] blue;
	private final int[] alpha;

	private final int firstColor;

	private final Color[] listOfColors;

	public LinearGradientContext(Point2D start, Point2D end, float[] fractions, Color[] listOfColors, AffineTransform xform) {

		// The given fractions need not start at 0 or end at 1 (the first
		// fraction may be e.g. 0.5). Pad the fractions with 0 and 1 and the
		// colors with the first and last color so the gradient covers the
		// whole range.
		float[] f = new float[fractions.length + 2]; // first fraction is 0. and
														// the last is 1
		f[0] = 0f;
		f[f.length - 1] = 1f;

		// Copies the given fractions into slots 1..n, between the padded 0 and 1. For example,
		// fractions {0.2, 0.8} become {0, 0.2, 0.8, 1}.
		System.arraycopy(fractions, 0, f, 1, fractions.length);

		Color[] c = new Color[listOfColors.length + 2]; // first color = first
														// color in the list
		c[0] = listOfColors[0];
		// The copy below fills only slots 1..n, so this last slot survives it. Colors {red, blue}
		// become {red, red, blue, blue}, matching the padded fractions index for index.
		c[c.length - 1] = listOfColors[listOfColors.length - 1]; // last

		// place the given colors between the padded first and last color
		System.arraycopy(listOfColors, 0, c, 1, listOfColors.length);

		this.fractions = f;
		this.listOfColors = c;



		// The end points are moved into device space because getRaster works on device pixel
		// coordinates.
		Point2D transformedPoint = xform.transform(start, null);
		startX = (float) transformedPoint.getX();
		startY = (float) transformedPoint.getY();

		transformedPoint = xform.transform(end, null);
		endX = (float) transformedPoint.getX();
		endY = (float) transformedPoint.getY();

		double xVec[] = new double[] { 1., 0. };
		double yVec[] = new double[] { 0., 1. };
		Point2D xVec2D = new Point2D.Double(xVec[0], xVec[1]);
		Point2D yVec2D = new Point2D.Double(yVec[0], yVec[1]);

		try {
			AffineTransform inverse;
			inverse = xform.createInverse();
			inverse.deltaTransform(xVec2D, xVec2D);
			inverse.deltaTransform(yVec2D, yVec2D);
		} catch (NoninvertibleTransformException e) {
			xVec2D.setLocation(0., 0.);
			yVec2D.setLocation(0., 0.);
		}

		/* compute the color arrays */
		this.red = new int[this.listOfColors.length];
		this.green = new int[this.listOfColors.length];
		this.blue = new int[this.listOfColors.length];
		this.alpha = new int[this.listOfColors.length];
		// getRGB returns packed ARGB, so each channel comes out with a shift and a 0xFF mask,
		// giving a value from 0 to 255.
		for (int i = 0; i < this.listOfColors.length; i++) {
			int rgb = this.listOfColors[i].getRGB();
			alpha[i] = ((rgb >> 24) & 0xFF);
			red[i] = ((rgb >> 16) & 0xFF);
			green[i] = ((rgb >> 8) & 0xFF);
			blue[i] = ((rgb >> 0) & 0xFF);
		}

		// Packed colors written as they are for pixels on or before the start line and on or after
		// the end line.
		firstColor = this.listOfColors[0].getRGB();
		lastColor = this.listOfColors[this.listOfColors.length - 1].getRGB();
	}

	@Override
	public void dispose() {
	}

	@Override
	public ColorModel getColorModel() {
		return ARGB_MODEL;
	}

	@Override
	public Raster getRaster(int x, int y, int w, int h) {

		// The raster is cast to IntegerComponentRaster so packed ints can go straight into its
		// backing array. off is the padding between the end of one row and the start of the next,
		// and v starts at the first pixel's index.
		WritableRaster raster = ARGB_MODEL.createCompatibleWritableRaster(w, h);
		int[] pixels = ((IntegerComponentRaster) raster).getDataStorage();
		int off = ((IntegerComponentRaster) raster).getScanlineStride() - w;
		int v = ((IntegerComponentRaster) raster).getDataOffset(0);

		float deltaX = endX - startX;
		float deltaY = endY - startY;
		// These are dot products with the gradient vector. A pixel whose projection is at most
		// r_outside lies on the start side and gets the first color; one whose projection is at
		// least r_inside gets the last color. For start (0,0) and end (10,0), deltaX is 10,
		// r_outside is 0 and r_inside is 100.
		double r_outside = (deltaX * startX + deltaY * startY);
		double r_inside = (deltaX * endX + deltaY * endY);

		int i = 0;
		int j = 0;

		for (j = 0; j < h; j++) {
			for (i = 0; i < w; i++) {
				double r_point = deltaX * (x + i) + deltaY * (y + j);
				if (r_point <= r_outside) {
					pixels[v++] = firstColor;
					continue;
				}

				if (r_point >= r_inside) {
					pixels[v++] = lastColor;
					continue;
				}

				int currentPosition = 1;
				// Normalises the projection to 0..1; in the example above, the pixel at x 5 gives
				// 50/100 = 0.5. The scan then stops at the first padded fraction that is not below
				// the ratio, and never goes past the last index.
				double ratio = (r_point - r_outside) / (r_inside - r_outside);
				while (currentPosition < fractions.length - 1 && fractions[currentPosition] < ratio) {
					currentPosition++;
				}

				/* compute the fraction and map to integer scale */
				ratio = (ratio - fractions[currentPosition - 1]) / (fractions[currentPosition] - fractions[currentPosition - 1]);

				// With padded fractions {0, 0.2, 0.8, 1} and ratio 0.5, the scan stops at index 2
				// and the ratio above becomes (0.5 - 0.2) / 0.6 = 0.5, halfway from colors[1] to
				// colors[2]. previous always equals currentPosition - 1, because the scan starts
				// at 1.
				int previous = Math.max(currentPosition - 1, 0);
				// Each channel is interpolated, truncated to an int and shifted into its ARGB
				// byte. A 0.5 mix of 255 and 0 gives 127.5, which truncates to 127.
				int a = Double.valueOf((this.alpha[currentPosition - 1] + ((this.alpha[currentPosition] - this.alpha[previous]) * ratio))).intValue() << 24;
				int r = Double.valueOf((this.red[currentPosition - 1] + ((this.red[currentPosition] - this.red[previous]) * ratio))).intValue() << 16;

				int g = Double.valueOf((this.green[currentPosition - 1] + ((this.green[currentPosition] - this.green[previous]) * ratio))).intValue() << 8;

				int b = Double.valueOf((this.blue[currentPosition - 1] + ((this.blue[currentPosition] - this.blue[previous]) * ratio))).intValue();

				pixels[v++] = a | r | g | b;
			}
			// Skips the row padding so v points at the first pixel of the next row.
			v += off;
		}

		return raster;
	}

}
