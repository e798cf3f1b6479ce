package com.ibm.vis.engine.internal;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.grammar.coordinate.SimplePointTransform;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Point;

/**
 * Two-dimensional affine transform: x' = m00*x + m01*y + m02 and y' = m10*x + m11*y + m12.
 * Instances are immutable.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft.\r\n\r\n")

public class Affine implements SimplePointTransform  
{
	public final double m00;
	public final double m01;
	public final double m02;
	public final double m10;
	public final double m11;
	public final double m12;
	/**
	 * Computed once in the constructor from the linear part, so the fields must never be changed
	 * after construction.
	 */
	public final boolean translateOnly;	// if true, can short-cut the calculations
	
	
	public static Affine fromJSON (JSONObject json)
	{
		if (json == null)
			return null;
		
		// Missing keys fall back to identity values, so an empty object gives the identity
		// transform.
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

	
	public Affine (double m00, double m01, double m02, double m10, double m11, double m12)
	{
		this.m00 = m00;
		this.m10 = m10;
		this.m01 = m01;
		this.m11 = m11;
		this.m02 = m02;
		this.m12 = m12;
		// Exact comparison, so a value like 0.9999999 disables the shortcut but still gives
		// correct results.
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
	  if (this.translateOnly)
		return new Affine( 1,0,-this.m02, 0,1,-this.m12);
	  
    // A determinant of zero gives an infinite or NaN result instead of an exception. For scale 2
    // on both axes, d = 4 and the inverse scales by 0.5.
    final double d =  m00*m11 - m01*m10;
    return new Affine(
         m11/d,  -m01/d,  (m01*m12 - m02*m11)/d,
      -m10/d,  m00/d, (-m00*m12 + m10*m02)/d);

  }
  
	public  Affine multiply (Affine other)
	{
	    // This transform is applied after other. A translation by (1,0) times a scale by 2 maps x
	    // to 2x + 1.
	    return new Affine(
	           this.m00*other.m00 + this.m01*other.m10,
	           this.m00*other.m01 + this.m01*other.m11,
	           this.m00*other.m02 + this.m01*other.m12 + this.m02,
	           this.m10*other.m00 + this.m11*other.m10,
	           this.m10*other.m01 + this.m11*other.m11,
	           this.m10*other.m02 + this.m11*other.m12 + this.m12);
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
		// Reports false for every transform, including translations, so callers never rely on
		// straight lines staying straight.
		return false;
	}

	
}
