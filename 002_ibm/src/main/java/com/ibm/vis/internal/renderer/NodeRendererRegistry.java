/*
 * Keeps NodeRenderers in a fixed array indexed by render type. register fills it, and
 * getNodeRenderer reads it, using slot 8 for types that have no renderer of their own.
 */
package com.ibm.vis.internal.renderer;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright({ ""
        + "\r\n"
        + "\r\n"
        + "Licensed Materials - Property of IBM\r\n"
        + "\r\n"
        + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
        + "\r\n"
        + "(C) Copyright IBM Corp. 2014\r\n"
        + "\r\n"
        + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
        + "\r\n" + "" })
public final class NodeRendererRegistry implements NodeRendererProvider {
    // There are nine slots, so render types 0 to 8 are valid; any other index throws
    // ArrayIndexOutOfBoundsException in both methods.
    private NodeRenderer[] nodeRenderers = new NodeRenderer[9];

    public void register(NodeRenderer renderer, int renderType) {
        // Registering the same type again replaces the earlier renderer.
        nodeRenderers[renderType] = renderer;
    }

    @Override
    public NodeRenderer getNodeRenderer(int renderType) {
        NodeRenderer renderer = nodeRenderers[renderType];
        // If slot 8 is also empty, null is returned.
        if (renderer == null) {
            // Fall back to the renderer registered for type 8
            renderer = nodeRenderers[8];
        }
        return renderer;
    }
}
