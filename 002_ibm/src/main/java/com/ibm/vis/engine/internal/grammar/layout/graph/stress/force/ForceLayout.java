/*
 * Runs a force-directed layout: layoutNodes scatters nodes over the given area, then calls tick up
 * to 25 times, and each tick moves nodes along links, pulls them toward the area's center and
 * applies charge repulsion estimated through a quad tree. Node objects hold the current positions,
 * and nodesPreviousPositions holds each node's prior position, so current minus previous acts as
 * its velocity. The charge step edits those previous points, and the friction step at the end
 * turns them into motion. alpha scales the link, gravity and charge forces, and it is never reset
 * between calls.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress.force;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.grammar.layout.LayoutAdapter;
import com.ibm.vis.engine.internal.grammar.layout.graph.AbstractGraphLayout;
import com.ibm.vis.engine.internal.grammar.layout.graph.Link;
import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.util.SimpleRNG;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;

/**
 * Force Layout
 */
@OnDemandLoad("com/ibm/vis/layers/graphLayoutsLayer")
public class ForceLayout extends AbstractGraphLayout {
    // ---------------------
    // private constants
    private final int MAX_STEP = 25;
    /**
     * RNG is seeded once per instance and shared by the initial scatter and the jitter of
     * coincident nodes, so both draw from one sequence.
     */
    private final long RAND_SEED = 37;

    private final double FRICTION = 0.9;
    private final double GRAVITY = 0.1;
    /**
     * A quad of side dw counts as one charge when dw*dw/0.64 is below the squared distance, i.e.
     * when the distance exceeds dw/0.8.
     */
    private final double THETA2 = 0.64;
    private final double LINK_DISTANCE = 20.0;
    private final double LINK_STRENGTH = 1.0;
    private final double NODE_CHARGE = -30.0;
    private final double CHARGE_DISTANCE2 = Double.MAX_VALUE;

    private final SimpleRNG RNG = SimpleRNG.getSeededRNG(RAND_SEED);

    // --------------------
    // instance variables
    // --------------------
    private double alpha = 0.1;

    private double w;

    private double half_w;

    private double h;

    private double half_h;

    private int nodesCount;

    private int linksCount;

    private double[] linkDistances;

    private double[] linkStrengths;

    private double[] nodeCharges;

    private Point[] nodesPreviousPositions;

    // --------------------
    // public methods
    // --------------------

    public ForceLayout(LayoutAdapter owner) {
        super(owner);

    }

    /**
     * Arrays are rebuilt from the current nodes and links on each call, but alpha and RNG carry
     * over from earlier calls.
     */
    @Override
    public void layoutNodes(Dim dim) {

        // setup instance variables to be used in tick
        nodesCount = this.nodes.length;
        linksCount = this.links.length;

        nodeCharges = new double[nodesCount];

        linkDistances = new double[linksCount];
        linkStrengths = new double[linksCount];

        w = dim.getWidth();
        half_w = w / 2;
        h = dim.getHeight();
        half_h = h / 2;

        // initializing nodes starting layout
        nodesPreviousPositions = new Point[nodesCount];
        for (int i = 0, numNodes = nodesCount; i < numNodes; i++) {
            this.nodesPreviousPositions[i] = new Point(0, 0);
        }
        // This must run after the previous-position points exist, because it writes the same
        // coordinates into them, so every node starts with zero velocity.
        initializeNodesPositions();

        // initializing links starting layout
        initializeLinksDistances();
        initializeLinksStrengths();

        // initializing node charges (force)
        initializeNodesCharges();

        // iteratively update positions
        for (int i = 0; i < MAX_STEP; i++) {
            // Starting from alpha 0.1, tick returns true only after about 300 decays, so a first
            // call runs all 25 steps and leaves alpha near 0.1 * 0.99^25 ≈ 0.078.
            if (tick()) {
                break;
            }
        }
    }

    private void initializeNodesCharges() {
        final double charge = NODE_CHARGE;
        for (int i = 0, numNodes = nodeCharges.length; i < numNodes; i++) {
            nodeCharges[i] = charge;
        }
    }

    private void initializeLinksStrengths() {
        final double strength = LINK_STRENGTH;
        for (int i = 0, numLinks = linkStrengths.length; i < numLinks; i++) {
            linkStrengths[i] = strength;
        }
    }

    private void initializeLinksDistances() {
        final double dist = LINK_DISTANCE;
        for (int i = 0, numLinks = linkDistances.length; i < numLinks; i++) {
            linkDistances[i] = dist;
        }
    }

    // place each node at a random position inside the layout area
    private void initializeNodesPositions() {

        for (int i = 0; i < nodesCount; i++) {

            Node node = nodes[i];

            double nodeInitialX = 0;
            double nodeInitialY = 0;
            double nodeX = RNG.random() * w;
            double nodeY = RNG.random() * h;

            node.setX(nodeX);
            node.setY(nodeY);

            Point initPoint = nodesPreviousPositions[i];
            initPoint.setX(nodeX);
            initPoint.setY(nodeY);
        }
    }

    @Override
    protected void setupNodeLayering(Dim dim) {
        // Do nothing
    }
    
