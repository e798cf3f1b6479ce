package com.ibm.vis.engine.internal.grammar.layout.treemap;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * TreeNode. Returned by the TreeBuilder and used by the TreeMapLayout.
 * 
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class TreeNode {

	private ArrayList<TreeNode> children;
	private HashMap<String,TreeNode> nodeMap;
	protected int rowIndex;
	protected Rect bounds;
	protected String id;
	protected String parentId;
	protected boolean isDummyRoot;
	private double size;
	private TreeNode parentNode;
	private Double subTreeSize = null;
	private boolean needsAggregationFlag;
	private boolean cachedLeafOnly;
	protected double area;
	private boolean hasDataRow;
	
	/**
	 * Construct TreeNode.
	 * @param id - may be null if parameter parentId is null
	 * @param parentId - may be null if parameter id is null
	 * @param size - must be double, can be NaN
	 * @param rowIndex
	 */
	TreeNode(String id, String parentId, double size, int rowIndex) {
		this.id = id;
		this.parentId = parentId;
		this.size = size;
		this.needsAggregationFlag = true;
		this.rowIndex = rowIndex;
	}

	/**
	 * Return the size of this subtree, aggregated on demand and cached until the tree changes.
	 * 
	 * @return
	 */

    public double getAggregatedSize(boolean leafOnly) {
        // The cached value is reused until addChild, removeChild or needsAggregation marks the
        // path dirty, or the leafOnly mode differs from the cached one.
        if (subTreeSize == null || needsAggregationFlag || cachedLeafOnly != leafOnly) {
            double aggregatedSize = size;
            ArrayList<TreeNode> children = getChildren();
            if (children != null) {
                // With leafOnly a parent's own size is dropped and only descendant sizes count;
                // otherwise children add on top of the parent's size.
                if (leafOnly) aggregatedSize = 0d; 
                // if leafOnly we need to aggregate the leaf size
                // otherwise, the parent size is enough (so we don't add the intermediate nodes sizes).
                for (TreeNode itemData : children) {
                    aggregatedSize += itemData.getAggregatedSize(leafOnly);
                }
            }
            subTreeSize = aggregatedSize;
            cachedLeafOnly = leafOnly;
            needsAggregationFlag = false;
        }
        return subTreeSize;
	}

	/**
	 * get or derive the level based on dummy root or rowIndex
	 * 
	 * @return
	 */
    public int getLevel() {
        if (parentNode != null) {
        	return parentNode.getLevel() + 1;
        }
        // A root that is a dummy or has no row sits at level -1, so its children are at level 0.
        if (isDummyRoot || rowIndex < 0) {
        	return -1;
        }
        return 0;
    }

    /**
     * Add a new child to the node and makes that child's parent an internal reference to the node.
     * A child with the id of an existing child is merged into it by adding its size.
     * @param node
     */
	public void addChild(TreeNode node) {
		if(node == null) {
			return;
		}
		TreeNode previousNode = nodeMap == null ? null : nodeMap.get(node.id);
		// Duplicate ids are merged: sizes 2 and 3 under the same id give one child of size 5, and
		// the second node is not attached.
		if (previousNode != null) {
			previousNode.setSize(previousNode.getSize() + node.getSize());
			previousNode.needsAggregationFlag = true;
		} else {
			if(children == null) {
				children = new ArrayList<TreeNode>();
				nodeMap= new HashMap<String,TreeNode>();
			}
			children.add(node);
			nodeMap.put(node.id, node);
			node.parentNode = this;
		}
		// Invalidation walks up to the root so every ancestor recomputes its aggregated size.
		needsAggregation();
	}
	
	/**
	 * remove a child and remove the parent's ref to the TreeNode. 
	 * 
	 * @param i
	 */
	protected void removeChild(int i) {
		if (i < getChildCount() ) {
			TreeNode child = children.get(i);
			if (child != null) {
				children.remove(child);
				nodeMap.remove(child.id);
				child.parentNode = null;
				needsAggregation();
			}
		}
	}

	/**
	 * return child i
	 * @param i
	 * @return
	 */
	public TreeNode getChild(int i) {
		return children.get(i);
	}

	/**
	 * return the number of children
	 * @return
	 */
	public int getChildCount() {
		return children == null ? 0 : children.size();
	}

	/**
	 * @return the size
	 */
	public double getSize() {
		return size;
	}

	/**
	 * set the size of this node
	 * @param d
	 */
	protected void setSize(double d) {
		this.size = d;
	}

	/**
	 * call this if the tree nodes change so that aggregation of sizes can be recalculated
	 */
	public void needsAggregation() {
		needsAggregationFlag = true;
		// Propagates to all ancestors, since their cached totals include this node.
		if (parentNode != null) {
			parentNode.needsAggregation();
		}

	}

	/**
	 * return the parent of this node, can be null
	 * @return
	 */
	public TreeNode getParent() {
		return parentNode;
	}

	/**
	 * Return the children of this TreeNode. May return null if there are not children
	 * @return
	 */
	public ArrayList<TreeNode> getChildren() {
		return children;
	}

	/**
	 * set the index of this node in the data to rowIndex, the index can be used to match the node with an input
	 * data row.
	 * @param rowIndex
	 */
	public void setIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
	
	/**
	 * used to distinguish actual data rows from aggregates that may have an index -- This should be true if a row is matched with an input data row/
	 * @param b
	 */
    public final void dataRowSpecified(boolean b) {
        hasDataRow = b;
    }
    
    /**
     * return true if this node is associated with a data row, this is needed because dummyRoot has row -1
     * 
     * @return
     */
    public final boolean hasDataRowSpecified(){
    	return hasDataRow;
    }

    /**
     * return the height of this tree, do not count any dummy roots in the height
     */
	public int getHeight() {
		int height = 0;
		if (children != null) {
			for (TreeNode child : children) {
				height = Math.max(height, child.getHeight());
			}
		}
		// A dummy root adds no level, so a dummy root over one leaf has height 1.
		return isDummyRoot ? height : height + 1; //don't count dummyRoots in the height
	}


}
