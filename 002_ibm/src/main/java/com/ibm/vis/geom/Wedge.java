/*
 * Describes an annular sector by its origin, inner and outer radii, and start and end angles in
 * radians. The constructor puts the start angle in [0, 2π) and limits the sweep to one full turn
 * either way. A NaN inner radius marks the shape as unfilled, so it is treated as an outer arc
 * only: area is zero, containsPt is false, and simplify draws just the arc. simplify otherwise
 * gives a Circle for a full disc, or a toroid path built by GeomBuilder. transpose and reflect
 * always throw.
 */
package com.ibm.vis.geom;

import com.ibm.vis.engine.internal.geom.GeomBuilder;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * A wedge is a slice out of an annulus.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme Vendor\r\n\r\nAcme Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Vendor Inc. 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Vendor Inc.\r\n\r\n")
public class Wedge extends NonBasicGeom
{
	/** Origin (center) */
	private Point origin;

	private double r1; // inner radius

	private double r2; // outer radius

	private double a1; // start bearing

	private double a2; // end bearing

	public Wedge(Point origin, double r1, double r2, double a1, double a2)
	{
		this.origin = origin;
		this.r1 = r1;
		this.r2 = r2;
		// never more than one full turn
		double sweep = a2 - a1;
		if (sweep < -2 * Math.PI)
		{
			sweep = -2 * Math.PI;
		}
		else if (sweep >= 2 * Math.PI)
		{
			sweep = 2 * Math.PI;
		}
		a1 = a1 % (2 * Math.PI);
		if (a1 < 0) a1 += 2 * Math.PI;
		this.a1 = a1;
		this.a2 = a1 + sweep;
	}

	public Point getOrigin()
	{
		return origin;
	}

	public double getR1()
	{
		return r1;
	}

	public double getR2()
	{
		return r2;
	}

	public double getA1()
	{
		return a1;
	}

	public double getA2()
	{
		return a2;
	}

	public void setOrigin(Point origin)
	{
		this.origin = origin;
		invalidate();
	}

	public void setR1(double o)
	{
		this.r1 = o;
		invalidate();
	}

	public void setR2(double o)
	{
		this.r2 = o;
		invalidate();
	}

	/**
	 * Stores the value as given, without the normalization the constructor does.
	 */
	public void setA1(double o)
	{
		this.a1 = o;
		invalidate();
	}

	public void setA2(double o)
	{
		this.a2 = o;
		invalidate();
	}

	@Override
	public double area()
	{
		if (filled())
		{
			// This is sweep times (r2² − r1²) / 2. For a sweep of π/2 with r2 = 2 and r1 = 1, that
			// gives π − π/4 = 3π/4.
			double areaOfLargerSlice = Math.abs(a2 - a1) * r2 * r2 / 2;
			double areaOfvoid = Math.abs(a2 - a1) * r1 * r1 / 2;
			return areaOfLargerSlice - areaOfvoid;
		}
		else
		{
			return 0;
		}
	}

	public final boolean isCircle()
	{
		// Allows 0.001 of tolerance, so a sweep just short of a full turn still counts as a
		// circle.
		return Math.abs(a2 - a1) >= 2 * Math.PI - 0.001;
	}

	@Override
	public Point getCenter()
	{
		if (isCircle())
		{
			return origin;
		}
		return getLabelCenter();
	}

	public Point getLabelCenter()
	{
		if (isCircle() && (r1 == 0 || r2 == 0))
		{
			return origin;
		}
		
		// point at (2*r1 + 3*r2)/5 on the center line
		double r = (2*r1 + 3*r2)/5;
		double theta = (a1 + a2)/2;
		// r is NaN when r1 is NaN, which is the unfilled case, so the outer radius is used.
		if (Double.isNaN(r)) // compensate for definition above (may be NaN!)
		{
			r = r2;
		}
		return new Point(origin.getX() + r * Math.cos(theta), origin.getY() + r * Math.sin(theta));
	}

	@Override
	public boolean filled()
	{
		return !Double.isNaN(r1);
	}

	@Override
	public Geom simplify()
	{
		if (!filled())
		{
			GeomBuilder gb = new GeomBuilder();
			gb.makeArcPath(origin.getX(), origin.getY(), r2, a1, a2);
			return gb.getGeom();
		}
		if (isCircle() && r1 < 0.001)
		{
			return new Circle(origin.getX(), origin.getY(), r2);
		}

		GeomBuilder gb = new GeomBuilder();
		// Odd-even filling makes the area inside the inner ring a hole.
		gb.setOddEven(true);
		gb.makeToroidPath(origin.getX(), origin.getY(), r1, r2, a1, a2);
		return gb.getGeom();
	}

