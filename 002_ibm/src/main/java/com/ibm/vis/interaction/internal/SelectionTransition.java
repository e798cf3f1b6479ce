/*
 * Maps the ids of nodes selected in one scene tree onto ids in a new tree. Each selected node is
 * looked up in the new tree by its own id. A leaf is then matched by its shape key, first among
 * the found node's children if it has any, then among the children of that node's parent. A
 * selected internal node that is absent from the new tree is replaced by the recursive mapping of
 * its children. Any node left unmatched contributes its own id unchanged, so the output holds at
 * least one id per selected node and may contain duplicates.
 */
package com.ibm.vis.interaction.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneTree;

import java.util.ArrayList;
import java.util.List;

@Copyright(
        "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class SelectionTransition {
    /**
     * The entries of selected must be SceneNodeImpl instances, as must the nodes that the new tree
     * returns.
     */
    public static String [] getMatchingNodeIds(SceneNode[] selected,
            SceneTree newSceneTree) {
        boolean matchFound = false;
        SceneNodeImpl selectedNode;
        SceneNodeImpl nodeInNewSceneTree;
        List <String> matchingNodeIds = new ArrayList<String>();
        
        // map each selected node onto nodes of the new scene tree
        for (int i = 0; i < selected.length; i++) {
            matchFound = false;
            selectedNode = (SceneNodeImpl) selected[i];
            nodeInNewSceneTree = (SceneNodeImpl) newSceneTree
                    .findNode(selectedNode.getId());
            List<SceneNode> children = selectedNode.getChildren();
            if (children.size() == 0) {
                // if leaf
                String id = selectedNode.getShape().getKey();
                if (nodeInNewSceneTree != null) {
                    List<SceneNode> nodeInNewSceneTreeChildren = nodeInNewSceneTree
                            .getChildren();
                    // These siblings include the found node itself. getParent() must not return
                    // null here, so the found node cannot be the new tree's root.
                    List<SceneNode> siblings = nodeInNewSceneTree
                            .getParent().getChildren();
                    if (nodeInNewSceneTreeChildren.size() == 0) {
                        // old: leaf, new: leaf
                        if (id != null && !id.equals(nodeInNewSceneTree.getShape().getKey())) {
                            for (SceneNode sibling : siblings) {
                                if (id.equals(sibling.getShape().getKey())) {
                                    // create mapped selected items
                                    matchingNodeIds.add(sibling.getId());
                                    matchFound = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        // old: leaf, new: element
                        // 1. try to find the id in the nodes corresponding to
                        // the same element
                        boolean correspondingLeafIdFound = false;
                        // Only the first child with a matching key is taken. The sibling search
                        // below runs only when no child matches.
                        if (id != null) {
                            for (int j = 0; j < nodeInNewSceneTreeChildren
                                    .size(); j++) {
                                if (id.equals(nodeInNewSceneTreeChildren.get(j)
                                        .getShape().getKey())) {
                                    matchingNodeIds.add(nodeInNewSceneTreeChildren
                                            .get(j).getId());
                                    matchFound = true;
                                    correspondingLeafIdFound = true;
                                    break;
                                }
                            }
                        }
                        // 2. id not found from corresponding element, try
                        // finding in siblings
                        if (id != null && !correspondingLeafIdFound) {
                            for (SceneNode sibling : siblings) {
                                if (id.equals(sibling.getShape().getKey())) {
                                    // create mapped selected items
                                    matchingNodeIds.add(sibling.getId());
                                    matchFound = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                // if internal node missing from the new tree, match its children instead
                if (nodeInNewSceneTree == null) {
                    // Each child yields at least one id, either a match or its own id. A missing
                    // internal node with children is therefore always replaced by those ids and
                    // never kept itself.
                    String[] leafNodeIds = getMatchingNodeIds(
                            children.toArray(new SceneNode[children.size()]), newSceneTree);
                    for (int k = 0; k < leafNodeIds.length; k++) {
                        matchingNodeIds.add(leafNodeIds[k]);
                        matchFound = true;
                    }
                }
            }
            // This covers a leaf not found in the new tree, an unmatched or null key, and an
            // internal node still present in the new tree.
            if (!matchFound) {
                matchingNodeIds.add(selected[i].getId());
            }
        }
        return matchingNodeIds.toArray(new String[matchingNodeIds.size()]);

    }
}
