/*
 * Puts graph nodes into layers. buildBasicLayering ranks the nodes from sources to sinks, reverses
 * edges that point back in that order, and places each node one layer below its deepest
 * predecessor. addDummyNodes then needs marks as layer numbers, so it must run before toArrays,
 * which resets every mark to -1.
 */
package com.ibm.vis.engine.internal.diagram.graph.directed;

import com.ibm.vis.engine.internal.diagram.graph.common.Edge;
import com.ibm.vis.engine.internal.diagram.graph.common.Node;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LayerAssignation
{
	private final Node [] nodes;
	private final List<Node[]> routing;
	
	public LayerAssignation (Node [] nodes)
	{
		this.nodes = nodes;
		routing = new ArrayList<Node[]> ();
	}

	/**
	 * Replace edges that span multiple layers by using dummy-nodes
	 * on each spanned layer. 
	 */
	public void addDummyNodes (List<List<Node>> layers, double factor)
	{
		for (Node n : nodes)
		{
			n.edges = null;
			
			for (Edge e : n.outgoing)
			{
				if (e.to.mark > e.from.mark + 1)
				{
					addPathThroughDummies (e, layers, factor);
				}	
			}		
		}
	}

	/**
	 * The path follows the edge's input direction. An edge from layer 1 to layer 4 gives four
	 * slots, with dummies on layers 2 and 3, filled from slot 0 upward, or from slot 3 downward
	 * when the edge is reversed. Each dummy gets index -1 and a factor-by-factor size.
	 */
	private void addPathThroughDummies (Edge e, List<List<Node>> layers, double factor)
	{
		Node [] path = new Node [e.to.mark - e.from.mark + 1];
		int start = e.reversed ? path.length - 1 : 0;
		int step = e.reversed ? -1 : 1;
		
		routing.add (path);
		e.from.removeDirectedEdge (e);
		Node above = e.from;
		path [start] = above;
		int nb = start + step;

		for (int m = e.from.mark + 1; m < e.to.mark; m++)
		{
			Node n = new Node (factor, factor, -1);
			n.mark = m;
			layers.get (m).add (n);
			above.addDirectedEdge (new Edge (above, n, e.weight, e.reversed));
			path [nb] = n;
			nb += step;
			above = n;
		}

		path [nb] = e.to;
		above.addDirectedEdge (new Edge (above, e.to, e.weight, e.reversed));
	}

	/**
	 * Build basic layering assignation ignoring crossings
	 * @return list or layers, topmost on top
	 */
	public List<List<Node>> buildBasicLayering ()
	{
		markByOrder ();
		reverseEdges ();
		
		return createRawLayers ();
	}
	
	/**
	 * Allocate nodes to layers.
	 * @return layers, topmost first
	 */
	private List<List<Node>> createRawLayers()
	{
		// structure topologically sorted nodes into layers
		List<List<Node>> layers = new ArrayList<List<Node>> ();
		// Relies on markByOrder giving each node a distinct rank from 0 to N-1. Marks are then
		// reused as layers, with -1 meaning no predecessor seen yet.
		Node [] byMark = new Node [nodes.length];

		for (Node node : nodes)
		{
			byMark [node.mark] = node;
			node.mark = -1;
		}
		
		// After reverseEdges every edge points to a higher rank, so predecessors are already
		// placed and the node's layer is final. For edges a to b, b to c and a to c, the layers
		// are 0, 1 and 2.
		for (Node node : byMark)
		{
			if (node.mark < 0)
				node.mark = 0;
			
			for (Edge out : node.outgoing)
				if (out.to != node)
					out.to.mark = Math.max (node.mark + 1, out.to.mark);

			if (layers.size() == node.mark)
				layers.add (new ArrayList<Node> ());
			
			layers.get (node.mark).add (node);
		}
		
		return layers;
	}
	
	public List<Node[]> getRouting ()
	{
		return routing;
	}

	// orders the nodes so that sources come first and sinks last;
	// when neither is left, the most source-like node is taken next.
	private void markByOrder ()
	{
		List<Node> sources = new ArrayList<Node> ();
		List<Node> sinks = new ArrayList<Node> ();
		// Nodes start at mark -1, and each remove method sets mark 0 on the node it takes. Sinks
		// are prepended, so the first sink found ends up last.
		Set<Node> remaining = new LinkedHashSet<Node> (BasicFactory.asList (nodes));

		while (! remaining.isEmpty())
		{
			Node n;
			
			// allocate sources
			while ((n = removeSource (remaining)) != null)
				sources.add (n);

			// allocate sinks
			while ((n = removeSink (remaining)) != null)
				sinks.add (0, n);			

			// break a cycle with the most source-like node
			n = removeMostSourceLike (remaining);
			
			if (n != null) 
				sources.add (n);
		}

		// update marks
		int SIZE = sources.size(); 
				
		for (int i = 0; i < SIZE; i++)
		{
			Node n = sources.get (i);
			n.mark = i;
		}

		for (int i = 0; i < sinks.size(); i++)
		{
			Node n = sinks.get (i);
			n.mark = i + SIZE;
		}
	}

	private Node removeMostSourceLike (Set<Node> remaining)
	{
		Node result = null;
		double max = -1e6;
		
		for (Node n : remaining)
		{
			// Counts outgoing minus incoming edges whose two ends are both marked, and the
			// -index/1e6 term makes the lower index win ties.
			double value = -n.index / 1e6;
			
			for (Edge e: n.edges)
			{
				if (e.from.mark >= 0 && e.to.mark >= 0)
				{
					if (e.from == n)
						value += 1;
					else
						value -= 1;
				}
			}
			
			if (value > max)
			{
				result = n;
				max = value;
			}
		}
		
		if (result != null)
		{
			result.mark = 0;
			remaining.remove (result);
		}
		
		return result;
	}

	private Node removeSink (Set<Node> remaining)
	{
		for (Node n : remaining)
		{
			boolean sink = true;

			for (Edge e : n.outgoing)
			{
				if (e.to.mark < 0)
					sink = false;
			}

			if (sink)
			{
				n.mark = 0;
				remaining.remove (n);
				return n;
			}
		}

		return null;
	}

	private Node removeSource (Set<Node> remaining)
	{
		for (Node n : remaining)
		{
			boolean source = true;

			// A node is a source when no incident edge enters it from a node still unordered,
			// whereas removeSink checks that all outgoing edges reach ordered nodes.
			for (Edge e : n.edges)
			{
				if (e.to == n && e.from.mark < 0)
					source = false;
			}

			if (source)
			{
				n.mark = 0;
				remaining.remove (n);
				return n;
			}
		}

		return null;
	}

	/**
	 * Turn back edges (upward edges, except self-loops) around.
	 */
	private void reverseEdges()
	{
		// The loop keeps iterating the array it began with, because removeDirectedEdge assigns a
		// new one. The reversed edge points to a higher rank, so it is never turned again.
		for (Node node : nodes)
			for (Edge edge : node.outgoing)
			{
				Node other = edge.to;
				
				if (other.mark < node.mark)
				{
					node.removeDirectedEdge (edge);
					other.addDirectedEdge (edge.makeReversed ());
				}
			}
	}

	public Node [][] toArrays (List<List<Node>> layers)
	{
		Node [][] result = new Node [layers.size()][];
		
		for (int i = 0; i < result.length; i++)
		{
			List<Node> layer = layers.get (i);
			result [i] = layer.toArray (new Node [layer.size()]);
				
			for (Node n : layer)
				n.mark = -1;
		}
		
		return result;
	}
}
