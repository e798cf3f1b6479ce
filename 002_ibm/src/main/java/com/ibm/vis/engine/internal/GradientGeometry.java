package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright(
		"\r\n\r\n" +
		"Licensed Materials - Property of IBM\r\n" +
		"\r\n" +
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
		"\r\n" +
		"(C) Copyright IBM Corp. 2011\r\n" +
		"\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
		"\r\n"
		)

// TODO: Strengthen to include type, and scaling info.
// Strengthen also to dis-allow linear gradients being applied to circles.
// And dis-allow radial gradients from being applied to any shape.
public class GradientGeometry {
	final double cx;
	final double cy;
	final double x;
	final double y;
	final double width;
	final double height;
	/**
	 * Shapes change this with scaleRadius after construction, so copies made before then keep the
	 * old value.
	 */
	double radius;		// Not final, since some Shapes need to scale the radius

	private GradientGeometry(double cx, double cy, double x, double y, double width, double height, double radius)
	{
		this.cx = cx;
		this.cy = cy;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.radius = radius;
	}

	public static GradientGeometry makeFromGradientGeometry(GradientGeometry geometry)
	{
		if (geometry == null) {
			return null;
		}
		return new GradientGeometry(geometry.cx, geometry.cy, geometry.x, geometry.y, geometry.width,
				geometry.height, geometry.radius);
	}

	/**
	 * The radius is half the diagonal, which lets a radial gradient reach the corners. A 6x8 rect
	 * gives radius 5.
	 */
	public static GradientGeometry makeFromRect(double x, double y, double width, double height)
	{
		double cx = x + width / 2.0;
		double cy = y + height / 2.0;
		double radius = Math.sqrt((cx - x) * (cx - x) + (cy - y) * (cy - y));

		return new GradientGeometry(cx, cy, x, y, width, height, radius);
	}

	/**
	 * The bounding box is the circle's square, so a linear gradient on it covers the whole circle.
	 */
	public static GradientGeometry makeFromCircle(double cx, double cy, double radius)
	{
		return new GradientGeometry(cx, cy, cx - radius, cy - radius, radius * 2.0, radius * 2.0, radius);
	}

	public void scaleRadius(double scale)
	{
		radius *= scale;
	}
}
