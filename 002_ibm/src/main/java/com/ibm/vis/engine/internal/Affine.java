/*
 * Holds an immutable 2x3 affine transform, mapping (x, y) to (m00*x + m01*y + m02, m10*x + m11*y +
 * m12). Static factories build identity, translations, rotations or a transform read from JSON,
 * and toJSON writes the same keys back. Instance methods combine, invert, offset and apply the
 * transform, and each returns a new object instead of changing this one. The constructor works out
 * translateOnly once, and transform, getInverse and isIdentity use it to take a shorter path.
 */
package com.ibm.vis.engine.internal;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.MathUtil;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.PointTransform;
import com.ibm.vis.geom.Rect;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft.\r\n\r\n")

public class Affine extends PointTransform
{
	/**
	 * The m0x terms give the output x and the m1x terms give the output y; m02 and m12 are the
	 * offsets added last.
	 */
	public final double m00;
	public final double m01;
	public final double m02;
	public final double m10;
	public final double m11;
	public final double m12;
	public final boolean translateOnly;	// if true, can short-cut the calculations
	
	
	public static Affine fromJSON (JSONObject json)
	{
		// A null input gives a null result rather than an identity transform.
		if (json == null)
			return null;
		
		// A missing key falls back to the matching identity term, so {"dx":5} yields a pure shift
		// of 5 along x.
		final double m02 = BasicFactory.getNumberWithDefault(json,"dx", 0.0);
		final double m12 = BasicFactory.getNumberWithDefault(json,"dy", 0.0);
		final double m00 = BasicFactory.getNumberWithDefault(json,"xx", 1.0);
		final double m01 = BasicFactory.getNumberWithDefault(json,"xy", 0.0);
		final double m10 = BasicFactory.getNumberWithDefault(json,"yx", 0.0);
		final double m11 = BasicFactory.getNumberWithDefault(json,"yy", 1.0);
		
		return new Affine(m00, m01, m02, m10, m11, m12);

	
	}

	public static Affine identity ()
	{
		return new Affine(1,0,0,0,1,0);
	}

	/** A translation by (dx, dy). */
	public static Affine makeTransform (double dx, double dy)
	{
		return new Affine(1,0,dx,0,1,dy);
	}

	/** A translation by (dx, dy) rounded to whole pixels. */
	public static Affine makeIntTransform (double dx, double dy)
	{
		return new Affine(1,0,Math.round(dx),0,1,Math.round(dy));
	}

	/** A rotation by angle (radians) about the point (cx, cy). */
	public static Affine makeRotation (double angle, double cx, double cy)
	{
		final double cos = Math.cos(angle);
		final double sin = Math.sin(angle);
		// The offsets keep (cx, cy) fixed: with angle pi/2 (cos taken as 0, sin 1) about (1,0),
		// m02 = 1 and m12 = -1, and the point (1,0) maps back to (1,0).
		return new Affine(cos, -sin, cx - cos*cx + sin*cy, sin, cos, cy - sin*cx - cos*cy);
	}

	
	public Affine (double m00, double m01, double m02, double m10, double m11, double m12)
	{
		this.m00 = m00;
		this.m10 = m10;
		this.m01 = m01;
		this.m11 = m11;
		this.m02 = m02;
		this.m12 = m12;
		// The comparison is exact, so linear terms that are off by rounding leave this false and
		// the full formulas are used.
		translateOnly = (m00 == 1 && m01 == 0 && m11 == 1 && m10 == 0);
	}
	
	/**
	 * Serialises the transform to JSON.
	 * @return the transform as a JSON object
	 */
	public JSONObject toJSON ()
	{
		JSONObject json = BasicFactory.createJSONObject();
		BasicFactory.put(json, "xx", this.m00);
		BasicFactory.put(json, "xy", this.m01);
		BasicFactory.put(json, "dx", this.m02);
		BasicFactory.put(json, "yx", this.m10);
		BasicFactory.put(json, "yy", this.m11);
		BasicFactory.put(json, "dy", this.m12);
		return json;
	
	}
	

