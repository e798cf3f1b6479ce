package com.ibm.vis.engine.internal.diagram.graph.common;

import com.ibm.vis.geom.Rect;

/**
 * Node in a graph.
 * It stores the dimensions and position, and 
 * a reference to all adjacent vertices.
 */
public class Node 
{
	/**
	 * Scratch value used by layout passes, such as an order or layer; -1 means unassigned.
	 */
	public int mark;
	
	/** index into the shape/name array */
	public final int index;
	
	/** x-coordinate of center */
	public double cx;
	
	/** y-coordinate of center */
	public double cy;
	
	/** x velocity */
	double vx;

	/** y velocity */
	double vy;
	
	/** width of node */
	public double width;
	
	/** height of node */
	public double height;
	
	/** cached bounding box */
	private Rect bounds;
	
	/** all adjacent edges */
	public Edge [] edges;
	
	/** all outgoing edges */
	public Edge [] outgoing;
	
	/** graph layout: incoming edges */
	public Edge [] incoming;
	
	/** 
	 * Construct a node from its width, height and index into a shape array. 
	 */
	public Node (double width, double height, int index) 
	{
		this.width = width;
		this.height = height;
		this.index = index;
		mark = -1;
	}
	
	/** 
	 * Add an out-going edge.
	 */
	public void addDirectedEdge (Edge e)
	{
		if (outgoing == null)
			outgoing = new Edge [] { e };
		else
		{
			Edge [] resized = new Edge [outgoing.length + 1];
			
			for (int i = 0; i < outgoing.length; i++)
				resized [i] = outgoing [i];
			
			resized [outgoing.length] = e;
			outgoing = resized;			
		}
	}
	
	/** 
	 * Add speed in a direction. 
	 */
	public final void addVelocity (double nx, double ny)
	{
		vx += nx;
		vy += ny;
	}
	
	/** 
	 * Area of the box. 
	 */
	public final double area ()
	{
		return width * height;
	}
	
	/**
	 * determine distance to other node
	 */
	public double distance( Node n )
	{
		return getBounds().distance (n.getBounds ());
	}
	
	/**
	 * Exchange horizontal and vertical axes.
	 */
	public void flip ()
	{
		double tmp = width;
		width = height;
		height = tmp;
		tmp = cx;
		cx = cy;
		cy = tmp;
		// Swapping the center changes the box, so the cached bounds is dropped.
		bounds = null;
	}
	
	/**
	 * Retrieve bounding box.
	 */
	public Rect getBounds ()
	{
		if (bounds == null)
		{
			bounds = new Rect (cx - width / 2.0, cy - height / 2.0, width, height);
		}
		
		return bounds;
	}
	
	/**
	 * is this a dummy node? 
	 */
	public final boolean isDummy ()
	{
		// Nodes built with a negative index have no shape behind them.
		return index < 0;
	}
	
	/** 
	 * x of the node's left edge.
	 */
	public final double left ()
	{
		return cx - width / 2.0;
	}	
	
	/** 
	 * Move an amount, at most. 
	 */
	public double move (double amountMax)
	{
		double speed = speed ();
		double value = Math.min (speed, amountMax);
		
		// Movements under one unit are ignored and the velocity is kept for the next call.
		if (value < 1.0)
			return 0;
		
		placeAt (cx + value * vx / speed, cy + value * vy / speed);
		vx = 0.0;
		vy = 0.0;
		return value;
	}
	
	/** 
	 * Place at absolute position.
	 */
	public void placeAt (double x, double y)
	{
		cx = x;
		cy = y;
		bounds = null;
	}
	
	/** 
	 * Remove an out-going edge.
	 */
	public void removeDirectedEdge (Edge e)
	{
		// Assumes e is present exactly once; otherwise the resized array is too short or leaves a
		// null slot.
		Edge [] resized = new Edge [outgoing.length - 1];
		int idx = 0;
		
		for (Edge x : outgoing)
		{
			if (x != e)
				resized [idx++] = x;
		}
		
		outgoing = resized;			
	}
	
	/**
	 * x of the node's right edge.
	 */
	public final double right ()
	{
		return cx + width / 2.0;
	}	
	
	/** 
	 * Length of the velocity.
	 */
	public final double speed ()
	{
		return Math.sqrt (vx * vx + vy * vy);
	}
	
}
