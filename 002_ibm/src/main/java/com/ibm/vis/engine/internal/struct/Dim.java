package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 *
 * Represents dimensions (width and height).
 */

@Copyright(value={"\r\n\r\n" +
        "Licensed Materials - Property of Sample Vendor\r\n" +
        "\r\n" +
        "Sample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
        "\r\n" +
        "(C) Copyright Sample Vendor Ltd. 2011,2012\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\r\n" +
        "\r\n"})
public final class Dim {
	/**
	 * the width (!= width needs to be checked in case of NaN values)
	 */
	public double width;
	
	/**
	 * the height (!= height needs to be checked in case of NaN values)
	 */
	public double height;
	
	/**
	 * A value for 0.0 width and 0.0 height.
	 */
	public static final Dim ZERO_EXTENT = new Dim(0.0,0.0);
	
	/**
	 * Construct- width, height
	 * @param width the width
	 * @param height the height
	 */
	public Dim(double width, double height) 
	{
		this.width = width;
		this.height = height;
	}
	
	/**
	 * @return the width.
	 */
	public final double getWidth() 
	{
		return width;
	}
	
	/**
	 * @return the height.
	 */
	public final double getHeight() 
	{
		return height;
	}
	
	/**
	 * @return the minimum of width or height.
	 */
	public double getMin() {
		// Negative sizes clamp to 0. Math.min and Math.max pass NaN through, so a NaN side also
		// leaves NaN here; the check below turns that into 0. For example, 5 by -3 gives 0.
		double min = Math.max(0.0,Math.min(width, height));
        if (Double.isNaN(min)) {
            min = 0.0;
        }
        return min;
	}
	
	/**
	 * @return true if has width and height and non-zero size
	 */
	public boolean hasSize() {
        // Negative sides clamp to 0, so a shape with any negative side has no size. An infinite
        // side times a 0 side gives NaN, which the NaN test on d rejects.
        double max = Math.max(0.0, width);
        double max2 = Math.max(0.0, height);
        double d = max * max2;
		return !Double.isNaN(width)
				&&  !Double.isNaN(height)
				&&  !Double.isNaN(d)
				&&  d != 0.0; 
	}
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public String toString() 
	{
		return "Width: " + width + " Height: " + height;
	}
	
	/**
	 * Equals.
	 *
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object other) 
	{
		// Equality compares the raw doubles with ==, so a Dim holding NaN is never equal to
		// another Dim, not even itself.
		if (other == null) 
            return false;

		if (other instanceof Dim) 
		{
			Dim d = (Dim)other; 
			return ( d.width == width && d.height == height );	
		}
		
		return false;
	}
	
	/**
	 * HashCode.
	 *
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() 
	{
		// Both sides are truncated to int before combining, so equal Dims always hash equally. For
		// example, 10.7 by 2.0 hashes to 10 + 74 = 84.
		return ((int)width) + ((int)(37.0*height));
	}
	

	/** 
	 * Construct an origin anchored rectangle in the same size as this Dim rectangle.
	 * @return Rect
	 */
	public Rect makeRect() {
		return new Rect(0.0, 0.0, this.width, this.height);
	}

	/**
	 * @param w the width
	 * @param h the height
	 * @return true when this dim's width or height is larger
	 */
	public boolean greaterThan(double w, double h) {
		// True when either side is larger, not when both are.
		return this.width > w || this.height > h;
	}

	/**
	 * @param extent the inner extent
	 * @return true when 'this' contains extent
	 */
	public boolean canContain(Dim extent) {
		return this.width >= extent.width && this.height >= extent.height;
	}
}
