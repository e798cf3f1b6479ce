/*
 * Adapts scroll-unit symbols and transforms their parts. `modify` adds transparent rectangles to a
 * symbol spec only when `DefenderUtil` recognises it as a defender spec. `affine` transforms each
 * defender part through `DefenderUtil`, passing the median bounds remembered from an earlier or
 * current call. Shapes therefore need to reach `affine` with the median before the parts that are
 * placed against it.
 */
package com.ibm.vis.engine.internal.interaction.defender;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.util.DefenderUtil;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.SymbolSpec;

@Copyright("\r\n\r\n"
        + "Licensed Materials - Property of IBM\r\n\r\n"
        + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n"
        + "(C) Copyright IBM Corp. 2011,2013\r\n\r\n"
        + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class ScrollUnitControllerAction {
    /**
     * Starts null and persists across calls, so parts handled before any median part receive null
     * or the median from a previous pass.
     */
    private Rect median;

    public static SymbolSpec modify (SymbolSpec symbolSpec, Dim grammarSize) {
        if (DefenderUtil.isDefenderJson (symbolSpec)) {
            symbolSpec = DefenderUtil.addTransparentRectangles (symbolSpec, grammarSize);
        }
        return symbolSpec;
    }

    /**
     * Shapes without an element part, or whose part is not a defender part, are left untouched.
     */
    public void affine (Shape currentShape, double a0, double a1, double b0, double b1, Dim grammarSize) {

        String elementPart = currentShape.getElementPart ();
        if (elementPart != null && DefenderUtil.isDefenderPart (elementPart)) {
            if ("median".equals (elementPart)) {
                // remember the median bounds for positioning the defender parts
                median = currentShape.getBounds ();
            }

            DefenderUtil.affineDefenderPart (currentShape, a0, a1, b0, b1, grammarSize, median);
        }

    }

}
