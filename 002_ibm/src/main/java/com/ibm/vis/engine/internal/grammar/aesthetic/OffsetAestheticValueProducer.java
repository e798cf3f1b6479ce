/*
 * Moves shapes in the free direction of the coordinates by a mapped size. Values come from the
 * mapping's size entry and pass through make unchanged. Numeric mappings blend linearly, with a
 * missing start read as 0 and a missing end read as 100. modify resolves the value against the
 * coordinates' distance from the base in the Y direction for the current grammar size. It then
 * asks the coordinates for an x/y offset and applies it to the shape.
 */
package com.ibm.vis.engine.internal.grammar.aesthetic;

import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.spec.internal.MappingSpec;

/**
 * offset, moves shapes in the free direction of the coordinates by the mapped
 * size.
 */
@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of Sample Vendor\r\n" + "\r\n" + "Sample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n" + "(C) Copyright Sample Vendor Ltd. 2012\r\n" + "\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\r\n" + "\r\n")
class OffsetAestheticValueProducer extends AestheticValueProducer {

	/**
	 * Used twice in modify: once for the reference length and once to turn that length into a
	 * direction.
	 */
	private final Coordinates coordinates;

	public OffsetAestheticValueProducer(Coordinates coordinates) {
		this.coordinates = coordinates;
	}

	@Override
	public Object getMappingValueSpec(MappingSpec mapping) {
		if (mapping != null && mapping.size == null)
			throw new SpecException("Offset aesthetic should use 'size' aesthetic value in mapping.", ErrorCode.SPEC_MISSING_PARAMETER, null);
		return mapping == null ? null : mapping.size;
	}

	@Override
	public Object getAestheticFromPalette(int row, int maxUnique, AestheticPalette palette) {
		return palette.getPaletteItem(row);
	}

	@Override
	public Shape modify(Shape shape, Object value, String field) {

		// Offset has no sub-fields, so callers pass a null field; the assert only runs when
		// assertions are enabled.
		assert field == null;

		if (value == null) {
			return shape;
		}

		Dim gDim = getGrammarSize();
		// The same distance is given as both reference arguments of convertLength, so the value is
		// resolved against this one length.
		double lengthBetweenMaxValues = coordinates.getDistancefromBaseInYDirection(gDim);
		double controlValue = UnitConverter.convertLength(value, lengthBetweenMaxValues, lengthBetweenMaxValues);

		// A zero offset skips the affine call entirely.
		if (controlValue != 0) {
			Point offsetInFreeDirection = coordinates.getOffsetInFreeDirection(shape, controlValue, gDim);
			// Passes scale factors of 1 with the offset's x and y, so the shape is shifted without
			// being resized.
			shape.affine(1, offsetInFreeDirection.getX(), 1, offsetInFreeDirection.getY(), false);
		}
		return shape;

	}

	@Override
	protected Object interpolate(Object o1, Object o2, double frac) {
		// Example: o1 null, o2 50, frac 0.5 gives 0 + 50 × 0.5 = 25.0.
		double number1 = o1 == null ? 0 : ((Number) o1).doubleValue();// we know what would be the start and end
																			// value
		double number2 = o2 == null ? 100 : ((Number) o2).doubleValue();
		double result = number1 + ((number2 - number1) * frac);
		return Double.valueOf(result);
	}

	@Override
	public Object make(Object o) {
		return o;
	}

	@Override
	public Object getDefaultForCategory(int row, int maxUnique, double p) {
		return null;
	}
}
