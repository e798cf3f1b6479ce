package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.format.RAVEFormatter;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.exceptions.internal.SpecException;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class LogScaleSpan extends ContinuousScaleSpan
{

	public LogScaleSpan(Unit unit, Integer distortion, ScaleFitInfo fit, RAVEFormatter formatter, VisContext visContext,
			Range range, String transformMethod, Number majorDivisions, Number minorDivisions,
			Range unionWithData, Field field, boolean hasUnitDefinedInSpec, boolean numDomainDefinedInSpec)
	{
		super(unit, distortion, fit, formatter, visContext, range, transformMethod, majorDivisions, minorDivisions, unionWithData,
				field, hasUnitDefinedInSpec, numDomainDefinedInSpec);
		// The super constructor runs before this check, so an invalid range is only rejected after
		// the span is fully built; a min or max of 0 or below throws.
		verifySpecRange(unionWithData);
	}

	private static void verifySpecRange(Range range) throws SpecException
	{
		if (isValidRange(range))
		{
			return;
		}
		throw new SpecException("The minimum and maximum value of a logarithmic span must be greater than 0.",
				ErrorCode.SPEC_INVALID_VALUE, null);
	}

	@Override
	protected void makeNumericSpanDetails(int divisions, int maxDivisions)
	{
		// Must run first because the tick calculations take logarithms of the domain.
		verifyInputNumDomain();
		Range expandedInitial = expandInitialRange(getInputNumDomain());
		Range ticksInput = calculateTickRange(divisions, maxDivisions, expandedInitial);
		calculateTickDomain(ticksInput);
		Range range;
		if (centreSingleTick())
		{
			// put the tick for the only one label into the middle of the scale
			// range
			range = UnitConverter.convertRange(ticksInput, getTicksUnit(), inputUnit);
		}
		else if (fitInfo.canExpand())
		{
			range = UnitConverter.convertRange(ensureNiceRange(), getTicksUnit(), inputUnit);
			// The nice tick range is converted back to the input unit before the fit rules decide
			// how far it may extend.
			range = fitInfo.finalizeRange(expandedInitial, range, scaleTransform);
		}
		else
		{
			// A span that cannot expand keeps the domain exactly as given.
			range = getInputNumDomain();
		}
		setModifiedInputNumDomain(range);
		// The transform always uses the final domain, whichever branch chose it.
		scaleTransform.setRange(getModifiedInputNumDomain());
	}

	@Override
	protected void verifyInputNumDomain() throws EngineException
	{
		if (isValidRange(getInputNumDomain()))
		{
			return;
		}
		throw new EngineException("Data that is less than or equal to 0 can't be used with a logarithmic span.",
				ErrorCode.ENGINE_LOG_INVALID_DATA, null);
	}

	private static boolean isValidRange(Range range)
	{
		// Both ends must be strictly positive because the logarithm of 0 or a negative number is
		// undefined; NaN bounds compare false and pass.
		return !(range.getMin() <= 0 || range.getMax() <= 0);
	}

	/**
	 * 
	 * if floorOrCeiling is true then return the power of ten of the largest
	 * value that is equal or smaller to value, otherwise return the smaller
	 * power of ten of the smallest value that is equal or greater to value,
	 */
	private static double getPowerOfTen(double value, boolean floorOrCeiling)
	{
		// Returns an exponent, not a power: 250 gives floor 2 with true and ceil 3 with false,
		// while an exact 100 gives 2 either way.
		return (floorOrCeiling ? Math.floor(Math.log(value) / Math.log(10)) : Math.ceil(Math.log(value) / Math.log(10)));
	}

	/**
	 * 
	 * @return the number of orders of magnitude, or exponents of ten, between
	 *         each pair of ticks.
	 */
	@Override
	protected double calculateTickDelta(int divisions, int maxDivisions, Range inputNumDomain)
	{
		assert divisions != 0;
		assert maxDivisions != 0;
		
		double smallest = getPowerOfTen(inputNumDomain.getMin(), true);
		double stop = getPowerOfTen(inputNumDomain.getMax(), false);

		// With min 3 and max 4000 the exponents are 0 and 4, so the span covers 4 orders of
		// magnitude.
		double range = stop - smallest;
		// Deal with the case where min and max are the same power of ten
		if (range == 0)
		{
			// When both ends share one exponent the width falls back to its magnitude, or 1 at
			// exponent 0, so the division below never yields a zero delta.
			range = (smallest == 0 ? 1 : Math.abs(smallest));
		}
		// Rounded up to whole decades: 4 decades over 3 divisions gives a delta of 2.
		double distance = Math.ceil(range / divisions);
		if (!fitInfo.canExpand())
		{
			// A fixed span may not grow, so the delta is capped at the one implied by
			// maxDivisions.
			double maxDelta = Math.ceil(range / maxDivisions);
			if (distance > maxDelta)
			{
				distance = maxDelta;
			}
		}
		return distance;
	}

	@Override
	protected Range makeRangeAbout(double center)
	{
		// Widen the range very slightly about the centre so tiny roundings
		// don't push the tick out of the range
		double tinyLittleAdjustment = 0.999999d;
		// The bounds are scaled multiplicatively to match the log transform; with a negative
		// centre min would exceed max, which verifySpecRange otherwise excludes.
		return new Range(center * tinyLittleAdjustment, center / tinyLittleAdjustment);
	}

	/**
	 * If the span has tick labelling details then create a copy without them.
	 * 
	 */
	@Override
	public ContinuousScaleSpan makeCopyWithoutTickInfo()
	{
		// Passing null for the distortion and major divisions drops tick details; the data range
		// is reused as unionWithData, so the copy is checked again for positive bounds.
		return new LogScaleSpan(inputUnit, null, fitInfo, specifiedFormatter, visContext, getOutRange(), transformMethod,
				null, minorDivisions, inputNumDomain, dataField, hasUnitDefinedInSpec, isNumDomainDefinedInSpec());
	}

	/**
	 * Do these spans refer to the same range of data
	 * 
	 * @param that
	 *            the other span
	 */
	@Override
	public boolean areCompatible(ScaleSpan that)
	{
		if (this == that)
		{
			return true; // Always compatible with itself
		}
		if (!(that instanceof LogScaleSpan))
		{
			return false; // Can't be compatible if it is the wrong class
		}
		LogScaleSpan other = (LogScaleSpan) that;
		// Unit and domain must match exactly; a NumericScaleSpan with the same values is still
		// incompatible.
		return (inputUnit.equals(other.inputUnit)) && (inputNumDomain.equals(other.inputNumDomain)); // Require exactly same scaling
	}

}
