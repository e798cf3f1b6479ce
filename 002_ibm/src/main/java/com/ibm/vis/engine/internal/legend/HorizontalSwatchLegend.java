/*
 * Provides the horizontal swatch legend that DefaultLegendFactory returns when no method matches
 * and the orientation is "horizontal". It takes its setup from SwatchLegend and overrides the
 * position, data and tick-count hooks.
 */
package com.ibm.vis.engine.internal.legend;

import com.ibm.vis.engine.internal.Data;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.grammar.aesthetic.Aesthetic;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Dim;
import com.ibm.vis.spec.ElementsSpec;
import com.ibm.vis.spec.LegendSpec;
import com.ibm.vis.spec.ScaleSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class HorizontalSwatchLegend extends SwatchLegend {

    /**
     * The constructor is protected, so instances come from within the package or from subclasses,
     * as DefaultLegendFactory does.
     */
    protected HorizontalSwatchLegend(LegendSpec legendSpec, Aesthetic[] aestheticsToCreateLegendFor, Dim rglMaxSize,
            Vis vis) {
        super(legendSpec, aestheticsToCreateLegendFor, rglMaxSize, vis);
    }

    @Override
    protected void makePositions(ElementsSpec elementsSpec) {
    }

    @Override
    protected Data makeData(Field labelField, Vis vis, Dim guideDim, double maxLabelWidth, ScaleSpec tempScaleSpec) {
        return null;
    }

    @Override
    protected boolean reduceTickCount() {
        return false;
    }

}
