package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.units.Unit;

/**
 * Supplies a data range for a requesting flag and unit.
 */
public interface RangeProvider
{

	/**
	 * @param flagThatDeterminesSortedChoice
	 *            the identifying flag for the range being requested or the size
	 *            of the range for orderBy requests.
	 * @return the range governed by the flag
	 */
    Range getDataRange(int flagThatDeterminesSortedChoice, Unit desiredUnit);
}
