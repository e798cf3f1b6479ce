package com.ibm.vis.interaction.internal.dragging;

import com.ibm.vis.engine.internal.Grammar;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.interaction.effect.DirtyNodeManager;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.interaction.HighlightState;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.internal.HighlightStateImpl;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.interaction.internal.SceneItemImpl;
import com.ibm.vis.scenetree.internal.CompositeSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeClassId;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;
import com.ibm.vis.spec.internal.VisJSONSpec;

/**
 * Abstract class for dragging.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Inc. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
public abstract class AbstractDragging {

    /**
     * Shared empty array so highlightItems is never null before a drag starts or after one stops.
     */
    private static final SceneItem[] NO_ITEMS = new SceneItem[0];

    protected VisJSONSpec currentSpec;
    /**
     * Items to drag.
     */
    protected SceneItem[] originalElements;

    /**
     * Items we are dragging.
     */
    private SceneItem[] highlightItems;

    /**
     * Grammars of the current vis.
     */
    protected Grammar[] grammar;

    /**
     * Physical bounds of the object to be dragged.
     */
    private Rect dragPhysicalBounds;

    /**
     * Previous point in drag sequence.
     */
    private Point previousPoint;

    /**
     * total amount moved between start and stop.
     */
    protected Point totalAmountMoved;

    /**
     * True when the chart is mirrored.
     */
    protected boolean mirrored = false;
    /**
     * Set by startDrag so the first dragTo builds the highlight copies once; cleared after that.
     */
    boolean needToDrawDragNode = false;

    protected final InteractivityImpl interactivity;

    /**
     * The interactivity supplies highlight states, the dirty node manager and the scene tree for
     * every drag.
     */
    protected AbstractDragging(InteractivityImpl ixn) {
        this.interactivity = ixn;
        highlightItems = NO_ITEMS;
    }

    public final SceneItem[] getHighlightedItems() {
        return highlightItems;
    }

    /**
     * Start the drag.
     *
     */
    public void startDrag(Vis vis, SceneItem item, SceneItem[] selectedItems, double x, double y) {
        // Grammar, spec and mirror flag are read fresh on each drag, so a vis change between drags
        // is picked up.
        grammar = vis.getGrammar();
        currentSpec = vis.getCurrentSpec();
        mirrored = vis.getMirror();
        previousPoint = new Point(x, y);
        totalAmountMoved = new Point(0, 0);

        // Items with a grammar are bounded by that grammar's content area; others fall back to the
        // combined coordinate bounds.
        if (item.grammarIndex() != null) {
            int grammarIndex = item.grammarIndex();
            dragPhysicalBounds = grammar[grammarIndex].getContentBounds();
        } else {
            dragPhysicalBounds = getCoordBoundsForItem(item, interactivity);
        }

        // Subclasses choose the items and may set their own indices as a side effect, so this must
        // follow the bounds and grammar setup.
        originalElements = selectDragItems(selectedItems);

        needToDrawDragNode = true;
    }

    /**
     * Drag to the next point
     *
     * @param cx
     * @param cy
     * @param modified
     * @param key
     */
    public void dragTo(double cx, double cy, HighlightState modified, int key) {
        // The highlight copies are built lazily on the first move, not in startDrag, so a click
        // with no drag still creates them on its first dragTo call.
        if (needToDrawDragNode) {
            HighlightStateImpl hlstate = (HighlightStateImpl) modified;
            // With no caller-supplied state a new one is made, so the copies exist even without a
            // prior highlight.
            if (hlstate == null) {
                hlstate = (HighlightStateImpl) interactivity.makeHighlightState();
            }
            hlstate.setMultiple(originalElements, key);

            hlstate.applyForKey(key);

            highlightItems = hlstate.getAddedSceneItemsForKey(key);

            // Runs after highlightItems is filled, because it indexes highlightItems in step with
            // originalElements.
            correctForMirroredText();

            needToDrawDragNode = false;
        }

        double dx = cx - previousPoint.getX();
        double dy = cy - previousPoint.getY();

        // No movement means no clamping, no node updates and no change to previousPoint.
        if (dx == 0 && dy == 0) {
            return;
        }

        // dx and dy are clamped in turn by every item, so the tightest item limits the whole group
        // and all items move together.
        for (SceneItem item : highlightItems) {

            // Find the extents of the coordinate area, and find out how far we can
            // move the start and end points before reaching the edges
            Rect physBounds = ((SceneItemImpl) item).getSceneNode().getPhysicalBounds();
            // Items with no physical bounds neither limit nor block the move.
            if (physBounds == null) {
                continue;
            }
            // Example: bounds width 500 and item right edge 480 give maxx 20, so dx 30 becomes 20.
            double maxx = dragPhysicalBounds.getWidth() - physBounds.getX2();
            double maxy = dragPhysicalBounds.getHeight() - physBounds.getY2();
            double minx = -physBounds.getX();
            double miny = -physBounds.getY();

            // In a mirrored chart the allowed range flips, since the screen delta is negated when
            // applied below.
            if (mirrored) {
                minx = physBounds.getX2() - dragPhysicalBounds.getWidth();
                maxx = physBounds.getX();
            }

            dx = Math.min(Math.max(dx, minx), maxx);
            dy = Math.min(Math.max(dy, miny), maxy);

        }

        // Clamping can reduce the move to zero at an edge; then nothing is marked dirty and the
        // total stays the same.
        if (dx != 0 || dy != 0) {
            DirtyNodeManager dirtyNodeManager = interactivity.getDirtyNodeManager();
            // The unmirrored dx is kept in totalAmountMoved; only the node translation uses the
            // flipped sign.
            double modifiedDX = mirrored ? -dx : dx;

            for (SceneItem item : highlightItems) {
                SceneNodeImpl sceneNode = (SceneNodeImpl) ((SceneItemImpl) item).getSceneNode();
                // The node is reported both before and after the translate, so its old and new
                // areas are both marked dirty.
                dirtyNodeManager.modifyNode(sceneNode);
                translateNode(sceneNode, modifiedDX, dy);
                dirtyNodeManager.modifyNode(sceneNode);
            }

            totalAmountMoved = totalAmountMoved.add(dx, dy);
        }

        // Updated even when clamping cut the move, so the next delta is measured from the pointer,
        // not from the node.
        previousPoint.setX(cx);
        previousPoint.setY(cy);
    }

    /**
     * Translate dirty node.
     *
     * @param node
     * @param dx
     * @param dy
     */
    private static void translateNode(SceneNodeImpl node, double dx, double dy) {
        // Nodes detached from a root are left unmoved. The delta is divided by the root scale to
        // turn screen units into node units.
        if (node.getRoot() != null) {
            Point scale = node.getRoot().getScale();
            node.translate(dx / scale.getX(), dy / scale.getY());
        }
    }

    /**
     * Check to see if the shape is an element that can be dragged
     *
     * @param item
     * @param grammar
     * @return
     */
    public abstract boolean isSupported(SceneItem item, Grammar[] grammar);

    /**
     * Finalize the selection of objects to be dragged
     *
     * @param items
     * @return
     */
    protected abstract SceneItem[] selectDragItems(SceneItem[] items);

    /**
     * Physical size of the dragging item.
     *
     * @param key
     * @return
     */
    protected Dim getPhysicalSize(int key) {
        return new Dim(dragPhysicalBounds.getWidth(), dragPhysicalBounds.getHeight());
    }

    /**
     * Flip shape transforms when mirroring. Needed for text shapes.
     */
    private void correctForMirroredText() {
        // Text in a mirrored chart would render reversed on the dragged copy, so its transform is
        // flipped back.
        if (mirrored) {
            for (int i = 0; i < originalElements.length; i++) {
                Shape shape = (Shape) ((SceneItemImpl) originalElements[i]).getSceneNode().getShape();
                if (shape != null && ShapeType.text == shape.getType()) {
                    TransformInfoImpl transform = (TransformInfoImpl) ((SceneNodeImpl) highlightItems[i].getSceneNode()).getTransform();
                    transform.mirror();
                }
            }
        }
    }

    /**
     * Stop the drag. State will finalize here.
     */
    public void stopDrag() {
        // Clears the copies so getters return empty until the next drag; the scene update then
        // redraws without them.
        highlightItems = NO_ITEMS;
        totalAmountMoved = new Point(0, 0);
        interactivity.updateScene();
    }

    public final SceneItem[] getHighlightItems() {
        return highlightItems;
    }

    /**
     * A temporary composite holds the COORDINATES children of the root only to get their combined
     * bounds.
     */
    static Rect getCoordBoundsForItem(SceneItem item, InteractivityImpl interactivity) {
        // Combined physical bounds of the coordinate nodes below the scene root
        SceneTree sceneTree = interactivity.getSceneState().getSceneTree();
        CompositeSceneNode coordNode = new CompositeSceneNode();
        for (SceneNode n : sceneTree.getRoot().getChildren()) {
            if (n.getClassId() == SceneNodeClassId.COORDINATES) {
                coordNode.addChild(n);
            }
        }
        return coordNode.getPhysicalBounds();
    }
}
