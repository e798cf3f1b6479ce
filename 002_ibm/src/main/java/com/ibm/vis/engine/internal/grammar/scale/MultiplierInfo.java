package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Trying to make a nice length scale that extends beyond the data or exactly
 * fits the data. Can only have a certain multiplier of a base interval, e.g. 3
 * times 10degrees C... The length of the scale needs to be able to be exactly
 * covered by a whole number of labelled intervals.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class MultiplierInfo
{

	public final double multiplier;

	/**
	 * value close to zero indicates a good coverage, larger values are worse.
	 */
	final double coverage;

	/**
	 * the number of gaps between the labels, needs to stay below maximum gaps.
	 */
	final int gapCount;

	/**
	 * @param range
	 *            what we would like to cover
	 * @param baseInterval
	 *            number of user units between labels, usually with the units
	 *            details
	 * @param multiplier
	 *            of the base interval
	 * @param roundInside
	 *            true if the labels are to extend far enough to cover the
	 *            whole range, false if they are to stay within the range.
	 */
	public MultiplierInfo(Range range, double baseInterval, double multiplier, boolean roundInside)
	{
		assert multiplier > 0d;
		this.multiplier = multiplier;
		double interval = multiplier * baseInterval;
		// Counts whole intervals below min; with min 7 and interval 5 this is 1, and outward
		// rounding moves it to 2.
		double startCount = Math.floor(range.getMin() / interval);
		if (!roundInside && interval * startCount < range.getMin())
		{
			startCount++;
		}
		double stopCount = Math.floor(range.getMax() / interval);
		// When rounding inward the stop count is raised so the last interval reaches past max.
		if (roundInside && range.getMax() > interval * stopCount)
		{
			stopCount++;
		}
		if (stopCount <= startCount)
		{
			gapCount = 0;
			// No gaps fit, so a coverage far above any real value keeps this choice from winning
			// on coverage.
			coverage = 999d; // effectively the worst possible coverage
		}
		else
		{
			gapCount = (int)Math.round(stopCount - startCount);
			// Ratio of data length to labelled length: data 0 to 25 with four gaps of 10 gives
			// 0.625, scored as 1/0.625 - 1 = 0.6.
			double coverage = range.getRange() / ((stopCount - startCount) * interval);
			if (coverage > 1)
			{
				this.coverage = coverage - 1;
			}
			else
			{// cater for overly long labelled scales
				this.coverage = (1 / coverage) - 1;
			}
		}
	}

	public boolean isBetterThan(MultiplierInfo other, int used, int additional)
	{
		// Multipliers with too many gaps are not preferred
		if (gapCount != other.gapCount)
		{
			// Order of the rules matters: staying within the allowed gap count outranks coverage,
			// which outranks closeness to the used count.
			if (gapCount > additional)
			{
				return gapCount < other.gapCount;
			}
			if (other.gapCount > additional)
			{
				return true;
			}
		}

		// Multipliers with a big difference in the extra length needed should be used
		if (Math.abs(coverage - other.coverage) > .30)
		{
			return coverage < other.coverage;
		}

		double thisPreference = gapCount - used;
		double otherPreference = other.gapCount - used;
		// Adjust minus numbers so that minus divisions are not rated to match plus divisions
		if (thisPreference < 0)
		{
			// Falling short of the used count by 1 scores 2.1, so one gap more is preferred over
			// one gap fewer.
			thisPreference = -2.1 * thisPreference;
		}
		if (otherPreference < 0)
		{
			otherPreference = -2.1 * otherPreference;
		}
		if (thisPreference != otherPreference)
		{
			return thisPreference < otherPreference;
		}
		// Check which of the two is the better coverage
		return (coverage < other.coverage);
	}
}
