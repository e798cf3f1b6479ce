/*
 * Cluster group whose children are created from data and pruned after shapes are assigned.
 * preProcess removes child subtrees holding no element when the group contains no leaves, then
 * reverses the group if it is flagged. findShapeNodes creates a leaf node when an element shape
 * matches no existing node, walking position.index from index 1 down the index maps. fixOrdering
 * rebuilds the child list in ascending index order. The largest child count seen before pruning is
 * kept and reported as the maximum number of children.
 */
package com.ibm.vis.engine.internal.grammar.coordinate.cluster;

import com.ibm.vis.engine.internal.grammar.coordinate.Position;
import com.ibm.vis.engine.internal.grammar.coordinate.ShapeNode;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * This is a node of clusters that are nested inside other clusters.
 */

@Copyright("\r\n" +
        "\r\n" +
        "Licensed Materials - Property of IBM\r\n" +
        "\r\n" +
        "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" +
        "\r\n" +
        "(C) Copyright IBM Corp. 2012,2013\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
        "\r\n")
public class NestedClusterShapeGroup extends ClusterShapeGroup
{
    /**
     * Starts at 1 and only grows; it records the child count before pruning, not after.
     */
    private int maxChildrenSize = 1;

    public NestedClusterShapeGroup(double rootWidth, double fullVizWidth)
    {
        super(rootWidth, fullVizWidth);
        nodeNested = true;
    }

    @Override
    public void preProcess()
    {
        super.preProcess();
        // Pruning happens only when containsLeaves is false.
        if (!containsLeaves())
            removeNesting();
        if (isReversed())
            reverse();
    }

    /**
     * Remove nested ShapeNodes that don't have any data.
     */
    private void removeNesting()
    {
        List<ShapeNode> children = getChildren();
        // Recorded before any removal, so pruned children still count toward the maximum.
        maxChildrenSize = Math.max(maxChildrenSize, children.size());
        // Children are collected first and removed afterwards, so the list is not modified while
        // it is being iterated.
        ArrayList<ShapeNode> remove = new ArrayList<ShapeNode>();

        for (int i = 0; i < children.size(); i++)
        {
            ShapeNode c = children.get(i);
            if (!containsElement(c))
            {
                remove.add(c);
            }
        }
        for (ShapeNode c: remove)
            remove(c);
    }

    private boolean containsElement(ShapeNode node)
    {
        // Depth-first search that returns true as soon as this node or any descendant holds an
        // element.
        if (node.containsElement())
            return true;
        for (int i = 0; i < node.getChildren().size(); i++)
        {
            if (containsElement(node.getChildren().get(i)))
                return true;
        }
        return false;
    }

    protected void remove(ShapeNode child)
    {
        // A child is dropped from the index map and the child list, and its neighbours are linked
        // to each other. The removed child's own sibling links are left as they were.
        getIndexMap().remove(Integer.valueOf(child.getIndex()));

        getChildren().remove(child);

        ShapeNode nextChild = child.getNextSibling();
        ShapeNode prevChild = child.getPreviousSibling();

        if (nextChild != null)
            nextChild.setPreviousSibling(prevChild);
        if (prevChild != null)
            prevChild.setNextSibling(nextChild);
    }

    @Override
    public int getMaxNumberOfChildren()
    {
        return maxChildrenSize;
    }

    @Override
    public Collection<ShapeNode> findShapeNodes(Shape shape, int searchDepth)
    {
        Collection<ShapeNode> nodes = new ArrayList<ShapeNode>();

        // Shapes rejected by includeShape get an empty list.
        if (includeShape(shape))
        {
            nodes = super.findShapeNodes(shape, searchDepth);

            // A node is created only for element shapes that the inherited search could not place.
            if (nodes.size() == 0 && shape.isElement())
            {
                nodes = createNodesForShape(shape);
            }
        }

        return nodes;
    }

    private List<ShapeNode> createNodesForShape(Shape shape)
    {
        List<ShapeNode> newNodes = new ArrayList<ShapeNode>();

        Position[] positions = shape.getPositions();
        // A single position is wrapped in an array so both cases share one loop; positions that
        // yield no new node are skipped.
        if (positions == null)
        {
            positions = new Position[] { shape.getPosition() };
        }

        for (Position position: positions)
        {
            ShapeNode node = createNodeFromPosition(position);
            if (node != null)
                newNodes.add(node);
        }

        return newNodes;
    }

    private ShapeNode createNodeFromPosition(Position position)
    {
        ClusterShapeNode createdNode = null;
        // The walk starts at position.index[1]. An existing child is descended into. A missing
        // child at the last index becomes a new leaf, and a missing child at an earlier index
        // leaves the walk where it is. For index {x,2,5}, it descends to child 2 and creates leaf
        // 5 under it. If the final child already exists, null is returned.
        int i = 1;
        ShapeNode node = getRootNode();

        for (; i < position.index.length; i++)
        {
            int index = (int) position.index[i];
            ShapeNode child = node.getIndexMap().get(index);

            if (child == null && i == position.index.length - 1)
            {
                // create a new node for the given position index
                child = new ClusterShapeNode(getMaxWidth(), fullVizWidth);
                node.add(child, index);
                createdNode = (ClusterShapeNode) child;
            }
            else if (child != null)
            {
                node = child;
            }
        }

        return createdNode;
    }

    @Override
    public void fixOrdering()
    {
        Set<Integer> set = getIndexMap().keySet();
        // With one key or none, the order is left unchanged.
        if (set.size() > 1)
        {
            children.clear();

            ArrayList<Integer> indexList = new ArrayList<Integer>(set);
            Integer[] indexArray = indexList.toArray(new Integer[indexList.size()]);
            // sort the indices, as the index map does not keep them in key order
            BasicFactory.sortArray(indexArray);

            for (int i = 0; i < indexArray.length; i++)
            {
                Integer index = indexArray[i];
                // Children are re-added in ascending index order before the inherited ordering
                // runs.
                add(getIndexMap().get(index), index);
            }

            super.fixOrdering();
        }
    }
}
