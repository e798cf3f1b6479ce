/*
 * Lays out a graph in layers. The constructor picks node placement algorithms by id through the
 * extension manager, and picks layer assignment from a spec data field or from the graph
 * structure. prepareLayer reverses links to break cycles, assigns layers, optionally wraps rows
 * into swim lanes, splits links that span several layers with dummy nodes, and groups nodes by
 * layer. placeInExtent positions the nodes, applies reflection and axis swapping, and then folds
 * each dummy chain back into routing points on one direct link. The fields nodes, links, layers
 * and layerCount are reassigned at each step, so layers must be rebuilt whenever nodes change.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Insets;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.spec.internal.LayoutSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements directed acyclic graph layout.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/graphLayoutsLayer")
public class DAG extends AbstractGraphLayout {


	/**
	 * Upper limit for the gap between nodes.
	 */
	private static final int MAX_GAP_SIZE = 100;

	/**
	 * Nodes grouped by layer, where entry i holds the nodes whose getLayer() is i; rebuilt by
	 * computeLayerArrays after every change to nodes.
	 */
	Node[][] layers;
	/**
	 * Number of layers, set by layer assignment or by row wrapping; it sizes the layers array.
	 */
	private int layerCount;
	private final CycleRemovalAlgorithm cycleRemovalAlgorithm;
	private DAGLayerAssignmentAlgorithm layerAssignmentAlgorithm;
	private final DAGCrossingReductionAlgorithm crossingReductionAlgorithm;
	private final DAGNodePlacementAlgorithm horizontalNodePlacementAlgorithm;
	private final DAGNodePlacementAlgorithm verticalNodePlacementAlgorithm;
	/**
	 * True only while getPreferredSize runs, so that removeDummyNodes keeps pruned nodes during
	 * sizing.
	 */
	private boolean isAutosizing = false;

	/**
	 * Constructs directed acyclic graph layout.
	 */
	public DAG(final LayoutAdapter adapter) {
		super(adapter);
		// Extensions are registered first so that the two newInstance lookups below can resolve
		// the placement ids.
		DefaultDAGExtensions.registerExtensions();
		final LayoutSpec spec = adapter.getSpec();

		final String horizontalPlacementId = spec.nodePlacement;
		horizontalNodePlacementAlgorithm = (DAGNodePlacementAlgorithm) RAVEExtensionManager.INSTANCE
				.newInstance(horizontalPlacementId, adapter);

		final String verticalPlacementId = spec.layerPlacement;
		// The layer placement id "centered" also switches the adapter to centered layer placement,
		// besides selecting the algorithm.
		adapter.setCenteredLayerPlacement(verticalPlacementId
				.equals("centered"));
		verticalNodePlacementAlgorithm = (DAGNodePlacementAlgorithm) RAVEExtensionManager.INSTANCE
				.newInstance(verticalPlacementId, adapter);

		// Without a layer field reference in the spec, layers come from the graph structure;
		// otherwise they are read from the data field.
		if ((spec.layer == null ? null : spec.layer.$ref) == null) {

			layerAssignmentAlgorithm = new LongestDistanceToTerminal();
		} else {
			if (adapter.getSpec().layer != null) {
				final Range fieldRange = adapter.getFieldRange(adapter.getSpec().layer.$ref);
				// A field whose minimum is negative is rejected; a null range passes the check.
				if ((fieldRange != null) && (fieldRange.getMin() < 0.)) {
					throw new EngineException("layer field may not have negative values",
							ErrorCode.DATA_CONVERSION, adapter.getSpec().layer.$ref);
				}
			}
			layerAssignmentAlgorithm = new AssignLayerFromSpec(adapter);
		}

		cycleRemovalAlgorithm = new DefaultCycleRemovalAlgorithm(adapter);
		crossingReductionAlgorithm = new DefaultDAGCrossingReductionAlgorithm(adapter);
	}

	@Override
	protected boolean directedAlgorithm() {
		return true;
	}

	@Override
	public boolean respectsTransforms() {
		return false;
	}

	@Override
	protected void layoutNodes(final Dim dim) {
		prepareLayer();

		// The graph is built after prepareLayer, so it wraps the arrays that already include the
		// dummy nodes.
		final Graph graph = new Graph(nodes, links);

		crossingReductionAlgorithm.layout(graph, layers);

		// The returned list holds the new node array at index 0 and the link array at index 1;
		// layers is rebuilt because new dummy nodes were added.
		final List list = DAGInLayerLinkHandling.insertDummyNodesForLinksInLayers(adapter, layers,
				nodes, links);
		nodes = (Node[]) list.get(0);
		links = (Link[]) list.get(1);

		layers = computeLayerArrays();
	}

	@Override
	protected void setupNodeLayering(final Dim dim) {
		// Same sequence as layoutNodes, except that the crossing reduction step calls setupLayers
		// instead of layout.
		prepareLayer();

		final Graph graph = new Graph(nodes, links);

		crossingReductionAlgorithm.setupLayers(graph, layers);

		final List list = DAGInLayerLinkHandling.insertDummyNodesForLinksInLayers(adapter, layers,
				nodes, links);
		nodes = (Node[]) list.get(0);
		links = (Link[]) list.get(1);

		layers = computeLayerArrays();
	}

	private void prepareLayer() {
		final Graph graph = new Graph(nodes, links);

		// Must run before insertDummyNodes, which copies the from and to parts onto the first and
		// last links of each split chain.
		setLinkTargeting();

		// The default algorithm reverses one link of each cycle it finds, so layer assignment
		// works on an acyclic graph.
		cycleRemovalAlgorithm.removeCycles(graph);
		layerCount = layerAssignmentAlgorithm.assignLayers(graph);
		// With swim lane wrapping, the row count from the wrapper replaces the layer count.
		if (nodeWrappingRequired()) {
			final DefaultDAGNodeWrappingAlgorithm nodeWrapper = new DefaultDAGNodeWrappingAlgorithm(
					adapter);
			layerCount = nodeWrapper.assignRows(graph);
		}

		// The arrays are read back from the graph so that later steps work on what the algorithms
		// left there.
		nodes = graph.nodes;
		links = graph.links;

		// Dummy nodes have to exist before the layer arrays are built, otherwise they would be
		// missing from layers.
		insertDummyNodes();

		layers = computeLayerArrays();
	}

	@Override
	protected boolean isNodeLayerDefined() {
		return layerAssignmentAlgorithm instanceof AssignLayerFromSpec;
	}

	/**
	 * Sets the named attachment parts on each link from the spec's attachment point.
	 */
	private void setLinkTargeting() {
		final AttachmentPoint attachmentPoint = new AttachmentPoint(adapter, adapter.getSpec().attachmentPoint);

		// When neither attachment point is named, the link parts are left unchanged.
		if (!attachmentPoint.isInPointNamed() && !attachmentPoint.isOutPointNamed()) {
			return;
		}

		for (final Link link : links) {
			final int row = link.getRow();
			// Links with a negative row are skipped, because no name can be looked up for them.
			if (row < 0) {
				continue;
			}
			if (attachmentPoint.isOutPointNamed()) {
				link.setFromPart(attachmentPoint.getOutName(row));
			}
			if (attachmentPoint.isInPointNamed()) {
				link.setToPart(attachmentPoint.getInName(row));
			}
		}
	}

	@Override
	public void prepareForNewRows(final int numRows) {
		super.prepareForNewRows(numRows);
		// Computes and caches the preferred size for the new rows.
		getPreferredSize(numRows);
	}

	@Override
	public Dim getPreferredSize(final int numRows) {
		isAutosizing = true;
		try {
			// A cached size is returned as is; the finally block still clears isAutosizing.
			if (getPrefSize() != null) {
				return getPrefSize();
			}

			// Lays out into a large 5000 by 5000 extent purely to measure the nodes.
			setupLayersForSizing(numRows, new Dim(5000.f, 5000.f));

			setPrefSize(getPreferredSizeOfDAG());
			return getPrefSize();
		} finally {
			isAutosizing = false;
		}
	}

	private Dim getPreferredSizeOfDAG() {
		// Without layers the fallback is 400 by 400, with no padding added.
		if (layers == null) {
			return new Dim(400, 400);
		}

		final Dim nodesGap = getNodesGap();

		double globalLW = 0.;
		double totalLW = 0.;
		double totalX = 0.;

		for (final Node[] layer : layers) {
			double linearWidthThisLayer = 0.;
			double layerW = 0.;
			// The gap below each layer starts from the node gap height and is widened for
			// same-layer links.
			final double layerGap = getLayerGap(layer, nodesGap.getHeight());
			for (final Node element : layer) {
				// With swapped axes, extent within a layer runs along node height and layer
				// thickness comes from node width.
				if (getAdapter().isSwapXY()) {
					linearWidthThisLayer += element.getCurrentBounds().getHeight() + nodesGap
							.getHeight();
					layerW = Math.max(layerW, element.getCurrentBounds().getWidth());
				} else {
					linearWidthThisLayer += element.getCurrentBounds().getWidth() + nodesGap
							.getWidth();
					layerW = Math.max(layerW, element.getCurrentBounds().getHeight());
				}
			}
			// A layer of zero thickness borrows the first nonzero thickness seen; for thicknesses
			// 0, 30, 0 the first stays 0 and the third becomes 30.
			if ((globalLW == 0.) && (layerW != 0.)) {
				globalLW = layerW;
			} else if (layerW == 0.) {
				layerW = globalLW;
			}
			totalX = Math.max(totalX, linearWidthThisLayer);
			totalLW += layerW + layerGap;
		}
		// Both sides are at least 400. Extra margin is a quarter of the gap height for a single
		// layer, half otherwise; for example totalLW 500 with gap height 40 gives 520.
		final double globalX = Math.max(400., totalX);
		final double globalY;
		if (layers.length == 1) {
			globalY = Math.max(400., totalLW + nodesGap.getHeight() / 4.);
		} else {
			globalY = Math.max(400., totalLW + nodesGap.getHeight() / 2.);
		}
		// Width and height are swapped back so the result matches the displayed orientation.
		if (getAdapter().isSwapXY()) {
			return getExpandedBounds(new Dim(globalY, globalX));
		}
		return getExpandedBounds(new Dim(globalX, globalY));
	}

	/**
	 * Determines node gap size based on the maximum extent of nodes assigned to the layout, and the
	 * stroke width of the links.
	 * 
	 * @return the gap size
	 */
	private Dim getNodesGap() {
		final double strokeWidth = getStrokeWidthFromStyle(adapter.getLinkStyle());
		// With stroke width 1 the padding is 18.4, so a 60 by 30 node gives a gap of 30 by 18.4;
		// each side is capped at MAX_GAP_SIZE.
		final double standardPadding = 10. + 2. * strokeWidth * 4.2;
		Dim gap = new Dim(standardPadding, standardPadding);
		for (final Node node : nodes) {
			gap.setWidth(Math.max(gap.getWidth(), node.getCurrentBounds().getWidth() / 2.));
			gap.setHeight(Math.max(gap.getHeight(), node.getCurrentBounds().getHeight() / 2.));
		}
		if (adapter.isSwapXY()) {
			gap = new Dim(gap.getHeight(), gap.getWidth());
		}

		gap.setWidth(Math.min(gap.getWidth(), MAX_GAP_SIZE));
		gap.setHeight(Math.min(gap.getHeight(), MAX_GAP_SIZE));
		return gap;
	}

	/**
	 * Returns the gap below a layer, widened for links that stay within the layer.
	 */
	private double getLayerGap(final Node[] layer, double layerGap) {
		// The widening grows with the highest same-layer level. Example: level 2 and stroke 1 give
		// padding 4, so the gap grows by 2 * (4 + 8) = 24.
		final double maxLevel = getMaxLevel(layer);
		if (maxLevel > 0.) {
			final double strokeWidth = getStrokeWidthFromStyle(adapter.getLinkStyle());
			final double standardPadding = maxLevel * strokeWidth * 2.;
			layerGap = layerGap + 2. * (standardPadding + Math.max(8., strokeWidth * 4.2));
		}
		return layerGap;
	}

	/**
	 * Returns the stroke width of the given link style, 1 if none is set.
	 */
	public static double getStrokeWidthFromStyle(final StyleSpec linkStyle) {
		double strokeWidth = 1.;
		if ((linkStyle != null) && (linkStyle.stroke != null)) {
			// Numeric widths are used directly and string widths are converted with UnitConverter;
			// any other value keeps the width of 1.
			if (BasicFactory.isNumber(linkStyle.stroke.width)) {
				strokeWidth = ((Number) linkStyle.stroke.width).doubleValue();
			} else if (BasicFactory.isString(linkStyle.stroke.width)) {
				strokeWidth = UnitConverter.convertLength(linkStyle.stroke.width, 1., 400.);
			}
		}
		return strokeWidth;
	}

	private Dim getExpandedBounds(final Dim originalBounds) {
		if (getAdapter().getSpec().padding == null) {
			return originalBounds;
		}
		// Insets are computed from the spec padding against the unpadded size and added to each
		// side.
		final Insets p = Insets.makeForStylePadding(getAdapter().getSpec().padding, originalBounds,
				originalBounds);
		return new Dim(originalBounds.getWidth() + p.getHorizontal(), originalBounds.getHeight()
				+ p.getVertical());
	}

	private boolean nodeWrappingRequired() {
		// Wrapping requires swimLanes, its id and its maxRowValue all to be set.
		return ((adapter.getSpec().swimLanes != null) && (adapter.getSpec().swimLanes.id != null) && (adapter
				.getSpec().swimLanes.maxRowValue != null));
	}

	@Override
	protected void placeInExtent(final Dim dim) {

		final Dim d;
		// Placement algorithms work in unswapped space; the coordinates are swapped back after
		// placement.
		if (adapter.isSwapXY()) {
			d = new Dim(dim.getHeight(), dim.getWidth());
		} else {
			d = dim;
		}

		horizontalNodePlacementAlgorithm.layoutNodes(layers, d);

		// Same-layer dummies get levels, which are then halved with integer division (5 becomes 2)
		// before vertical placement reads them.
		DAGInLayerLinkHandling.assignLevelToDummyNodesInSameLayer(layers, links);
		for (final Node n : nodes) {
			if (n.isDummy()) {
				// Dummy node info is expected to be a DAGNodeInfoSameLayer or null.
				final DAGNodeInfoSameLayer nodeInfo = (DAGNodeInfoSameLayer) n.getInfo();
				if (nodeInfo != null) {
					final int level = nodeInfo.getLevel() / 2;
					nodeInfo.setLevel(level);
				}
			}
		}

		verticalNodePlacementAlgorithm.layoutNodes(layers, d);

		// Mirrors each y value about 0.5, so 0.2 becomes 0.8.
		if (adapter.isReflectY()) {
			// flip the Y values
			for (final Node[] layer : layers) {
				for (final Node element : layer) {
					element.setY(1.0 - element.getY());
				}
			}
		}

		// The x and y swap happens after reflection, so reflection always acts on the layer axis.
		if (adapter.isSwapXY()) {
			for (final Node[] layer : layers) {
				for (final Node element : layer) {
					final double x = element.getX();
					element.setX(element.getY());
					element.setY(x);
				}
			}
		}

		// Needs the unswapped dim to turn element size into coordinate offsets.
		removeDummyNodes(dim);
	}

	/**
	 * Split links over multiple layers.
	 */
	private void insertDummyNodes() {
		// The nodes are copied into a list so that dummies can be appended after the real nodes.
		final List nodeList = new ArrayList();
		for (final Node node : nodes) {
			nodeList.add(node);
		}
		final List linkList = new ArrayList();
		for (final Link link : links) {
			// Links spanning one layer or less are kept unchanged; longer ones are replaced by a
			// chain.
			if (link.getSpan() > 1) {
				divideLink(nodeList, linkList, link);
			} else {
				linkList.add(link);
			}
		}
		nodes = (Node[]) nodeList.toArray(new Node[nodeList.size()]);
		links = (Link[]) linkList.toArray(new Link[linkList.size()]);
	}

	/**
	 * 
	 * Inserts one or more dummy nodes for this link.
	 */
	private void divideLink(final List nodeList, final List linkList, final Link link) {
		// For a link from layer 0 to layer 3, the first dummy goes in layer 1, the loop adds layer
		// 2, and the final link reaches layer 3. A link from 3 to 0 gives dummies in layers 2 and
		// 1.
		Node lastNode = makeFirstLink(nodeList, linkList, link);
		if (link.getFrom().getLayer() > link.getTo().getLayer()) {
			for (int layerNo = link.getFrom().getLayer() - 2; layerNo >= link.getTo().getLayer()
					+ 1; layerNo--) {
				lastNode = makeInteriorLink(nodeList, linkList, link, lastNode, layerNo);
			}
		} else {
			for (int layerNo = link.getFrom().getLayer() + 2; layerNo <= link.getTo().getLayer()
					- 1; layerNo++) {

				lastNode = makeInteriorLink(nodeList, linkList, link, lastNode, layerNo);
			}
		}
		makeFinalLink(linkList, link, lastNode);
	}

	/**
	 * Make the link from the original source node to the first dummy node.
	 */
	private Node makeFirstLink(final List nodeList, final List linkList, final Link link) {
		// The dummy id is the negated list size, so a list of 7 nodes gives id -7.
		final Node newNode = new Node(-nodeList.size());
		newNode.setOrientation(adapter.isSwapXY(), adapter.isReflectY());
		if (link.getFrom().getLayer() > link.getTo().getLayer()) {
			newNode.setLayer(link.getFrom().getLayer() - 1);
		} else {
			newNode.setLayer(link.getFrom().getLayer() + 1);
		}
		nodeList.add(newNode);
		final Link newLink = new Link(link.getFrom(), newNode);
		newLink.setFromPart(link.getFromPart());
		newLink.setReversed(link.isReversed());
		newLink.setLinkPruned(link.isLinkPruned());
		linkList.add(newLink);
		// The source now refers to the first chain link instead of the original link, which is not
		// added to linkList.
		link.getFrom().replaceOutlink(link, newLink);
		newNode.inLink = new Link[] { newLink };
		return newNode;
	}

	/**
	 * Make interior dummy node link.
	 */
	private Node makeInteriorLink(final List nodeList, final List linkList, final Link link,
			Node lastNode, final int layerNo) {
		final Node newNode = new Node(-nodeList.size());
		newNode.setOrientation(adapter.isSwapXY(), adapter.isReflectY());
		newNode.setLayer(layerNo);
		nodeList.add(newNode);
		final Link newLink = new Link(lastNode, newNode);
		newLink.setReversed(link.isReversed());
		newLink.setLinkPruned(link.isLinkPruned());
		linkList.add(newLink);
		// Each interior dummy ends up with exactly one in link and one out link, and
		// removeDummyNodes relies on this when it walks the chain.
		lastNode.setOutLink(new Link[] { newLink });
		newNode.setInLink(new Link[] { newLink });
		lastNode = newNode;
		return lastNode;
	}

	/**
	 * Make the final link from the last dummy node to the original target node.
	 */
	private void makeFinalLink(final List linkList, final Link link, final Node lastNode) {
		final Link newLink = new Link(lastNode, link.getTo());
		newLink.setToPart(link.getToPart());
		newLink.setReversed(link.isReversed());
		newLink.setLinkPruned(link.isLinkPruned());
		linkList.add(newLink);
		lastNode.setOutLink(new Link[] { newLink });
		// The target's in link is swapped for the final link, which completes the replacement of
		// the original link.
		link.getTo().replaceInlink(link, newLink);
	}

	/*
	 * This actually computes the points needed to lay out the link, and records them in the
	 * SharedLayoutInfo. It also removes the dummy nodes and links and reconstitutes the original
	 * graph.
	 */
	private void removeDummyNodes(final Dim dim) {

		final Dim elementSize = adapter.getElementSize();
		// Half the element size as a fraction of the extent; an element 20 wide in a 400 wide
		// extent gives 0.025.
		final Dim d = new Dim(elementSize.getWidth() / dim.getWidth() / 2., elementSize.getHeight()
				/ dim.getHeight() / 2.);
		final List keptLinks = new ArrayList();
		final List keptNodes = new ArrayList();
		for (final Node node : nodes) {
			// When autosizing, pruning of nodes is ignored.
			final boolean nodePruned = !isAutosizing && node.isNodePruned();
			if ((node != null) && !node.isDummy() && !nodePruned) {
				keptNodes.add(node);
			}
		}
		for (final Link link : links) {
			// Pruned links are dropped, along with any chain that starts with them.
			if (link.isLinkPruned()) {
				continue;
			}
			final boolean sameLayer = (link.getFrom().getLayer() == link.getTo().getLayer());
			// Chains are walked only from their first link, with a real source and a dummy target.
			// Links between two real nodes are kept as they are, and links starting at a dummy are
			// dropped.
			if (!link.getFrom().isDummy() && (link.getTo().isDummy())) {
				final List layoutPoints = new ArrayList();
				Link dummyLink = link;
				// Each pass adds the routing points around one dummy of the chain; the chain is then
				// replaced by one link from the real source to the real target.
				while (dummyLink.getTo().isDummy()) {
					Point point0 = null;
					Point point1 = null;
					// A same-layer link gets a single point per dummy, with NaN as x and the
					// dummy's level as y.
					if (sameLayer) {
						final DAGNodeInfoSameLayer nodeInfo = (DAGNodeInfoSameLayer) dummyLink
								.getTo().getInfo();
						point0 = new Point(Double.NaN, nodeInfo.getLevel());
					} else if (adapter.isSwapXY()) {
						if (adapter.isReflectY()) {
							point0 = new Point(dummyLink.getTo().getX() - d.getWidth(), dummyLink
									.getTo().getY());
							point1 = new Point(dummyLink.getTo().getX() + d.getWidth(), dummyLink
									.getTo().getY());
						} else {
							point0 = new Point(dummyLink.getTo().getX() + d.getWidth(), dummyLink
									.getTo().getY());
							point1 = new Point(dummyLink.getTo().getX() - d.getWidth(), dummyLink
									.getTo().getY());
						}
					} else {
						if (adapter.isReflectY()) {
							point0 = new Point(dummyLink.getTo().getX(), dummyLink.getTo().getY()
									- d.getHeight());
							point1 = new Point(dummyLink.getTo().getX(), dummyLink.getTo().getY()
									+ d.getHeight());
						} else {
							point0 = new Point(dummyLink.getTo().getX(), dummyLink.getTo().getY()
									+ d.getHeight());
							point1 = new Point(dummyLink.getTo().getX(), dummyLink.getTo().getY()
									- d.getHeight());
						}
					}
					layoutPoints.add(point0);
					if (point1 != null) {
						layoutPoints.add(point1);
					}

					// Moves on to the dummy's only out link, until the target is a real node.
					dummyLink = dummyLink.getTo().getOutLink()[0];
				}
				final Node from = link.getFrom();
				final Node to = dummyLink.getTo();
				final Link newLink = new Link(from, to);
				// Reversed links are recorded in their original direction, with source and target
				// rows swapped and the points in reverse order.
				if (link.isReversed()) {
					adapter.getSharedLayoutInfo().addRoutingInfo(to.getRow(), from.getRow(),
							reverse(layoutPoints), null);
				} else {
					adapter.getSharedLayoutInfo().addRoutingInfo(from.getRow(), to.getRow(),
							layoutPoints, null);
				}
				// The real end nodes now refer to the new direct link instead of the chain's first
				// and last links.
				from.replaceOutlink(link, newLink);
				to.replaceInlink(dummyLink, newLink);
				// Unlike the node check above, this check ignores isAutosizing, so a link to a
				// pruned node is dropped even while sizing.
				if (!from.isNodePruned() && !to.isNodePruned()) {
					keptLinks.add(newLink);
				}
			} else if (!link.getFrom().isDummy() && !link.getTo().isDummy()) {
				keptLinks.add(link);
			}
		}
		nodes = (Node[]) keptNodes.toArray(new Node[keptNodes.size()]);
		links = (Link[]) keptLinks.toArray(new Link[keptLinks.size()]);

		// Rebuilt so that layers contains only the kept real nodes.
		layers = computeLayerArrays();
	}

	private List<Point> reverse(final List<Point> list) {
		final List<Point> result = new ArrayList<Point>();
		for (final Point point : list) {
			// Inserting each point at the front produces the reversed order.
			result.add(0, point);
		}
		return result;
	}

	private Node[][] computeLayerArrays() {
		// Two passes per layer, one to count and one to fill, keep nodes in nodes order; a node
		// whose layer is outside 0 to layerCount - 1 appears in no layer.
		final Node[][] layers = new Node[layerCount][];
		for (int i = 0; i < layerCount; i++) {
			int nodeCount = 0;
			for (final Node n : nodes) {
				if ((n != null) && (n.getLayer() == i)) {
					nodeCount++;
				}
			}
			layers[i] = new Node[nodeCount];
			int index = 0;
			for (final Node n : nodes) {
				if ((n != null) && (n.getLayer() == i)) {
					layers[i][index++] = n;
				}
			}
		}
		return layers;
	}

	int getLayerCount() {
		return layerCount;
	}

	/**
	 * Returns the highest level of the dummy nodes on same-layer links leaving the specified
	 * <code>nodes</code>.
	 * 
	 * @param nodes
	 *            array of nodes.
	 * 
	 * @return highest level, or 0 if there is none.
	 */
	public static int getMaxLevel(final Node[] nodes) {
		// Only links that stay in one layer and end at a dummy count, and the dummy's info must be
		// a DAGNodeInfoSameLayer; nodes with a null outLink are skipped.
		int centralLevel = 0;
		for (final Node node : nodes) {
			if (node.outLink != null) {
				for (final Link link : node.outLink) {
					if ((link.getTo().getLayer() == link.getFrom().getLayer())
							&& link.getTo().isDummy()) {
						final DAGNodeInfoSameLayer nodeInfo = (DAGNodeInfoSameLayer) (link.getTo()
								.getInfo());
						centralLevel = Math.max(centralLevel, nodeInfo.getLevel());
					}
				}
			}
		}
		return centralLevel;
	}
}
