package com.ibm.vis.engine.internal.interaction.morph;

import java.util.Comparator;

/** 
 * Defines a comparator used by the matching algorithm.
 * Orders morphable pairs by descending score.
 * 
 */
public class MorphablePairComparator implements Comparator {
	
	@Override
	public int compare(Object o1, Object o2) {

		int score1 = ((MorphablePair) o1).score;
		int score2 = ((MorphablePair) o2).score;
		
		// Subtraction can overflow when scores have opposite signs and large magnitudes, for
		// example Integer.MAX_VALUE against -1.
		return(score2 - score1);

	}

}
