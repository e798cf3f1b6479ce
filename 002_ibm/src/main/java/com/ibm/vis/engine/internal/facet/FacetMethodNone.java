/*
 * Faceting used when no faceting applies: every method either does nothing, passes its input size
 * or key through unchanged, or returns a fixed null or boolean, and the class holds no state.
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

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class FacetMethodNone implements Faceting {

    /**
     * Stateless, so any number of instances behave alike.
     */
    public FacetMethodNone() {
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.vis.engine.internal.facet.Faceting#initializeFaceting(java.lang.String,
     * java.util.List, com.ibm.vis.geom.Dim)
     */
    @Override
    public void initializeFaceting(final String adjustedKey, final List<SceneNode> populatedDesignScene, final Dim innerSceneSize) {
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.vis.engine.internal.facet.Faceting#makeUnsharedCellsScene (com.ibm.vis.engine.internal.Grammar,
     * com.ibm.vis.geom.Dim, java.util.List, com.ibm.vis.spec.internal.DataSpec[],
     * com.ibm.vis.engine.internal.VisContext)
     */
    @SuppressWarnings("unused")
    @Override
    public List<SceneNode> makeUnsharedCellsScene(final Grammar grammar, final Dim outerSize, final List<SceneNode> composeScene, final DataSpec[] dSpecs, final VisContext parseContext) {
        // Returns null: no separate cell scene is built, whatever grammar, size or data specs are
        // passed.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.vis.engine.internal.facet.Faceting#getPanelSize(java.util.List, com.ibm.vis.geom.Dim)
     */
    @SuppressWarnings("unused")
    @Override
    public Dim getPanelSize(final List<SceneNode> asciiScene, final Dim fullSize) {
        // The panel is given the full size unchanged.
        return fullSize;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.vis.engine.internal.facet.Faceting#getSelectedPanelSize(boolean[],
     * com.ibm.vis.geom.Dim, java.lang.String, com.ibm.vis.geom.Dim, com.ibm.vis.geom.Dim,
     * double[])
     */
    @Override
    public Dim getSelectedPanelSize(@SuppressWarnings("unused") final boolean[] selection,
            final Dim size, @SuppressWarnings("unused") final String maxFacetKey,
            @SuppressWarnings("unused") final Dim panelSize,
            @SuppressWarnings("unused") final Dim facetSize,
            @SuppressWarnings("unused") final double[] axisSize) {
        // Returns the incoming size whatever the selection or facet key, so no panel is singled
        // out.
        return size;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.vis.engine.internal.facet.Faceting#isChartInChart()
     */
    @Override
    public boolean isChartInChart() {
        return false;
    }

    /**
     * Returns null: no rows are split into per-facet data groups.
     */
    @Override
    public List<IntPrimitiveArrayList> makeDataGroups(@SuppressWarnings("unused") final Element formerElement) {
        return null;
    }

    /**
     * Returns true for every element, including null, since the argument is not read.
     */
    @Override
    public boolean isFacetedElement(@SuppressWarnings("unused") final Element element) {
        return true;
    }

    /**
     * Nothing from the row is added to the shape.
     */
    @Override
    public void applyFacetingToShape(@SuppressWarnings("unused") final Shape shape, @SuppressWarnings("unused") final Row row, @SuppressWarnings("unused") final Element element) {
        // do nothing
    }

    /**
     * There is no cached facet data to refresh when the spec data changes.
     */
    @Override
    public void specificationDataUpdated() {
    }

    /**
     * Shapes in the list get no facet information.
     */
    @Override
    public void addFacetInfoToShapes(@SuppressWarnings("unused") final ShapeList list, @SuppressWarnings("unused") final Element element) {
    }

    /**
     * Example: an element key "k" comes back as "k", with no facet part added from the row.
     */
    @Override
    public String updateKey(@SuppressWarnings("unused") final String elementKey, @SuppressWarnings("unused") final Row row) {
        return elementKey;
    }

    /**
     * No axis is shared for any index, negative or out of range included, since the index is not
     * checked.
     */
    @Override
    public boolean isSharedAxis(@SuppressWarnings("unused") final int i) {
        return false;
    }

    /**
     * Returns null because this method has no FacetSpec; code reading it must allow for that.
     */
    @Override
    public FacetSpec getFacetSpec() {
        return null;
    }
}
