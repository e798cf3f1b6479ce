/*
 * Lays out the graph as a tree. initialize makes one root from the first layer, zeroes edges
 * outside a depth-first tree, and places nodes with depth as y, packing sibling subtrees by
 * per-depth extents. When vertical is false, sizes are swapped during layout, and build swaps them
 * and the coordinates back before scaling.
 */
package com.ibm.vis.engine.internal.diagram.graph.directed;

import com.ibm.vis.engine.diagramService.DiagramConnector;
import com.ibm.vis.engine.internal.diagram.graph.common.Edge;
import com.ibm.vis.engine.internal.diagram.graph.common.GraphDiagram;
import com.ibm.vis.engine.internal.diagram.graph.common.Node;
import com.ibm.vis.geom.Dim;

import java.util.List;

/**
 * Node-link diagram.
 */
 public class TreeDiagram extends GraphDiagram 
{
	private Node root;
	private Boolean vertical;
	
	
	public boolean connectsExistingShapes ()
	{
		return false;
	}
	
	public void build (Dim dim)
	{
		transposeWhenHorizontal ();
		scaleNodes (dim, nodes, false);
		outputShapesAtNodeLocations ();
	}
	
	/**
	 * Reads the vertical-frame layout. With an extent of 200, a tallest node of 20 and a deepest
	 * cy of 3, the result is 250 by 150, swapped when horizontal.
	 */
	public Dim calculatePreferredSize ()
	{
		double left = Double.POSITIVE_INFINITY;
		double right = Double.NEGATIVE_INFINITY;
		double layers = 0;
		double maxHeight = 1;
				
		for (Node n: nodes)
		{
			left = Math.min (left, n.left ());
			right = Math.max (right, n.right ());
			layers = Math.max (layers, n.cy);
			maxHeight = Math.max (maxHeight, n.height);
		}
		
		if (vertical)
			return new Dim ((right - left) * 1.25, maxHeight * layers * 2.5);
		
		return new Dim (maxHeight * layers * 2.5, (right - left) * 1.25);
	}
	
	/**
	 * When there are several top nodes, a zero-size root with index -1 gets a weight-1 edge to
	 * each. It is not in nodes, so no shape is output for it.
	 */
	private Node ensureTree (List<Node> source)
	{
		if (source.size() == 1)
			return source.get (0);

		Node result = new Node (0, 0, -1);
		result.outgoing = new Edge [source.size()];
		 
		for (int i = 0; i < result.outgoing.length; i++) 
			result.outgoing [i] = new Edge (result, source.get (i), 1, false);
		
		return result;
	}
	
	public void initialize (DiagramConnector connector)
	{
		super.initialize (connector);
		vertical = connector.booleanParameter ("vertical", true);
		connector.putStoredItem (DIRECTED_STORE_KEY, vertical);
		transposeWhenHorizontal ();
		
		root = ensureTree (new LayerAssignation (nodes).buildBasicLayering ().get(0));
		
		for (Node n : nodes)
			n.mark = -1;
	
		invalidateNonTreeEdges (root);
		place (root, 0);
		moveForEdgeWeights (root, 0);
	}


	/**
	 * Adds (weight - 1) times each depth gap, accumulated downward, and applies it after the
	 * children have read the unshifted cy. A weight-3 edge one layer down therefore moves that
	 * subtree by 2.
	 */
	private void moveForEdgeWeights (Node node, double upstream)
	{
		for (Edge e: node.outgoing)
		{
			if (e.weight <= 0.0)
				continue;
			
			double weightHere = upstream;
			Node next = e.to;
			weightHere += (next.cy - node.cy) * (e.weight - 1);
			moveForEdgeWeights (next, weightHere);
		}
		
		node.cy += upstream;
	}

	
	/**
	 * Mark 0 means visited and 1 means claimed by this node. An edge to a visited or claimed node,
	 * a duplicate included, gets weight 0, so the positive edges form a tree.
	 */
	private void invalidateNonTreeEdges (Node node)
	{
		node.mark = 0;
		
		for (Edge e : node.outgoing)
		{
			if (e.to.mark >= 0)
				e.weight = 0;
			else
				e.to.mark = 1;
		}
		
		for (Edge e : node.outgoing)
		{
			if (e.to.mark > 0)
				invalidateNonTreeEdges (e.to);
		}
	}
	
	private void moveSubTree (Node node, double amount)
	{
		node.placeAt (node.cx + amount, node.cy);
		
		for (Edge e: node.outgoing)
		{
			if (e.weight > 0.0)
				moveSubTree (e.to, amount);
		}		
 	}
	
	/**
	 * Shifts only rightward, by the largest overlap of the earlier siblings' right extent over
	 * this subtree's left extent at any depth. For [-5, 15] against [-10, 10], the shift is 25,
	 * and the subtrees end up touching.
	 */
	private void moveToAvoid (Node n, int layer, double [][] others)
	{
		double [][] neighbour = new double [N][];
		updateProfile (n, layer, neighbour);
		double amount = 0;
		
		for (int h = layer; h < N; h++)
		{
			if (neighbour [h] != null && others [h] != null)
				amount = Math.max (amount, others [h][1] - neighbour [h][0]);
		}
		
		if (amount > 0.1)
			moveSubTree (n, amount);
	}
	
	/**
	 * Each placed subtree is shifted so its root sits at cx 0, and the parent centers over its
	 * outermost children.
	 */
	private void place (Node n, int height)
	{
		n.cy = height;

		double minChild = Double.POSITIVE_INFINITY;
		double maxChild = Double.NEGATIVE_INFINITY;
		double [][] structure = null;
		
		for (Edge e : n.outgoing)
		{
			if (e.weight <= 0.0)
				continue;
			
			Node child = e.to;
			place (child, height + 1);
			
			if (structure == null)
				structure = new double [N][];
			else
				moveToAvoid (child, height + 1, structure);
			
			updateProfile (child, height + 1, structure);	
			minChild = Math.min (minChild, child.cx);
			maxChild = Math.max (maxChild, child.cx);
		}
		
		if (minChild > maxChild)
			n.cx = 0;
		else
		{
			n.cx = (minChild + maxChild) / 2.0;
			moveSubTree (n, - n.cx);
		}
	}
	
	private void transposeWhenHorizontal ()
	{
		if (vertical)
			return;
		
		for (Node n : nodes)
		{
			double h = n.width;
			n.width = n.height;
			n.height = h;
			n.placeAt (n.cy, n.cx);
		}
	}
	
	private void updateProfile (Node n, int height, double [][] profile)
	{
		if (profile [height] == null)
			profile [height] = new double [] { n.left(), n.right() };
		else
		{
			profile [height][0] = Math.min (profile [height][0], n.left ());
			profile [height][1] = Math.max (profile [height][1], n.right ());
		}
		
		for (Edge e : n.outgoing)
		{
			if (e.weight > 0.0)
				updateProfile (e.to, height + 1, profile);
		}
	}
	
}
