package com.ibm.vis.geom;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme Vendor\r\n\r\nAcme Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Vendor Inc. 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Vendor Inc.\r\n\r\n")
public class Rect extends BasicGeom
{
	private double x;

	private double y;

	private double width;

	private double height;

	public Rect(double x, double y, double width, double height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	@Override
	public Rect copy()
	{
		return new Rect(x, y, width, height);
	}

	// rect type id
	@Override
	public int type() { return GeomType.rect; }

	public final double getX() { return x; }

	public final double getY() { return y; }

	public final double getCenterX() { return x + width / 2; }

	public final double getCenterY() { return y + height / 2; }
	
	public final void setX(double x) { this.x = x; }
	
	public final void setY(double y) { this.y = y; }

	public final double getMinX()
	{
		// Works with negative width: x=10, width=-4 gives min 6.
		return Math.min(x, x + width);
	}

	public final double getMinY()
	{
		return Math.min(y, y + height);
	}

	public final double getMaxX()
	{
		return Math.max(x, x + width);
	}

	public final double getMaxY()
	{
		return Math.max(y, y + height);
	}

	public final double getWidth() { return width; }

	public final double getHeight() { return height; }

	public final Dim getExtent() { return new Dim(width, height); }

	@Override
	public final Rect getBounds()
	{
		return this;
	}

	@Override
	public final boolean filled()
	{
		return true;
	}

	@Override
	public final double area()
	{
		// Absolute value so a rectangle with one negative side still reports a positive area.
		return Math.abs(width * height);
	}

	@Override
	public Circle getEnclosingCircle()
	{
		// Half the diagonal: a 6 by 8 rect gives radius 5, centred on the rect centre.
		double r = Math.sqrt(width * width + height * height) / 2;
		return new Circle(x + width / 2, y + height / 2, r);
	}

	@Override
	public Point getCenter()
	{
		return (new Point(x + width / 2, y + height / 2));
	}

	public final boolean containsRect(Rect rect2)
	{
		// Uses x and x+width directly, so both rects are expected to be normalized; a negative
		// width makes this test fail.
		return rect2.x >= x && rect2.x + rect2.width <= x + width && rect2.y >= y && rect2.y + rect2.height <= y + height;
	}

	@Override
	public final boolean containsPt(double px, double py)
	{
		return px >= x && py >= y && px <= x + width && py <= y + height;
	}

	public final boolean intersectsRect(Rect other)
	{
		// Touching edges count as an intersection
		return y + height >= other.y && y <= other.getY() + other.height && x + width >= other.x && x <= other.x + other.width;
	}

	@Override
	public final Poly asPoly()
	{
		Poly p = new Poly(new double[]
		{ x, x, x + width, x + width }, new double[]
		{ y, y + height, y + height, y }, true);
		return p;
	}

	@Override
	public Rect inset(double r)
	{
		// Near-zero insets return this same instance; RoundedRect.inset relies on that identity
		// check.
		if (Math.abs(r) < 0.001)
			return this;
		// Clamps the inset to half the shorter side, so a 10 by 4 rect inset by 5 becomes 6 by 0
		// rather than going negative.
		r = Math.min(r, Math.min(width / 2, height / 2));

		return new Rect(getMinX() + r, getMinY() + r, width - 2 * r, height - 2 * r);
	}

	@Override
	public boolean similar(Geom other)
	{
		if (other == this) return true;
		if (other.type() != this.type()) return false;
		Rect circ = (Rect) other;
		return Math.abs(x - circ.getX()) < 0.001 && Math.abs(y - circ.getY()) < 0.001
				&& Math.abs(width - circ.getWidth()) < 0.001 && Math.abs(height - circ.getHeight()) < 0.001;
	}

	@Override
	public Geom applyPointTransform(PointTransform pointTransform)
	{
		// Large rects under a curving transform are converted to a polygon so their edges can
		// bend; small ones, or line-preserving transforms, just map two corners and mutate this
		// rect in place.
		if (!pointTransform.preservesLines() && (this.width >= 20 || this.height >= 20))
		{
			Poly poly = this.asPoly();

			return poly.applyPointTransform(pointTransform);
		}
		else
		{
			Point p1 = pointTransform.transform(x, y);
			Point p2 = pointTransform.transform(x + width, y + height);
			x = p1.getX();
			y = p1.getY();
			// Width and height may come out negative if the transform flips an axis.
			width = p2.getX() - p1.getX();
			height = p2.getY() - p1.getY();

			return this;
		}
	}

	/**
	 * Calculate the distance of a point to this rectangle.
	 */
	@Override
	public final double distanceToPt(double px, double py)
	{
		// Positive outside, negative inside (minus the distance to the nearest edge), zero on the
		// border.
		if (py < y)
		{
			if (px < x)
			{
				// pt is to the left of top edge and above left edge: distance to
				// left corner
				return Math.sqrt((px - x) * (px - x) + (py - y) * (py - y));
			}
			if (px > x + width)
			{
				// pt is to the right of top edge and above right edge: distance to
				// right corner
				return Math.sqrt((px - x - width) * (px - x - width) + (py - y) * (py - y));
			}
			// pt is above top, return shortest distance
			return y - py;
		}
		if (py > y + height)
		{
			if (px < x)
			{
				// pt is to the left of bottom edge and below left edge: distance to
				// left bottom corner
				return Math.sqrt((px - x) * (px - x) + (py - y - height) * (py - y - height));
			}
			if (px > x + width)
			{
				// pt is to the right of bottom and below right edge: distance to
				// right bottom corner
				return Math.sqrt((px - x - width) * (px - x - width) + (py - y - height) * (py - y - height));
			}
			// pt is below bottom, return shortest distance
			return py - y - height;
		}
		// pt is within top and bottom
		if (px < x)
		{
			// pt is to the left of left edge, return shortest distance
			return x - px; // return positive value
		}
		if (px > x + width)
		{
			// pt is to the right of right edge, return shortest distance
			return px - x - width; // return positive value
		}
		// pt is inside, use the shortest distance to the border
		double minX = Math.min(px - x, x + width - px);
		double minY = Math.min(py - y, y + height - py);

		return -Math.min(minX, minY); // return negative value
	}

	@Override
	public final boolean containsBasic(BasicGeom bg)
	{
		int type = bg.type();
		// Anything other than a line, circle or rect is cast to Poly.
		if (type == GeomType.circle)
		{
			Circle c = (Circle) bg;
			// fast rejection
			if (c.getY() < y || c.getY() > y + height || c.getX() < x || c.getX() > x + width) return false;
			double minX = Math.min(c.getX() - x, x + width - c.getX());
			double minY = Math.min(c.getY() - y, y + height - c.getY());
			// distance to the nearest edge must be at least the radius
			double min = Math.min(minX, minY);
			// A circle touching the edge exactly still counts as contained.
			return min >= c.getR();
		}
		else if (type == GeomType.rect)
			return containsRect((Rect) bg);
		else if (type == GeomType.line)
			return containsBasic(((Line) bg).asPoly());
		else
		{
			Poly p = (Poly) bg;
			// TODO More efficient algorithm ?
			for (int i = 0; i < p.getPointCount(); i++)
				if (!containsPt(p.getX()[i], p.getY()[i])) return false;
			return true;
		}
	}

	@Override
	public final double distanceToBasic(BasicGeom bg)
	{
		int type = bg.type();
		if (type == GeomType.rect)
		{
			return distance((Rect) bg);
		}
		else if (type == GeomType.circle)
		{
			return ((Circle) bg).distanceToGeom(this);
		}
		else if (type == GeomType.line)
		{
			return bg.distanceToBasic(this);
		}
		else
		{
			return asPoly().distanceToPoly((Poly) bg);
		}
	}

	public final double distance(Rect rect2)
	{
		// Same sign rule as distanceToPt: positive gap when separate, negative when one contains
		// the other, zero when overlapping or touching.
		if (rect2.getX() + rect2.getWidth() < x)
		{
			if (rect2.getY() > y + height)
			{
				// rect2 to SW
				return Point.distancePtPt(rect2.getX() + rect2.getWidth(), rect2.getY(), x, y + height);
			}
			else if (rect2.getY() + rect2.getHeight() < y)
			{
				// rect2 to NW of this
				return Point.distancePtPt(rect2.getX() + rect2.getWidth(), rect2.getY() + rect2.getHeight(), x, y);
			}
			else
			{
				// rect2 to near length of West parallel side
				return x - rect2.getX() - rect2.getWidth();
			}
		}
		if (rect2.getX() > x + width)
		{
			if (rect2.getY() > y + height)
			{
				// rect2 to SE
				return Point.distancePtPt(rect2.getX(), rect2.getY(), x + width, y + height);
			}
			else if (rect2.getY() + rect2.getHeight() < y)
			{
				// rect2 to NE
				return Point.distancePtPt(rect2.getX(), rect2.getY() + rect2.getHeight(), x + width, y);
			}
			else
			{
				// rect2 to near length of East parallel side
				return rect2.getX() - x - width;
			}
		}
		if (rect2.getY() > y + height)
		{
			// rect2 to near length of South parallel side
			return rect2.getY() - y - height;
		}
		if (rect2.getY() + rect2.getHeight() < y)
		{
			// rect2 to near length of North parallel side
			return y - rect2.getY() - rect2.getHeight();
		}
		if (containsRect(rect2) || rect2.containsRect(this))
		{
			double minX = Math.min(Math.abs(x - rect2.getX()), Math.abs(x + width - rect2.getX() - rect2.getWidth()));
			double minY = Math.min(Math.abs(y - rect2.getY()), Math.abs(y + height - rect2.getY() - rect2.getHeight()));
			return - Math.min(minX, minY);
		}
		return 0; // overlap or touch
	}

	public Rect makeIntersection(Rect other)
	{
		// Returns null when disjoint; touching rects give a zero-width or zero-height result.
		if (!intersectsRect(other)) return null;
		double dx = Math.max(getMinX(), other.getMinX());
		double dy = Math.max(getMinY(), other.getMinY());
		double dw = Math.min(getMaxX(), other.getMaxX()) - dx;
		double dh = Math.min(getMaxY(), other.getMaxY()) - dy;
		return new Rect(dx, dy, dw, dh);
	}

	public final double getX2()
	{
		return x + width;
	}

	public final double getY2()
	{
		return y + height;
	}

	public void extendToRect(Rect other)
	{
		extendTo(other.getMinX(), other.getMinY(), other.getMaxX(), other.getMaxY());
	}

	public void extendTo(double other_dx, double other_dy, double other_dx2, double other_dy2)
	{
		// Keeps the far edge fixed while moving the near one, so width stays consistent with the
		// new x.
		if (other_dx < getMinX())
		{
			double x2 = getMaxX();
			x = other_dx;
			width = x2 - x;
		}
		if (other_dx2 > getMaxX())
		{
			width = other_dx2 - x;
		}
		// Compares against y rather than getMinY(), so a negative height is not handled like the x
		// case.
		if (other_dy < y)
		{
			double y2 = getMaxY();
			y = other_dy;
			height = y2 - y;
		}
		if (other_dy2 > getMaxY())
		{
			height = other_dy2 - y;
		}
	}

	/**
	 * Does the interior of this rectangle intersect the interior of the other rectangle?
	 * This differs from intersectsRect because the edges and corners are not considered.
	 */
	public boolean interiorsIntersect(Rect other)
	{
		if (intersectsRect(other))
		{
			double px = Math.min(getMaxX(), other.getMaxX()) - Math.max(getMinX(), other.getMinX());
			double py = Math.min(getMaxY(), other.getMaxY()) - Math.max(getMinY(), other.getMinY());
			// Strict positive overlap, so shared edges or corners give false.
			if (px > 0 && py > 0) return true;
		}
		return false;
	}

	public void normalize()
	{
		if (width < 0)
		{
			x += width;
			width = -width;
		}
		if (height < 0)
		{
			y += height;
			height = -height;
		}
	}

	public Rect makeGeometryClone()
	{
		return new Rect(x, y, getWidth(), getHeight());
	}


	/**
	 * Make a rect anchored at the origin with the specified extent.
	 */
	public static Rect makeRectFromDim(Dim extent)
	{
		return new Rect(0, 0, extent.getWidth(), extent.getHeight());
	}


	public final void setWidth(double width)
	{
		this.width = width;
	}

	public final void setHeight(double height)
	{
		this.height = height;
	}

	public Point getTopLeft()
	{
		return new Point(getMinX(), getMinY());
	}

	public void extendToPoint(double px, double py)
	{
		if (px < x)
		{
			double x2 = getX2();
			setX(px);
			setWidth(x2 - x);
		}
		else if (px > getX2())
		{
			setWidth(px - x);
		}

		if (py < y)
		{
			double y2 = getY2();
			setY(py);
			setHeight(y2 - y);
		}
		else if (py > getY2())
		{
			setHeight(py - y);
		}
	}

	public boolean hasExtent()
	{
		return getWidth() > 0 && getHeight() > 0;
	}

	@Override
	public void transform(double xscale, double xoffset, double yscale, double yoffset)
	{
		x = xscale * x + xoffset;
		y = yscale * y + yoffset;
		width = xscale * width;
		height = yscale * height;
		// A negative scale flips the sign of width or height; normalize() restores non-negative
		// extents.
		normalize();
	}

	@Override
	public int transpose(Dim viewSize, int side)
	{
		int rc = side;
		if (side == 0)
		{
			// keep the rectangle centred
			Point c = getCenter();
			c.transpose(viewSize);
			x = c.getX() - width / 2;
			y = c.getY() - height / 2;
		}
		else
		{
			double oldWidth = width;
			double oldHeight = height;
			// Rotates the rect within the view, swapping width and height and rescaling each by
			// the view aspect ratio.
			double newX = viewSize.getWidth() - viewSize.getWidth() * (y + height) / viewSize.getHeight();
			double newY = viewSize.getHeight() * (1 - x / viewSize.getWidth());
			x = newX;
			y = newY;
			double newWidth = viewSize.getWidth() * height / viewSize.getHeight();
			double newHeight = viewSize.getHeight() * width / viewSize.getWidth();
			width = newWidth;
			height = newHeight;
			y -= height;
			// Side bits choose which original extent is kept: bit 2 clear keeps the old height as
			// width and returns 2, otherwise bit 1 clear keeps the old width as height and returns
			// 1.
			if ((side & 2) == 0)
			{
				x -= (oldHeight - getWidth()) / 2;
				width = oldHeight;
				rc = 2;
			}
			else if ((side & 1) == 0)
			{
				y -= (oldWidth - getHeight()) / 2;
				height = oldWidth;
				rc = 1;
			}
		}
		return rc;
	}

	@Override
	public void reflect(Dim viewSize, boolean vertical)
	{
		if (vertical)
			y = viewSize.getHeight() - (y + getHeight());
		else
			x = viewSize.getWidth() - (x + getWidth());
	}

	@Override
	public void affine(double xscale, double xoffset, double yscale, double yoffset, Rect targetRect, int fixed)
	{
		if (targetRect != null)
		{
			this.x = targetRect.getX();
			this.y = targetRect.getY();
			this.width = targetRect.getWidth();
			this.height = targetRect.getHeight();
		}
		else
		{
			x = xscale * x + xoffset;
			// Bit 1 of fixed scales the width; otherwise the width is kept and x shifts by half
			// the size change so the rect stays centred on its scaled position. Bit 2 does the
			// same for y.
			if ((fixed & 1) != 0)
				width = xscale * width;
			else
				x += ((xscale - 1) * width) / 2;
			y = yscale * y + yoffset;
			if ((fixed & 2) != 0)
				height = yscale * height;
			else
				y += ((yscale - 1) * height) / 2;
		}
		normalize();
	}

	/**
	 * Translate this rectangle (i.e. move it without changing its size)
	 */
	public void translate(double dx, double dy) {
		x += dx;
		y += dy;
	}

}
