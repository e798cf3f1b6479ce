package com.ibm.vis.ui.awt.internal.render;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.image.ImageFill;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.resource.GraphicNativeResource;
import com.ibm.vis.scenetree.internal.SceneNodeRenderInfo;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of ExampleCo\r\n" + "\r\n" + "ExampleCo Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n"
		+ "(C) Copyright ExampleCo 2011, 2013\r\n" + "\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with ExampleCo.\r\n"
		+ "\r\n")
public class AWTImageRenderer {

	private final ImageFill imageFill;
	private final BufferedImage image;

	// ========================================================================
	// = Static helper methods
	// ========================================================================
	/**
	 * Make / retrieve the native image for the image
	 */
	private static BufferedImage makeImage(ImageFill imageFill) {
		// Returns null unless the fill has a loaded resource whose native data is a BufferedImage;
		// any other kind of native data is treated as no image.
		if (imageFill == null || imageFill.getImageResource() == null || !imageFill.getImageResource().isLoaded()) {
			return null;
		}
		GraphicNativeResource nativeResource = imageFill.getImageResource().getNativeResource();
		if (nativeResource == null) {
			return null;
		}
		Object nativeImage = nativeResource.getData();
		if (nativeImage instanceof BufferedImage) {
			return (BufferedImage) nativeImage;
		}
		return null;
	}

	// ========================================================================
	// = Constructor
	// ========================================================================
	/**
	 * Create the image renderer
	 */
	AWTImageRenderer(SceneNodeRenderInfo renderInfo) {
		this.imageFill = renderInfo.getRenderImage();
		// Resolved once per renderer, so an image that loads later is only picked up by a new
		// renderer instance.
		this.image = makeImage(imageFill);
	}

	// ========================================================================
	// = Render method.
	// ========================================================================
	void renderImage(Graphics2D g, Shape shape) {

		// no image? no render
		if (image == null || image.getWidth() == 0 || image.getHeight() == 0 || imageFill.getAlpha() <= 0.0) {
			// A zero-sized image would give a zero divisor in the scale-to-fit branch, and zero
			// alpha would draw nothing anyway.
			return;
		}

		// Remember the original clip! Because we're going to set a clip for
		// the image after this. And we need to restore it afterward, or
		// remaining objects in the tree might not be clipped properly
		Shape oldClip = g.getClip();

		// Set the image on the shape in the renderer
		if (shape != null) {
			// Graphics2D.clip intersects with the current clip, so the image stays inside both the
			// shape and any clip set by an enclosing node.
			g.clip(shape);
		}

		// apply alpha
		Composite oldComposite = null;
		// At full alpha the composite is left untouched, so oldComposite stays null and nothing is
		// restored.
		if (imageFill.getAlpha() < 1.0) {
			oldComposite = g.getComposite();
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) imageFill.getAlpha()));
		}

		double x = imageFill.getX();
		double y = imageFill.getY();
		double w = imageFill.getWidth();
		double h = imageFill.getHeight();
		// Only scale and translation of the affine are applied; m01 and m10 are ignored, so any
		// rotation or shear is dropped. For example m00=2, m02=10 maps x=5, w=20 to x=20, w=40.
		Affine affine = imageFill.getTransformInfo().getAffine();
		if (affine != null) {
			x = affine.m00 * x + affine.m02;
			y = affine.m11 * y + affine.m12;
			w = affine.m00 * w;
			h = affine.m11 * h;
		}

		// position image according to method, if we get
		// a texture fill, then support for tiling.
		if ("texture".equals(imageFill.getMethod())) {
			// getTileX is used as the count along x (i) and getTileY as the count along y (j),
			// despite the names rows and cols. Zero or negative counts draw nothing.
			int rows = imageFill.getTileX();
			int cols = imageFill.getTileY();
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					// Tiles are drawn at the image's own pixel size; w and h only set the step
					// between tiles, so tiles overlap or leave gaps when they differ from the
					// image size.
					g.drawImage(image, new AffineTransform(1, 0, 0, 1, x + (i * w), y + (j * h)), null);
				}
			}
			// other fill methods just scale to fit.
		} else {
			// For example a 100x50 image filling w=200, h=200 gets scaleX=2 and scaleY=4, so the
			// aspect ratio is not kept.
			double scaleX = w / image.getWidth();
			double scaleY = h / image.getHeight();
			// draw the scaled image at location (x, y).
			g.drawImage(image, new AffineTransform(scaleX, 0, 0, scaleY, x, y), null);
		}

		// restore alpha
		if (oldComposite != null) {
			// Restored before the clip, reversing the order in which both were changed.
			g.setComposite(oldComposite);
		}

		// restore clip
		g.setClip(oldClip);
	}

}
