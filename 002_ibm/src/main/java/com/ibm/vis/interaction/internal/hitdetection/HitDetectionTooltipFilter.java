/*
 * Passes a scene node for hit detection only when its shape has a display tooltip.
 */
package com.ibm.vis.interaction.internal.hitdetection;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.scenetree.provisional.SceneNode;

@Copyright("\r\n\r\n"
    + "Licensed Materials - Property of IBM\r\n\r\n" + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" + "(C) Copyright IBM Corp. 2013,2014\r\n\r\n"
    + "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class HitDetectionTooltipFilter implements HitDetectionFilter {
    @Override
    public boolean matches(SceneNode node) {
        // The cast requires the node's shape to be the engine's Shape struct, which has
        // getDisplayTooltip; any other ShapeInfo type throws ClassCastException.
        Shape shape = (Shape) node.getShape();
        // A node without a shape is rejected.
        if (shape == null)
            return false;
        if (shape.getDisplayTooltip() != null)
            return true;
        else
            return false;
    }
}
