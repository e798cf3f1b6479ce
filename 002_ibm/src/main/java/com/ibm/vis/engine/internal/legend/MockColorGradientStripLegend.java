/*
 * Lets tests build a ColorGradientStripLegend without a full spec: createMock supplies a vertical
 * LegendSpec and a fixed 20 by 20 unit size, and elementStyleMock exposes the protected
 * makeElementStyle result.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.spec.LegendSpec;
import com.ibm.vis.spec.StyleSpec;

/*
 * Lite weight Mock class for testing purposes
 */
public class MockColorGradientStripLegend extends ColorGradientStripLegend {

	protected MockColorGradientStripLegend(LegendSpec legendSpec,
			Aesthetic[] aesthetics, Dim unitSize, Vis vis) {
		super(legendSpec, aesthetics, unitSize, vis);
	}
	
	public static MockColorGradientStripLegend createMock(Vis vis, Aesthetic[] aesthetics) {
		LegendSpec legendSpec = new LegendSpec();
		// Orientation is the only field set, so every other legend setting keeps its LegendSpec
		// default.
		legendSpec.orientation = "vertical";
		return new MockColorGradientStripLegend(legendSpec, aesthetics, new Dim(20, 20), vis);
	}
	
	public StyleSpec elementStyleMock() {
		// Uses 20 by 20 for both size arguments, matching the unit size given in createMock.
		return makeElementStyle(new Dim(20, 20), new Dim(20, 20), null);
	}

}
