/*
 * Turns the connector's data into a graph for the layouts built on it. initialize wraps each
 * unplaced shape in a Node of the same size and then reads the connector rows as weighted edges,
 * so makeNodes must run first because edges index into nodes. Subclasses move nodes through cx and
 * cy, may fit them with scaleNodes, and finish with outputShapesAtNodeLocations, which relies on
 * shapes and nodes sharing indices.
 */
package com.ibm.vis.engine.internal.diagram.graph.common;

import com.ibm.vis.engine.diagramService.Diagram;
import com.ibm.vis.engine.diagramService.DiagramConnector;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.List;

/** 
 * Base class for force-directed and tree layouts. 
 * Offers basic conversion of input data oontaining edges
 * to a graph data structure.
 */

public abstract class GraphDiagram extends Diagram 
{
	/** key to retrieve edge information */
	public final static String ROUTING_STORE_KEY = "graph-layout-edges";
	
	/** key to store force orientation */
	public final static String DIRECTED_STORE_KEY = "graph-layout-vertical";
	
	/** used for numeric imprecision tests */
	private final static double EPSILON = 1e-6;
	
	/** Shapes to be output */
	private Geom [] shapes;
	
	/** nodes of the graph */
	protected Node [] nodes;
	
	/** number of nodes */
	protected int N;
	
	/** number of edges */
	protected int E;
	
	protected GraphDiagram ()
	{
	}
	
	/**
	 * Reads rows until row(r) returns null. Columns 0 and 1 are element references resolved to
	 * node indices, and column 2 is an optional weight that defaults to 1.0. Rows with a missing
	 * or unresolved end, a self-loop, or a weight of zero or less are skipped, so E counts only
	 * kept edges.
	 */
	private void addEdgesToNodes ()
	{
		E = 0;
		
		List [] outgoingEdges = new List [N];
		List [] incidentEdges = new List [N];
		
		for (int i = 0; i < N; i++)
		{
			outgoingEdges [i] = new ArrayList ();
			incidentEdges [i] = new ArrayList ();
		}
		
		for (int r = 0; ; r++)
		{
			Double [] row = connector.row(r);
			
			if (row == null)
				break;
			
			if (row [0] == null || row [1] == null)
				continue;
			
			Integer from = connector.getReferencedRow (row [0]);
			Integer to = connector.getReferencedRow (row [1]);
			
			if (from == null || to == null)
				continue;
			
			double weight = 1.0;
			
			if (row.length > 2 && row [2] != null)
				weight = row [2];
			
			if (from.intValue() == to.intValue() || weight <= 0.0)
				continue;

			Edge e = new Edge (nodes [from], nodes[to], weight, false);
			outgoingEdges [from].add (e);
			incidentEdges [from].add (e);
			incidentEdges [to].add (e);
			E++;
		}
		
		// store the lists sorted by descending weight
		for (int i = 0; i < N; i++)
		{
			nodes [i].edges = sortBySize (incidentEdges [i]);		
			nodes [i].outgoing = sortBySize (outgoingEdges [i]);		
		}
	}
	
	public void initialize (DiagramConnector connector)
	{
		super.initialize (connector);
		makeNodes ();
		addEdgesToNodes ();
	}
	
	private void makeNodes ()
	{
		shapes = connector.makeUnplacedShapes();
		N = shapes.length;
		nodes = new Node [N];
		
		for (int i = 0; i < N; i++)
		{
			Rect bounds = shapes [i].getBounds ();
			nodes [i] = new Node (bounds.getWidth(), bounds.getHeight(), i);
		}
	}
	
	protected void outputShapesAtNodeLocations ()
	{
		for (int i = 0; i < shapes.length; i++)
		{
			if (shapes [i] == null)
				continue;
		
			Point c = shapes [i].getCenter();
			shapes [i].transform (1.0, (nodes [i].cx - c.getX()), 1.0, (nodes [i].cy - c.getY()));
			connector.addElementShape (shapes [i], i, null);
		}
	}
	
	/**
	 * Fits node centers into dim with the node boxes still inside it, and needs at least one node.
	 * For two nodes 10 wide at cx 0 and 20 in width 100, bounds are 30 wide and centers 20, so
	 * totalWidth is 90, scaleX is 4.5 and transX is 5. Centers land at 5 and 95, and the boxes
	 * span 0 to 100. EPSILON keeps the divisor nonzero when all centers coincide.
	 */
	protected void scaleNodes (Dim dim, Node [] nodes, boolean equalAspect)
	{
		// determine centers of nodes
		Rect bounds = (Rect) nodes [0].getBounds().copy().expand (EPSILON);
		Rect centers = new Rect (nodes [0].cx, nodes [0].cy, EPSILON, EPSILON);
		
		for (Node n : nodes)
		{
			bounds.extendToRect (n.getBounds ());
			centers.extendToPoint (n.cx, n.cy);
		}

		// determine scaling of node positions
		double totalWidth = dim.getWidth() - (bounds.getWidth() - centers.getWidth());
		double totalHeight = dim.getHeight() - (bounds.getHeight() - centers.getHeight());
		double scaleX = totalWidth / centers.getWidth();
		double scaleY = totalHeight / centers.getHeight();
		
		// The smaller factor keeps proportions, and the unused room on the other axis becomes a
		// margin split evenly on both sides.
		if (equalAspect) 
			scaleX = scaleY = Math.min (scaleX, scaleY);
		
		double offX = centers.getX() - bounds.getX();
		double offY = centers.getY() - bounds.getY();
		double marginX = totalWidth - scaleX * centers.getWidth();
		double marginY = totalHeight - scaleY * centers.getHeight();
		double transX = offX + marginX / 2.0 - centers.getX() * scaleX;
		double transY = offY + marginY / 2.0 - centers.getY() * scaleY;
		
		// place nodes appropriately
		for (Node n : nodes)
		{
			n.placeAt (n.cx * scaleX + transX, n.cy * scaleY + transY);
		}		
	}
	
	/**
	 * Weights are negated before requesting an order, and order[i] indexes into the input list, so
	 * the result holds the same edges rearranged.
	 */
	@SuppressWarnings("unchecked")
	private Edge [] sortBySize (List edges)
	{
		double [] sizes = new double [edges.size()];
		
		for (int i = 0; i < sizes.length; i++)
			sizes [i] = -((Edge) edges.get(i)).weight;

		Edge [] result = new Edge [sizes.length];
		int [] order = BasicFactory.makeSortOrder (sizes);
		
		for (int i = 0; i < order.length; i++)
			result [i] = (Edge)edges.get (order [i]);
	
		return result;
	}
}
