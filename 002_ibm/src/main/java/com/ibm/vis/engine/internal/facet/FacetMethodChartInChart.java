/*
 * Chart-in-chart faceting sizes each facet by a shape of a target element in the same
 * visualization. The constructor resolves that element by reference, initializeFaceting maps each
 * facet key to the bounds of the first matching shape or named part and stores the map as the
 * facet layout, and getSelectedPanelSize reads one key's size back, so initialization must come
 * first.
 */
package com.ibm.vis.engine.internal.facet;

import com.ibm.vis.engine.internal.IdentifiableItem;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.element.Element;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.spec.internal.FacetSpec;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2012, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class FacetMethodChartInChart extends AbstractFaceting {

    /**
     * Set only by the constructor; its cachedShapes are read by initializeFaceting.
     */
    protected Element targetElement;

    public FacetMethodChartInChart(final FacetSpec spec, final FacetField[] fields, final Vis vis) {
        super(spec, fields);
        // Stays null when the spec names no target, which leads to the exception below.
        IdentifiableItem item = null;
        if (spec.targetElement != null) {
            item = vis.getByID(spec.targetElement.$ref);
        }
        // An ID that resolves to something other than an Element is rejected the same way as a
        // missing one, with SPEC_INVALID_VALUE.
        if (item != null && item instanceof Element) {
            targetElement = (Element) item;
        }
        else {
            // chartInChart method requires supported target element
            throw new SpecException("Chart-in-Chart faceting requires a targetElement which references an element", ErrorCode.SPEC_INVALID_VALUE, null);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.vis.engine.internal.facet.AbstractFaceting#initializeFaceting(java.lang .String,
     * java.util.List, com.ibm.vis.geom.Dim)
     */
    @Override
    public void initializeFaceting(final String adjustedKey, final List<SceneNode> populatedDesignScene, final Dim innerSceneSize) {

        final Map<String, Rect> keyToBounds = new HashMap<String, Rect>();
        // collect the facet keys into a set for lookup
        final Set<String> keys = new HashSet<String>();
        // The set gives fast membership tests while scanning the shapes.
        keys.addAll(makeKeys(getFacetFields()));

        for (final Shape shape : targetElement.cachedShapes) {
            // A shape counts only if its ID identifies an element and its non-null key is one of
            // the facet keys.
            if (SceneIdUtil.identifiesElement(shape.getID()) && shape.getKey() != null && keys.contains(shape.getKey())) {
                final String fullFacetKey = shape.getKey();
                // First usable bounds win: with two shapes keyed "A", the second is skipped once
                // the first stored a Rect, but if the first had no target part it stored nothing
                // and the second can still supply the entry.
                if (keyToBounds.get(fullFacetKey) == null) { // keep the first bounds found per facet
                    final Rect sliceRubberBounds = getFacetBounds(shape);
                    if (sliceRubberBounds != null) {
                        keyToBounds.put(fullFacetKey, sliceRubberBounds);
                    }
                }
            }
        }
        // Stored for getSelectedPanelSize; keys with no usable shape have no entry.
        setFacetLayout(keyToBounds);
    }

    @SuppressWarnings("unused")
    /*
     * (non-Javadoc)
     * @see com.ibm.vis.engine.internal.facet.AbstractFaceting#getPanelSize(java .util.List,
     * com.ibm.vis.geom.Dim)
     */
    @Override
    public Dim getPanelSize(final List<SceneNode> asciiScene, final Dim fullSize) {
        // The panel keeps the full size; this method does not shrink it.
        return fullSize;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.vis.engine.internal .facet.AbstractFaceting#getSelectedPanelSize(boolean[],
     * com.ibm.vis.geom.Dim, java.lang.String, com.ibm.vis.geom.Dim, com.ibm.vis.geom.Dim,
     * double[])
     */
    @Override
    public Dim getSelectedPanelSize(@SuppressWarnings("unused") final boolean[] selection,
            @SuppressWarnings("unused") final Dim size, final String maxFacetKey,
            @SuppressWarnings("unused") final Dim panelSize,
            @SuppressWarnings("unused") final Dim facetSize,
            @SuppressWarnings("unused") final double[] axisSize) {
        final Map<String, Rect> keyToBounds = getFacetLayout();
        assert keyToBounds != null;
        // A key without a layout entry yields null rather than a size.
        final Rect bounds = keyToBounds.get(maxFacetKey);
        if (bounds == null) {
            return null;
        }
        return bounds.getExtent();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.vis.engine.internal.facet.AbstractFaceting#isChartInChart ()
     */
    @Override
    public boolean isChartInChart() {
        return true;
    }

    /**
     * Without targetPart the whole shape's bounds are used; with it, the bounds of the part of
     * that name, or null when the shape has no such part, in which case initializeFaceting adds no
     * entry for that shape.
     */
    protected final Rect getFacetBounds(final Shape shape) {
        if (shape == null) {
            return null;
        }
        final FacetSpec fSpec = getFacetSpec();
        if (fSpec.targetPart == null) {
            return shape.getBounds();
        }
        // else compose against target part bounds
        final Shape partShape = shape.getPartByName(fSpec.targetPart);
        if (partShape == null) {
            return null;
        }
        return partShape.getBounds();
    }
}
