package com.ibm.vis.engine.internal.grammar.layout;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.ArrowType;
import com.ibm.vis.engine.internal.struct.Shape;

import java.util.HashMap;
import java.util.Map;

/**
 * The fact, that a link connects two shapes and how it is displayed depends on the
 * positions of the shapes and also on the already drawn links.
 * 
 * If it is the first link leaving the topmost point of a node it looks different than
 * the second and subsequent links coming from that point.
 * 
 * Furthermore there is a difference between reflexive links and irreflexive links,
 * which is made by the type of the arrowhead at the connection point which is being used.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor.\r\n\r\n")
final class LinkConnectionPoint {
	
	/**
	 * Every combination of side and arrow style, used as the fixed key set for the per-shape link
	 * counts; the counting helpers below iterate this array instead of the map.
	 */
	final static ConnectionPoint[] ALL_CONNECTION_POINTS;
	static {
		ConnectionSide[] sides = {ConnectionSide.LEFT, ConnectionSide.RIGHT, ConnectionSide.TOP, ConnectionSide.BOTTOM};
		// One slot more than the arrow types so that a link with no arrowhead (null) gets its own
		// connection points; with, say, 3 arrow types this gives 4 styles and 16 points.
		ArrowType[] arrowStyles = new ArrowType[ArrowType.ArrowTypes.length+1];
		arrowStyles[ArrowType.ArrowTypes.length] = null;
		for (int i = 0; i < ArrowType.ArrowTypes.length; i++) {
			arrowStyles[i] = ArrowType.ArrowTypes[i];
		}
		// Order is side-major: all styles of LEFT, then RIGHT, TOP, BOTTOM.
		// determineIndexOfUsedType relies on this order to rank styles within a side.
		ALL_CONNECTION_POINTS = new ConnectionPoint[sides.length * arrowStyles.length];
		int i = 0;
		for (ConnectionSide side : sides) {
			for(@SuppressWarnings("hiding") ArrowType type : arrowStyles) {
				ALL_CONNECTION_POINTS[i++] = new ConnectionPoint(side, type);
			}
		}
	}

	private final Shape from;
	private final Shape to;
	private final ConnectionPoint fromConnectionPoint;
	private final ConnectionPoint toConnectionPoint;

	public LinkConnectionPoint(final Shape from, final Shape to, final ConnectionPoint fromConnectionPoint, final ConnectionPoint toConnectionPoint) {
		this.from = from;
		this.to = to;
		this.fromConnectionPoint = fromConnectionPoint;
		this.toConnectionPoint = toConnectionPoint;
		assert fromConnectionPoint!=null;
		assert toConnectionPoint!=null;
		assert from!=null;
		assert to!=null;
	}

	public final Shape getFrom() {
		return from;
	}

	public final Shape getTo() {
		return to;
	}

	public final ConnectionPoint getFromSide() {
		return fromConnectionPoint;
	}

	public final ConnectionPoint getToSide() {
		return toConnectionPoint;
	}
	
	/**
	 * RIGHT and BOTTOM are the sides away from the coordinate origin.
	 */
	public static boolean isFarSide(ConnectionSide side) {
		return side == ConnectionSide.RIGHT || side == ConnectionSide.BOTTOM;
	}

	@SuppressWarnings("nls")
	@Override
	public String toString() {
		// Assumes both shapes have at least one row.
		return "[ " + from.getRows()[0] + " -> " + to.getRows()[0] + " ]" + fromConnectionPoint + " -> " + toConnectionPoint;
	}

	/**
	 * Requires that updateCounts has already run for this link, otherwise the shape has no count
	 * map and the lookup fails.
	 */
	boolean isOnlyLinkOnSide(boolean isFrom, Map<Shape, Map<ConnectionPoint, Integer>> connectionPointCount) {
		Shape shape = isFrom?getFrom():getTo();
		ConnectionSide side = isFrom?getFromSide().side:getToSide().side;
		return countTotalLinksOnSide(connectionPointCount.get(shape), side) == 1;
	}
	
	/**
	 * Creates the shape's map on first use with every connection point at zero, so later get calls
	 * never return null and unboxing is safe.
	 */
	public static Map<ConnectionPoint, Integer> initCountMap(final Map<Shape, Map<ConnectionPoint, Integer>> connectionPointCount, final Shape node) {
		Map<ConnectionPoint, Integer> counts = connectionPointCount.get(node);
		if (counts == null) {
			counts = new HashMap<ConnectionPoint, Integer>();
			for (ConnectionPoint cp : LinkConnectionPoint.ALL_CONNECTION_POINTS) {
				counts.put(cp, 0);
			}
			connectionPointCount.put(node, counts);
		}
		return counts;
	}
	
	/**
	 * Adds one link at each end's connection point; calling it twice for the same link counts that
	 * link twice.
	 */
	public void updateCounts(final Map<Shape, Map<ConnectionPoint, Integer>> connectionPointCount) {
		Map<ConnectionPoint, Integer> fromCount = initCountMap(connectionPointCount, from);
		Map<ConnectionPoint, Integer> toCount = initCountMap(connectionPointCount, to);
		Integer f = fromCount.get(fromConnectionPoint);
		fromCount.put(fromConnectionPoint, f+1);
		Integer t = toCount.get(toConnectionPoint);
		toCount.put(toConnectionPoint, t+1);
	}

	/**
	 * For a given set which maps the different connection points to the number of links
	 * which are already connected to a node via that connection point, it returns the number 
	 * of different connection points on the given side (left, right, top, bottom), to which 
	 * link are connected. 
	 * @param counts - a data set. Keys are the connection points. Values are the number of 
	 * connected links to that connection point
	 * @param side e.g ConnectionSide.BOTTOM
	 * @return an int between 0 and number of connection points (= number of sides * 
	 * number of arrow types including 'null')
	 */
	public static int countDifferentLinkTypesAt(Map<ConnectionPoint,Integer> counts,
			ConnectionSide side) {
		// Counts only points with at least one link, so the result never exceeds the number of
		// arrow styles.
		int numTypes = 0;
		for (ConnectionPoint cp : ALL_CONNECTION_POINTS) {
			if (cp.side == side) {
				// Every connection point must be present in counts, as initCountMap guarantees; a
				// map from elsewhere missing a key throws on unboxing.
				if (counts.get(cp).intValue()>0) numTypes++;
			}
		}
		return numTypes;
	}

	/**
	 * For a given set which maps the different connection points to the number of links
	 * which are already connected to a node via that connection point, it returns the number of 
	 * links which connect at a point  at the given (left, right, top, bottom) side. 
	 * @param counts - a data set. Keys are the connection points. Values are the number of 
	 * connected links to that connection point
	 * @param side e.g ConnectionSide.BOTTOM
	 * @return an int between 0 and number of links
	 */
	public static int countTotalLinksOnSide(Map<ConnectionPoint, Integer> counts,
			ConnectionSide side) {
		int total = 0;
		for (ConnectionPoint cp : ALL_CONNECTION_POINTS) {
			if (cp.side == side) {
				total += counts.get(cp).intValue();
			}
		}
		return total;
	}

	/**
	 * For a given set which maps the different connection points to the number of links
	 * which are already connected to a node via that connection point, it returns the index
	 * of the given connection point among the used connection points on its side.
	 * @param counts - a data set. Keys are the connection points. Values are the number of 
	 * connected links to that connection point
	 * @param thisCP the connection point to look up
	 * @return an int between 0 and number of connection points (= number of sides * number of arrow types including 'null')
	 */
	public static int determineIndexOfUsedType(Map<ConnectionPoint, Integer> counts, ConnectionPoint thisCP) {
		// Counts used points on the same side that come before thisCP in ALL_CONNECTION_POINTS. If
		// thisCP itself is unused, the result equals the number of used points on that side.
		int seenCount = 0;
		for (ConnectionPoint cp : ALL_CONNECTION_POINTS) {
			if (cp.side == thisCP.side) {
				int count = counts.get(cp);
				if (count > 0) {
					// Reference comparison, which also matches the null arrow style.
					if (cp.arrowStyle == thisCP.arrowStyle) {
						break;
					}
					seenCount++;
				}
			}
		}
		return seenCount;
	}

}
