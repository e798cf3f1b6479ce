/*
 * Models a rectangle with rounded corners by wrapping a plain Rect for position and size, plus a
 * corner radius and a flag saying whether that radius is absolute or relative to the rectangle's
 * size. Bounds, containment, distance and area queries pass straight to the wrapped Rect, so they
 * treat the shape as having square corners. Only simplify draws the rounded outline, building it
 * as a path with GeomBuilder. Every setter and geometry change calls invalidate.
 */
package com.ibm.vis.geom;

import com.ibm.vis.engine.internal.geom.GeomBuilder;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * This class is like a rectangle, but with rounded corners.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme Vendor\r\n\r\nAcme Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Vendor Inc. 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Vendor Inc.\r\n\r\n")
public class RoundedRect extends NonBasicGeom
{
	/**
	 * Holds position and size. It is never handed out by getBounds, which returns the inner Rect
	 * itself.
	 */
	private Rect rect;

	private double radius;

	/**
	 * When false, radius is a fraction applied to half the shorter side, not a length.
	 */
	private boolean radiusFixed;

	public RoundedRect(double x, double y, double width, double height, double radius)
	{
		rect = new Rect(x, y, width, height);
		this.radius = radius;
		setRadiusFixed(true);
	}

	public void setRadiusFixed(boolean radiusFixed)
	{
		this.radiusFixed = radiusFixed;
		invalidate();
	}

	public boolean getRadiusFixed()
	{
		return radiusFixed;
	}

	public void setCornerRadius(double r)
	{
		radius = r;
		invalidate();
	}

	public double getCornerRadius()
	{
		// In relative mode, with width 40, height 20 and radius 0.5, the result is 0.5 * min(20,
		// 10) = 5.
		return radiusFixed ? radius : radius * Math.min(getWidth() / 2, getHeight() / 2);
	}

	public double getX()
	{
		return rect.getX();
	}

	public double getY()
	{
		return rect.getY();
	}

	public double getMinX()
	{
		return rect.getMinX();
	}

	public double getMinY()
	{
		return rect.getMinY();
	}

	public double getMaxX()
	{
		return rect.getMaxX();
	}

	public double getMaxY()
	{
		return rect.getMaxY();
	}

	public double getWidth()
	{
		return rect.getWidth();
	}

	public double getHeight()
	{
		return rect.getHeight();
	}

	public Point getTopLeft()
	{
		return rect.getTopLeft();
	}

	public Dim getExtent()
	{
		return rect.getExtent();
	}

	public void setX(double x)
	{
		rect.setX(x);
		invalidate();
	}

	public void setY(double y)
	{
		rect.setY(y);
		invalidate();
	}

	public void setWidth(double w)
	{
		rect.setWidth(w);
		invalidate();
	}

	public void setHeight(double h)
	{
		rect.setHeight(h);
		invalidate();
	}

	// rounded rect type id
	@Override
	public int type()
	{
		return GeomType.roundedRect;
	}

	@Override
	public Geom copy()
	{
		// The raw radius and the flag are both copied, so a relative radius stays relative in the
		// copy.
		RoundedRect copy = new RoundedRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight(), radius);
		copy.setRadiusFixed(radiusFixed);
		return copy;
	}

	@Override
	protected Geom simplify()
	{
		// The radius is clamped to half the shorter side. A fixed radius of 30 on a 40 by 20
		// rectangle gives base 10, so the two short sides become full semicircles.
		double base = Math.min(getCornerRadius(), Math.min(rect.getWidth() / 2, rect.getHeight() / 2));
		// A radius this small gives the wrapped Rect itself, not a copy, so changing the result
		// also changes this shape.
		if (base < 0.001) return rect;
		double x = rect.getX();
		double y = rect.getY();
		double width = rect.getWidth();
		double height = rect.getHeight();

		GeomBuilder gb = new GeomBuilder();

		double r = x + width;
		double b = y + height;

		// Traces the four corners in order from the corner at (x, y). Each straight edge stops
		// base short of a corner, and each arc, centred base in from both sides, covers one
		// quarter turn.
		gb.moveTo(x, y + base);
		if (base > 0.001)
		gb.arcTo(x + base, y + base, base, Math.PI, 3 * Math.PI / 2);

		gb.lineTo(r - base, y);
		if (base > 0.001)
		gb.arcTo(r - base, y + base, base, 3 * Math.PI / 2, 2 * Math.PI);

		gb.lineTo(r, b - base);
		if (base > 0.001)
		gb.arcTo(r - base, b - base, base, 0, Math.PI / 2);

		gb.lineTo(x + base, b);
		if (base > 0.001)
		gb.arcTo(x + base, b - base, base, Math.PI / 2, Math.PI);

		gb.closePath();
		return gb.getGeom();
	}

	@Override
	public Rect getBounds()
	{
		return rect.getBounds();
	}

	@Override
	public Circle getEnclosingCircle()
	{
		return rect.getEnclosingCircle();
	}

	@Override
	public Point getCenter()
	{
		return rect.getCenter();
	}

	@Override
	public boolean containsGeom(Geom other)
	{
		return rect.containsGeom(other);
	}

	@Override
	public double distanceToGeom(Geom other)
	{
		return rect.distanceToGeom(other);
	}

	@Override
	public boolean filled()
	{
		return rect.filled();
	}

	@Override
	public double area()
	{
		return rect.area();
	}

	@Override
	public boolean containsPt(double px, double py)
	{
		return rect.containsPt(px, py);
	}

	@Override
	public double distanceToPt(double px, double py)
	{
		return rect.distanceToPt(px, py);
	}

	@Override
	public boolean similar(Geom other)
	{
		if (other == this) return true;
		if (other.type() != this.type()) return false;
		RoundedRect roundy = (RoundedRect) other;
		// The raw radius is compared, not getCornerRadius, so two shapes with the same number but
		// different modes still count as similar.
		return Math.abs(roundy.radius - radius) < 0.001 && roundy.rect.similar(rect);
	}

	@Override
	public void transform(double xscale, double xoffset, double yscale, double yoffset)
	{
		rect.transform(xscale, xoffset, yscale, yoffset);
		invalidate();
	}

	@Override
	public void affine(double xscale, double xoffset, double yscale, double yoffset, Rect targetRect, int fixed)
	{
		rect.affine(xscale, xoffset, yscale, yoffset, targetRect, fixed);
		invalidate();
	}

	@Override
	public int transpose(Dim viewSize, int side)
	{
		// The delegated result is returned unchanged, so the caller gets the side code that
		// Rect.transpose chose.
		invalidate();
		return rect.transpose(viewSize, side);
	}

	@Override
	public void reflect(Dim viewSize, boolean vertical)
	{
		rect.reflect(viewSize, vertical);
		invalidate();
	}

	@Override
	public Geom applyPointTransform(PointTransform pointTransform)
	{
		invalidate();
		// The caller gets what Rect returns, which is the changed inner Rect or a Poly and never
		// this RoundedRect.
		return rect.applyPointTransform(pointTransform);
	}

	@Override
	public RoundedRect inset(double r)
	{
		Rect insetRect = rect.inset(r);
		// Rect.inset returns its own instance for an inset below 0.001, so this identity test
		// spots the no-op case.
		if (insetRect == rect) return this;
		RoundedRect inset = new RoundedRect(insetRect.getX(), insetRect.getY(), insetRect.getWidth(), insetRect.getHeight(), radius);
		inset.setRadiusFixed(radiusFixed);
		return inset;
	}
}
