/*
 * Builds a node-link graph from data rows and turns it into positioned shapes, leaving the actual
 * placement to subclasses. makeElementShapes and setupLayersForSizing run the same pipeline. They
 * check the extent and padding, build nodes from the id field and links from the from and to
 * fields, and give each node a shape and a fractional size. They then apply manual position
 * overrides, call the subclass placement hook, and finally rescale node positions and link routing
 * into the padded area. Nodes, links, the preferred size and the cache flag are state shared
 * between these steps, and prepareForNewRows clears them so the next pass rebuilds everything.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.layout.Layout;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.grammar.layout.SharedLayoutInfo;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.FieldRefSpec;
import com.ibm.vis.spec.internal.LayoutSpec;
import com.ibm.vis.spec.internal.PositionOverrideSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Copyright(
		"\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public abstract class AbstractGraphLayout extends Layout
{
	// orientation values
	public static final String ORIENTATION_TOP_TO_BOTTOM = "top-to-bottom";
	public static final String ORIENTATION_BOTTOM_TO_TOP = "bottom-to-top";
	public static final String ORIENTATION_LEFT_TO_RIGHT = "left-to-right";
	public static final String ORIENTATION_RIGHT_TO_LEFT = "right-to-left";

	/**
	 * Names of the referenced data fields, or null when the spec omits them; a null sizeField
	 * gives every link weight 1.
	 */
	protected final String idField;
	private final String fromField;
	private final String toField;
	private final String sizeField;
	private final String nodeOrderField;
	/**
	 * Size a subclass reports through setPrefSize; when it fits inside the padded extent and the
	 * node count matches the row count, the next pass reuses the existing nodes and shapes instead
	 * of rebuilding them.
	 */
	private Dim preferredSize = null;
	/**
	 * Set at the start of each pass by makeElementShapes or setupLayersForSizing, then read by
	 * makeNodesAndLinks and setShapesToNodes during that same pass.
	 */
	private boolean nodesCached = false;

	/**
	 * Null until the first pass and after prepareForNewRows; rows with a NaN id get no node, so
	 * the length can be below the row count, and addDummyNodes can lengthen it.
	 */
	protected Node[] nodes;
	protected Link[] links;

	/**
	 * Never null after construction, because an absent spec list becomes an empty array, so the
	 * loops over it need no null check.
	 */
	private PositionOverrideSpec[] positionOverride;

	public AbstractGraphLayout(LayoutAdapter adapter)
	{
		super(adapter);

		final LayoutSpec spec = adapter.getSpec();

		idField = spec.id == null ? null : spec.id.$ref;
		fromField = spec.from == null ? null : spec.from.$ref;
		toField = spec.to == null ? null : spec.to.$ref;
		// The size spec is cast to FieldRefSpec, so any other spec type there throws
		// ClassCastException at construction.
		sizeField = spec.size == null ? null : ((FieldRefSpec) spec.size).$ref;
		nodeOrderField = spec.order == null ? null : spec.order.$ref;

		if (spec.positionOverride == null)
			this.positionOverride = new PositionOverrideSpec[0];
		else
			this.positionOverride = spec.positionOverride;

		nodes = null;
		links = null;

	}

	@Override
	public void prepareForNewRows(int rowCount)
	{
		// Dropping nodes and the preferred size makes the next cache test fail, because it needs
		// both, so fresh nodes are built.
		nodes = null;
		links = null;
		nodesCached = false;
		preferredSize = null;
	}

	@Override
	public String getDefaultOrientation()
	{
		// Directed subclasses default to top-to-bottom; all others return null.
		return directedAlgorithm() ? ORIENTATION_TOP_TO_BOTTOM : null;
	}

	public final int getNodesCount()
	{
		// Throws NullPointerException when called before a pass has built the nodes.
		return nodes.length;
	}

	public final int getLinksCount()
	{
		return links.length;
	}

	public final com.ibm.vis.engine.internal.grammar.layout.graph.Node[] getNodes()
	{
		return this.nodes;
	}

	public final com.ibm.vis.engine.internal.grammar.layout.graph.Link[] getLinks()
	{
		return this.links;
	}

	protected final Dim getPrefSize()
	{
		return preferredSize;
	}

	protected final void setPrefSize(Dim d)
	{
		preferredSize = d;
	}

	@Override
	public final List<Shape> makeElementShapes(int itemCount, Dim extent)
	{
		final ArrayList<Shape> shapes = new ArrayList<Shape>();

		// With no rows and no node layer there is nothing to draw, so an empty list is returned
		// before any extent check.
		if ((itemCount == 0) && !isNodeLayerDefined())
		{
			return shapes;
		}

		if (extent.getWidth() <= 0 || extent.getHeight() <= 0)
			throw new EngineException("Unable to layout graph within the area: " + extent.getWidth() + " x "
					+ extent.getHeight(), ErrorCode.ENGINE_LAYOUT_DOES_NOT_FIT, null);

		Rect paddedBounds = getPaddedBounds(extent);
		Dim paddedExtent = paddedBounds.getExtent();

		// Because NaN ids drop rows and dummy nodes add entries, nodes.length can differ from
		// itemCount, and any difference forces a rebuild.
		if (getPrefSize() != null && nodes != null && nodes.length == itemCount)
		{
			// If the preferred size of the nodes is already known and the
			// extent is sufficient, the existing nodes are reused
			if (getPrefSize().getHeight() <= paddedExtent.getHeight() && getPrefSize().getWidth() <= paddedExtent.getWidth())
				nodesCached = true;
			else
				nodesCached = false;
		}
		else
			nodesCached = false;
		// The padded bounds are published to shared layout info before the padding check, so they
		// are stored even when that check throws.
		adapter.getSharedLayoutInfo().setPaddedBounds(paddedBounds);
		if ((paddedExtent.getWidth() <= 0) || (paddedExtent.getHeight() <= 0))
			throw new EngineException("Unable to layout graph due to excessive padding.",
					ErrorCode.ENGINE_LAYOUT_DOES_NOT_FIT, null);

		if (adapter.hasListeners())
			adapter.logInfo("Graph layout starting", null, null);
		makeNodesAndLinks(itemCount);
		if (adapter.hasListeners())
		{
			adapter.logInfo("Graph layout built nodes", "nodeCount", nodes.length);
			adapter.logInfo("Graph layout built links", "linkCount", links.length);
		}

		if (itemCount == 1 && !isNodeLayerDefined())
		{
            // A single node is placed at the center of the padded bounds
            if (nodes.length > 0 && !nodes[0].isDummy() && !nodes[0].isNodePruned()) {
                //Set up layout info
                Range[] layout = new Range[1];
                int[] layoutOrder = new int[1];
                HashMap<Number, Integer> layoutInfo = new HashMap<Number, Integer>();

                // These are fractions of the full extent, with y flipped so that 0 is the bottom.
                // For an extent of 200 x 100 and padded bounds at (10, 10) sized 180 x 80, avgX =
                // (10 + 90) / 200 = 0.5 and avgY = 1 - (10 + 40) / 100 = 0.5.
                double avgX = (paddedBounds.getX() + paddedBounds.getWidth() / 2) / extent.getWidth();
                double avgY = 1 - (paddedBounds.getY() + paddedBounds.getHeight() / 2) / extent.getHeight();

                // Coordinates go in y, x order, as in setShapesToNodes; row 0 is the only row
                // here.
                shapes.add(adapter.makeItemAtSimpleCoordinates(new double[] { avgY, avgX }, 0, needsAestheticsPreApplied()));

                //Save layer info for user interactions
                layout[0] = new Range(0, 1);
                layoutOrder[0] = 1;
                layoutInfo.put(nodes[0].getId(), nodes[0].getLayer());

                SharedLayoutInfo sli = adapter.getSharedLayoutInfo();
                sli.setLayerInfo(layout, layoutOrder, layoutInfo);

            }
			return shapes;
		}

		// Node sizes from setShapesToNodes and overrides from positionNodesManually must be in
		// place before layoutNodes runs; finishSetup then rescales and emits what it produced.
		setShapesToNodes(paddedExtent);
		positionNodesManually();
		layoutNodes(paddedExtent);
		finishSetup(extent, shapes, paddedExtent, paddedBounds);

		return shapes;
	}

	/**
	 * Runs the same pipeline as makeElementShapes but calls setupNodeLayering in place of
	 * layoutNodes and returns no shapes. It also passes the full extent to that hook, not the
	 * padded one.
	 */
	public void setupLayersForSizing(int itemCount, Dim extent) 
	{
		if ((itemCount == 0) && !isNodeLayerDefined())
			return;

		final ArrayList<Shape> shapes = new ArrayList<Shape>();

		if (extent.getWidth() <= 0 || extent.getHeight() <= 0)
			throw new EngineException("Unable to layout graph within the area: " + extent.getWidth() + " x "
					+ extent.getHeight(), ErrorCode.ENGINE_LAYOUT_DOES_NOT_FIT, null);

		Rect paddedBounds = getPaddedBounds(extent);
		Dim paddedExtent = paddedBounds.getExtent();

		if (getPrefSize() != null && nodes != null && nodes.length == itemCount)
		{
			if (getPrefSize().getHeight() <= paddedExtent.getHeight() && getPrefSize().getWidth() <= paddedExtent.getWidth())
				nodesCached = true;
			else
				nodesCached = false;
		}
		else
			nodesCached = false;
		adapter.getSharedLayoutInfo().setPaddedBounds(paddedBounds);
		if ((paddedExtent.getWidth() <= 0) || (paddedExtent.getHeight() <= 0))
			throw new EngineException("Unable to layout graph due to excessive padding.",
					ErrorCode.ENGINE_LAYOUT_DOES_NOT_FIT, null);

		if (adapter.hasListeners())
			adapter.logInfo("Graph layout starting", null, null);
		
		makeNodesAndLinks(itemCount);
		if (adapter.hasListeners())
		{
			adapter.logInfo("Graph layout built nodes", "nodeCount", nodes.length);
			adapter.logInfo("Graph layout built links", "linkCount", links.length);
		}

		if (itemCount == 1 && !isNodeLayerDefined())
		{
            // A single node is placed at the center of the padded bounds
            if (nodes.length > 0 && !nodes[0].isDummy() && !nodes[0].isNodePruned()) {
                //Set up layout info
                Range[] layout = new Range[1];
                int[] layoutOrder = new int[1];
                HashMap<Number, Integer> layoutInfo = new HashMap<Number, Integer>();

                double avgX = (paddedBounds.getX() + paddedBounds.getWidth() / 2) / extent.getWidth();
                double avgY = 1 - (paddedBounds.getY() + paddedBounds.getHeight() / 2) / extent.getHeight();

                shapes.add(adapter.makeItemAtSimpleCoordinates(new double[] { avgY, avgX }, 0, needsAestheticsPreApplied()));

                //Save layer info for user interactions
                layout[0] = new Range(0, 1);
                layoutOrder[0] = 1;
                layoutInfo.put(nodes[0].getId(), nodes[0].getLayer());

                SharedLayoutInfo sli = adapter.getSharedLayoutInfo();
                sli.setLayerInfo(layout, layoutOrder, layoutInfo);
			}
			return;
        }

        setShapesToNodes(paddedExtent);
        positionNodesManually();
        setupNodeLayering(extent);

		finishSetup(extent, shapes, paddedExtent, paddedBounds);
	}
	
	/**
	 * Final stage of both passes: dim is the padded extent used for rescaling, paddedBounds places
	 * the normal nodes, and areaToFillWithinPadding is the full area used for overridden nodes.
	 */
	private void finishSetup(Dim areaToFillWithinPadding, final ArrayList<Shape> shapes, Dim dim,	Rect paddedBounds) {
		// This subclass hook, a no-op here, runs before placeInExtent, so any link changes it
		// makes are included in the routing remap.
		restoreLinkData();
		placeInExtent(dim); // scale placement to fit extent

		for (Node n : nodes)
		{
			// Dummy and pruned nodes never produce a shape; overridden nodes are skipped here and
			// added by the loop below instead.
			if (n.isDummy() || n.isNodePruned() || n.positionSpecified())
				continue;
			// Place each node in its spot within the padded extent
			Shape s = n.getShape();
			applyBoundedAffineTransform(s, 1, n.getX(), 1, n.getY(), paddedBounds, n);
			shapes.add(s);
		}

		// Place the manually positioned nodes as they were specified
		for (PositionOverrideSpec ns : positionOverride)
		{
			Node n = null;
			// The override's node value is compared with each node's row, not its id. The first
			// match wins, and an override that matches nothing adds no shape.
			int node = ns.node.intValue();
			for (int i = 0; n == null && i < nodes.length; i++)
			{
				if (nodes[i].getRow() == node)
				{
					n = nodes[i];
				} 
			}
			
			if (n != null)
			{
				n.moveToSpecifiedPosition();
				Shape s = n.getShape();
				// Overridden nodes are mapped into a rect built from the full area rather than the
				// padded bounds, so their specified coordinates are fractions of the whole extent.
				applyBoundedAffineTransform(s, 1, n.getX(), 1, n.getY(), Rect.makeRectFromDim(areaToFillWithinPadding), n);
				shapes.add(s);
			}
		}
	}
	
	/**
	 * A subclass returning true stops zero or one rows from short-circuiting, so the full pipeline
	 * runs.
	 */
	protected boolean isNodeLayerDefined()
	{
		return false;
	}
	
	protected void restoreLinkData() {
		// nothing to do here
	}
	
	/**
	 * Width and height are stored as fractions of dim, so a shape 20 units wide in a 200-wide
	 * extent gives 0.1. Cached nodes keep their shapes and are only remeasured; otherwise each
	 * node gets a new shape made at its current y, x for its row. Dummy nodes are skipped either
	 * way.
	 */
	protected void setShapesToNodes(Dim dim) {
		// set node placement information to node shapes
		if (nodesCached)
		{
			for (int i = 0; i < nodes.length; i++)
			{
				if (nodes[i].isDummy())
					continue;
				nodes[i].setWidth(nodes[i].getShape().getBounds().getExtent().getWidth() / dim.getWidth());
				nodes[i].setHeight(nodes[i].getShape().getBounds().getExtent().getHeight() / dim.getHeight());
			}
		}
		else
		{
			for (int i = 0; i < nodes.length; i++)
			{
				if (nodes[i].isDummy())
					continue;
				final Shape s = adapter.makeItemAtSimpleCoordinates(new double[]{nodes[i].getY(), nodes[i].getX()},
						nodes[i].getRow(), needsAestheticsPreApplied());
				nodes[i].setShape(s);
				nodes[i].setWidth(s.getBounds().getExtent().getWidth() / dim.getWidth());
				nodes[i].setHeight(s.getBounds().getExtent().getHeight() / dim.getHeight());
			}
		}
	}
	
	/**
	 * Callers pass 1 for a1 and a2. The offsets move the shape's center to paddedBounds.x + v1 *
	 * width and, with y flipped, to paddedBounds.y + (1 - v2) * height. For example, with bounds x
	 * 10 and width 180, v1 0.5, and a shape at x 40 with width 20, the offset is 0.5 * 180 + 10 -
	 * 40 - 10 = 50, which moves the center from 50 to 100.
	 */
	protected void applyBoundedAffineTransform(Shape s, double a1, double v1, double a2, double v2, Rect paddedBounds, Node n) {
		// Place each node in its spot within the padded extent
		final Rect r = s.getBounds();
		s.affine(a1, v1 * paddedBounds.getWidth() + paddedBounds.getX() - r.getX() - r.getWidth() / 2, a2, (1 - v2)
				* paddedBounds.getHeight() + paddedBounds.getY() - r.getY() - r.getHeight() / 2, false);
	}

	protected final boolean linksWeighted()
	{
		return sizeField != null;
	}

	/**
	 * Records each overridden row in shared layout info and gives its node the specified x and y,
	 * which finishSetup applies later. The nodes must already be built.
	 */
	public void positionNodesManually()
	{
		final SharedLayoutInfo s = adapter.getSharedLayoutInfo();

		for (PositionOverrideSpec ns : positionOverride)
		{
			int node = ns.node.intValue();
			// Overrides whose row has no node are silently ignored. The value is matched
			// against the row, as in finishSetup.
			Node n = null;
			for (int i = 0; n == null && i < nodes.length; i++)
			{
				if (nodes[i].getRow() == node)
					n = nodes[i];
			}
			if (n == null)
            {
				continue;
            }
			//If there's a position override,
			//save the fact that this graph has been manually positioned
			s.setManuallyPositioned(node);
			n.specifyPosition(ns.x.doubleValue(), ns.y.doubleValue());
		}
	}

	protected abstract void layoutNodes(Dim paddedExtent);
	
	protected abstract void setupNodeLayering(Dim paddedExtent);

	/**
	 * Reused nodes get fresh, empty fan lists and are re-indexed by id, so links are rebuilt on
	 * every pass even when nodes are cached. Index 0 collects links leaving a node and index 1
	 * links arriving, as createLink fills them.
	 */
	protected void makeNodesAndLinks(int itemCount)
	{
		final HashMap<Number, Node> idToNode = new HashMap<Number, Node>();

		if (nodesCached)
		{
			for (int i = 0; i < nodes.length; i++)
			{
				idToNode.put(nodes[i].getId(), nodes[i]);

				ArrayList<Link> nodeIn = new ArrayList<Link>();
				ArrayList<Link> nodeOut = new ArrayList<Link>();

				ArrayList<Link>[] fans = new ArrayList[]{nodeIn, nodeOut};
				nodes[i].setInfo(fans);
			}
		}
		else
		{
			this.nodes = makeNodes(itemCount, new ArrayList<Node>(), idToNode);
		}
		// Each row is one candidate link, read from the from and to field values.
		this.links = makeLinks(adapter.getAllFieldValuesAsNumeric(fromField), adapter.getAllFieldValuesAsNumeric(toField),
				idToNode);
	}

	/**
	 * Create links based on the collected fromIds and toIds Populates the fan
	 * info for the nodes
	 * 
	 * @return array of Link
	 */
	private Link[] makeLinks(double[] fromIds, double[] toIds, HashMap<Number, Node> idToNode)
	{
		final ArrayList<Link> linksList = new ArrayList<Link>();

		// If either field yields null, no link is made and an empty array is returned without
		// converting the nodes' fan info.
		if (fromIds != null && toIds != null)
		{
			for (int i = 0; i < fromIds.length; i++)
			{
				createLink(i, fromIds, toIds, idToNode, linksList);
			}

			// reorderLinks sees the full list before the fans become arrays, but the per-node fan
			// lists were already filled in createLink order.
			reorderLinks(linksList);
			populateNodeLinkInfo();
		}

		return linksList.toArray(new Link[linksList.size()]);
	}

	protected void reorderLinks(ArrayList<Link> links)
	{
		// default impl = no-op
	}

	/**
	 * Turns each node's two fan lists into outLink (index 0) and inLink (index 1) arrays, then
	 * clears the info. Every entry in nodes must still carry the two-list array set by makeNodes
	 * or makeNodesAndLinks.
	 */
	protected void populateNodeLinkInfo()
	{
		for (Node n : nodes)
		{
			@SuppressWarnings("unchecked")
			ArrayList<Link>[] fans = (ArrayList<Link>[]) n.getInfo();

			n.setOutLink(fans[0].toArray(new Link[fans[0].size()]));
			n.inLink = fans[1].toArray(new Link[fans[1].size()]);

			n.setInfo(null);
		}
	}

	protected Link createLink(int row, double[] fromIds, double[] toIds, HashMap<Number, Node> idToNode,
			ArrayList<Link> linksList)
	{
		// Unweighted graphs give every link weight 1.
		double weight = 1;
		if (sizeField != null)
		{
			// if a link lacks weight, it gets skipped
			weight = adapter.getFieldNumericValue(sizeField, row);
			// A NaN, zero or negative weight drops the row without a warning.
			if (Double.isNaN(weight) || weight <= 0)
				return null;
		}

		// If two rows share an id, the map holds the later node, so links attach to it and the
		// earlier node gets none.
		Node from = idToNode.get(fromIds[row]);
		Node to = idToNode.get(toIds[row]);

		// Self-links are dropped silently; pruned links are still created and only flagged.
		if (from != null && to != null && from != to)
		{
			Link link = new Link(from, to);
			link.setRow(row);
			link.setWeight(weight);
			if (adapter.isLinkPruned(fromIds[row], toIds[row]))
			{
				link.setLinkPruned(true);
			}
			@SuppressWarnings("unchecked")
			ArrayList<Link>[] fromInfo = (ArrayList<Link>[]) from.getInfo();
			fromInfo[0].add(link);
			@SuppressWarnings("unchecked")
			ArrayList<Link>[] toInfo = (ArrayList<Link>[]) to.getInfo();
			toInfo[1].add(link);
			linksList.add(link);
			return link;
		}

		// only report error if invalid ids used (not if self referencing)
		if (from == null && adapter.hasListeners())
		{
			adapter.logWarn("Could not find from node for link", "link #", row);
		}
		if (to == null && adapter.hasListeners())
		{
			adapter.logWarn("Could not find to node for link", "link #", row);
		}
		return null;
	}

	private Node[] makeNodes(int itemCount, final List<Node> nodeList, final HashMap<Number, Node> idToNode)
	{
		for (int i = 0; i < itemCount; i++)
		{
			// Each row with a numeric id becomes one node that keeps its row index. NaN ids are
			// skipped, so a node's row and its array index can differ.
			final double id = adapter.getFieldNumericValue(idField, i);
			if (!Double.isNaN(id))
			{
				final Node node = new Node(i);
				final ArrayList<Link>[] fans = new ArrayList[]{new ArrayList<Link>(), new ArrayList<Link>()};
				node.setInfo(fans);
				node.setId(id);
				node.setOrientation(adapter.isSwapXY(), adapter.isReflectY());
				// Without an order field the order is null; with one, a row lacking a value gives
				// NaN.
				Double nodeOrder = nodeOrderField == null ? null : Double.valueOf(adapter
						.getFieldNumericValue(nodeOrderField, i));
				node.setOrder(nodeOrder);
				idToNode.put(id, node);

				nodeList.add(node);
				
                // Pruned nodes stay in the array and the map so links to them still form; later
                // stages skip them when emitting shapes.
                if(adapter.isNodePruned(id)){
                    node.setNodePruned(true);
                }
			}
		}

		return nodeList.toArray(new Node[nodeList.size()]);
	}

	protected boolean directedAlgorithm()
	{
		return false;
	}

	/**
	 * Two remaps happen here. refitNodes stretches node positions so the extremes sit half a node
	 * in from each edge. Each link's routing points are then remapped from the same node ranges
	 * into a span inset by half the adapter's element size. For example, an element 20 wide in a
	 * 200-wide extent gives x = 0.05, so route x spans 0.05 to 0.95, and a point at the middle of
	 * the node x range lands at 0.5.
	 */
	protected void placeInExtent(Dim extent)
	{
		// normalize values once again, in case spread result is underutilizing
		// nodes
		// this will not affect values that already fill the space
		final Range xrange = getAcrossRange(nodes);
		final Range yrange = getDownRange(nodes);

		refitNodes(nodes, xrange, yrange);

		SharedLayoutInfo sli = adapter.getSharedLayoutInfo();
		final Dim node = adapter.getElementSize();
		final double x = (node.getWidth() / 2) / extent.getWidth();

		final double y = (node.getHeight() / 2) / extent.getHeight();
		final Range xr = new Range(x, 1 - x);
		final Range yr = new Range(y, 1 - y);

		for (Link l : links)
		{
			// Routing is keyed by the row pair of the link's end nodes, and the remapped points
			// are written back under the same pair.
			Point[] p = sli.getRoutingInfo(l.getFrom().getRow(), l.getTo().getRow());
			ArrayList<Point> combined = new ArrayList<Point>();
			for (Point point : p)
			{
				final double px = xr.fromZeroOne(xrange.toZeroOne(point.getX()));
				final double py = yr.fromZeroOne(yrange.toZeroOne(point.getY()));
				combined.add(new Point(px, py));
			}
			sli.addRoutingInfo(l.getFrom().getRow(), l.getTo().getRow(), combined, null);
		}
	}

	/**
	 * Retrieve the range of the vertical axis, where the y-range of each node
	 * is encompassed in the result.
	 * 
	 * @param nodes
	 * @return
	 */
	protected Range getDownRange(Node[] nodes)
	{
		Range res = null;
		for (Node n : this.nodes)
		{
			if (res == null)
				res = new Range(n.getY(), n.getY());
			else
				res = res.unionValue(n.getY());
		}
		return res;
	}

	/**
	 * Retrieve the range of the horizontal axis, where x-range of each node is
	 * encompassed in the result.
	 * 
	 * @param nodes
	 * @return
	 */
	protected Range getAcrossRange(Node[] nodes)
	{
		Range res = null;
		// Dummy and pruned nodes count too; the result is null when there are no nodes.
		for (Node n : nodes)
		{
			if (res == null)
				res = new Range(n.getX(), n.getX());
			else
				res = res.unionValue(n.getX());
		}
		return res;
	}

	/**
	 * Rescale the node positions so that the given ranges map onto the unit
	 * interval, inset by half of each node's size, in both the horizontal and
	 * vertical axes.
	 * 
	 * @param nodes
	 * @param overallRangeX
	 * @param overallRangeY
	 */
	protected void refitNodes(Node[] nodes, Range overallRangeX, Range overallRangeY)
	{
		// The inset is per node: a node of width 0.1 gives an offset of 0.05, so the minimum x
		// maps to 0.05 and the maximum to 0.95; larger nodes get a narrower span.
		for (Node n : nodes)
		{
			double actualNodeXOffset = n.getWidth() / 2;
			double actualNodeYOffset = n.getHeight() / 2;
			// Under swapXY the layout axes cross the shape's width and height, so the offsets are
			// exchanged.
			if (adapter.isSwapXY())
			{
				double temp = actualNodeXOffset;
				actualNodeXOffset = actualNodeYOffset;
				actualNodeYOffset = temp;
			}

			final Range xr = new Range(actualNodeXOffset, 1 - actualNodeXOffset);
			final Range yr = new Range(actualNodeYOffset, 1 - actualNodeYOffset);
			n.setX(xr.fromZeroOne(overallRangeX.toZeroOne(n.getX())));
			n.setY(yr.fromZeroOne(overallRangeY.toZeroOne(n.getY())));

		}
	}

	@Override
	public boolean needsAestheticsPreApplied()
	{
		return true;
	}

	@Override
	public boolean isGraph()
	{
		return true;
	}

	/**
	 * Add the defined dummy nodes to the nodes list.
	 * 
	 * @param dummyNodes
	 */
	public void addDummyNodes(Node[] dummyNodes)
	{
		// Null is ignored; otherwise nodes is replaced by a new array with the dummies after the
		// existing nodes, so real nodes keep their indices.
		if (dummyNodes != null)
		{
			List<Node> newNodes = new ArrayList<Node>();
			Node[] allNodes = getNodes();
			for (Node n : allNodes)
			{
				newNodes.add(n);
			}

			for (Node n : dummyNodes)
			{
				newNodes.add(n);
			}

			// update the nodes.
			this.nodes = newNodes.toArray(new Node[newNodes.size()]);
		}

	}

	/**
	 * Check whether the network reachable from <code>node</code> is acyclic.
	 * If a cycle is found, raise an exception.
	 * 
	 * @param node
	 *            the node currently being visited.
	 */
	protected void checkForCycle(Node node)
	{
		// The set holds only the current path from node, because visitChildren removes each child
		// after returning. A child reached by two separate paths is therefore not a cycle; only
		// one that reappears on its own path is.
		Set<Node> visited = new HashSet<Node>();
		visited.add(node);

		visitChildren(node, visited);
	}

	/**
	 * Visit the children of <code>node</code>. If a child has already been
	 * visited, the cycle has been found. A <code>EngineException</code> is
	 * thrown.
	 * 
	 * @param node
	 * @param visisted
	 */
	protected void visitChildren(Node node, Set<Node> visisted)
	{
		// Recursion depth equals the longest path, and a shared subgraph is walked again for each
		// path that leads to it.
		for (Node child : node.getChildren())
		{
			if (visisted.contains(child))
			{
				throw new EngineException("Cannot create a fishbone graph. Data is cyclic.", ErrorCode.DATA_INVALID, null);
			}
			visisted.add(child);
			visitChildren(child, visisted);
			visisted.remove(child);
		}
	}
}
