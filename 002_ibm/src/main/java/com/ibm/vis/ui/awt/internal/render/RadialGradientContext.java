/*
 * Fills rasters for the fallback radial gradient. The constructor maps the centre into device
 * space and derives per-axis scales that turn a device offset into a distance measured in radii.
 * It also splits the colors into channel arrays. getRaster computes that normalised distance for
 * every pixel, clamps it to the first or last color outside the fraction range, and otherwise
 * interpolates between the two neighbouring stops. Unlike the linear context, the fractions are
 * not padded. The fractions array needs at least as many entries as colors, since lastFraction
 * reads index colors.length - 1.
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
class RadialGradientContext implements PaintContext {

	private static final ColorModel ARGB_MODEL = new DirectColorModel(32, 0x00FF0000, // Red
			0x0000FF00, // Green
			0x000000FF, // Blue
			0xFF000000 // Alpha
	);

	private final float cx;
	private final float cy;

	private final float xscale;
	private final float yscale;

	private final float[] fractions;
	private final int[] red;
	private final int[] green;
	private final int[] blue;
	private final int[] alpha;

	private final int lastColor;
	private final float lastFraction;

	private final int firstColor;
	private final float firstFraction;

	public RadialGradientContext(float cx, float cy, float radius, float[] fractions, Color[] colors, AffineTransform xform) {

		this.fractions = fractions;

		Point2D newCenter = xform.transform(new Point2D.Double(cx, cy), null);
		this.cx = (float) newCenter.getX();
		this.cy = (float) newCenter.getY();

		// A radius at or below 1e-6 sets both scales to 0, which makes every pixel's distance 0.
		// When fractions[0] is 0 or more, every pixel then takes the first color.
		if (radius <= 1.0E-6) {
			// degenerate radius: no scaling
			this.xscale = 0;
			this.yscale = 0;

		} else {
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

			// Each inverse-transformed unit vector's length is how far one device pixel reaches in
			// user space on that axis. Dividing it by the radius gives radii per pixel; with an
			// identity transform and radius 10, both scales are 0.1. A non-invertible transform
			// leaves both scales at 0, as for a degenerate radius.
			this.xscale = (float) (xVec2D.distance(0., 0.) / radius);
			this.yscale = (float) (yVec2D.distance(0., 0.) / radius);
		}
		/* compute the color arrays */
		this.red = new int[colors.length];
		this.green = new int[colors.length];
		this.blue = new int[colors.length];
		this.alpha = new int[colors.length];
		for (int i = 0; i < colors.length; i++) {
			int rgb = colors[i].getRGB();
			alpha[i] = ((rgb >> 24) & 0xFF);
			red[i] = ((rgb >> 16) & 0xFF);
			green[i] = ((rgb >> 8) & 0xFF);
			blue[i] = ((rgb >> 0) & 0xFF);
		}

		firstColor = colors[0].getRGB();
		// Distances at or below the first fraction, or at or above the fraction matching the last
		// color, are clamped to the end colors in getRaster.
		firstFraction = fractions[0];

		lastColor = colors[colors.length - 1].getRGB();
		lastFraction = fractions[colors.length - 1];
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

		WritableRaster raster = ARGB_MODEL.createCompatibleWritableRaster(w, h);

		int[] pixels = ((IntegerComponentRaster) raster).getDataStorage();
		int off = ((IntegerComponentRaster) raster).getScanlineStride() - w;
		int v = ((IntegerComponentRaster) raster).getDataOffset(0);

		int i = 0;
		int j = 0;
		for (j = 0; j < h; j++) {
			for (i = 0; i < w; i++) {
				// Sampled at the integer pixel coordinate. With centre (0,0) and both scales 0.1,
				// pixel (6,8) gives sqrt(0.36 + 0.64) = 1, and pixel (3,0) gives 0.3.
				double r_point = Math.sqrt(((x + i) - cx) * ((x + i) - cx) * xscale * xscale + ((y + j) - cy) * ((y + j) - cy) * yscale * yscale);

				if (r_point <= firstFraction) {
					pixels[v++] = firstColor;
					continue;
				}

				if (r_point >= lastFraction) {
					pixels[v++] = lastColor;
					continue;
				}

				// The scan cannot pass index colors.length - 1, because that fraction is
				// lastFraction, which the check above keeps greater than r_point. With fractions
				// {0, 0.5, 1}, a distance of 0.3 stops at index 1 and gives a local ratio of 0.3 /
				// 0.5 = 0.6.
				int currentPosition = 1;
				while (fractions[currentPosition] < r_point) {
					currentPosition++;
				}

				/* compute the fraction and map to integer scale */
				double ratio = (r_point - fractions[currentPosition - 1]) / (fractions[currentPosition] - fractions[currentPosition - 1]);

				// Each channel moves from colors[currentPosition - 1] toward
				// colors[currentPosition] by the local ratio, is truncated to an int, and is
				// shifted into its ARGB byte.
				int a = ((int) (this.alpha[currentPosition - 1] + ((this.alpha[currentPosition] - this.alpha[currentPosition - 1]) * ratio))) << 24;
				int r = ((int) (this.red[currentPosition - 1] + ((this.red[currentPosition] - this.red[currentPosition - 1]) * ratio))) << 16;
				int g = ((int) (this.green[currentPosition - 1] + ((this.green[currentPosition] - this.green[currentPosition - 1]) * ratio))) << 8;
				int b = ((int) (this.blue[currentPosition - 1] + ((this.blue[currentPosition] - this.blue[currentPosition - 1]) * ratio)));
				// combine into an ARGB pixel
				pixels[v++] = a | r | g | b;
			}
			// Skips the row padding so v points at the first pixel of the next row.
			v += off;
		}
		return raster;
	}

}
