/*
 * Prunes invisible nodes from the element and legend subtrees of a scene. modifyScene picks the
 * root children of type ELEMENT or LEGEND. hideNonVisibleChildren removes each invisible child
 * along with its whole subtree and recurses into the visible ones. The top-level nodes themselves
 * are never removed, whatever their visibility.
 */
package com.ibm.vis.engine.internal.scenemodifier;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.internal.CompositeSceneNode;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.SceneTree;

import java.util.List;

/**
 * Removes all invisible items from the scene.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor Corp. 2012, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public class VisibilitySceneModifier extends SceneModifier{
    
    private static final String VISIBLE_FLAG = "visible";
    private static final String CHILDREN = "children";
    
    public VisibilitySceneModifier() {
        
    }
    
    /**
     * Removes the invisible descendants of the top level element and legend nodes.
     */
    @Override
    public void modifyScene(SceneTree scenetree) {
        if (scenetree == null) {
            return;
        }
        // The count is read once, and it stays valid because only deeper nodes are removed.
        int size = scenetree.getRoot().getChildrenCount();
        for (int i = 0; i < size; i++) {
            SceneNode root = scenetree.getRoot().getChild(i);
            SceneNodeType type = root.getType();
            if (type == SceneNodeType.ELEMENT || type == SceneNodeType.LEGEND) {
                hideNonVisibleChildren(root);
            }
        }
        return;
    }

    // remove all the items that are invisible
    private static void hideNonVisibleChildren(SceneNode sceneNode) {
        List<SceneNode> children = sceneNode.getChildren();
        if (children != null && children.size() != 0) {
            // Walking from the last index down keeps the unvisited indices stable. With children
            // [a, b, c] and b invisible, removing b at 1 still leaves a at 0 to visit. A forward
            // walk would instead shift c to index 1 and skip it.
            for (int i = children.size() - 1; i >= 0; i--) {
                SceneNode subNode= ((CompositeSceneNode)sceneNode).getChild(i);
                if (!subNode.isVisible()) {
                    ((CompositeSceneNode)sceneNode).removeChild(subNode);
                } else {
                    hideNonVisibleChildren(subNode);
                }
            }
        }
    }
}
