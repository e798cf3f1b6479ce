/*
 * Defines a yes-or-no test on scene nodes for hit detection; the filters here decide from a node's
 * id, shape or metadata whether it passes.
 */
package com.ibm.vis.interaction.internal.hitdetection;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.provisional.SceneNode;

@Copyright("\r\n\r\n"
    + "Licensed Materials - Property of IBM\r\n\r\n" + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" + "(C) Copyright IBM Corp. 2013\r\n\r\n"
    + "US Government Users Restricted Rights - Use, duplication or\r\n" + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public interface HitDetectionFilter {
    boolean matches(SceneNode node);
}
