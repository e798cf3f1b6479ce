/*
 * Static filters that each take a list of candidate JSON tree nodes and return a new list, leaving
 * the input list unchanged. The parser chains them, so each step of a path turns the previous
 * working set into the next one. Selection is by key/value equality, direct children, array
 * elements, position, name lookup or ancestors.
 */
package com.ibm.vis.template.provisional.parser;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.internal.json.JSONTreeNode;

import java.util.ArrayList;
import java.util.Iterator;

@Copyright(
value="\r\n\r\n"
		+ "Licensed Materials - Property of Acme\r\n\r\n"
		+ "Acme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n"
		+ "(C) Copyright Acme Inc. 2013\r\n\r\n"
		+ "US Government Users Restricted Rights - Use, duplication or\r\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n"
)
public class JSONMatcher {

	/**
	 * Keeps the nodes for which containsValue(key, value) holds, in input order; an empty input
	 * gives an empty list.
	 */
	public static ArrayList<JSONTreeNode> filterNodesByEquals(ArrayList<JSONTreeNode> possibleNodes, String key, Object value){
		ArrayList<JSONTreeNode> filteredNodes = new ArrayList<JSONTreeNode>();
		Iterator<JSONTreeNode> iter = possibleNodes.iterator();
		while (iter.hasNext()) {
			JSONTreeNode anNode = iter.next();
			if (anNode.containsValue(key, value)){ 
				filteredNodes.add(anNode);
			}
		}
		return filteredNodes;
	}

	/**
	 * Concatenates getChildren() of every candidate in order; unlike findParents, duplicates are
	 * not removed.
	 */
	public static ArrayList<JSONTreeNode> findChildren(ArrayList<JSONTreeNode> possibleNodes){
		ArrayList<JSONTreeNode> children = new ArrayList<JSONTreeNode>();
		Iterator<JSONTreeNode> iter = possibleNodes.iterator();
		while (iter.hasNext()) {
			JSONTreeNode node = iter.next();
			children.addAll(node.getChildren());
		}
		return children;
	}

	 /**
	  * A node with anonymous children is replaced by those children, and any other node passes
	  * through unchanged, so a mixed input yields both kinds.
	  */
	 public static ArrayList<JSONTreeNode> findChildrenInArrays(ArrayList<JSONTreeNode> possibleNodes){
	 	ArrayList<JSONTreeNode> nodesFound = new ArrayList<JSONTreeNode>();
	 	Iterator<JSONTreeNode> iter = possibleNodes.iterator();
 		while (iter.hasNext()) {
        	JSONTreeNode child = iter.next();
			if (child.hasAnonymousChildren()) {
			  nodesFound.addAll(child.getAnonymousChildren());
			} else {
				nodesFound.add(child);
			}
		}
	 	return nodesFound;
	 }
	 
	 /**
	  * Two cases: a lone node with anonymous children is indexed through getChildByIndex;
	  * otherwise the index picks from the candidate list itself. E.g. candidates [a,b,c] with
	  * index 1 give [b], and index 3 gives an empty list.
	  */
	 public static ArrayList<JSONTreeNode> filterNodesByPredicateIndex(ArrayList<JSONTreeNode> possibleNodes, int predicateIndex){
		 ArrayList<JSONTreeNode> filteredNodes = new ArrayList<JSONTreeNode>();
		 if (possibleNodes.size()==1 && possibleNodes.get(0).hasAnonymousChildren()) { //single node with anonymous children so we look for the node among its children
			 JSONTreeNode node = possibleNodes.get(0);
			 filteredNodes.clear();
			 JSONTreeNode child = node.getChildByIndex(predicateIndex);
			 if (child!=null) filteredNodes.add(child);
		 }
		 //we got other nodes so we simply get the candidate at a certain position
		 else  if (possibleNodes.size() > predicateIndex) {
			 JSONTreeNode anNode = possibleNodes.get(predicateIndex);
			 if (anNode!=null) filteredNodes.add(anNode);
		 }
		 return filteredNodes;
	 }

	/**
	 * With findMultiple, each candidate contributes every match from findNodes; otherwise it
	 * contributes at most one from findNode, and nulls are skipped.
	 */
	public static ArrayList<JSONTreeNode> findSingleOrMultipleNodesByName(ArrayList<JSONTreeNode> possibleNodes, String name, boolean findMultiple){
		ArrayList<JSONTreeNode> nodesFound = new ArrayList<JSONTreeNode>();
		for (JSONTreeNode nexNode : possibleNodes ) {
			if (findMultiple) {
				nodesFound.addAll(nexNode.findNodes(name));
			}else {
				JSONTreeNode foundNode = nexNode.findNode(name);
				if (foundNode!=null) nodesFound.add(foundNode);
			}
		}
		return nodesFound;
	}

	/**
	 * Collects the grandparent of each node, or its parent when that parent has no parent of its
	 * own. Nodes without a parent contribute nothing, and contains() keeps each result only once.
	 */
	public static ArrayList<JSONTreeNode> findParents(ArrayList<JSONTreeNode> possibleNodes){
		ArrayList<JSONTreeNode> parents = new ArrayList<JSONTreeNode>();
		Iterator<JSONTreeNode> iter = possibleNodes.iterator();
		while (iter.hasNext()) {
			JSONTreeNode node = iter.next();
			JSONTreeNode parentNode = node.getParent();
			if (parentNode!=null){
				JSONTreeNode superParent = parentNode.getParent();
				if (superParent==null) {
					if (!parents.contains(parentNode)) parents.add(parentNode);
				} else {
					if (!parents.contains(superParent)) parents.add(superParent);	    
				}
			}
		}
		return  parents;
	}
}
