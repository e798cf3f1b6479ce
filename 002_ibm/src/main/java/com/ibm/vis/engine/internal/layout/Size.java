package com.ibm.vis.engine.internal.layout;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Dim;

/**
 * Represents a pair of Length values that can be used to represent the
 * preferred, or minimum or the maximum size of a Layoutable.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")  //$NON-NLS-1$
public final class Size {

	/** default width of an element */
	public static final double DEFAULT_WIDTH = 500.0;
	/** default height of an element */
	public static final double DEFAULT_HEIGHT = 400.0;

	/** Length that must fit in the dimension allocated to the width */
	private final Length width;
	/** Length that must fit in the dimension allocated to the height */
	private final Length height;

	/**
	 * Makes a size from a width and a height length.
	 */
	public Size(Length width, Length height) {
		// Both lengths must be non-null because equals, hashCode and the sum helpers use them
		// without null checks.
		assert (width != null);
		assert (height != null);

		this.width = width;
		this.height = height;
	}

	/**
	 * Returns a size that represents the sum of Length values.
	 */
	public static Size makeSum(Size first, Size second) {
		assert (first != null);
		assert (second != null);
		Length width = Length.makeSum(first.width, second.width);
		Length height = Length.makeSum(first.height, second.height);
		return new Size(width, height);
	}

	/**
	 * Returns a Size that is fixed width and height.
	 */
	public static Size makeFixedSize(double width, double height) {
		// Negative sizes are refused here. Length also asserts this, but checking here reports the
		// fault at this caller.
		assert (width >= 0.0);
		assert (height >= 0.0);
		return new Size(Length.makeFixed(width), Length.makeFixed(height));
	}
	
	/**
	 * Resolves concrete values for this size, given a concrete context size.
	 * 
	 * @return the width and height lengths resolved to fixed values against
	 *         contextSize.
	 */
	public Dim resolveToFixedValue(Dim contextSize) {
		assert (contextSize != null);
		// Width resolves against the context width and height against the context height. Each
		// must be positive, as the getters assert.
		return new Dim(getWidth(contextSize.width), getHeight(contextSize.height));
	}

	public double getWidth(double contextWidth) {
		assert (contextWidth > 0.0);
		return width.resolveToFixedValue(contextWidth);
	}
	
	public double getHeight(double contextHeight) {
		assert (contextHeight > 0.0);
		return height.resolveToFixedValue(contextHeight);
	}

	
	@Override
	public String toString() {
		return width + " x " + height; //$NON-NLS-1$
	}

	
	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		if(!(obj instanceof Size)) return false;
		Size other = (Size)obj;
		// Relies on Length.equals, which compares exact double values. So two sizes that look
		// equal but differ in their last bits are not equal.
		if(!height.equals(other.height)) return false;
		if(!width.equals(other.width)) return false;
		return true;
	}

	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 0;
		result = prime * result + width.hashCode();
		result = prime * result + height.hashCode();
		return result;
	}
}
