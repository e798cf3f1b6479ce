/*
 * Publishes one diagram id, "spiral", and returns a new spiral layout for every request, whatever
 * id is passed.
 */
package com.ibm.vis.engine.internal.grammar.layout.spiral;

import com.ibm.vis.engine.diagramService.Diagram;
import com.ibm.vis.engine.diagramService.DiagramFactory;

public class SpiralDiagramFactory implements DiagramFactory {

    private static final String[] METHODS = { "spiral" };

    public SpiralDiagramFactory() {
    }

    public String[] getDiagramIDList() {
        return METHODS;
    }

    /**
     * Each call makes a new instance, so the radii and counts a layout stores while building are
     * never shared between diagrams.
     */
    public Diagram getDiagram(String id) throws Exception {
        // Only one method
        return new SpiralDiagram();
    }

}
