/*
 * Places graph nodes on integer grid cells, then improves the arrangement with pairwise swaps.
 * layoutNodes orders nodes by degree, sizes a grid to the extent's aspect ratio, and lists the
 * grid cells from the centre outward. initialPlacement puts each unplaced node on the most central
 * free cell and its neighbours on the nearest free cells around it. Free cells then become dummy
 * nodes, so doSwaps can move a node into an empty cell, scoring each trial by crossings and by
 * links that run along a grid line over other cells. gridPts is shared state that placement
 * shrinks, and a non-null node info marks a node not yet placed.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;

import java.util.ArrayList;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. Charting Toolkit\r\n\r\n(C) Copyright Example Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/graphLayoutsLayer")
public class GridGraphLayout extends AbstractGraphLayout {
	// the still empty grid locations, sorted from center out
	ArrayList<Point> gridPts;
	/**
	 * Spare columns and rows added to both grid dimensions; each one gives empty cells that swaps
	 * can move nodes into.
	 */
	protected int extraGrid = 0;

	public GridGraphLayout(LayoutAdapter adapter) {
		super(adapter);
	}

	/**
	 * For each in-link and out-link that lies along one grid column or row, adds floor(length -
	 * 0.5), the count of whole cells strictly between its ends: a vertical link of length 3 adds
	 * 2, and one of length 1 adds 0.
	 */
	int getGridOverlapCount(Node node) {
		int c = 0;
		for (Link link : node.inLink) {
			if (link.getFrom().getX() == link.getTo().getX()) {
				c += (int) Math.floor(Math.abs(link.getFrom().getY() - link.getTo().getY()) - 0.5);
			}
			if (link.getFrom().getY() == link.getTo().getY()) {
				c += (int) Math.floor(Math.abs(link.getFrom().getX() - link.getTo().getX()) - 0.5);
			}
		}
		for (Link link : node.getOutLink()) {
			if (link.getFrom().getX() == link.getTo().getX()) {
				c += (int) Math.floor(Math.abs(link.getFrom().getY() - link.getTo().getY()) - 0.5);
			}
			if (link.getFrom().getY() == link.getTo().getY()) {
				c += (int) Math.floor(Math.abs(link.getFrom().getX() - link.getTo().getX()) - 0.5);
			}
		}
		return c;
	}

	@Override
	protected void layoutNodes(Dim extent) {
		sortNodes();
		// determine the number of rows and columns in the matrix; the goal is
		// to layout the nodes in roughly a square
		int columns = getColumnCount(adapter.getElementSize(), extent);
		// With 12 nodes and 5 columns this gives ceil(2.4) = 3 rows; keeping rows times columns at
		// or above the node count means initial placement always has a free cell.
		int rows = (int) Math.ceil(nodes.length / (double) columns);
		if (rows * columns < nodes.length) {
			rows++; // just in case all nodes can not fit in the computed rows
					// and columns
		}
		columns += extraGrid;
		rows += extraGrid;

		// Search radius for placing neighbours, since only free cells strictly closer than this
		// are used; a 5x3 grid gives sqrt(5), about 2.24.
		double gridSize = Math.sqrt(Math.max(columns, rows));
		// the initial placement requires the grid points
		gridPts = makeGridPoints(columns, rows);
		initialPlacement(gridSize);

		// The swap phase needs the real nodes plus one dummy per empty cell, and restoring the
		// saved array afterwards keeps dummies out of the final placement.
		Node[] temp = nodes;
		nodes = makeAugmentedNodes(); // allows us to count moves to empty
										// locations also
		simpleSwaps();
		nodes = temp;

		// position nodes at numbered grid locations
		placeInExtent(extent);
	}

	/**
	 * Fills the result from the back, so the node that makeSortOrder lists last comes first.
	 * Subtracting i/1000000 makes equal degrees distinct: two degree-3 nodes at indices 0 and 5
	 * get 3.0 and 2.999995.
	 */
	void sortNodes() {
		double[] degreeVals = new double[nodes.length];
		for (int i = 0; i < nodes.length; i++) {
			degreeVals[i] = nodes[i].degree() - (i / 1000000.0); // original
																	// order as
																	// tie
																	// breaker
		}
		int[] sortVals = BasicFactory.makeSortOrder(degreeVals);
		Node[] sorted = new Node[nodes.length];
		for (int i = 0; i < sortVals.length; i++)
			sorted[sortVals.length - 1 - i] = nodes[sortVals[i]];
		nodes = sorted;
	}

	private void simpleSwaps() {
		// The timer is read before swapping so the elapsed time can be logged, which happens only
		// when the adapter has listeners.
		long stageTime = BasicFactory.getSystemTimer();

		// expected number of swaps is proportional to number of node-pairs
		int maxSwaps = (int) Math.round(2000000.0 / ((links.length * (links.length - 1)) / 2));
		// The pair count uses integer division: 21 links give 210 pairs and a cap of round(2000000
		// / 210) = 9524 trial swaps.
		doSwaps(maxSwaps);

		if (adapter.hasListeners()) {
			stageTime = BasicFactory.getSystemTimer() - stageTime;
			adapter.logDetail("Time used for swapping", "time (ms)", stageTime);
		}
	}

	/**
	 * Runs passes over all nodes until a pass accepts no swap or the trial count reaches maxSwaps.
	 * Only nodes with a crossing or grid overlap are tried, each against every other node. Each
	 * trial swaps the pair, measures the change in their overlap, swaps them back, and leaves
	 * acceptance to crossings.swap with that difference.
	 */
	void doSwaps(int maxSwaps) {
		Crossings crossings = new Crossings(nodes, links);
		int[] gridOverStart = new int[nodes.length];
		for (int d = 0; d < nodes.length; d++) {
			gridOverStart[d] = getGridOverlapCount(nodes[d]);
		}
		int count = 0;
		boolean found = true;
		while (found && count < maxSwaps) {
			found = false;

			for (int i = 0; (count < maxSwaps && i < nodes.length); i++) {
				if ((gridOverStart[i] + crossings.counts[i]) > 0) {
					for (int j = 0; j < nodes.length; j++) {
						if (i != j) {
						count++;
						nodes[i].swapWith(nodes[j]);
						// Negative when the swap would reduce the pair's grid overlap.
						int overlapDiff = getGridOverlapCount(nodes[i]) + getGridOverlapCount(nodes[j])
								- gridOverStart[i] - gridOverStart[j];
						nodes[i].swapWith(nodes[j]);
						if (crossings.swap(i, j, overlapDiff)) {
							found = true;
							// Every baseline is recomputed, not just those of i and j, because
							// each link also counts toward the overlap of the node at its other
							// end.
							for (int n = 0; n < nodes.length; n++) {
								gridOverStart[n] = getGridOverlapCount(nodes[n]);
							}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Real nodes are copied first, so indices below nodes.length still name the same nodes. One
	 * dummy is then appended per free cell, oriented with the adapter's swap and reflect settings.
	 */
	private Node[] makeAugmentedNodes() {
		Node[] augmentedSet = new Node[gridPts.size() + nodes.length];
		for (int i = 0; i < nodes.length; i++)
			augmentedSet[i] = nodes[i];
		int index = nodes.length;
		for (Point pt : gridPts) {
			augmentedSet[index] = Node.makeDummyNode(pt);
			augmentedSet[index++].setOrientation(adapter.isSwapXY(), adapter.isReflectY());
		}
		return augmentedSet;
	}

	/**
	 * Setting info to the degree marks every node unplaced, and placeNode clears it. Nodes are
	 * visited in sorted order, and one already placed as a neighbour is skipped.
	 */
	void initialPlacement(double gridSize) {
		for (Node n : nodes)
			n.setInfo(n.degree());
		for (Node n : nodes) {
			if (n.getInfo() != null) {
				Point nearEmpty = gridPts.get(0);
				placeNode(n, nearEmpty);
				// The search origin is nudged off the cell so that free cells at equal distance do
				// not tie. The node keeps its exact cell because placeNode already copied the
				// coordinates.
				nearEmpty.setX(nearEmpty.getX() - 0.002); // should not assume
															// primary/secondary
															// axes
				nearEmpty.setY(nearEmpty.getY() - 0.001);
				for (Link l : n.getOutLink()) {
					placeOther(gridSize, nearEmpty, l.getTo());
				}
				for (Link l : n.inLink) {
					placeOther(gridSize, nearEmpty, l.getFrom());
				}
			}
		}
	}

	/**
	 * A neighbour with no free cell within gridSize stays unplaced and takes the most central free
	 * cell on its own turn in initialPlacement.
	 */
	private void placeOther(double gridSize, Point origin, Node n) {
		if (n.getInfo() != null) {
			Point pt = findClosestEmpty(origin, gridSize);
			if (pt != null) {
				placeNode(n, pt);
			}
		}
	}

	private int getColumnCount(Dim elementSize, Dim extent) {
		double widthDouble = extent.getWidth() / elementSize.getWidth();
		double heightDouble = extent.getHeight() / elementSize.getHeight();

		double grid_aspect_ratio = widthDouble / heightDouble;

		// Aspect ratio is measured in element units: a 400x200 extent with 20x20 elements gives
		// 20/10 = 2, so 12 nodes get round(sqrt(24)) = 5 columns. The result is never below 1.
		return Math.max(1, (int) Math.round(Math.sqrt(nodes.length * grid_aspect_ratio)));
	}

	// all grid points, sorted from center out
	ArrayList<Point> makeGridPoints(int columns, int rows) {
		// cheat, step in bit so point that should go at back of sort order is
		// just behind node at front of sort order
		Point centralPoint = new Point((columns - 1.0) / 2.0 - 0.00001, (rows - 1.0) / 2.0 - 0.000001);
		// Cell (x, y) is stored at x*rows+y. For 5 columns and 3 rows the shifted centre sits just
		// below (2, 1), so (2, 1) sorts first and cells at equal distance get a fixed order.
		Point[] pts = new Point[columns * rows];
		double[] gridDists = new double[columns * rows];
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				Point pt = new Point(x, y);
				pts[x * rows + y] = pt;
				gridDists[x * rows + y] = pt.distance(centralPoint);
			}
		}
		int[] gridSort = BasicFactory.makeSortOrder(gridDists);
		ArrayList<Point> result = new ArrayList<Point>();
		for (int i : gridSort)
			result.add(pts[i]);
		return result;
	}

	/**
	 * Returns the free cell nearest to nbr among those strictly closer than lastLength, or null if
	 * there is none; on a tie the cell earlier in gridPts wins.
	 */
	private Point findClosestEmpty(Point nbr, double lastLength) {
		Point result = null;
		double currLength = lastLength;
		for (Point p : gridPts) {
			double d = nbr.distance(p);
			if (d < currLength) {
				currLength = d;
				result = p;
			}
		}
		return result;
	}

	/**
	 * Removing the cell from gridPts makes it unavailable to later gridPts.get(0) and
	 * findClosestEmpty calls.
	 */
	private void placeNode(Node n, Point pt) {
		n.setX(pt.getX());
		n.setY(pt.getY());
		gridPts.remove(pt);
		n.setInfo(null);
	}

	// Grid layout doesn't use node layering
	@Override
	protected void setupNodeLayering(Dim extent) {
	}
}