  public Affine getInverse() 
  {
	  // With no linear part, undoing the transform only means negating the offset, and no division
	  // is needed.
	  if (this.translateOnly)
		return new Affine( 1,0,-this.m02, 0,1,-this.m12);
	  
    // d is the determinant of the linear part; a zero d, as after scale(0), makes the divisions
    // give infinite or NaN terms.
    final double d =  m00*m11 - m01*m10;
    return new Affine(
         m11/d,  -m01/d,  (m01*m12 - m02*m11)/d,
      -m10/d,  m00/d, (-m00*m12 + m10*m02)/d);

  }
  
	/**
	 * The product applies other first and then this, so result.transform(p) equals
	 * this.transform(other.transform(p)).
	 */
	public  Affine multiply (Affine other)
	{
	    return new Affine(
	           this.m00*other.m00 + this.m01*other.m10,
	           this.m00*other.m01 + this.m01*other.m11,
	           this.m00*other.m02 + this.m01*other.m12 + this.m02,
	           this.m10*other.m00 + this.m11*other.m10,
	           this.m10*other.m01 + this.m11*other.m11,
	           this.m10*other.m02 + this.m11*other.m12 + this.m12);
	}

	public boolean isIdentity ()
	{
		return translateOnly && m02 == 0 && m12 == 0;
	}

	/** True if the six terms are equal within MathUtil's tolerance. */
	public boolean similar (Affine other)
	{
		return MathUtil.deltaEquals(m00, other.m00) && MathUtil.deltaEquals(m01, other.m01)
				&& MathUtil.deltaEquals(m02, other.m02) && MathUtil.deltaEquals(m10, other.m10)
				&& MathUtil.deltaEquals(m11, other.m11) && MathUtil.deltaEquals(m12, other.m12);
	}

	/** This transform followed by a translation by (dx, dy). */
	public Affine translate (double dx, double dy)
	{
		// The shift is added after the linear part: for a transform that scales by 2,
		// translate(3,0) maps x=1 to 5.
		return new Affine(m00, m01, m02 + dx, m10, m11, m12 + dy);
	}

	/** As translate, with the resulting offset rounded to whole pixels. */
	public Affine intTranslate (double dx, double dy)
	{
		return new Affine(m00, m01, Math.round(m02 + dx), m10, m11, Math.round(m12 + dy));
	}

	/** A scaling by factor applied before this transform: the offset stays. */
	public Affine scale (double factor)
	{
		// Only the linear terms change, so the shift is applied after scaling: for a translation
		// by 10 in x, scale(2) maps x=1 to 12.
		return new Affine(m00*factor, m01*factor, m02, m10*factor, m11*factor, m12);
	}

	public Point transformPoint (Point point)
	{
		return transform(point.getX(), point.getY());
	}

	/** The bounds of the transformed corners of the rectangle. */
	public Rect transformBoundingBox (Rect rect)
	{
		// All four corners are needed because a rotation can move any of them to an extreme.
		final Point[] corners = {transform(rect.getMinX(), rect.getMinY()), transform(rect.getMaxX(), rect.getMinY()),
				transform(rect.getMinX(), rect.getMaxY()), transform(rect.getMaxX(), rect.getMaxY())};
		// The running bounds start from the first corner, so no sentinel values are needed.
		double minX = corners[0].getX(), maxX = minX, minY = corners[0].getY(), maxY = minY;
		for (final Point corner : corners)
		{
			minX = Math.min(minX, corner.getX());
			maxX = Math.max(maxX, corner.getX());
			minY = Math.min(minY, corner.getY());
			maxY = Math.max(maxY, corner.getY());
		}
		return new Rect(minX, minY, maxX - minX, maxY - minY);
	}

	/** Writes the transformed point into out[0] and out[1]. */
	public void transformInto (double[] out, double x, double y)
	{
		// out must hold at least two elements; this path skips the translateOnly shortcut and
		// creates no Point.
		out[0] = x* this.m00 + y*this.m01 + this.m02;
		out[1] = x* this.m10 + y*this.m11 + this.m12;
	}

	public Point transform(double x, double y)
	{
		if (this.translateOnly)
			return new Point(x + this.m02, y + this.m12);
		return new Point(x* this.m00 + y*this.m01 + this.m02, x* this.m10 + y*this.m11 + this.m12);
	}

	@Override
	public boolean preservesLines() 
	{
		return false;
	}

	
}
