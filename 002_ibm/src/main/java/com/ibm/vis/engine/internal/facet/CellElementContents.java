/*
 * Immutable holder of one facet cell's name, index and scene node list; Compose looks the name up
 * for bounds, builds the "F" ID prefix from the index and wraps the scene in a facet group.
 */
package com.ibm.vis.engine.internal.facet;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.provisional.SceneNode;

import java.util.List;

/**
 * Data structure that holds computed cell elements.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2011, 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class CellElementContents {
    public final List<SceneNode> scene;

    public final String name;

    public final int index;

    private CellElementContents(final String name, final int index, final List<SceneNode> scene) {
        this.name = name;
        this.index = index;
        this.scene = scene;
    }

    /**
     * The list reference is stored as passed, and the factory adds no checks.
     */
    public static CellElementContents createContentsFromScene(final String name, final int index, final List<SceneNode> scene) {
        return new CellElementContents(name, index, scene);
    }
}
