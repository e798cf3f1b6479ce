package com.ibm.vis.interaction.internal;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.geom.GeomInternalUtilities;
import com.ibm.vis.engine.internal.grammar.label.TooltipEvaluator;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Poly;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.internal.hitdetection.HitDetectionExclusionFilter;
import com.ibm.vis.interaction.internal.hitdetection.HitDetectionFilter;
import com.ibm.vis.interaction.internal.hitdetection.HitDetectionMetaFilter;
import com.ibm.vis.interaction.internal.hitdetection.HitDetectionRowsFilter;
import com.ibm.vis.interaction.internal.hitdetection.HitDetectionTooltipFilter;
import com.ibm.vis.interaction.internal.hitdetection.HitDetectionTypeFilter;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneTree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Performs various sorts of hit detection for a chart
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class HitDetection {
    /**
     * Hit detection reads whichever tree was set last; a null tree or a tree with no root gives no
     * matches.
     */
    private final Vis vis;
    private SceneTree tree;
    private static final HitDetectionFilter TOOLTIP_FILTER = new HitDetectionTooltipFilter();
    private static final HitDetectionFilter META_FILTER = new HitDetectionMetaFilter();
    /**
     * Shared empty result, so callers never get null from the array methods.
     */
    private static final SceneItem[] NO_MATCHES = new SceneItem[0];

    public HitDetection(Vis vis, SceneTree rt) {
        this.vis = vis;
        tree = rt;
    }

    void setSceneTree(SceneTree rt) {
        tree = rt;
    }

    // Public methods for geom hit detection
    /** returns all leaf items in the chart */
    public SceneItem[] getAllItems() {
        return doHitDetection(null, null, false, false);
    }

    /** returns all items which contain the specified point */
    public SceneItem[] getItemsAtPoint(double x, double y) {
        // The point is widened to a 2x2 box centred on it, so thin or zero-area shapes can still
        // be hit.
        return doHitDetection(makePointPoly(x, y), null, true, false);
    }

    /** returns all items which contain the specified point and match the specified shape type */
    public SceneItem[] getItemsAtPointForType(double x, double y, String typeName) {
        return doHitDetection(makePointPoly(x, y), new HitDetectionTypeFilter(typeName), true, false);
    }

    /** returns all items which intersect with the polygon defined by the specified points */
    public SceneItem[] getItemsInPolygon(double[] polyX, double[] polyY) {
        return doHitDetection(makePoly(polyX, polyY), null, true, false);
    }

    /** returns all items which intersect with the polygon defined by the specified points and match the specified shape type */
    public SceneItem[] getItemsInPolygonForType(double[] polyX, double[] polyY, String typeName) {
        return doHitDetection(makePoly(polyX, polyY), new HitDetectionTypeFilter(typeName), true, false);
    }

    /** returns all items for the specified rows (meaning that each item is only returned if its associated tuple includes ALL of the specified rows) */
    public SceneItem[] getItemsForRows(int[] rows) {
        return doHitDetection(null, HitDetectionRowsFilter.createAllRowsFilter(rows), false, false);
    }

    /** returns all items for the specified rows (meaning that each item is only returned if its associated tuple includes ANY of the specified rows) */
    public SceneItem[] getItemsMatchingAnyRows(int[] rows) {
        return doHitDetection(null, HitDetectionRowsFilter.createAnyRowsFilter(rows), false, false);
    }

    /** returns all items which do not match any of the specified items */
    public SceneItem[] getItemsExcluding(SceneItem[] items) {
        return doHitDetection(null, new HitDetectionExclusionFilter(items), false, false);
    }

    /**
     * Returns the top-most item which can be used as the base item for a tooltip.
     * 
     * @return the item or null if there is no such item at the specified point.
     */
    public SceneItem getTooltipItem(double x, double y) {
        SceneItem[] items = doHitDetection(makePointPoly(x, y), TOOLTIP_FILTER, true, true);
        // Nodes are searched last child first, so the first hit is the top-most drawn item.
        return items.length > 0 ? items[0] : null;
    }

    /**
     * Returns the top-most item for a meta node
     * 
     * @return the item or null if there is no such item at the specified point.
     */
    public SceneItem getMetaItem(double x, double y) {
        SceneItem[] items = doHitDetection(makePointPoly(x, y), META_FILTER, true, true);
        return items.length > 0 ? items[0] : null;
    }

    /**
     * returns all leaf items in the chart that match the specified filter
     * 
     * @param filter the criteria for items to return
     */
    public SceneItem[] getFilteredItems(HitDetectionFilter filter) {
        return doHitDetection(null, filter, false, false);
    }

    /**
     * Performs hit detection for the specified conditions
     * 
     * @param poly the polygon to detect hits with, or null for all nodes
     * @param filter the filter to apply to hits
     * @param excludeOutOfBounds whether nodes marked as out of bounds are skipped
     * @param firstOnly if true then only the first hit will be returned.
     */
    SceneItem[] doHitDetection(Poly poly, HitDetectionFilter filter, boolean excludeOutOfBounds, boolean firstOnly) {
        // An empty or unset scene gives the shared empty array instead of failing.
        if (tree == null || tree.getRoot() == null) {
            return NO_MATCHES;
        }

        // Find all hits
        List<SceneNodeImpl[]> hits = new ArrayList<SceneNodeImpl[]>();
        doTreeHitDetection(hits, tree.getRoot(), poly, filter, excludeOutOfBounds, firstOnly);
        if (hits.size() == 0) {
            return NO_MATCHES;
        }

        // Convert to items of the appropriate type
        SceneItem[] itemHits;
        if (firstOnly) {
            // With firstOnly the search stops at the first hit, so only one entry is kept.
            itemHits = new SceneItem[] { convertHit(hits.get(0)) };
        } else {
            itemHits = new SceneItem[hits.size()];
            int i = 0;
            for (SceneNodeImpl[] hit : hits) {
                itemHits[i++] = convertHit(hit);
            }
        }

        return itemHits;
    }

    /** Recursively detects hits in the specified scene tree */
    private void doTreeHitDetection(List<SceneNodeImpl[]> hits, SceneNodeImpl node, Poly poly, HitDetectionFilter filter, boolean excludeOutOfBounds,
            boolean firstOnly) {
        // Don't return nodes that are out of bounds
        if (excludeOutOfBounds && node.isOutOfBounds()) {
            return;
        }

        // Transform the polygon into the appropriate coordinate system
        Poly nodePoly = poly;
        // The query polygon is mapped into this node's coordinates before testing, and that mapped
        // polygon is then passed down to the children.
        if (poly != null && node.getTransform() != null) {
            Affine affine = node.getTransform().getAffine();
            if (affine != null && !affine.isIdentity()) {
                nodePoly = GeomInternalUtilities.coordinateTransform(poly, affine);
            }
        }

        // Exclude nodes that are outside the clip region.
        if (nodePoly != null) {
            Rect clipGeom = node.getClipBounds();
            // A positive distance means the query lies wholly outside the clip rectangle, so
            // nothing in this subtree can be hit.
            if (clipGeom != null && nodePoly.distanceToGeom(clipGeom) > 0) {
                return;
            }
        }

        List<SceneNodeImpl> subHits = doShapeHitDetection(node, nodePoly, filter, firstOnly);
        if (subHits != null) {
            // Each hit is one array: hit leaves first and the enclosing shape node last, which is
            // the order convertHit relies on.
            hits.add(subHits.toArray(new SceneNodeImpl[subHits.size()]));
            if (firstOnly) {
                return;
            }
        }

        // Don't recurse on this node's children
        if (node.getShape() != null) {
            return;
        }

        // Process any children
        List<? extends SceneNodeImpl> children = (List) node.getChildren();
        if (children == null || children.size() == 0) {
            return;
        }
        // Children are visited in reverse because later children are drawn on top.
        for (int i = children.size() - 1; i >= 0; i--) {
            doTreeHitDetection(hits, children.get(i), nodePoly, filter, excludeOutOfBounds, firstOnly);
            if (firstOnly && hits.size() > 0) {
                return;
            }
        }
    }

    /**
     * Recursively detects hits in the specified shape
     */
    private List<SceneNodeImpl> doShapeHitDetection(SceneNodeImpl shapeNode, Poly nodePoly, HitDetectionFilter filter, boolean firstOnly) {
        if (shapeNode.getShape() == null) {
            return null;
        }

        // Ids beginning with an underscore are never reported as hits.
        if (shapeNode.getId() != null && shapeNode.getId().startsWith("_")) {
            return null;
        }

        // Exclude nodes that don't intersect the main poly
        if (nodePoly != null && !intersectsPoly(nodePoly, shapeNode)) {
            return null;
        }

        // Exclude nodes that are outside the clip region
        Rect clipGeom = shapeNode.getClipBounds();
        // A positive distance means the query lies wholly outside this shape's clip rectangle.
        if (nodePoly != null && clipGeom != null && nodePoly.distanceToGeom(clipGeom) > 0) {
            return null;
        }

        // Run this shape through the tooltip evaluator when searching for tooltip items.
        if (filter == TOOLTIP_FILTER && !SceneIdUtil.isPartId(shapeNode.getId())) {
            // Only the call is made here and its return value is not used; part ids are skipped.
            TooltipEvaluator.getBidiTooltip(vis, (Shape) shapeNode.getShape());
        }

        // Check the children
        List<? extends SceneNodeImpl> children = (List) shapeNode.getChildren();
        // A shape with children counts as hit only when at least one child is hit, and the filter
        // is never applied to the parent.
        if (children != null && children.size() != 0) {
            List<SceneNodeImpl> subHits = new ArrayList<SceneNodeImpl>();
            for (int i = children.size() - 1; i >= 0; i--) {
                SceneNodeImpl child = children.get(i);

                // Transform the input polygon to match this part of the scene graph
                Poly childPoly = nodePoly;
                if (nodePoly != null && child.getTransform() != null) {
                    Affine affine = child.getTransform().getAffine();
                    if (affine != null && !affine.isIdentity()) {
                        childPoly = GeomInternalUtilities.coordinateTransform(nodePoly, affine);
                    }
                }

                List<SceneNodeImpl> hits = doShapeHitDetection(child, childPoly, filter, firstOnly);
                if (hits != null) {
                    subHits.addAll(hits);
                    if (firstOnly) {
                        // If we're only interested in the topmost item, there's no need to recurse any deeper.
                        break;
                    }
                }
            }
            if (subHits.size() == 0) {
                return null;
            }

            // Add this shapeNode on top of all the other matches
            subHits.add(shapeNode);
            return subHits;
        }

        // The filter is applied only to leaf shapes.
        if (filter != null && !filter.matches(shapeNode)) {
            return null;
        }

        List<SceneNodeImpl> result = new ArrayList<SceneNodeImpl>();
        result.add(shapeNode);
        return result;
    }

    private static boolean intersectsPoly(Poly poly, SceneNodeImpl node) {
        // Text is tested by its text bounds, Schema shapes by their shape bounds, and every other
        // shape by its render geometry.
        Geom geom = (node.getShape() instanceof Text) ? ((Text) node.getShape()).getTextBounds().getBounds() : (node.getShape() instanceof Schema
                ? ((Shape) node.getShape()).getBounds() : node.getRenderInfo().getRenderGeom());
        if (geom == null) {
            // A shape with no geometry counts as intersecting, so it is never excluded here.
            return true;
        } else {
            return poly.distanceToGeom(geom) <= 0;
        }
    }

    private static SceneItemImpl convertHit(SceneNodeImpl[] hit) {
        // Length 1 is a plain item; a longer array is a composite whose last element is the parent
        // and whose other elements are its hit children.
        assert hit.length >= 1;
        if (hit.length == 1) {
            // Simple case, not part of a composite
            return SceneItemImpl.createItem(hit[0]);
        } else {
            // Node is part of a composite, store it and its children
            int size = hit.length;
            SceneItemImpl[] childHits = new SceneItemImpl[size - 1];
            for (int i = 0; i < size - 1; i++) {
                childHits[i] = SceneItemImpl.createItem(hit[i]);
            }
            SceneItemImpl parentHit = SceneItemImpl.createItem(hit[size - 1]);
            parentHit.setHitChildren(childHits);
            return parentHit;
        }
    }

    /** Creates a polygon from the specified points. A single point or a line is expanded into a polygon that has some area. */
    static Poly makePoly(double[] polyX, double[] polyY) {
        // Missing, empty or mismatched arrays give a NaN polygon that matches nothing.
        if (polyX == null || polyY == null || polyX.length == 0 || polyY.length == 0 || polyX.length != polyY.length) {
            // Return a NaN geom that won't collide with anything
            return new Poly(new double[] { Double.NaN }, new double[] { Double.NaN }, true);
        }

        int size = polyX.length;
        // The input arrays are copied first, so the Poly never shares the caller's arrays.
        polyX = Arrays.copyOf(polyX, size);
        polyY = Arrays.copyOf(polyY, size);
        Poly drawPoly = new Poly(polyX, polyY, true);
        Rect rect = drawPoly.getBounds();

        // Return the polygon itself if it has a 2D area
        if (rect.getWidth() != 0 && rect.getHeight() != 0) {
            return drawPoly;
        }

        // We have a line, so extend by 1 in either the x or y.
        if (rect.getWidth() != 0) {
            double x1 = rect.getX();
            double x2 = rect.getX2();
            return new Poly(new double[] { x1, x2, x2, x1 }, new double[] { polyY[0] - 1.0, polyY[0] - 1.0, polyY[0] + 1.0, polyY[0] + 1.0 }, true);
        } else if (rect.getHeight() != 0) {
            double y1 = rect.getY();
            double y2 = rect.getY2();
            // Zero width: the vertical line is turned into a band 2 units wide around the first x.
            return new Poly(new double[] { polyX[0] - 1.0, polyX[0] + 1.0, polyX[0] + 1.0, polyX[0] - 1.0 }, new double[] { y1, y1, y2, y2 }, true);
        } else {
            // We have a point, so use a small box centered on it
            return makePointPoly(polyX[0], polyY[0]);
        }
    }

    /** Creates a (square) region centered on a single point to use for hit detection */
    static Poly makePointPoly(double x, double y) {
        return new Poly(new double[] { x - 1.0, x + 1.0, x + 1.0, x - 1.0 }, new double[] { y - 1.0, y - 1.0, y + 1.0, y + 1.0 }, true);
    }
}
