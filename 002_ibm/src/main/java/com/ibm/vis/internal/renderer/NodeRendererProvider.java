/*
 * Chooses the NodeRenderer that draws a node from the node's integer render type;
 * NodeRenderer.renderChildren and Renderer.render ask the GraphicsRenderer for a provider and call
 * it for each node.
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
public interface NodeRendererProvider {
    NodeRenderer getNodeRenderer(int renderType);
}
