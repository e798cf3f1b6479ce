package com.ibm.vis.engine.internal.legend;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.ContentFrame;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.legend.nonsimple.NonSimpleLegendMaker;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.LegendSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates legend ContentFrames
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/legendLayer")
public class LegendMaker {

	private int legendIndex = 0; // index of the next legend

	/**
	 * Factory method that creates 1 or more legend ContentFrames.
	 *
	 * @param vis
	 *            the Vis
	 * @param allSpecs
	 *            the array of <code>LegendSpec</code>s in the Vis
	 * @param legendSpec
	 *            the <code>LegendSpec</code> to make a legend from
	 * @return a collection of ContentFrames with one or more <code>Legend</code>
	 *         content instances
	 */
	public List<ContentFrame> makeLegendFrames(final Vis vis, final LegendSpec[] allSpecs, LegendSpec legendSpec) {

		if (legendSpec.elements != null && legendSpec.aesthetics != null) {
			throw new SpecException("Legends containing both 'aesthetics' and 'elements' are not supported.", ErrorCode.SPEC_INVALID_LEGENDS, null);
		}
		
		List<? extends ContentFrame> retVal;

		// Anything listing elements, or naming a method other than "simple", goes to the
		// non-simple maker. A null method counts as simple.
		if (legendSpec.elements != null || (legendSpec.method != null && !"simple".equals(legendSpec.method))) {
			retVal = NonSimpleLegendMaker.makeLegends(vis, allSpecs, legendSpec, legendIndex);
		} else {
			retVal = makeSimpleLegends(vis, allSpecs, legendSpec, legendIndex);
		}

		// Keeps indices unique across successive calls on this maker, so frames from every spec
		// get consecutive indices.
		legendIndex += retVal.size();

		// Unchecked cast; the list is only read as ContentFrames.
		return (List<ContentFrame>) retVal;
	}

	private static List<ContentFrame> makeSimpleLegends(final Vis vis, final LegendSpec[] allSpecs, final LegendSpec legendSpec, int firstIndex) {

		final List<ContentFrame> retVal = new ArrayList<ContentFrame>();

		// create aesthetic list associated with the legend
		final List<List<Aesthetic>> aesthetics;

		if (legendSpec.aesthetics != null && legendSpec.aesthetics.length > 0) {
			// a single legend, listing one or more aesthetics by reference
			aesthetics = LegendAesthetics.getSimpleAestheticsByReferences(legendSpec.aesthetics, vis);
		} else {
			aesthetics = LegendAesthetics.getDefaultSimpleLegendAesthetics(vis.getGrammar(), allSpecs);
		}

		// lastIndex is 1 + the index of the last simple legend
		// includes all simple legends, even though we only create legends generated for the current spec
		int lastIndex = 0;
		// Counts every simple spec, not just this one, so each legend sees the same total.
		// Example: two simple specs plus three default groups give 5.
		for (LegendSpec ls : allSpecs) {
			if (ls.method == null || "simple".equals(ls.method))
				++lastIndex;
		}
		lastIndex += aesthetics.size();

		for (List<Aesthetic> aesList : aesthetics) {
			retVal.add(new SimpleLegend(vis, legendSpec, firstIndex++, aesList, lastIndex));
		}

		return retVal;
	}
}
