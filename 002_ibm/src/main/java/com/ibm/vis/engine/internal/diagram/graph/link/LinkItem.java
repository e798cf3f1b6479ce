/*
 * Holds one row's source and target shapes, row index and grouping key, and gives the direction
 * between their centers.
 */
package com.ibm.vis.engine.internal.diagram.graph.link;

import com.ibm.vis.geom.Geom;

class LinkItem
	{
		public final Geom start,end;
		public final int row;
		public final double key;
		LinkItem(Geom start, Geom end, int row, double key) {
			this.start = start;
			this.end = end;
			this.row = row;
			this.key = key;
		}
		public double angle() {
			return start.getCenter().angle(end.getCenter());
		}
	}
