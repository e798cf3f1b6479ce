/*
 * Keeps a graph layout's hidden nodes and links, and the expand/collapse icon values in its node
 * data, in step with requests to hide or show a node's parents or children, to focus on a center
 * node, or to open a lineage. Every public call first re-reads the current spec. From the selected
 * grammar entry it takes the node element positioned by "dag" or "tree", the element positioned by
 * "link", their data tables and the id/from/to field indices. The hide and show methods run
 * initialize, which loads the spec's prunedNodes/prunedEdges into working lists, then update those
 * lists from walks over the links, and finish with updatePrunedItems, which writes the lists back
 * and calls updateScene. findRelatedNodesAndEdges does the walks, filling shared ancestor and
 * descendant lists that are reset after each use, while the center row and a per-node map of
 * collapsed depths persist across calls.
 */
package com.ibm.vis.interaction.internal;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.interaction.GraphInteractivity;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.ElementsSpec;
import com.ibm.vis.spec.internal.FieldSpec;
import com.ibm.vis.spec.internal.LayoutSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Node-Link diagram brushing helper for visualization of complex trees and graphs.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2012, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class GraphInteractivityImpl extends GraphInteractivity
{
    /**
     * Values stored in the in/out icon fields and in the lineage expand fields. For icons,
     * getIconState writes EXPAND_STATE when the related nodes in that direction are treated as
     * hidden, COLLAPSE_STATE when they are shown, and NO_STATE when the node has no link that way.
     * Lineage fields use 1 for shown and 2 for collapsed, and rows holding 0 are skipped.
     */
    private static final int NO_STATE = 0;
    private static final int EXPAND_STATE = 1;
    private static final int COLLAPSE_STATE = 2;
    
    /**
     * Positioning method names matched by getNodeElement and getLinkElement.
     */
    private static final String LAYOUT_METHOD_TREE = "tree";
    private static final String LAYOUT_METHOD_DAG = "dag";
    private static final String LAYOUT_METHOD_LINK = "link";
    
    private final Vis vis;

    /**
     * Owner whose updateScene is called after the spec or data has been changed.
     */
    private final InteractivityImpl interactivity;
    // index in grammar element for node positioning
    private int grammarIndex = 0;

    // data objects for quick access fo spec and data
    private LayoutSpec nodeSpecs;
    /**
     * Set by readSpecObjects; their rows arrays are edited in place for icon and lineage values.
     */
    private DataSpec nodeData;
    private LayoutSpec linkSpecs;
    private DataSpec linkData;
    
    // field indices
    private int idFieldIndex = -1;
    /**
     * All stay -1 until resolved: id/from/to by readSpecObjects, the two icon indices by
     * initialize.
     */
    private int fromFieldIndex = -1;
    private int toFieldIndex = -1;
    private int inIconFieldIndex = -1;
    private int outIconFieldIndex = -1;
    
    // global variables to track current state in recursion
    private int centerNowRow = -1;
    /**
     * Ancestors, descendants and the links reaching them, collected by findRelatedNodesAndEdges.
     * They may hold duplicates and are replaced with new empty lists by initializeGlobalLists
     * after each use. centerNowRow above keeps the last center row across calls (-1 before the
     * first one).
     */
    private List<Number> allParents;
    private List<Number[]> allParentsEdges;
    private List<Number> allChildren;
    private List<Number[]> allChildrenEdges;
    
    /**
     * Working copies of the spec's pruned nodes and edges; edges are [from id, to id] pairs in
     * link direction, compared by double value.
     */
    private List<Number> prunedNodes;
    private List<Number[]> prunedEdges;
    /**
     * Maps a collapsed node id to the number of link levels its collapse added.
     * showChildrenOf/showParentsOf reuse it as the depth to reopen, and entries are dropped for
     * nodes a show reveals.
     */
    private Map<Number,Number> currentExpandLevels; // expand level for passed nodes
    /**
     * Depth counter raised once per level that adds nodes during a collapse walk; reset by
     * initializeGlobalLists.
     */
    private int currentExpandLevel;
    /**
     * Id of the node currently being collapsed or shown, null otherwise. While set, it decides in
     * findRelatedNodesAndEdges whether every level is followed, and it turns on the neighbour
     * check in getIconState.
     */
    private Number searchedNode;
    /**
     * Ancestors and descendants of the center from its last walk; processRelatedNode keeps these
     * nodes from being hidden.
     */
    private List<Number> centerNodeParents;    
    private List<Number> centerNodeChildren;    
    
    /**
     * Set by getNodeElement to the method of each positioned element it checks.
     */
    private String layoutMethod = null; // tree, DAG or LINK layout
    
    /**
     * The expand-level map is created only here, so stored depths live as long as this object.
     */
    public GraphInteractivityImpl(InteractivityImpl interactivityImpl, Vis vis)
    {
        this.vis = vis;
        interactivity = interactivityImpl;
        initializeExpandLevelState();
    }
    
    @Override
    public void hideChildrenOf(int centerNode, int[] nodes, String inIconField,
            String outIconField)
    {
        // The previous center is saved before initialize overwrites centerNowRow. On the first
        // call it is -1, which also turns on icon updates in updateCenterNode.
        int oldCenterRow = centerNowRow;
    	initialize(centerNode, inIconField, outIconField);
        
        if (oldCenterRow != centerNowRow) { // pass oldcenterNode to test whether to create full or parital path to center node
            updateCenterNode(oldCenterRow);
        }
        
        // -1 follows every descendant level; false picks the out icon and children; false for show
        // means found nodes are added to the prune lists.
        updatePrunedListsForNodes(nodes, -1, false, false);
        updatePrunedItems();
    }

    @Override
    public void hideParentsOf(int centerNode, int[] nodes, String inIconField,
            String outIconField)
    {
        int oldCenterRow = centerNowRow;
    	initialize(centerNode, inIconField, outIconField);
        
        if (oldCenterRow != centerNowRow) { // pass oldcenterNode to test whether to create full or parital path to center node
            updateCenterNode(oldCenterRow);
        }
        
        // Same as hideChildrenOf, but with the in icon and ancestors.
        updatePrunedListsForNodes(nodes, -1, true, false);
        updatePrunedItems();
    }

    @Override
    public void showChildrenOf(int centerNode, int[] nodes, String inIconField,
            String outIconField)
    {
        // Needed here only for the row bound check and the id field; each per-node call below
        // re-reads the spec itself.
        readSpecObjects();
        for (int i=0; i<nodes.length; i++) {
            // Only the upper bound of the row is checked.
            if (nodes[i] > nodeData.rows.length - 1) {
                throw new IllegalArgumentException("Passed node row is not available in data");
            }
            // Kept set while the per-node call runs. If this node has a stored depth, the walk
            // then recurses only through nodes whose own icon is COLLAPSE_STATE, so sub-branches
            // collapsed earlier stay closed.
            searchedNode = nodeData.rows[nodes[i]][idFieldIndex];
            Number expandLevel = currentExpandLevels.get(searchedNode);
            
            // A node never collapsed by this object opens one level. E.g. hiding the children of A
            // in the chain A→B→C→D stores 3, so the next show of A reopens B, C and D.
            int newLevel = expandLevel == null ? 1 : expandLevel.intValue();
            showChildrenForExpandLevel(centerNode, new int[] {nodes[i]}, newLevel, inIconField, outIconField);
        }
        
        // Cleared so later calls take the all-levels path and the plain icon rule.
        searchedNode = null;
    }

    @Override
    public void showChildrenForExpandLevel(int centerNode, int[] nodes,
            int expandLevel, String inIconField, String outIconField)
    {
        int oldCenterRow = centerNowRow;
        initialize(centerNode, inIconField, outIconField);
        
        if (oldCenterRow != centerNowRow) { // pass oldcenterNode to test whether to create full or parital path to center node
            updateCenterNode(oldCenterRow);
        }
        
        // true for show: found nodes leave the prune lists and their icons are rewritten during
        // the walk; expandLevel 2 reopens children and grandchildren.
        updatePrunedListsForNodes(nodes, expandLevel, false, true);
        updatePrunedItems();
    }

    @Override
    public void showParentsOf(int centerNode, int[] nodes, String inIconField,
            String outIconField)
    {
        // Mirrors showChildrenOf for ancestors and the in icon.
        readSpecObjects();
        for (int i=0; i<nodes.length; i++) {
            if (nodes[i] > nodeData.rows.length - 1) {
                throw new IllegalArgumentException("Passed node row is not available in data");
            }
            
            searchedNode = nodeData.rows[nodes[i]][idFieldIndex];
            Number expandLevel = currentExpandLevels.get(searchedNode);
            
            int newLevel = expandLevel == null ? 1 : expandLevel.intValue();
            showParentsForExpandLevel(centerNode, new int[] {nodes[i]}, newLevel, inIconField, outIconField);
        }
        
        searchedNode = null;
    }

    @Override
    public void showParentsForExpandLevel(int centerNode, int[] nodes,
            int expandLevel, String inIconField, String outIconField)
    {
        int oldCenterRow = centerNowRow;
        initialize(centerNode, inIconField, outIconField);
        
        if (oldCenterRow != centerNowRow) { // pass oldcenterNode to test whether to create full or parital path to center node
            updateCenterNode(oldCenterRow);
        }
        
        updatePrunedListsForNodes(nodes, expandLevel, true, true);
        updatePrunedItems();
    }

    @Override
    public void showAll(int centerNode, String inIconField, String outIconField)
    {
        // -1 keeps every ancestor and descendant of the center; other nodes, such as siblings
        // reached only through a shared parent, are pruned.
        showOnly(centerNode, -1, inIconField, outIconField);
    }
    
    @Override
    public void showOnly(int centerNode, int pathLevel, String inIconField,
            String outIconField)
    {
        // Prune lists loaded from the spec by initialize are dropped, so the result depends only
        // on the center and pathLevel. E.g. pathLevel 1 keeps the center, its direct parents and
        // children, and only the links to them.
        initialize(centerNode, inIconField, outIconField);
        clearPruneLists();
        // true: icons of the found nodes are set during the walk.
        updatePrunedListsForCenterNode(centerNode, pathLevel, true);
        updatePrunedItems();
    }

    @Override
    public void expandLineage(int nodeOrLinkRow, boolean isNode, int parentLevel, int childLevel, 
    		String nodeExpandField, String linkExpandField)
	{
    	// Every row scan below starts at row 0.
    	int start = 0;
    	Number[] nearestParentEdge = null;
    	// Also resets the traversal lists that the walks below fill.
    	readSpecObjects();
    	List<Double> selectedIds;
    	boolean stateChanged = false;
    	
    	// find nodes/edges to expand based on pased nodexRow or edgeRow and limits
    	if (isNode) {
    		// start from this node
    		selectedIds = new ArrayList<Double>(1);
    		// Node case: the node itself is shown, and the walks gather up to parentLevel
    		// ancestors and childLevel descendants (-1 for all), without touching icons.
    		selectedIds.add(Double.valueOf(nodeData.rows[nodeOrLinkRow][idFieldIndex]));
    		
    		// find all nodes to expand
    		findRelatedNodesAndEdges(selectedIds, true, parentLevel, false, false);
    		findRelatedNodesAndEdges(selectedIds, false, childLevel, false, false);
    	} else {
    		selectedIds = new ArrayList<Double>(2);
    		// The link's endpoint node ids are used directly, as expand matching below compares
    		// node ids.
    		Number fromNode = linkData.rows[nodeOrLinkRow][fromFieldIndex];
    		Number toNode = linkData.rows[nodeOrLinkRow][toFieldIndex];
    		
    		// create edge for currently selected link for comparision with all nodes
    		nearestParentEdge = new Number[] {linkData.rows[nodeOrLinkRow][fromFieldIndex], linkData.rows[nodeOrLinkRow][toFieldIndex]};
    		
    		// The link itself covers one level, so the walk from its from-node uses parentLevel-1.
    		// E.g. parentLevel 1 passes 0, the walk returns at once, and only the from-node is
    		// shown.
    		if (parentLevel > 0 || parentLevel == -1) {
	    		selectedIds.add(Double.valueOf(fromNode.doubleValue()));
	    		
	    		// find all nodes to expand
	    		findRelatedNodesAndEdges(selectedIds, true, parentLevel == -1 ? -1 : parentLevel - 1, false, false);
	    		
	    		selectedIds.remove(0);
    		}
    		
    		// Same for the descendants of the to-node.
    		if (childLevel > 0 || childLevel == -1) {
	    		selectedIds.clear();
	    		selectedIds.add(Double.valueOf(toNode.doubleValue()));
	    		
	    		// find all nodes to expand
	    		findRelatedNodesAndEdges(selectedIds, false, childLevel == -1 ? -1 : childLevel - 1, false, false);
    		}
    		
    		// An endpoint is shown when its side has a non-zero level.
    		selectedIds.clear();
    		if (parentLevel != 0)
    			selectedIds.add(Double.valueOf(fromNode.doubleValue()));
    		
    		if (childLevel != 0)
    			selectedIds.add(Double.valueOf(toNode.doubleValue()));
    	}
    	
		// A null field name leaves the node rows unchanged.
		if (nodeExpandField != null) {
			// find field index
    		int nodeExpandFieldIndex = getFieldIndex(nodeData.fields, nodeExpandField);
    		if (nodeExpandFieldIndex == -1) {
    			throw new IllegalArgumentException("Data field '" + nodeExpandField + "' does not exist.");
    		}
    		
    		// set all nodes which are in expand list to show (1)
    		double[][] nodeDataRows = nodeData.rows;
    		for (int i=start; i<nodeDataRows.length; i++) {    			
    			Double nodeId = nodeDataRows[i][idFieldIndex];
    			boolean shouldShow = allParents.contains(nodeId) || allChildren.contains(nodeId);
    			shouldShow = shouldShow || selectedIds.contains(nodeId);
    			
    			// Expand values are stored as doubles and truncated here; rows holding 0 take no
    			// part in lineage.
    			int rowValue = (int)nodeDataRows[i][nodeExpandFieldIndex];
    			if (rowValue == NO_STATE) {
    				continue;
    			}
    			
    			// Only 2→1 for shown rows and 1→2 for the rest are changed; any other value stays
    			// as it is.
    			if (shouldShow) {
    				if (rowValue == COLLAPSE_STATE) {
						stateChanged = true;
						nodeDataRows[i][nodeExpandFieldIndex] = Double.valueOf(EXPAND_STATE);
					}
    			}
    			else if (rowValue == EXPAND_STATE) {
    				stateChanged = true;
    				nodeDataRows[i][nodeExpandFieldIndex] = Double.valueOf(COLLAPSE_STATE);
    			} 
    		}
    	}
    	
    	// A null field name leaves the link rows unchanged.
    	if (linkExpandField != null) {
			// find field index
    		int linkExpandFieldIndex = getFieldIndex(linkData.fields, linkExpandField);
    		if (linkExpandFieldIndex == -1) {
    			throw new IllegalArgumentException("Link field '" + linkExpandField + "' does not exist.");
    		}
    		
    		// set all edges which are in expand list to show (1)
    		double[][] linkDataRows = linkData.rows;
    		for (int i=start; i<linkDataRows.length; i++) {
    			Double fromId = linkDataRows[i][fromFieldIndex];
    			Double toId = linkDataRows[i][toFieldIndex];
    			Number[] currentEdge = new Number[] {fromId, toId};
    			
    			// Links compare by ordered from/to id, so a reversed pair does not match.
    			boolean shouldShow = (nearestParentEdge == null ? false : isEdgeEqual(nearestParentEdge, currentEdge)) ||
    					isEdgeInList(allParentsEdges, currentEdge) || isEdgeInList(allChildrenEdges, currentEdge);
    			
    			int rowValue = (int)linkDataRows[i][linkExpandFieldIndex];
    			if (rowValue == NO_STATE) {
    				continue;
    			}
    			
    			if (shouldShow) {
    				if (rowValue == COLLAPSE_STATE) {
						stateChanged = true;
						linkDataRows[i][linkExpandFieldIndex] =  Double.valueOf(EXPAND_STATE);
					}
    			}
    			else if (rowValue == EXPAND_STATE) {
    				stateChanged = true;
    				linkDataRows[i][linkExpandFieldIndex] = Double.valueOf(COLLAPSE_STATE);
    			} 
    		}
    	}
    	
    	// The scene is redrawn only if some value actually changed.
    	if (stateChanged) {
    		interactivity.updateScene();
    	}
    	
	}
    
    @Override
    public void collapseLineageAll(String nodeExpandField, String linkExpandField)
    {
    	// Every 1 becomes 2 in the named fields; a null name skips that table and an unknown name
    	// throws.
    	boolean stateChanged = false;
    	readSpecObjects();
    	
    	if (nodeExpandField != null) {
    		// find field index
    		int nodeExpandFieldIndex = getFieldIndex(nodeData.fields, nodeExpandField);
    		if (nodeExpandFieldIndex == -1) {
    			throw new IllegalArgumentException("Node field '" + nodeExpandField + "' does not exist.");
    		}
    		
    		// set all expanded nodes to collapsed (2)
    		double[][] nodeDataRows = nodeData.rows;
    		for (int i=0; i<nodeDataRows.length; i++) {
    			if ((int)nodeDataRows[i][nodeExpandFieldIndex] == EXPAND_STATE) {
    				stateChanged = true;
    				nodeDataRows[i][nodeExpandFieldIndex] = Double.valueOf(COLLAPSE_STATE);
    			}
    		}
    	}
    	
    	if (linkExpandField != null) {
    		// find field index
    		int linkExpandFieldIndex = getFieldIndex(linkData.fields, linkExpandField);
    		if (linkExpandFieldIndex == -1) {
    			throw new IllegalArgumentException("Link field '" + linkExpandField + "' does not exist.");
    		}
    		
    		// set all expanded edges to collapsed (2)
    		double[][] linkDataRows = linkData.rows;
    		for (int i=0; i<linkDataRows.length; i++) {
    			if ((int)linkDataRows[i][linkExpandFieldIndex] == EXPAND_STATE) {
    				stateChanged = true;
    				linkDataRows[i][linkExpandFieldIndex] = Double.valueOf(COLLAPSE_STATE);
    			}
    		}
    	}
    	
    	if (stateChanged) {
    		interactivity.updateScene();
    	}
    }
    
    @Override
    public int[] getNodeLineageFieldValues(String nodeExpandField)
    {
    	// A null or unknown field name throws, since getFieldIndex returns -1 for both.
    	readSpecObjects();
    	
    	// find field index
    	int nodeExpandFieldIndex = getFieldIndex(nodeData.fields, nodeExpandField);
    	if (nodeExpandFieldIndex == -1) {
			throw new IllegalArgumentException("Node field '" + nodeExpandField + "' does not exist.");
		}
    	
    	double[][] nodeDataRows = nodeData.rows;
    	// One value per node row, in row order, truncated to int.
    	int[] expandFieldValues = new int[nodeDataRows.length];
    	
		// copy the expand state of each node row
		for (int i=0; i<nodeDataRows.length; i++) {    			
			expandFieldValues[i] = (int)nodeDataRows[i][nodeExpandFieldIndex];
		}
		
		return expandFieldValues;
    }
    
    @Override
    public int[] getEdgeLineageFieldValues(String linkExpandField)
    {
    	// Same as getNodeLineageFieldValues, for link rows.
    	readSpecObjects();
    	
    	// find field index
    	int linkExpandFieldIndex = getFieldIndex(linkData.fields, linkExpandField);
    	if (linkExpandFieldIndex == -1) {
			throw new IllegalArgumentException("Link field '" + linkExpandField + "' does not exist.");
		}
    	
    	double[][] linkDataRows = linkData.rows;
    	int[] expandFieldValues = new int[linkDataRows.length];
    	
		// copy the expand state of each link row
		for (int i=0; i<linkDataRows.length; i++) {    			
			expandFieldValues[i] = (int)linkDataRows[i][linkExpandFieldIndex];
		}
		
		return expandFieldValues;
    }

    /**
     * Takes effect at the next readSpecObjects, which every public call runs first.
     */
    public void setGrammarIndex(int index) {
        grammarIndex = index;
    }
    
    private void readSpecObjects() 
    {
        // The first element positioned by "dag" or "tree" and the first positioned by "link" in
        // the selected grammar entry.
        ElementsSpec nodeElement = getNodeElement();
        ElementsSpec linkElement = getLinkElement();
        
        if (nodeElement == null || linkElement == null) {
            throw new EngineException("Input specs do not represent a DAG graph.", ErrorCode.SPEC_INVALID_VALUE, null);
        }
        
        nodeSpecs = nodeElement.positioning;
        linkSpecs = linkElement.positioning;
        
        // extract data elements
        DataSpec[] allDataSpecs = vis.getCurrentSpec().data;
        // Data specs are matched by id against each element's data reference.
        for (DataSpec dataSpec : allDataSpecs) {
            if (dataSpec.id.equals(nodeElement.data.$ref)) {
                nodeData = dataSpec;
            } else if (dataSpec.id.equals(linkElement.data.$ref)) {
                linkData = dataSpec;
            }
        }
        
        if (nodeSpecs == null || linkSpecs == null || nodeData == null || linkData == null) {
            throw new EngineException("Input specs do not represent a DAG graph.", ErrorCode.SPEC_INVALID_VALUE, null);
        }
        
        // extract field ids 
        idFieldIndex = getFieldIndex(nodeData.fields, nodeSpecs.id.$ref);
        fromFieldIndex = getFieldIndex(linkData.fields, linkSpecs.from.$ref);
        toFieldIndex = getFieldIndex(linkData.fields, linkSpecs.to.$ref);
        
        // Every entry point starts with empty traversal and prune lists; pruned state carries over
        // only through the spec's arrays, which initialize copies back in.
        initializeGlobalLists();
        clearPruneLists();
    }
    
    private void initialize(int centerNode, String inIconField, String outIconField) {
        readSpecObjects();
        
        // Only the upper bound of the row is checked.
        if (centerNode > nodeData.rows.length - 1) {
            throw new IllegalArgumentException("Passed center node row is not available in data");
        }
        
        centerNowRow = centerNode;
        
        // get incon and outicon field index. If not present, we can add those fields also to data,
        // but currently this will alter the original data which might be faulty.
        inIconFieldIndex = getFieldIndex(nodeData.fields, inIconField);
        if (inIconFieldIndex == -1) {
            throw new IllegalArgumentException("In icon field do not exists in data");
        }
        
        outIconFieldIndex = getFieldIndex(nodeData.fields, outIconField);
        if (outIconFieldIndex == -1) {
            throw new IllegalArgumentException("Out icon field do not exists in data");
        }
        
        // reset all pruned nodes and edges
        if (nodeSpecs.prunedNodes != null) {
            for (int i=0; i<nodeSpecs.prunedNodes.length; i++) {
                prunedNodes.add(nodeSpecs.prunedNodes[i]);
            }
        }
        
        if (nodeSpecs.prunedEdges != null) {
            for (int i=0; i<nodeSpecs.prunedEdges.length; i++) {
                prunedEdges.add(nodeSpecs.prunedEdges[i]);
            }
        }
        
        // Cleared so that updatePrunedItems writes fresh arrays and leaves them null when nothing
        // is pruned; both specs later share one edge array.
        nodeSpecs.prunedNodes = null;
        nodeSpecs.prunedEdges = null;
        linkSpecs.prunedEdges = null;
    }
    
    /**
     * Re-prunes for a new center: every node that is neither an ancestor nor a descendant of it
     * joins the prune lists. Node icons are set during this walk only for the first center (old
     * row -1).
     */
    private void updateCenterNode(int oldCenterNodeRow) {
        // update graph for center node.
        updatePrunedListsForCenterNode(centerNowRow, -1, oldCenterNodeRow < 0);
        
        // If the old center is now an ancestor or a descendant of the new one, setIconState
        // recomputes its icon for that direction with level NO_STATE and zeroes its other icon.
        if (oldCenterNodeRow > 0 && oldCenterNodeRow <= nodeData.rows.length - 1) {
          // also remove old parent and children if they are found in new list.
          Double oldCenterNodeId = nodeData.rows[oldCenterNodeRow][idFieldIndex];
          if (centerNodeParents.contains(oldCenterNodeId)) {
              setIconState(oldCenterNodeId, true, NO_STATE);
          }
          if (centerNodeChildren.contains(oldCenterNodeId)) {
              setIconState(oldCenterNodeId, false, NO_STATE);
          }
        }
    }
    
    /**
     * Updates prunedNodes and prunedEdge lists for passed nodes (to hide or show nodes)
     * @param nodes
     * @param pathLevel
     * @param isInIcon
     * @param show
     */
    private void updatePrunedListsForNodes(int[] nodes, int pathLevel, boolean isInIcon, boolean show)
    {
    	// isInIcon picks the direction: true means parents and the in icon, false means children
    	// and the out icon.
    	int iconFieldIndex = isInIcon ? inIconFieldIndex : outIconFieldIndex;
    	List<Number[]> localPrunedEdges = new ArrayList<Number[]>();
    	List<Number> localPrunedParentChildNodes = new ArrayList<Number>();
    	List<Double> nodeIds = new ArrayList<Double>();
    	
    	for (int i=0; i<nodes.length; i++) {
    		if (nodes[i] > nodeData.rows.length - 1) {
                throw new IllegalArgumentException("Passed node row is not available in data");
            }
    		
    		Double nodeId = nodeData.rows[nodes[i]][idFieldIndex];
    		nodeIds.add(nodeId);
    		
    		// Icons are written before any walk. When hiding, searchedNode is null here, so a node
    		// with links that way gets EXPAND_STATE; processRelatedNode reads that value and so
    		// does not keep the node's own children or parents visible. When showing, the node
    		// gets COLLAPSE_STATE.
    		nodeData.rows[nodes[i]][iconFieldIndex] = show ? getIconState(nodeId, isInIcon, EXPAND_STATE) : getIconState(nodeId, isInIcon, NO_STATE);
    	}
    	
    	if (show)
    	{
    		// find current nodes and remove from
    		findRelatedNodesAndEdges(nodeIds, isInIcon, pathLevel, !show, show);
    		localPrunedParentChildNodes = isInIcon ? allParents : allChildren;
    		localPrunedEdges = isInIcon ? allParentsEdges : allChildrenEdges;
    	} else {
    		// check for each node and store list. Then merge all list together.
    		
    		for (Double nodeId: nodeIds) {
    			// Each node is walked on its own, so its collapsed depth, counted in
    			// currentExpandLevel, is stored under its own id; the per-node results are then
    			// merged.
    			currentExpandLevel = 0;
        		searchedNode = nodeId;
        		List<Double> currentNode = new ArrayList<Double>();
        		currentNode.add(nodeId);
        		findRelatedNodesAndEdges(currentNode, isInIcon, pathLevel, !show, show);
        		
        		if (isInIcon)
        		{
        			localPrunedParentChildNodes.addAll(allParents);
        			localPrunedEdges.addAll(allParentsEdges);
        		}
        		else
        		{
        			localPrunedParentChildNodes.addAll(allChildren);
        			localPrunedEdges.addAll(allChildrenEdges);
        		}
        		
        		initializeGlobalLists(); // reset all global list.
    		}
    		
    		searchedNode = null;
    	}
    	
    	// Hide adds each found node once; show removes found nodes that were pruned.
    	for (Number nodeId: localPrunedParentChildNodes) {
            if (prunedNodes.contains(nodeId)) {
                if (show) {
                    prunedNodes.remove(nodeId);
                }
                continue;
            }
            
            if (!show) {
                prunedNodes.add(nodeId);
            }
        }
    	
    	for (int i=0; i<localPrunedEdges.size(); i++) {
            Number[] edge = localPrunedEdges.get(i);

            if (isEdgeInList(prunedEdges, edge)) {
                if (show) {
                	removeEdgeFromList(prunedEdges, edge);
                }
                continue;
            }

            if (!show) {
            	prunedEdges.add(edge);
            }
        }
    	
        if (show) { // remove found nodes and edges from currentExpandLevel also.
            // Nested nodes revealed here lose their stored depths, so a later show of one of them
            // opens one level.
            for (Number nodeId: localPrunedParentChildNodes) {
                currentExpandLevels.remove(nodeId);
            }
        }
        
        initializeGlobalLists(); // reset all global list.
    }
    
    private void updatePrunedListsForCenterNode(int centerRow, int pathLevel, boolean updateIconState)
    {
    	// A negative row, such as the initial -1, does nothing.
    	if (centerRow < 0) {
			return;   			
		}
		
		List<Double> startNode = new ArrayList<Double>();
		startNode.add(Double.valueOf(nodeData.rows[centerRow][idFieldIndex]));
		
		findRelatedNodesAndEdges(startNode, true, pathLevel, false, updateIconState);
		findRelatedNodesAndEdges(startNode, false, pathLevel, false, updateIconState);
		
		// These keep the walk's lists after initializeGlobalLists below replaces the globals.
		centerNodeParents = allParents;
		centerNodeChildren = allChildren;
		
		// Center icons: COLLAPSE_STATE when at least one found node that way is not pruned,
		// EXPAND_STATE when all are; with none found, getIconState decides.
		if (allParents.size() > 0) {
			nodeData.rows[centerRow][inIconFieldIndex] = isAnyNodeVisible(allParents) ? COLLAPSE_STATE : EXPAND_STATE;
		} else {
			nodeData.rows[centerRow][inIconFieldIndex] = getIconState(nodeData.rows[centerRow][idFieldIndex], true, NO_STATE);
		}
		if (allChildren.size() > 0) {
			nodeData.rows[centerRow][outIconFieldIndex] = isAnyNodeVisible(allChildren) ? COLLAPSE_STATE : EXPAND_STATE;
		} else {
			nodeData.rows[centerRow][outIconFieldIndex] = getIconState(nodeData.rows[centerRow][idFieldIndex], false, NO_STATE);
		}
		
		// now collect all rows which are not in parent, child or center node
        for (int i=0; i<nodeData.rows.length; i++) {
            Double nodeRow = nodeData.rows[i][idFieldIndex];
            
            if (startNode.contains(nodeRow) || allParents.contains(nodeRow) ||
                  allChildren.contains(nodeRow))
              continue;

            if (prunedNodes.contains(nodeRow))
              continue;

            prunedNodes.add(nodeRow);
        }

        // Likewise prunes every link not crossed by the two walks, skipping ones already listed.
        for (int i=0; i<linkData.rows.length; i++) {
            Double fromNodeRow = linkData.rows[i][fromFieldIndex];
            Double toNodeRow = linkData.rows[i][toFieldIndex];
            Number[] edge = new Number[] {fromNodeRow, toNodeRow};

            if (isEdgeInList(allParentsEdges, edge) || isEdgeInList(allChildrenEdges, edge)) {
              continue;
            }

            if (isEdgeInList(prunedEdges, edge)) {
              continue;
            }

            prunedEdges.add(edge);
        }
	
		initializeGlobalLists(); // to make sure next call it does not use previous data.
    }
    
    private void updatePrunedItems()
    {
        // With nothing pruned, the spec array stays null, as initialize left it.
        if (prunedNodes.size() > 0) {
            nodeSpecs.prunedNodes = new Number[prunedNodes.size()];
            for (int i=0; i<prunedNodes.size(); i++) {
                nodeSpecs.prunedNodes[i] = prunedNodes.get(i);
            }
        }

        // prune edges other than center node connection. This is to remove links which
       // are avaiabel in all nodes, but not displayed completely in layout
        for (int i=0; i<linkData.rows.length; i++) {
            Double fromNodeRow = linkData.rows[i][fromFieldIndex];
            Double toNodeRow = linkData.rows[i][toFieldIndex];
            Number[] edge = new Number[] {fromNodeRow, toNodeRow};

            if (isEdgeInList(prunedEdges, edge)) {
                continue;
            }

            // A link touching a pruned node is pruned too, and the non-zero icons of its other
            // endpoint are set to EXPAND_STATE; this runs only for links not already in the list.
            if (prunedNodes.contains(fromNodeRow)) {
                prunedEdges.add(edge);
                updateNodeIconState(getNodeRowNumber(toNodeRow), EXPAND_STATE);
            } else if (prunedNodes.contains(toNodeRow)) {
                prunedEdges.add(edge);
                updateNodeIconState(getNodeRowNumber(fromNodeRow), EXPAND_STATE);
            }
        }

        // The node and link specs receive the same array object.
        if (prunedEdges.size() > 0) {
            nodeSpecs.prunedEdges = new Number[prunedEdges.size()][];
            for (int i=0; i<prunedEdges.size(); i++) {
                nodeSpecs.prunedEdges[i] = prunedEdges.get(i);
            }
            linkSpecs.prunedEdges = nodeSpecs.prunedEdges;
        }
    
        interactivity.updateScene();
    }
    
    /**
     * Finds related nodes and edges in the current graph
     * @param ids ids of nodes in current level to find related nodes for
     * @param isParent find parents or childs
     * @param level expand level
     * @param isCollapsing
     * @param updateIconState update icon state for related nodes
     */
    private void findRelatedNodesAndEdges(List<Double> ids, boolean isParent, int level, 
    		boolean isCollapsing, boolean updateIconState) {
    	
    	// as per graph prune spec, -1 is all and 1 is one level up or down. 0 is none
    	if (level == 0) {
    		return;
    	}
    	
    	// Decrement first, so the count reaches 0 at the last level wanted. E.g. level 2 fetches
    	// this level and recurses with 1; that call fetches the next level and stops. -1 never
    	// changes.
    	if (level > 0) level--;
    	
    	List<Number> nextlevelIds = new ArrayList<Number>();
    	List<Double> currentlevelIds = new ArrayList<Double>();
    	List<Number[]> edges = new ArrayList<Number[]>();
    	// For parents the link is read backwards: match on its to field and step to its from
    	// field.
    	int fromIndex = isParent ? toFieldIndex : fromFieldIndex;
    	int toIndex = isParent ? fromFieldIndex : toFieldIndex;
    	boolean startProcess = false;
    	boolean update = updateIconState;
    	// Every level is followed unless the searched node has a stored collapsed depth; in that
    	// case recursion goes only through nodes whose icon for this direction is COLLAPSE_STATE.
    	boolean isAllLevels =  searchedNode == null ? true : !currentExpandLevels.containsKey(searchedNode);
    	
    	for (Double id: ids)
    	{
    		Number from = id;
    		for (int i=0; i<linkData.rows.length; i++)
    		{
    			if (from.doubleValue() == linkData.rows[i][fromIndex])
    			{
    				Number to = linkData.rows[i][toIndex];
    				
    				// Icons are set only for nodes not reached before in this direction.
    				if (updateIconState) {
    					update = isParent ? !allParents.contains(to) : !allChildren.contains(to);
    				}
    				
    				// When collapsing, processRelatedNode can keep a node visible because another
    				// shown neighbour still reaches it; kept nodes are neither listed nor walked
    				// further.
    				if (!isCollapsing || processRelatedNode(to, !isParent)) {
    					nextlevelIds.add(to);
    					
    					if (isAllLevels || isNodeExpanded(to, isParent)) {
    						currentlevelIds.add(Double.valueOf(to.doubleValue()));
    						if (update) {
    							setIconState(to, isParent, level);
    						}
    					}
    				}
    				
    				// Every matching link is recorded, even one to a kept node, in the link's own
    				// from/to order.
    				Number[] edge = new Number[2];
    				edge[0] = linkData.rows[i][fromFieldIndex];
    				edge[1] = linkData.rows[i][toFieldIndex];
    				edges.add(edge);
    			}
    		}
    	}
    	
    	if (edges.size() > 0) {
	    	if (isParent) {
	    		allParentsEdges.addAll(edges);
	    	} else {
	    		allChildrenEdges.addAll(edges);
	    	}
    	}
    	
    	// isNodesInList is true when every next-level id is already collected (or none was found),
    	// so the walk stops once it finds nothing new; this also ends walks around cycles.
    	startProcess = isParent ? isNodesInList(allParents, nextlevelIds) : isNodesInList(allChildren, nextlevelIds);
    	
    	if (nextlevelIds.size() > 0 && !startProcess) {
    		
    		// Raised once per level that adds nodes.
    		if (isCollapsing) {
    			currentExpandLevel++;
    		}
    		
	    	if (isParent) {
	    		allParents.addAll(nextlevelIds);
	    	} else {
	    		allChildren.addAll(nextlevelIds);
	    	}
	    	
	    	// level stays -1 for unlimited walks, so only a counted walk ends here.
	    	if (level != 0) {
	    		findRelatedNodesAndEdges(currentlevelIds, isParent, level, isCollapsing, updateIconState);
	    	}
	    	
	    	// update expand level.
	    	if (isCollapsing && searchedNode.intValue() >= 0) {
				currentExpandLevels.put(searchedNode, Integer.valueOf(currentExpandLevel));
			}
	    }
    }
    
    /**
     * True when the node's icon for this direction is COLLAPSE_STATE; an unknown id gives false.
     */
    private boolean isNodeExpanded(Number nodeId, boolean isParent) {
    	int iconIndex = isParent ? inIconFieldIndex : outIconFieldIndex;
    	int rowIndex = getNodeRowNumber(nodeId);
    	if (rowIndex < 0 || rowIndex > nodeData.rows.length - 1) {
        	return false;
        }
    	
    	if (nodeData.rows[rowIndex][iconIndex] == COLLAPSE_STATE) {
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * False for an empty list.
     */
    private boolean isAnyNodeVisible(List<Number> nodeIds) {
		for (Number nodeId: nodeIds) {
			if (!prunedNodes.contains(nodeId)) {
				return true;
			}
		}
		
		return false;
	}
    
    /**
     * Processes related node for pruning. Make sure when both parent and child links
     * are removed, dont remove and otherwise also. (i.e before pruning check for
     * other branch.
     * @param id
     * @param isParent
     * @return true if should prune
     */
    private boolean processRelatedNode(Number id, boolean isParent) 
    {
    	// process all related edges to these and if no connection to
    	// any nodes in other side or in currently pruned list (which 
    	// might be due to removal of some other links in previous iteration)
    	// then remove them.
    	// also check for icon state and prune if icon state is not matching.
    	int fromIndex = isParent ? toFieldIndex : fromFieldIndex;
    	int toIndex = isParent ? fromFieldIndex : toFieldIndex;
    	// findRelatedNodesAndEdges passes isParent inverted. So when collapsing children, this
    	// scans each candidate's parents (links whose to field equals id) and reads their out
    	// icon, and vice versa for ancestors.
    	int nodeIndex = isParent ? outIconFieldIndex : inIconFieldIndex;
    	List<Number> otherList = isParent ? allChildren : allParents;
    	
    	for (int i=0; i<linkData.rows.length; i++) 
    	{
    		if (id.doubleValue() == linkData.rows[i][fromIndex]) // find
    		{
    			Double nodeId = linkData.rows[i][toIndex];
    			// if connection to edge is present in other, dont remove
    			Number[] connectedEdge = new Number[2];
    			connectedEdge[0] = isParent ? nodeId : id;
    			connectedEdge[1] = isParent ? id : nodeId;
    			
    			// Neighbours already in the collapse set, already pruned, or joined by a pruned
    			// edge do not count.
    			if (otherList.contains(nodeId) || prunedNodes.contains(nodeId) || isEdgeInList(prunedEdges, connectedEdge)) {
    				continue;
    			}
    			
    			// check the node current state, if no set state then we have to prune
    			int currentRowIndex = getNodeRowNumber(nodeId);
    			if (currentRowIndex < 0 || currentRowIndex > nodeData.rows.length - 1) {
    	        	continue;
    	        }
    			
    			// Any other neighbour whose icon toward this node is not EXPAND_STATE still shows
    			// it, so the node is kept. E.g. when A's children are collapsed and child C also
    			// has parent B with out icon COLLAPSE_STATE, C stays visible.
    			if ((int)nodeData.rows[currentRowIndex][nodeIndex] != EXPAND_STATE) {
    				return false;
    			}
    			
    		}
    	}
    	
    	// also check whether the node is not in center node path, then return false
    	if (isParent) {
    		// Nodes on the saved center path are also kept; before any center walk these lists are
    		// null and no node is kept for this reason.
    		if (centerNodeParents == null) {
    			return true;
    		}
    		
    		if (centerNodeParents.contains(id)) {
    			return false;
    		}
    	} else {
    		if (centerNodeChildren == null) {
    			return true;
    		}
    		
    		if (centerNodeChildren.contains(id)) {
    			return false;
    		}
    	}
    	
    	return true;
    }
    
    private ElementsSpec getNodeElement() {
    	ElementsSpec graphRootElement = null;
    	ElementsSpec[] elements = vis.getCurrentSpec().grammar[grammarIndex].elements;
        for (ElementsSpec element: elements) {
            if (element.positioning != null) {
            	layoutMethod = element.positioning.method;
                // The first "dag" or "tree" element is taken; the result is null if none exists.
                if (LAYOUT_METHOD_DAG.equals(layoutMethod) || LAYOUT_METHOD_TREE.equals(layoutMethod) ) {
                    graphRootElement = element;
                    break;
                }
            }
        }

        return graphRootElement;
    }
    
    private ElementsSpec getLinkElement() {
        ElementsSpec graphEdgeElement = null;
        ElementsSpec[] elements = vis.getCurrentSpec().grammar[grammarIndex].elements;
        for (ElementsSpec element: elements) {
            if (element.positioning != null) {
                if (LAYOUT_METHOD_LINK.equals(element.positioning.method)) {
                    graphEdgeElement = element;
                    break;
                }
            }
        }

        return graphEdgeElement;
    }
    
    /**
     * Returns the first field whose id equals fieldId, or -1 when none matches or fieldId is null.
     */
    private static int getFieldIndex(FieldSpec[] fields, String fieldId) {
        int index = -1;
        for (int i=0; i<fields.length; i++) {
            if (fieldId == null) {
                break;
            }

            if (fieldId.equals(fields[i].id))
            {
                index = i;
                break;
            }
        }

        return index;
    }
    
    /**
     * Changes only icons that are not NO_STATE, so a node with no links in a direction keeps its
     * empty icon; unknown rows are ignored.
     */
    private void updateNodeIconState(int rowIndex, int iconState) {
    	if (rowIndex < 0 || rowIndex > nodeData.rows.length - 1) {
        	return;
        }
    	
    	if ((int)nodeData.rows[rowIndex][inIconFieldIndex] != NO_STATE) {
    		nodeData.rows[rowIndex][inIconFieldIndex] = iconState;    		
    	}
    	
    	if ((int)nodeData.rows[rowIndex][outIconFieldIndex] != NO_STATE) {
    		nodeData.rows[rowIndex][outIconFieldIndex] = iconState;    		
    	}
    }
    
    /**
     * Writes the icon for the walk direction from getIconState and sets the other icon to 0; the
     * center row and unknown ids are left alone.
     */
    private void setIconState(Number nodeId, boolean parent, int level) {
        int rowIndex = getNodeRowNumber(nodeId);
        if (rowIndex < 0 || rowIndex > nodeData.rows.length - 1 || rowIndex == centerNowRow) {
        	return;
        }
        
        nodeData.rows[rowIndex][inIconFieldIndex] = parent ? getIconState(nodeId, parent, level) : 0;
        nodeData.rows[rowIndex][outIconFieldIndex] = parent ? 0 : getIconState(nodeId, parent, level);
    }
    
    /**
     * Has two modes. With a searched node and level NO_STATE (the last level of a counted show, or
     * an old-center reset), it checks each neighbour in turn. Otherwise it only asks whether the
     * node has any link this way.
     */
    private int getIconState(Number nodeId, boolean parent, int level) {
    	int fromIndex = parent ? toFieldIndex : fromFieldIndex;
    	int toIndex = parent ? fromFieldIndex : toFieldIndex;
    	boolean hasParent = false; 
    	boolean fullParent = true;
    	
    	if (searchedNode != null && level == NO_STATE) // dont search if nodes are expanding
    	{
    		List<Number> allNodesInList;
    		List<Number[]> allEdgesInList;
    		if (parent)
    		{
    			// Pruned nodes and edges outside the current walk count as hidden. The result is
    			// EXPAND_STATE if every neighbour is such a node or is reached by such an edge,
    			// COLLAPSE_STATE if any is not (the loop stops there), and NO_STATE with no
    			// neighbours.
    			allNodesInList = removeNodesFromList(prunedNodes, allParents);
    			allEdgesInList = removeEdgesFromList(prunedEdges, allParentsEdges);
    		}
    		else
    		{
    			allNodesInList = removeNodesFromList(prunedNodes, allChildren);
    			allEdgesInList = removeEdgesFromList(prunedEdges, allChildrenEdges);
    		}
    		
    		for (int i=0; i<linkData.rows.length; i++) 
    		{
    			if (nodeId.doubleValue() == linkData.rows[i][fromIndex]) // check for current match
    			{
    				hasParent = true;
    				
    				Double nextParent = linkData.rows[i][toIndex];
    				Number[] connectedEdge = new Number[2];
    				connectedEdge[0] = parent ? nextParent : nodeId;
    				connectedEdge[1] = parent ? nodeId : nextParent;
    				
    				if (!allNodesInList.contains(nextParent) && !isEdgeInList(allEdgesInList, connectedEdge)) {
    					fullParent = false;
    					break;
    				}
    				
    				continue;
    			}
    		}
    		
    		if (hasParent) {
    			if (fullParent) {
    				return EXPAND_STATE;
    			} else {
    				return COLLAPSE_STATE;
    			}
    		}
    		else {
    			return NO_STATE;
    		}
    	}
    	
    	// E.g. for a node with two children: level 1 gives COLLAPSE_STATE, level 0 gives
    	// EXPAND_STATE, and a node with no children gives 0.
    	for (int i=0; i<linkData.rows.length; i++) {
        	if (nodeId.doubleValue() == linkData.rows[i][fromIndex]) {
        		return level != NO_STATE ? COLLAPSE_STATE : EXPAND_STATE;
        	}
        }
    	
    	return 0;
    }
    
    /**
     * Linear scan comparing ids as doubles; -1 when no row matches.
     */
    private int getNodeRowNumber(Number nodeId) {
    	int index = -1;
        for (int i=0; i<nodeData.rows.length; i++) {
            if (nodeId.doubleValue() == nodeData.rows[i][idFieldIndex]) {
                index = i;
                break;
            }
        }
        
        return index;
    }

    private static boolean isEdgeInList(List<Number[]> edgeList, Number[] edge)
    {
        for (int i=0; i<edgeList.size(); i++) {
            if (isEdgeEqual(edge, edgeList.get(i))) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Ordered comparison: [1,2] does not equal [2,1].
     */
    private static boolean isEdgeEqual(Number[] edge1, Number[] edge2) {
    	return (edge1[0].doubleValue() == edge2[0].doubleValue() && edge1[1].doubleValue() == edge2[1].doubleValue());
    }
    
    /**
     * Removes only the first matching edge.
     */
    private static void removeEdgeFromList(List<Number[]> edgeList, Number[] edge) {
    	for (int i=0; i<edgeList.size(); i++) {
            Number[] edge1 = edgeList.get(i);
            if (edge1[0].doubleValue() == edge[0].doubleValue() && edge1[1].doubleValue() == edge[1].doubleValue())
            {
            	edgeList.remove(edge1);
            	break;
            }
    	}
    }
    
    /**
     * True when every item of the second list is in the first, including when the second list is
     * empty.
     */
    private static boolean isNodesInList(List<Number> nodeIds, List<Number> nodeIds2)
    {
    	for (Number nodeId: nodeIds2)
    	{
    		if (!nodeIds.contains(nodeId))
    		{
    			return false;
    		} 
    	}
    	
    	return true;
    }
    
    /**
     * removes removeFromList items from list (if found)
     * @param list list to remove from
     * @param removeFromList find and remove from list if found
     * @return list which has not items in removeFromList
     */
    private static List<Number> removeNodesFromList(List<Number> list, List<Number> removeFromList) 
    {
    	// A new list is built; neither argument is changed.
    	List<Number> resultList = new ArrayList<Number>();
    	for (Number nodeId: list)
    	{
    		if (!removeFromList.contains(nodeId))
    		{
    			resultList.add(nodeId);
    		}
    	}
    	
    	return resultList;
    }
    
    /**
     * removes removeFromList items from list (if found)
     * @param list list to remove from
     * @param removeFromList find and remove from list if found
     * @return list which has not items in removeFromList
     */
    private static List<Number[]> removeEdgesFromList(List<Number[]> list, List<Number[]> removeFromList) 
    {
    	// Same as removeNodesFromList, with edges compared by isEdgeEqual.
    	List<Number[]> resultList = new ArrayList<Number[]>();
    	for (Number[] edge: list)
    	{
    		if (!isEdgeInList(removeFromList, edge))
    		{
    			resultList.add(edge);
    		}
    	}
    	
    	return resultList;
    }
    
    /**
     * New lists are made rather than cleared, so references held in
     * centerNodeParents/centerNodeChildren or in local variables keep their contents.
     */
    private void initializeGlobalLists()
    {
        allParents = new ArrayList<Number>();
        allChildren = new ArrayList<Number>();
        allParentsEdges = new ArrayList<Number[]>();
        allChildrenEdges = new ArrayList<Number[]>();
        currentExpandLevel = 0;
    }
    
    private void clearPruneLists()
    {
        // Replaced rather than cleared, like the traversal lists.
        prunedNodes = new ArrayList<Number>();
        prunedEdges = new ArrayList<Number[]>();
    }
    
    private void initializeExpandLevelState() 
    {
    	currentExpandLevels = new HashMap<Number, Number>(); // expand level for passed nodes
    }
}