	// wedge type id
	@Override
	public int type() { return GeomType.wedge; }

	@Override
	public Wedge copy()
	{
		return new Wedge(origin.copy(), r1, r2, a1, a2);
	}

	@Override
	public boolean similar(Geom other)
	{
		if (other == this) return true;
		if (other.type() != this.type()) return false;
		Wedge wedgy = (Wedge) other;
		return origin.distance(wedgy.origin) < 0.001 && Math.abs(r1 - wedgy.r1) < 0.001 && Math.abs(r2 - wedgy.r2) < 0.001
				&& Math.abs(a1 - wedgy.a1) < 0.001 && Math.abs(a2 - wedgy.a2) < 0.001;
	}

	@Override
	public void transform(double xscale, double xoffset, double yscale, double yoffset)
	{
		origin.affine(xscale, xoffset, yscale, yoffset);
		// Both radii scale by the smaller factor, so the wedge stays circular. The angles are not
		// changed.
		r1 *= Math.min(xscale, yscale);
		r2 *= Math.min(xscale, yscale);
	}

	@Override
	public void affine(double xscale, double xoffset, double yscale, double yoffset, Rect targetRect, int fixed)
	{
		// targetRect and fixed are ignored, so this is the same as transform.
		transform(xscale, xoffset, yscale, yoffset);
	}
	
	@Override
	public int transpose(Dim viewSize, int side)
	{
		throw new UnsupportedOperationException("Cannot transform a wedge");
	}

	@Override
	public void reflect(Dim viewSize, boolean vertical)
	{
		throw new UnsupportedOperationException("Cannot transform a wedge");
	}


	@Override
	public boolean containsPt(double px, double py)
	{
		if (!filled()) return false;
		double distance = origin.distanceToPt(px, py);
		// Points on either ring count as inside. The distance == 0 test below is reached only when
		// r1 is zero or less.
		if (distance < r1 || distance > r2)
		{
			return false;
		}
		else if (distance == 0)
		{
			return true;
		}
		else if (isCircle())
		{
			return true; // (r1..r2) range check already done at this point
		}
		else
		{
			// Point is between two radii, check whether angle is within sweep
			double theta = Math.atan2(py - origin.getY(), px - origin.getX());
			return angleIsWithin(theta, a1, a2);
		}
	}

	/**
	 * @param theta in range [-pi..pi]
	 * @return bearing check
	 */
	private static boolean angleIsWithin(double theta, double a1, double a2)
	{
		// theta is shifted from atan2's range into [0, 2π) to match a1.
		if (theta < 0) theta += 2 * Math.PI;
		// For a positive sweep, an angle below a1 is moved up one turn so it can be compared with
		// an a2 past 2π. For example, a1 = 3π/2, a2 = 5π/2 and theta = 0.1 gives 0.1 + 2π, which
		// is at most 5π/2, so the result is true.
		if (a1 < a2)
		{
			if (theta < a1)
			{
				theta += 2 * Math.PI;
			}
			return theta <= a2;
		}
		else
		{
			// For a negative sweep, an angle above a1 is moved down one turn. With a1 = π/2, a2 =
			// -π/2 and theta = 3π/2, theta becomes -π/2, which lies inside.
			if (theta > a1)
			{
				theta -= 2 * Math.PI;
			}
			return a2 <= theta && theta <= a1;
		}
	}

	@Override
	public Geom inset(double expand)
	{
		if (!filled()) return this;
		if (Math.abs(expand) < 0.001) return this;

		GeomBuilder gb = new GeomBuilder();
		gb.makeInsetToroidPath(origin.getX(), origin.getY(), r1, r2, a1, a2, expand);
		return gb.getGeom();
	}

	public Point getOuterPoint()
	{
		// TODO: Construct a better label location
		double theta = (a1 + a2)/2;
		// Uses the point on the outer arc at the middle angle.
		return new Point(origin.getX() + r2 * Math.cos(theta), origin.getY() + r2 * Math.sin(theta));
	}

	public void setOriginX(double x)
	{
		// Changes the shared origin Point in place, so anything else holding the same Point sees
		// the move.
		origin.setX(x);
		invalidate();
	}

	public void setOriginY(double y)
	{
		origin.setY(y);
		invalidate();
	}
}
