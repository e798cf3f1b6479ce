/*
 * Pushes overlapping node bounds apart in two sweeps, first along x, then along y. layout copies
 * the nodes, sorts them with CoordComparator, and calls bumpNode for each index in order. bumpNode
 * checks every later node against the current one, hands a growing offset recursively to each
 * overlapping node, and finally moves the current node by its own offset. The vertical sort runs
 * after the horizontal moves, so it sees the moved positions.
 */
package com.ibm.vis.engine.internal.grammar.layout.graph.stress.util;

import com.ibm.vis.engine.internal.grammar.layout.graph.Node;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Rect;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class OverlapRemoval {
	/**
	 * Tolerance, in position units, within which aligned treats two nodes as sharing a coordinate.
	 */
	private static final double ORTHO_PRECISION = 0.01d;
	private final Node[] nodes;
	private final double gap;
	private final List<Node> sortedNodes;
	/**
	 * Weights the horizontal overlap against the vertical overlap when deciding whether to shift a
	 * node sideways.
	 */
	private double aspect;
	
	public OverlapRemoval(Node[] nodes, double aspect, double gap) {
		this.nodes = nodes;
		this.gap = gap;
		this.aspect =aspect;
		this.sortedNodes = new ArrayList<Node>();
	}
	
	public void layout() {
		
		sortedNodes.clear();
		
		for(Node n : nodes) {
			sortedNodes.add(n);
		}
		
		sortHorizontal();
		
		for(int i=0; i<sortedNodes.size(); i++) {
			bumpNode(i,0, true);			
		}
		
		sortVertical();
		
		for(int i=0; i<sortedNodes.size(); i++) {
			bumpNode(i, 0, false);			
		}
	}
	
	/**
	 * by is the offset gathered so far along the chain. A node can be moved once when it is
	 * reached recursively and again when the layout loop reaches its own index.
	 */
	private void bumpNode(int from, double by, boolean horizontal) {
		Node na =sortedNodes.get(from);
		
		for(int i= from+1; i<sortedNodes.size(); i++) {
			Node nb = sortedNodes.get(i);
			Rect r1 = na.getCurrentBounds();
			Rect r2 = nb.getCurrentBounds();
			// Expanding by gap means nodes that are closer than gap also count as overlapping.
			boolean overlap = ((Rect) na.getCurrentBounds().expand(gap)).intersectsRect(r2);
			if(!overlap) continue;
			
			if(horizontal) {
				double overlapx = r1.getMaxX()- r2.getMinX();
				double overlapy= Math.min(r1.getMaxY() - r2.getMinY(), r2.getMaxY()-r1.getMinY());
				// When the weighted x overlap exceeds the y overlap and the nodes differ in y, no
				// x shift is added, which leaves the separation to the vertical sweep.
				if((overlapx *aspect > overlapy || !horizontal) && !aligned(na,nb, true)) {
					bumpNode(i, by, horizontal);
				}else if(!aligned(na,nb, false)) {
					// Example: r1 maxX 10, r2 minX 8 and gap 2 give overlapx 2 and an added shift
					// of 4.
					bumpNode(i, by + overlapx + gap, horizontal);
				} else {
					bumpNode(i, by, horizontal);
				}
			} else {
				// Example: r1 maxY 10, r2 minY 8 and gap 2 add 2 + 2 + 2 = 6.
				bumpNode(i,by + (r1.getMaxY() - r2.getMinY()+ gap) + gap, horizontal);
			}
		}
		//move this node by the accumulated offset
		if(horizontal) {
			na.moveBy(by, 0);
		} else {
			na.moveBy(0,by);
		}	
		
	}
	
	private boolean aligned(Node na, Node nb, boolean horizontal) {
		if(horizontal) {
			return Math.abs(na.getY() - nb.getY()) <= ORTHO_PRECISION;
		}else {
			return Math.abs(na.getX() - nb.getX()) <= ORTHO_PRECISION;
		}
		
	}
	
	private void sortHorizontal() {
		BasicFactory.sortList(sortedNodes, new CoordComparator(true));
	}
	
	private void sortVertical() {
		BasicFactory.sortList(sortedNodes, new CoordComparator(false));
	}

}
