package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.internal.grammar.layout.graph.Direction;
import com.ibm.vis.engine.internal.grammar.layout.graph.Link;
import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.grammar.layout.graph.stress.LiteGraph;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Visibility Graph for Orthogonal Edge Routing
 *
 */
class VisibilityGraph extends LiteGraph {

  private static final double EPSILON = .01;
  /**
   * Must stay equal to 1 / EPSILON so that rounding and the edge offset use the same hundredths
   * grid.
   */
  private static final double EPSILON_INV = 100;

  private final Rect[] obstacles;
  private final Map<Node, DirectedNode[]> neighbors;

  public int directedNodeCount;

  public static VisibilityGraph makeOrthogonal(Rect[] obstacles) {
    VisibilityGraph result = new VisibilityGraph(null, null, obstacles);
    result.buildOrthogonal();
    result.buildNeighbors();
    return result;
  }

  private VisibilityGraph(Node[] nodes, Link[] links, Rect[] obstacles) {
    super(nodes, links);
    this.obstacles = obstacles;
    this.neighbors = new HashMap<Node, DirectedNode[]>();
  }

  /**
   * Build a visibility graph tailored to orthogonal edge routing
   */
  private void buildOrthogonal() {
    double[] xCoords = makeInterestingCoordinates(true);
    double[] yCoords = makeInterestingCoordinates(false);
    // Remembers, per y row, the last node made in the previous column so vertical links join
    // neighbours in the same row.
    Node[] lastLinked = new Node[yCoords.length];
    Node prev = null;

    for (int i = 0; i < xCoords.length; i++) {
      prev = null;
      for (int j = 0; j < yCoords.length; j++) {

        Node node = null;
        // Grid points inside an obstacle get no node, which also breaks links across it, since
        // prev and lastLinked are set to null.
        if (legal(xCoords[i], yCoords[j])) {
          node = new Node(-1);
          node.setInfo(0.);
          node.setX(xCoords[i]);
          node.setY(yCoords[j]);
          addNode(node);
            if (prev != null) {
              addLink(new Link(prev, node));
            }
            if (lastLinked[j] != null) {
              addLink(new Link(lastLinked[j], node));
            }
          }
          prev = node;
          lastLinked[j] = node;
        }
      }

      attachLinksToNodes();      
  }
  
  /**
   * Is this a legal visibility graph point?
   * 
   * @param x
   * @param y
   * @return true if no obstacle contains this point.
   */
  private boolean legal(double x, double y) {
    for (Rect r : obstacles) {
      if (r.containsPt(x, y)) {
        return false;
      }
    }
    
    return true;
  }

  /**
   * Collects the sorted obstacle edge coordinates, moved slightly outward,
   * and obstacle center coordinates along one axis.
   */
  private double[] makeInterestingCoordinates(boolean xFlag) {
    double a, b;
    Set<Double> coords = new HashSet<Double>();
    for (Rect r : obstacles) {
      if (xFlag) {
        a = r.getMinX();
        b = r.getMaxX();
      } else {
        a = r.getMinY();
        b = r.getMaxY();
      }

      // Edges are moved 0.01 outward so nodes sit just outside an obstacle instead of on its
      // border.
      coords.add(roundHundredths(a) - EPSILON);
      coords.add(roundHundredths(b) + EPSILON);
      // Center lines give routes a way to reach the middle of an obstacle's side.
      coords.add(roundHundredths((a + b) / 2));
    }

    double[] result = new double[coords.size()];
    int count = 0;
    for (Double coord : coords) {
      result[count++] = coord;
    }

    BasicFactory.sortArray(result);
    return result;
  }

  private double roundHundredths(double val) {
    // Example: 12.3456 becomes 1235 times 0.01, about 12.35.
    return Math.round(EPSILON_INV * val) * EPSILON;
  }
  
  public Node findNode(Point p) {
    List<Node> nodes = getNodes();
    
    int lo = 0;
    int hi = nodes.size();
    // Binary search for the last node whose x is at most p.x - 1, relying on nodes being added in
    // ascending x order.
    while (lo + 1 < hi) {
      int mid = (int) Math.floor((lo + hi) / 2);
      Node midNode = nodes.get(mid);
      
      if (midNode.getX() > p.getX() - 1) {
        hi = mid;
      } else {
        lo = mid;
      }
    }
    
    // Visibility graph nodes are ordered by x-position,
    // so scan from the first candidate until x is too large.
    for (int i = lo; i < nodes.size(); i++) {
      Node n = nodes.get(i);
      
      if (n.getX() > p.getX() + 1) {
        // Past this point, the x-position of the node is way off
        break;
      }
      
      // Tolerance of one unit in y, and also in x through the lower bound here and the upper bound above.
      if (n.getX() > p.getX() - 1 && Math.abs(p.getY() - n.getY()) < 1) {
        // Found a node at or (nearly) at this point
        return n;
      }
    }
    
    return null;
  }
  
  public DirectedNode[] getNeighbors(DirectedNode n) {
    return neighbors.get(n.node());
  }

  /**
   * Build neighbor structure
   */
  private void buildNeighbors() {
    int id = 1;
    // Id numbering starts at 1, so directedNodeCount is one more than the number of directed
    // neighbours.
    for (Node n : getNodes()) {
      Link[] links = n.getLinks();
      DirectedNode[] neighbor = new DirectedNode[links.length];
      for (int i = 0; i < links.length; i++) {
        Link link = links[i];
        Node opp = link.getOpposite(n);

        // Grid links are only horizontal or vertical, so exactly one branch applies; equal
        // positions mean duplicate nodes.
        if (opp.getY() > n.getY()) {
          neighbor[i] = new DirectedNode(id++, opp, Direction.SOUTH, link);
        } else if (opp.getY() < n.getY()) {
          neighbor[i] = new DirectedNode(id++, opp, Direction.NORTH, link);
        } else if (opp.getX() > n.getX()) {
          neighbor[i] = new DirectedNode(id++, opp, Direction.EAST, link);
        } else if (opp.getX() < n.getX()) {
          neighbor[i] = new DirectedNode(id++, opp, Direction.WEST, link);
        } else {
          throw new IllegalStateException("Bad direction for neighbor");
        }
      }
      neighbors.put(n, neighbor);
    }
    directedNodeCount = id;
  }
}