    // Compute the quadtree force accumulation.
    private void forceAccumulate(QuadTreeNode quad) {
        double cx = 0;
        double cy = 0;

        // The pass is post-order: children are summed first, so each quad's charge is its subtree
        // total and (cx, cy) is its charge-weighted center.
        quad.charge = 0;

        if (!quad.leaf) {
            for (int i = -1; ++i < QuadTreeNode.QuadNodeChildrenCount;) {
                QuadTreeNode c = quad.childQuadNodes[i];
                if (c == null) {
                    continue;
                }
                forceAccumulate(c);
                quad.charge += c.charge;

                cx += c.charge * c.cx;
                cy += c.charge * c.cy;
            }
        }

        // if there's a node with this quad rep attach it to charge
        if (quad.node != null) {

            // A non-leaf quad keeps a node only when a coincident point was inserted below it, and
            // nudging it by random() - 0.5 per axis lets coincident nodes drift apart.
            if (!quad.leaf) {
                // jitter internal nodes that are coincident
                double x = quad.node.getX();
                double y = quad.node.getY();

                // jitter x, y by a small amount at each update
                x += RNG.random() - 0.5;
                y += RNG.random() - 0.5;

                quad.node.setX(x);
                quad.node.setY(y);
            }

            // Charge is indexed by getRow(), so each node's row must fall within nodeCharges.
            quad.nodeCharge = this.alpha * this.nodeCharges[quad.node.getRow()];
            quad.charge += quad.nodeCharge;
            cx += quad.nodeCharge * quad.node.getX();
            cy += quad.nodeCharge * quad.node.getY();
        }
        // Example: children with charge -2 at x=0 and -1 at x=30 give charge -3 and cx = (0 - 30)
        // / -3 = 10.
        quad.cx = cx / quad.charge;
        quad.cy = cy / quad.charge;
    }

    private boolean tick() {
        if ((this.alpha = this.alpha * 0.99) < 0.005) {
            return true;
        }

        // update position according to links
        for (int i = 0, linksNum = linksCount; i < linksNum; i++) {

            Link link = links[i];
            Node linkFrom = link.getFrom();
            Node linkTo = link.getTo();

            double linkToX = linkTo.getX();
            double linkToY = linkTo.getY();
            double linkFromX = linkFrom.getX();
            double linkFromY = linkFrom.getY();
            double dx = linkToX - linkFromX;
            double dy = linkToY - linkFromY;
            double dlsquared = dx * dx + dy * dy;

            if (dlsquared != 0) {
                double dl = Math.sqrt(dlsquared);
                // Example: alpha 0.099, length 40 and rest distance 20 give weight 0.099*20/40 =
                // 0.0495, while a link shorter than 20 gives a negative weight that pushes the
                // ends apart.
                double weight = alpha * linkStrengths[i] * (dl - linkDistances[i]) / dl;
                dx *= weight;
                dy *= weight;
                // The move is split by degree: the target moves back by the source's share and the
                // source moves forward by the rest, so the end with more links moves less.
                weight = (double)linkFrom.degree() / (linkTo.degree() + linkFrom.degree());
                double ofsx = dx * weight;
                double ofsy = dy * weight;
                double toNewX = linkToX - ofsx;
                double toNewY = linkToY - ofsy;
                linkTo.setX(toNewX);
                linkTo.setY(toNewY);
                weight = 1.0 - weight;
                ofsx = dx * weight;
                ofsy = dy * weight;
                double fromNewX = linkFromX + ofsx;
                double fromNewY = linkFromY + ofsy;
                linkFrom.setX(fromNewX);
                linkFrom.setY(fromNewY);
            }
        }

        // update position according to gravity
        double b = this.alpha * GRAVITY;
        // Each node moves fraction b of the way toward the center; with alpha 0.099, b is 0.0099.
        if (b != 0) {
            for (int j = -1, nodesNum = this.nodesCount; ++j < nodesNum;) {
                Node nodeJ = this.nodes[j];
                double jx = nodeJ.getX();
                double jy = nodeJ.getY();
                double newX = jx + (this.half_w - jx) * b;
                double newY = jy + (this.half_h - jy) * b;
                nodeJ.setX(newX);
                nodeJ.setY(newY);
            }
        }

        // The tree is rebuilt each tick because the link and gravity steps have already moved the
        // nodes.
        QuadTreeRootNode quadRoot = ForceLayoutQuadTree.constructQuadTree(this.nodes);
        forceAccumulate(quadRoot);
        
        // visit all nodes
        QuadTreeNodeVisitor visitor = new QuadTreeNodeVisitor();
        for (int i=-1; ++i<nodesCount;) {
            visitor.setData(nodes[i], this.THETA2, this.CHARGE_DISTANCE2, this.nodesPreviousPositions[i]);
            quadRoot.accept(visitor, quadRoot.minX, quadRoot.minY, quadRoot.maxX, quadRoot.maxY);
        }

        // apply friction using the previous positions, then store the current ones
        for (int m=-1; ++m<nodesCount;) {
            // This is a Verlet-style step: the previous point takes the current position, and the
            // node moves to current + 0.9 * (current - previous), so previous 10 and current 12
            // give 13.8.
            Node node = this.nodes[m];
            double ax = node.getX();
            double ay = node.getY();
            Point p = this.nodesPreviousPositions[m];
            double px = p.getX();
            double py = p.getY();
            p.setX(ax);
            p.setY(ay);
            double newX = ax - (px - ax) * FRICTION;
            double newY = ay - (py - ay) * FRICTION;
            node.setX(newX);
            node.setY(newY);
        }

        return false;
    }

}
