/*
 * Sorts scale spans by the matching code each span's input unit gives against one unit fixed at
 * construction, in descending code order.
 */
package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.grammar.units.UnitMatchingCodes;

import java.util.Comparator;

/** 
 * Compares scale spans by their unit matching level
 */
public class ScaleSpanByUnitComparator implements Comparator<ScaleSpan> {
	
	private Unit unit;
	
	public ScaleSpanByUnitComparator( Unit theUnit ) {
		unit = theUnit;
	}
	
	@Override
	public int compare( ScaleSpan o1, ScaleSpan o2 ) {
		UnitMatchingCodes matchLevel1 = o1.inputUnit.getMatchingLevel(unit);
		UnitMatchingCodes matchLevel2 = o2.inputUnit.getMatchingLevel(unit);
		// Arguments are reversed, so spans whose code is declared later in the enum sort first.
		return matchLevel2.compareTo(matchLevel1);
	}

}
