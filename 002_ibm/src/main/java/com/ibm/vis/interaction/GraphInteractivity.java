package com.ibm.vis.interaction;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Enables show/hide on nodes, control of ancestor highlight, and collapsing 
 * and expanding nodes by lineage (parent/child relationships). All calls 
 * to this interface should be done between {@link Interactivity#startDrag(SceneItem[], double, double)} 
 * to {@link Interactivity#stopDrag()}. The {@link GraphInteractivity#getNodeLineageFieldValues} and 
 * {@link GraphInteractivity#getEdgeLineageFieldValues} methods can be called anytime, as it does not need to be batched.
 * <p>
 * The {@link Interactivity#getGraphInteractivity} method should be used to get an instance of this interface.
 * <p>
 * The following methods update the field values in the node and edge tables:
 *     <ul>
 *          <li>{@link GraphInteractivity#expandLineage}
 *		    <li>{@link GraphInteractivity#collapseLineageAll}
 *		    <li>{@link GraphInteractivity#hideChildrenOf}
 *			<li>{@link GraphInteractivity#hideParentsOf}
 *          <li>{@link GraphInteractivity#showChildrenOf}
 *          <li>{@link GraphInteractivity#showChildrenForExpandLevel}
 *          <li>{@link GraphInteractivity#showParentsOf}
 *          <li>{@link GraphInteractivity#showParentsForExpandLevel}
 *          <li>{@link GraphInteractivity#showOnly}
 *          <li>{@link GraphInteractivity#showAll}
 *     </ul>
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class GraphInteractivity {
	/**
	 * Hides nodes that are children of the given node (index from 0), nodes 
	 * at least level levels from the given node, and associated edges.
	 * @param nodeIndex the index of the node to process
	 * @param levels to hide
	 * @param nodeField the field to set in the node table's datatable
	 * @param edgeField the field to set in the edge table's datatable
	 */
	public abstract void hideChildrenOf(int nodeIndex, int[] levels, String nodeField, String edgeField);
	
    /**
	 * Hides nodes that are parents of the given node (index from 0), nodes at 
	 * least levels from the given node, and associated edges.
	 * @param nodeIndex the index of the node to process
	 * @param levels to hide
	 * @param nodeField the field to set in the node table's datatable
	 * @param edgeField the field to set in the edge table's datatable
	 */
    public abstract void hideParentsOf(int nodeIndex, int[] levels, String nodeField, String edgeField);
    
    /**
	 * Shows all nodes that are children of the given node (index from 0), nodes at 
	 * least levels from that node, and associated edges. 
	 * <p>
	 * The parent nodes of newly shown child nodes will also be shown.
	 * <p>
	 * However, the parent nodes of already hidden child nodes will not be shown.
	 * @param nodeIndex the index of the node to process
	 * @param levels
	 * @param nodeField the field to set in the node table's datatable 
	 * @param edgeField the field to set in the edge table's datatable
	 */
    public abstract void showChildrenOf(int nodeIndex, int[] levels, String nodeField, String edgeField);
    
    /**
	 * Shows all nodes that are children of the given node (index from 0), and  
	 * all nodes and associated edges that are less than the given level away from
	 * the given node. 
	 * 
	 * All hidden nodes that are 'levels' away from the given node will not be shown.
	 * 
	 * If the 'nodeIndex' node is at 'level' level away from the 'nodeIndex' node,
	 * it will not be shown as well if it was hidden before.
	 * 
	 * Calling this method with 'shown' of -1 and 'levels' of maxint will shown the
	 * complete graph with respect to the 'nodeIndex' root.
	 * 
	 * Calling this method with 'shown' of -1 and 'levels' of 0 will only show nodeIndex.
	 * 
	 * Calling this method with 'shown' of -1 and 'levels' of 1 will show nodeIndex and all of its children nodes (and edges),
	 * but the children nodes will not have any children actually shown unless a method for that is called.
	 * 
	 * @param nodeIndex the index of the node to process
	 * @param shown the shown values
	 * @param levels to show
	 * @param nodeField the field to set in the node table's datatable
	 * @param edgeField the field to set in the edge table's datatable
	*/
	public abstract void showChildrenForExpandLevel(int nodeIndex, int[] shown, int levels, String nodeField, String edgeField);
    
	/**
	 * Shows all nodes that are parents of the given node (index from 0), nodes at 
	 * least levels from that node, and associated edges. 
	 * <p>
	 * The parent nodes of newly shown child nodes will also be shown.
	 * <p>
	 * However, the parent nodes of already hidden child nodes will not be shown.
	 * @param nodeIndex the index of the node to process
	 * @param levels
	 * @param nodeField the field to set in the node table's datatable 
	 * @param edgeField the field to set in the edge table's datatable
	 */
    public abstract void showParentsOf(int nodeIndex, int[] levels, String nodeField, String edgeField);
    
    /**
	 * Shows all nodes that are parents of the given node (index from 0), and  
	 * all nodes and associated edges that are less than the given level away from
	 * the given node. 
	 * 
	 * All hidden nodes that are 'levels' away from the given node will not be shown.
	 * 
	 * If the 'nodeIndex' node is at 'level' level away from the 'nodeIndex' node,
	 * it will not be shown as well if it was hidden before.
	 * 
	 * Calling this method with 'shown' of -1 and 'levels' of maxint will shown the
	 * complete graph with respect to the 'nodeIndex' child.
	 * 
	 * Calling this method with 'shown' of -1 and 'levels' of 0 will show nodeIndex
	 * and any of its hidden children and any hidden children of those children.
	 * 
	 * Calling this method with 'shown' of -1 and 'levels' of 1 will show nodeIndex
	 * and all of its parents nodes (and edges). The parents nodes of the direct parents
	 * of nodeIndex will not be shown.
	 * 
	 * @param nodeIndex the index of the node to process
	 * @param shown the shown values
	 * @param levels to show
	 * @param nodeField the field to set in the node table's datatable
	 * @param edgeField the field to set in the edge table's datatable
	*/
	public abstract void showParentsForExpandLevel(int nodeIndex, int[] shown, int levels, String nodeField, String edgeField);
    
	/**
	 * Hides all nodes (and associated edges) other than the selected node, and other 
	 * nodes with the same value.
	 * @param nodeIndex the index of the node to process
	 * @param field to compare on
	 * @param nodeField the field to set in the node table's datatable
	 * @param edgeField the field to set in the edge table's datatable
	 */
	public abstract void showOnly(int nodeIndex, int field, String nodeField, String edgeField);
	
	/**
	 * Shows all nodes and edges.
	 * @param nodeField the field to set in the node table's datatable
	 * @param edgeField the field to set in the edge table's datatable
	 */
    public abstract void showAll(int nodeIndex, String nodeField, String edgeField);
    
    /**
	 * Expands/collapses lineage views to the following levels.
	 * @param nodeIndex the index of the node to process
	 * @param isUp up is true, down is false
	 */
    public abstract void expandLineage(int nodeIndex, boolean isUp, int minLevel, int maxLevel, String nodeField, String edgeField);
    
    /**
	 * Hide all nodes and edges below level 1 (the current level).
	 * <p>
	 * After calling this function the currently visible tree will be 0.5 times
	 * the height of the original tree.
	 * </p><p>
	 * If you are calling this repeatedly, you should call {@link Interactivity#startDrag(SceneItem[], double, double)} 
	 * before the series of calls, and {@link Interactivity#stopDrag} after you are done.
	 * </p>
	 * @param nodeField the field to set in the node table's datatable
	 * @param edgeField the field to set in the edge table's datatable
	 */
    public abstract void collapseLineageAll(String nodeField, String edgeField);
    
    /**
	 * Get the lineage level for the node table for a column in the datatable.
	 * <p>
	 * The format of the returned array is [level,maxUpLevel,maxDownLevel,leafChildCount,maxLineageLevel].
     * <ul>
     *     <li> LineageLevel is an integer that represents a node's level relative to the currently centered node.
     *          It is an integer that represents a node's level from the centered row.
     *          Subtracting maxUpLevel from this columns value yields the level as it is shown in the indent of the tree. (Leaf Right alignment)
     *     <li> maxUpLevel is the maximum number of visible hierarchroy levels above currently centered row.
     *     <li> maxDownLevel is the maximum number of visible hierarchroy levels below currently centered row.
     *     <li> leafChildCount is the number of leaf children the current node requires to render the current tree.
     *          For example if the current tree is only 0.5 times its original height this has a value of 2.
     *          If the current tree is 3 times the height of the original tree this has a value of 6.
     *     <li> maxLineageLevel is the maximum number of hierarchy levels in the complete tree.
     * </ul> 
     * If there is no tree in the model then an empty array is returned.
     * </p>
	 */
    public abstract int[] getNodeLineageFieldValues(String field);
    
    /**
	 * Get the lineage level for the edge table for a column in the datatable.
	 * <p>
	 * The format of the returned array is [level,,,,maxLineageLevel]
     * <ul>
     *     <li> LineageLevel is an integer that represents a node's level relative to the currently centered node.
     *          It is an integer that represents a edge's level from the centered row.
     *          The side where the arrow is pointing to represents the level to its children.
     *          Center edges have a level of 0, and the top's are 1 and the bottom's -1.
     *          With multiple levels the top's are 1:n, and the bottom's are -1:n.
     *     <li> maxLineageLevel is the maximum number of hierarchy levels in the complete tree.
     * </ul> 
     * If there is no tree in the model then an empty array is returned.
     * </p>
	 */
    public abstract int[] getEdgeLineageFieldValues(String field);

}
