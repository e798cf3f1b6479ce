package com.ibm.vis.engine.internal.diagram.graph.common;

/**
 * Directed edge
 */
public class Edge
{
	/** start node */
	public final Node from;
	
	/** end node */
	public final Node to;
	
	/** weight of the edge */
	public double weight;
	
	/** <code>true</code> if the edge is in reversed direction */
	public final boolean reversed;
	
	/**
	 * Construct an edge.
	 * @param from start node
	 * @param to end node
	 * @param weight weight
	 */
	public Edge (Node from, Node to, double weight, boolean reversed)
	{
		this.from = from;
		this.to = to;
		this.weight = weight;
		this.reversed = reversed;
	}
	
	/**
	 * Create a copy of the edge that goes in the opposite direction
	 */
	public Edge makeReversed ()
	{
		// The flag is toggled, so reversing twice gives back an edge marked as not reversed.
		return new Edge (to, from, weight, !reversed);
	}
}
