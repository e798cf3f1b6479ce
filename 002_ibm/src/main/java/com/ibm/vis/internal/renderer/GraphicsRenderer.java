/*
 * Abstracts the drawing target: callers bracket drawing with saveGraphicsState and
 * restoreGraphicsState, clear a region before repainting it, and get the provider that picks a
 * NodeRenderer for each render type.
 */
package com.ibm.vis.internal.renderer;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.provisional.TransformInfo;

@Copyright({ ""
        + "\r\n"
        + "\r\n"
        + "Licensed Materials - Property of IBM\r\n"
        + "\r\n"
        + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
        + "\r\n"
        + "(C) Copyright IBM Corp. 2013\r\n"
        + "\r\n"
        + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
        + "\r\n" + "" })
public interface GraphicsRenderer {
    // Each call is paired with restoreGraphicsState; Renderer.render passes a null transform to
    // set only a clip.
    void saveGraphicsState(TransformInfo transform, Rect clip);

    void restoreGraphicsState();

    void clear(Rect rect);

    NodeRendererProvider getNodeRendererProvider();
}
