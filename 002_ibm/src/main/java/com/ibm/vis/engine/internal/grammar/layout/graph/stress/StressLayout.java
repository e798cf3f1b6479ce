/*
 * Lays out a graph by stress majorization. Nodes are first placed on a polar tree layout (more
 * than eight nodes) or a circle, stretched to the target size, and then moved by StressMajorizer
 * towards a matrix of target distances. That matrix holds one of three things: pivot distances
 * plus local neighbourhood distances for 150 or more nodes, link distance factors when links are
 * weighted, or BFS hop counts. Disconnected graphs are split into components, and each component
 * is laid out by a copy of this layout before the results are combined. Multi-level mode coarsens
 * the graph and lays it out again level by level, using copies whose edge length grows with each
 * level.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.grammar.ShapeList;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.grammar.layout.graph.AbstractGraphLayout;
import com.ibm.vis.engine.internal.grammar.layout.graph.Crossings;
import com.ibm.vis.engine.internal.grammar.layout.graph.Link;
import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.distance.BFSDistance;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.distance.Dijkstra;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.matrix.FullMatrix;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.matrix.Matrix;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.util.DepthAssignation;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.util.ExtractTree;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.util.OverlapRemoval;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.LayoutSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Ltd. 2012,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/graphLayoutsLayer")
public class StressLayout extends AbstractGraphLayout {
    /**
     * Graphs with at least this many nodes use the pivot-based sparse distance matrix instead of
     * full all-pairs distances.
     */
    private final static int sparseOptimizationAtNodeCount = 150;
    /**
     * Lower and upper clamps for the pivot count computed in getNumberOfPivots.
     */
    private final static int min_pivots = 20;
    private final static int max_pivots = 100;
    /**
     * Hop or distance budget for the local searches run from non-pivot nodes. It is set from the
     * spec's neighbourDetails and also passed as levelsRemoved when components are copied.
     */
    private int close_hop_max = 1;

    private boolean respect_node_size = false;

    private final static boolean allow_sparse_optimization = true;

    private boolean splitComponents = true;
    private boolean multiLevel = false;
    private int max_iterations = 500;

    private Matrix distances;
    private StressMajorizer stressMajorizer;
    /**
     * Only the keys matter: each key is a pivot node, and every value is this layout.
     */
    private Map<Node, Object> pivotSet;

    protected double preferred_edge_length;

    /**
     * Any spec entry that is null leaves the matching field at its default, and so does a null
     * spec.
     */
    public StressLayout(LayoutAdapter adapter) {
	super(adapter);

	LayoutSpec spec = adapter.getSpec();
	if (spec != null) {
	    if (spec.incrementalNetworkLayout != null)
		this.multiLevel = spec.incrementalNetworkLayout;

	    if (spec.respectNodeSize != null)
		this.respect_node_size = spec.respectNodeSize;

	    if (spec.neighbourDetails != null)
		this.close_hop_max = spec.neighbourDetails.intValue();
	}
    }

    /**
     * The copy shares this adapter and never re-splits components, so component and level layouts
     * cannot recurse into splitting. Edge length grows by 2^levelsRemoved: for example,
     * levelsRemoved 2 and an edge length of 10 give 40.
     */
    public StressLayout copy(List<Node> nodes, List<Link> links, int levelsRemoved, boolean multiLevel) {
	StressLayout layout = new StressLayout(adapter);
	layout.nodes = nodes.toArray(new Node[nodes.size()]);
	layout.links = links.toArray(new Link[links.size()]);
	layout.multiLevel = multiLevel;
	layout.splitComponents = false;

	if (nodes.size() < sparseOptimizationAtNodeCount) {
	    layout.max_iterations = this.max_iterations;
	} else {
	    // when doing multi-level, intermediate levels should finish faster
	    // (the final level will run max_iterations on the distances matrix)
	    layout.max_iterations = 20;
	}

	// at the next level up, the links will be twice as long
	layout.preferred_edge_length = this.preferred_edge_length * (float) Math.pow(2, levelsRemoved);

	return layout;
    }

    private void info(String message) {
	adapter.logInfo("Stress Layout: " + message, null, null);
    }

    private void detail(String message, String detailName, Object detailValue) {
	adapter.logDetail("Stress Layout: " + message, detailName, detailValue);
    }

    @Override
    public void layoutNodes(Dim d) {
	info("Laying out nodes using Stress Layout Algorithm");

	// The edge length is the smaller element dimension but never below 1, and it is recomputed on
	// every call, even for copies.
	preferred_edge_length = Math.max(1, adapter.getElementSize().getMin());
	detail("Choosing link size", "preferred_edge_length", preferred_edge_length);

	// split the graph into components to handle disconnected issues
	if (splitComponents) {
	    // When there is only one component, control falls through and the whole graph is laid out
	    // here.
	    ComponentSplitting split = ComponentSplitting.fromLayout(this);
	    LiteGraph[] components = split.getComponents();
	    if (components.length > 1) {
		detail("Splitting Graph into Components", "# components", components.length);
		for (LiteGraph component : components) {
		    StressLayout componentLayout = copy(component.getNodes(), component.getLinks(), close_hop_max,
			    multiLevel);
		    // a component is a final layout, not an intermediate level, so it keeps the full budget
		    componentLayout.max_iterations = max_iterations;
		    componentLayout.layoutNodes(d);
		}

		// Merges the separately laid-out components into the target dimensions, spaced using the
		// edge length.
		split.combine(adapter, d, preferred_edge_length);
		return;
	    }
	}

	detail("Graph size", "# nodes", getNodesCount());
	detail("Graph size", "# edges", getLinksCount());

	if (getNodesCount() > 8)
	    initialPlacementUsingTree();
	else
	    initialPlacementUsingCircle();

	// With zero or one node the initial placement is final, and the ranges below would have no
	// spread to map.
	if (getNodesCount() < 2)
	    return;

	// Collects the bounding range of the initial positions so they can be mapped onto 0..width and
	// 0..height below.
	Range xRange = null;
	Range yRange = null;
	for (Node node : nodes) {
	    if (xRange == null) {
		xRange = new Range(node.getX(), node.getX());
		yRange = new Range(node.getY(), node.getY());
	    } else {
		xRange = xRange.unionValue(node.getX());
		yRange = yRange.unionValue(node.getY());
	    }
	}

	Range xt = new Range(0, d.getWidth());
	Range yt = new Range(0, d.getHeight());

	for (Node node : nodes) {
	    node.setX(xt.fromZeroOne(xRange.toZeroOne(node.getX())));
	    node.setY(yt.fromZeroOne(yRange.toZeroOne(node.getY())));
	}

	// Node weights must be set before the coarsener runs.
	if (multiLevel) {
	    initialize();
	    doMultiLevelLayout(d);
	} else {
	    doLayout(d);
	}
    }

    /**
     * Stretches the axis that is more than 1.25 times longer than the other, then shifts it back
     * by half the excess. For example, a 200 by 100 extent gives scaleX 2 and translateX −100,
     * while scaleY stays 1.
     */
    @Override
    protected void translateShapes(ShapeList shapeList, Rect targetExtent) {
	List<Shape> allShapes = shapeList.getAllShapes();
	double scaleX = 1;
	double scaleY = 1;
	double translateX = 0;
	double translateY = 0;

	// An explicit spec size counts as preserving the aspect ratio, as does the preserveAspectRatio
	// flag.
	boolean preserveAspectRatio = getAdapter().getSpec().preserveAspectRatio.booleanValue()
		|| getAdapter().getSpec().size != null;

	if (!preserveAspectRatio && adapter.getSpec().orientation == null) {
	    scaleX = targetExtent.getWidth() > targetExtent.getHeight() * 1.25 ? targetExtent.getWidth()
		    / targetExtent.getHeight() : 1;
	    scaleY = targetExtent.getHeight() > targetExtent.getWidth() * 1.25 ? targetExtent.getHeight()
		    / targetExtent.getWidth() : 1;

	    translateX = scaleX > 1 ? -targetExtent.getWidth() * (scaleX - 1) * 0.5 : 0;
	    translateY = scaleY > 1 ? -targetExtent.getHeight() * (scaleY - 1) * 0.5 : 0;
	}

	for (Shape shape : allShapes) {
	    shape.affine(scaleX, targetExtent.getX() + translateX, scaleY, targetExtent.getY() + translateY, true);
	}
    }

    /**
     * Places the spanning-tree roots on a ring of radius 1 over the full circle, with each deeper
     * level one unit farther out.
     */
    private void initialPlacementUsingTree() {
	ExtractTree et = new ExtractTree(this, false);
	List<Node> roots = et.calculate();

	// traverse tree using recursion and place nodes around.
	recursivePolarPlace(roots, et, 1, 0, 2 * Math.PI, new HashMap<Node, Integer>());
    }

    /**
     * Spaces nodes evenly on the unit circle; four nodes, for example, go to angles 0, π/2, π and
     * 3π/2.
     */
    private void initialPlacementUsingCircle() {
	if (nodes.length == 1) {
	    nodes[0].moveTo(0, 0);
	    return;
	}

	for (int i = 0; i < nodes.length; i++) {
	    double ang = i * Math.PI * 2 / nodes.length;
	    nodes[i].moveTo(Math.cos(ang), Math.sin(ang));
	}

	// test for crossings to reduce them
	Crossings crossings = new Crossings(nodes, links);

	// Despite its name, done means a swap happened, so passes over every pair repeat until a whole
	// pass makes no swap.
	boolean done = true;
	while (done) {
	    done = false;

	    for (int i = 0; i < nodes.length; i++)
		for (int j = 0; j < i; j++) {
		    if (crossings.swap(i, j, 0))
			done = true;
		}
	}
    }

    /**
     * Gives each child an angular wedge of [a0, a1] in proportion to its subtree size and places
     * it at the wedge's middle angle at radius dist. Its own children then share that wedge at
     * dist + 1. For example, sibling sizes 1 and 3 over the full circle get wedges [0, π/2) and
     * [π/2, 2π), placed at π/4 and 5π/4.
     */
    private void recursivePolarPlace(List<Node> children, ExtractTree tree, double dist, double a0, double a1,
	    Map<Node, Integer> sizes) {
	if (children == null)
	    return;

	int sum = 0;
	for (Node n0 : children)
	    sum += getSize(tree, n0, sizes);

	int k0 = 0;
	for (Node n0 : children) {
	    double ap0 = a0 + (a1 - a0) * k0 / sum;
	    k0 += getSize(tree, n0, sizes);
	    double ap1 = a0 + (a1 - a0) * k0 / sum;

	    n0.moveTo(dist * Math.cos((ap0 + ap1) / 2), dist * Math.sin((ap0 + ap1) / 2));

	    recursivePolarPlace(tree.getChildren(n0), tree, dist + 1, ap0, ap1, sizes);
	}
    }

    /**
     * Memoized subtree size that counts the node itself, so a leaf is 1 and a node with two leaf
     * children is 3. Children are only visited when the node's info is non-null.
     */
    private int getSize(ExtractTree tree, Node n0, Map<Node, Integer> sizes) {
	Integer r = sizes.get(n0);
	if (r == null) {
	    int sum = 1;
	    if (n0.getInfo() != null)
		for (Node n1 : tree.getChildren(n0))
		    sum += getSize(tree, n1, sizes);

	    sizes.put(n0, sum);
	    return sum;
	}

	return r;
    }

    /**
     * Each node's weight is its own degree plus the degrees of its neighbours. For example, degree
     * 2 with neighbours of degree 3 and 1 gives 6.
     */
    private void initialize() {
	for (Node n0 : getNodes()) {
	    n0.setWeight(n0.degree());
	    for (Node n1 : n0.getNeighbors()) {
		n0.setWeight(n0.getWeight() + n1.degree());
	    }
	}
    }

    /**
     * Positions are rounded to one decimal (3.14159 becomes 3.1). Overlap removal runs only when
     * node sizes are respected and the nodes cover under a quarter of the extent. The final scale
     * always targets a 1 by 1 box.
     */
    @Override
    protected void placeInExtent(Dim extent) {
	// very tiny moves should not be considered.
	for (Node node : nodes)
	    node.moveTo(Math.round(node.getX() * 10) / 10.0, Math.round(node.getY() * 10) / 10.0);

	// follow by scaling to fit.. and then removal of overlap..
	if (respect_node_size && sufficientRoom(extent)) {
	    info("Attempting to remove overlap");
	    scaleTo(extent);
	    OverlapRemoval overlapRemoval = new OverlapRemoval(nodes, extent.getWidth() / extent.getHeight(), 1);
	    overlapRemoval.layout();
	}

	scaleTo(new Dim(1, 1));
    }

    /**
     * Compares the total area of the node bounds with the extent area. For example, 2000 units of
     * node area in a 100 by 100 extent is 0.2, which leaves enough room.
     */
    private boolean sufficientRoom(Dim extent) {
	double sum = 0;
	for (Node node : nodes)
	    sum += node.getCurrentBounds().area();

	double nodeUse = sum / extent.getWidth() / extent.getHeight();
	return nodeUse < 0.25;
    }

    /**
     * Each axis gets its own scale, so the bounding box of node bounds fills the extent. The
     * origin offsets then work out to zero apart from rounding.
     */
    public void scaleTo(Dim extent) {
	Range[] nodeRanges = getNodeRanges();
	double scaleX = extent.getWidth() / nodeRanges[0].getRange();
	double scaleY = extent.getHeight() / nodeRanges[1].getRange();
	double moveX = -nodeRanges[0].getMin();
	double moveY = -nodeRanges[1].getMin();

	double moveOriginX = (extent.getWidth() - scaleX * nodeRanges[0].getRange()) / 2;
	double moveOriginY = (extent.getHeight() - scaleY * nodeRanges[1].getRange()) / 2;

	for (Node node : nodes)
	    node.moveTo(scaleX * (node.getX() + moveX) + moveOriginX, scaleY * (node.getY() + moveY) + moveOriginY);
    }

    /**
     * Index 0 holds the x extent of all node bounds and index 1 the y extent, with node sizes
     * included rather than just centres.
     */
    private Range[] getNodeRanges() {
	Range[] rangeList = { Range.EMPTY, Range.EMPTY };
	for (Node node : nodes) {
	    Rect bounds = node.getCurrentBounds();
	    rangeList[0] = rangeList[0].unionValue(bounds.getMinX()).unionValue(bounds.getMaxX());
	    rangeList[1] = rangeList[1].unionValue(bounds.getMinY()).unionValue(bounds.getMaxY());
	}

	return rangeList;
    }

    /**
     * The matrix must exist before node sizes can widen its targets, and both must be ready before
     * the majorizer is built.
     */
    protected void doLayout(Dim d) {
	distances = computeDistanceMatrix();
	double avgLength = computeLinkLength(preferred_edge_length);
	if (respect_node_size)
	    addNodeSizesToDistances(avgLength);

	stressMajorizer = new StressMajorizer(getNodes(), distances, max_iterations, avgLength);
	stressMajorizer.run();
    }

    /**
     * Scales every positive target between two nodes by (ri + rj + L) / L. For example, radii 5
     * and 10 with L = 20 give 1.75, so a target of 2 becomes 3.5. Zero entries stay zero.
     */
    private void addNodeSizesToDistances(double linkLength) {
	for (int i = 0; i < nodes.length; i++) {
	    double i_bias_radius = getNodeRadius(nodes[i]);

	    for (int j = 0; j < i; j++) {
		// could use stress majorize node sizes instead..
		double j_bias_radius = getNodeRadius(nodes[j]);
		double scale = (i_bias_radius + j_bias_radius + linkLength) / linkLength;

		double target_i_j = distances.get(i, j);
		double target_j_i = distances.get(j, i);

		if (target_i_j > 0)
		    distances.set(i, j, target_i_j * scale);

		if (target_j_i > 0)
		    distances.set(j, i, target_j_i * scale);
	    }
	}
    }

    protected void doMultiLevelLayout(Dim d) {
	// Builds coarsened levels (the coarsener is given 6) and then lays them out again from coarse
	// to fine through the uncoarsener.
	List levels = new MultilevelCoarsener(this).run(6);

	detail("Using Mult-level layout", "# levels", levels.size());
	MultiLevelUncoarsener ul = new MultiLevelUncoarsener(this, levels, d);
	ul.run();
    }

    /**
     * In the sparse branch, pivot rows hold distances to every node, while other rows hold only
     * the nodes reached within close_hop_max. Pivots must be chosen first because
     * addLocalDistances skips them.
     */
    public Matrix computeDistanceMatrix() {
	if (doSparseOptim()) {
	    info("Distance Matrix -- Using Sparse Optimization");

	    // use sparse optimization..
	    Matrix m = new FullMatrix(getNodesCount(), true);

	    // select landmark points O(N * pivot )
	    pivotSet = createPivots(getNumberOfPivots(), m);

	    detail("Created pivots", "# pivots", pivotSet.size());
	    // fill in the distances to close neighbours of the non-pivot nodes
	    addLocalDistances(close_hop_max, m);

	    return m;
	} else if (linksWeighted()) {
	    info("Distance Matrix -- Using weighted distance");
	    return makeWeightedMatrix();
	} else {
	    info("Distance Matrix -- Using BFS");

	    // use BFS to maximum size
	    return new BFSDistance(false, this, Integer.MAX_VALUE).compute();
	}
    }

    private boolean doSparseOptim() {
	return allow_sparse_optimization && getNodesCount() >= sparseOptimizationAtNodeCount;
    }

    /**
     * Uses node count squared divided by link count with integer division, clamped to 20..100. For
     * example, 200 nodes and 1000 links give 40, and 200 nodes with 400 links give exactly 100.
     */
    private int getNumberOfPivots() {
	return Math.min(max_pivots, Math.max(min_pivots, getNodesCount() * getNodesCount() / getLinksCount()));
    }

    // return the average link length
    private double computeLinkLength(double preferred_edge_length) {
	// Takes the longest link needed to clear both end nodes' radii, and never less than the
	// preferred length. For example, a preferred length of 10 and radii 3 and 4 give 17.
	if (respect_node_size) {
	    // to avoid overlaps, we make the link length large enough..
	    double rv = preferred_edge_length;
	    for (Link l : getLinks()) {
		rv = Math.max(preferred_edge_length + getNodeRadius(l.getFrom()) + getNodeRadius(l.getTo()), rv);
	    }

	    return rv;
	} else {
	    return preferred_edge_length;
	}
    }

    /**
     * Half the larger side of the node's bounds, so a 20 by 8 node has radius 10.
     */
    private double getNodeRadius(Node node) {
	Rect bounds = node.getCurrentBounds();
	double i_bias_radius = Math.max(bounds.getWidth(), bounds.getHeight()) / 2;

	return i_bias_radius;
    }

    /**
     * Picks pivots by farthest-point selection starting at node 0. Each pivot fills its own matrix
     * row with distances to every node, and maxNodes keeps each node's smallest distance to any
     * pivot so far. The next pivot is the non-pivot node with the largest such distance.
     */
    private Map<Node, Object> createPivots(int pivots, Matrix m) {
	Map<Node, Object> pivotSet = new HashMap<Node, Object>();

	int size = getNodesCount();
	// Never asks for more pivots than there are nodes.
	pivots = Math.min(pivots, size);

	// smallest distance from each node to any pivot chosen so far
	double[] maxNodes = new double[size];
	for (int i = 0; i < maxNodes.length; i++)
	    maxNodes[i] = Double.MAX_VALUE;

	Node[] nodes = this.getNodes();
	int start = 0;
	DepthAssignation dt;
	List<Node> starts = new ArrayList<Node>();

	for (int pivot = 0; pivot < pivots; pivot++) {

	    // If no remaining node had a positive distance, start is unchanged, the same node is added
	    // again, and the map ends up with fewer entries than requested.
	    pivotSet.put(nodes[start], this);

	    if (linksWeighted()) {
		detail("Creating pivots using Dijkstra's algorithm", null, null);
		Dijkstra d = new Dijkstra(this, nodes[start], false, Double.MAX_VALUE);
		d.execute();

		for (int i = 0; i < size; i++) {
		    double score = d.getDistance(nodes[i]);
		    m.set(start, i, score);

		    if (score < maxNodes[i]) {
			maxNodes[i] = score;
		    }
		}
	    } else {
		detail("Creating pivots using depth assignment algorithm", null, null);

		dt = new DepthAssignation(this, false);
		starts.clear();
		starts.add(nodes[start]);
		dt.execute(starts);

		// record the hop distances from this pivot
		for (int i = 0; i < size; i++) {
		    // The hop depth from this pivot is read from each node's info as an Integer.
		    int score = ((Integer) nodes[i].getInfo()).intValue();

		    m.set(start, i, score);
		    if (score < maxNodes[i]) {
			maxNodes[i] = score;
		    }
		}
	    }

	    // the next pivot is the node farthest from all current pivots
	    double maxValue = 0;
	    for (int i = 0; i < size; i++) {
		if (pivotSet.containsKey(nodes[i]))
		    continue;

		double v = maxNodes[i];
		if (v > maxValue) {
		    maxValue = v;
		    start = i;
		}
	    }
	}

	return pivotSet;
    }

    /**
     * For each non-pivot node, runs a search bounded by budget and writes that node's row only for
     * nodes whose distance is below Integer.MAX_VALUE.
     */
    private void addLocalDistances(final int budget, Matrix m) {
	List<Node> starts = new ArrayList<Node>();
	int size = getNodesCount();
	for (int i = 0; i < size; i++) {
	    Node node = nodes[i];
	    if (pivotSet.containsKey(node))
		continue;

	    if (linksWeighted()) {
		Dijkstra d = new Dijkstra(this, node, false, budget);
		d.execute();

		for (int j = 0; j < size; j++) {
		    double score = d.getDistance(nodes[j]);
		    if (score < Integer.MAX_VALUE) {
			m.set(i, j, score);
		    }
		}
	    } else {
		DepthAssignation dt = new DepthAssignation(this, false);
		dt.bound = budget;
		starts.clear();
		starts.add(node);
		dt.execute(starts);

		// record the hop distances of the reached nodes
		for (int j = 0; j < size; j++) {
		    int score = ((Integer) nodes[j].getInfo()).intValue();
		    if (score < Integer.MAX_VALUE)
			m.set(i, j, score);
		}
	    }

	}
    }

    @Override
    protected void setupNodeLayering(Dim d) {
	// unused
    }

    @Override
    protected Rect getPaddedBounds(Dim extent) {
	Rect interior = super.getPaddedBounds(extent);

	// let's keep our aspect ratios.
	double size = Math.min(interior.getWidth(), interior.getHeight());

	double x = (interior.getWidth() - size) / 2 + interior.getX();
	double y = (interior.getHeight() - size) / 2 + interior.getY();

	return new Rect(x, y, size, size);
    }

    /**
     * Every pair defaults to twice the largest link distance factor, and each node is its own
     * distance 0. Each link then writes only its (from, to) entry, keeping the smallest factor
     * when several links join the same pair.
     */
    private Matrix makeWeightedMatrix() {
	int nodes = getNodesCount();
	Matrix m = new FullMatrix(nodes, true);

	Link[] links = getLinks();
	// work out the maximum distanceFactor
	double maxDistanceFactor = -Integer.MIN_VALUE;
	for (Link l : links) {
	    maxDistanceFactor = Math.max(maxDistanceFactor, l.getDistanceFactor());
	}

	m.fill(maxDistanceFactor * 2);

	int i = 0;
	for (Node n : getNodes()) {
	    m.set(i, i, 0);
	    // Node info is overwritten with the node's index so that link ends can be mapped to matrix
	    // positions.
	    n.setInfo(i++);
	}

	for (Link l : getLinks()) {
	    double dist = l.getDistanceFactor();

	    Node n0 = l.getFrom();
	    Node n1 = l.getTo();

	    int a0 = (Integer) n0.getInfo();
	    int a1 = (Integer) n1.getInfo();

	    m.set(a0, a1, Math.min(dist, m.get(a0, a1)));
	}

	return m;
    }
}
