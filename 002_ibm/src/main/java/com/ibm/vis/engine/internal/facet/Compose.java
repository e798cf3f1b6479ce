package com.ibm.vis.engine.internal.facet;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.MultiPartText;
import com.ibm.vis.engine.internal.struct.MultiPartTextLine;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.util.SceneTreeUtil;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.internal.accessibility.AccessibleInfo;
import com.ibm.vis.scenetree.internal.GroupSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeFactory;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.ShapeInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n")
public class Compose {
    private final List<SceneNode> targetElements;

    /**
     * When null, bounds come from the target element shapes instead.
     */
    private final Map<String, Rect> keyToBounds; // facetColumn/Row -> bounds

    /**
     * Transform offset of the first grammar inner shape, or (0,0) when there is none; added to
     * every facet group translation.
     */
    private final Point offset;

    private static final String FACET_ID_PREFIX = "F";

    private static final String BACK_ID = "Back";

    /**
     * Constructor for composing shapes.
     *
     * @param scene
     *            the scene whose first element group supplies the target elements
     * @param keyToBounds
     *            bounds of the glyphs on a target element, or null
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Compose(final List<SceneNode> scene,
            final Map<String, Rect> keyToBounds) {

        final SceneTreeUtil sceneTreeUtil = new SceneTreeUtil(scene);
        // Only the first element group is used; an empty group list makes get(0) throw.
        targetElements = (List) sceneTreeUtil.getElementGroups().get(0);
        this.keyToBounds = keyToBounds;
        final SceneNode[] grammarInnerShapes = sceneTreeUtil.getGrammarInnerShapes();
        if (grammarInnerShapes.length > 0) {
            offset = SceneTreeUtil.getTransformOffset(grammarInnerShapes[0]);
        } else {
            offset = new Point(0, 0);
        }
    }

    // Returns true only if scene parts can be replicated (have bounds)
    public boolean isScenePart(final String key) {
        // With a bounds map, only keys present in it count as scene parts.
        if (keyToBounds != null) {
            return keyToBounds.containsKey(key);
        }
        // compose of node list
        return true;
    }

    /**
     * Method makeInnerScene
     *
     * @param contentsList
     *            list of structures of named and indexed scenes
     * @param idPrefix
     *            prefix for background IDs, or null
     * @return List of new scene nodes
     */
    public List<SceneNode> makeInnerScene(final List<CellElementContents> contentsList, final String idPrefix) {
        final List<SceneNode> resultNodes = new ArrayList<SceneNode>();

        /*
         * Build a map of keys to scene nodes of the target element so we can access it easier
         */
        final Map<String, SceneNode> keyToShape = new LinkedHashMap<String, SceneNode>();
        {
            // A later node with the same key replaces an earlier one, so the last shape per key is
            // used.
            int sceneListSize = targetElements.size();
            for (int i = 0; i < sceneListSize; i++) {
                final SceneNode sceneNode = targetElements.get(i);
                final ShapeInfo shape = sceneNode.getShape();
                final String key = shape.getElementInfo().getKey();
                keyToShape.put(key, sceneNode);
            }
        }

        /*
         * Now for every facet member with known bounds, wrap its scene in a facet group and add it
         */
        for (final CellElementContents cellElem : contentsList) {
            final String facetColumnOrRow = cellElem.name;

            Rect bounds = null;
            // A supplied bounds map takes precedence; shape bounds are used only when no map was
            // given.
            if (keyToBounds != null) {
                bounds = keyToBounds.get(facetColumnOrRow);
            } else {
                final SceneNode sceneNode = keyToShape.get(facetColumnOrRow);
                if (sceneNode != null) {
                    bounds = SceneTreeUtil.getBounds(sceneNode);
                }
            }
            // Cells with no bounds are dropped from the result entirely, and their IDs are left
            // unchanged.
            if (bounds != null) {

                /*
                 * ids are stored as part of the scene elements.
                 */
                /*
                 * Assign each scene node, and children, a new ID based on facet index to ensure
                 * uniqueness.
                 */
                prefixIDs(cellElem.scene, FACET_ID_PREFIX + cellElem.index, idPrefix);

                // Result order follows contentsList, not the target element order.
                resultNodes.add(makeSubGroup(bounds, cellElem.scene, cellElem.name));
            }
        }
        return resultNodes;
    }

    /**
     * This method creates a new group scene node with facet info (@see SceneNode.getA11y()) and
     * target bounds translated by offset.
     */
    private SceneNode makeSubGroup(final Rect totalCellBounds, final List<SceneNode> scene, final String facet) {
        final GroupSceneNode groupNode = SceneNodeFactory.createGroupNode(SceneNodeType.FACET);
        // The scene nodes become children of the group; an empty scene makes the following get(0)
        // throw.
        groupNode.getChildren().addAll(scene);

        // Use the untranslated bounds of the scene content for centering.
        final Rect subGroupBounds = SceneTreeUtil.getBounds(scene.get(0));

        final AccessibleInfo a11y = new AccessibleInfo();
        a11y.setProperty("facet", facet);
        groupNode.setA11y(a11y);
        groupNode.translate((totalCellBounds.getCenterX() - subGroupBounds.getCenterX()) + offset.getX(), (totalCellBounds.getCenterY() - subGroupBounds.getCenterY()) + offset.getY());

        // Clip is cell-sized at the origin because the group is positioned by translation, not by
        // clip location.
        final Rect clipBounds = new Rect(0, 0, totalCellBounds.getWidth(), totalCellBounds.getHeight());
        groupNode.setClipBounds(clipBounds);

        return groupNode;
    }

    /*
     * For each element in the list of nodes: 1. Set the Id of the element to a
     * prefixId + existing Id ("Back" also gets the cell id). 2. Unless the element is a schema or
     * multi-part text, call prefixIds again on its children with the same prefix.
     */
    private void prefixIDs(final List<SceneNode> scene, final String prefix, final String cellId) {
        for (final SceneNode sceneNode : scene) {
            String id = sceneNode.getId();
            if (id != null) {
                // With cellId "C2" and prefix "F1", "Back" becomes "F1C2Back"; other IDs become
                // e.g. "F1Bar".
                if (cellId != null && BACK_ID.equals(id)) {
                    id = cellId + id;
                }
                id = prefix + id;
                ((SceneNodeImpl) sceneNode).setId(id);
            }
            final ShapeInfo shape = sceneNode.getShape();
            // Children of schemas and multi-part text are not visited, so their IDs stay
            // unprefixed.
            if (shape instanceof Schema || shape instanceof MultiPartText || shape instanceof MultiPartTextLine) {
                // children of these shapes keep their IDs
            } else {
                final List<SceneNode> children = sceneNode.getChildren();
                prefixIDs(children, prefix, cellId);
            }
        }
    }

}
