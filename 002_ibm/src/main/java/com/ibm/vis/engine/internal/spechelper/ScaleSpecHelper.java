/*
 * Resolves the padding of a scale spec as a length against a width and parent width, falling back
 * to an empty spec when none is supplied.
 */
package com.ibm.vis.engine.internal.spechelper;

import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.ScaleSpec;

@Copyright("\r\n"
				+ "\r\n"
				+ "Licensed Materials - Property of IBM\r\n"
				+ "\r\n"
				+ "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
				+ "\r\n"
				+ "(C) Copyright IBM Corp. 2012\r\n"
				+ "\r\n"
				+ "US Government Users Restricted Rights - Use, duplication or\r\n"
				+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
				+ "\r\n")
public class ScaleSpecHelper extends SpecHelper {

	public final ScaleSpec spec;

	public ScaleSpecHelper(ScaleSpec spec) {
		super(spec);
		if (spec == null)
			spec = new ScaleSpec();
		this.spec = spec;
	}

	public double getPadding(double width, double parentWidth) {
		Double ret = UnitConverter.convertLength(spec.padding, width, parentWidth);
		// Missing or unconvertible padding becomes 0 rather than NaN, so the result can be added
		// to other lengths directly.
		return ret == null ? 0d : ret;
	}

}
