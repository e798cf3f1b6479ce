/*
 * Contract between the engine and a faceting method: set up the outer scene, size panels, group
 * and tag element data by facet, and rebuild keys. FacetMethodPanel expects initializeFaceting
 * before getPanelSize.
 */
package com.ibm.vis.engine.internal.facet;

import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.ShapeList;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.FacetSpec;

import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public interface Faceting
{

    /**
     * FacetMethodPanel builds its outer scene here and records the panel size that getPanelSize
     * returns.
     */
    void initializeFaceting(String outerGrammarId, List<SceneNode> sceneNodes, Dim panelSize);
    
    List<SceneNode> makeUnsharedCellsScene (Grammar unsharedGrammar, Dim panelArea,  List<SceneNode> outerScene, DataSpec[] dataSets, VisContext visContext);
    
    Dim getPanelSize(List<SceneNode> unsharedSceneNodes, Dim canvasSize);

    /**
     * FacetMethodPanel returns null when the selection is null or when no size applies to the key.
     */
    Dim getSelectedPanelSize(boolean[] selection, Dim oldPanelSize, String key, Dim panelSize, Dim facetSize, double[] axisSize);

    List<IntPrimitiveArrayList> makeDataGroups(Element element);

    /**
     * FacetMethodPanel returns false.
     */
    boolean isChartInChart();

    String updateKey(String id, Row row);

    void addFacetInfoToShapes(ShapeList shapes, Element parentElement);

    void applyFacetingToShape(Shape layoutElement, Row row, Element parentElement);

    /**
     * Reports whether faceting applies to the given element.
     */
    boolean isFacetedElement(Element parentElement);

    /**
     * @return Specified spec from the facet
     */
    FacetSpec getFacetSpec();

    /**
     * @param axisIndex
     *            axis index to be queried
     * @return true if the axis is applied in shared manner with sharedAxes keyword, false
     *         otherwise.
     */
    boolean isSharedAxis(int axisIndex);

    /**
     * Called when the internal specification is updated with new data.
     */
    void specificationDataUpdated();
}
