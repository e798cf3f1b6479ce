/*
 * Base for edge diagrams that join shapes which already exist. initialize reads the shared max,
 * pad and vertical settings, and subclasses call getBoundary to find where an edge meets a shape.
 * For rectangles, getBoundary snaps that point to a side midpoint that the vertical setting
 * allows. The class reports that it connects existing shapes and gives no preferred size.
 */
package com.ibm.vis.engine.internal.diagram.graph.link;

import com.ibm.vis.engine.diagramService.Diagram;
import com.ibm.vis.engine.diagramService.DiagramConnector;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.GeomType;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;

public abstract class EdgeDiagram extends Diagram{
	/**
	 * Null allows all four side midpoints, true allows only top and bottom, and false allows only
	 * left and right.
	 */
	protected Boolean vertical;

	/**
	 * Cap, 50 by default, that subclasses apply to the lengths they derive from shape distances.
	 */
	protected double max;
	protected double pad;

	@Override
	public final Dim calculatePreferredSize() {
		return null;
	}

	@Override
	public final boolean connectsExistingShapes() {
		return true;
	}

	protected Point getBoundary(Geom from, Point near) {
		Point result = from.boundaryPoint(near.getX(), near.getY());
		// rectangular shapes snap to the nearest side midpoint
		if(from.type() == GeomType.rect
				|| from.type() == GeomType.roundedRect) {
			Rect r = (Rect) from;
			Point best = null;

			if(vertical == null || vertical.booleanValue()) {
				Point n = new Point(r.getCenterX(), r.getMinY());
				// best starts null, so the first candidate always wins. A later candidate replaces
				// it only when strictly closer to the exact boundary point, so on a tie the
				// earlier side is kept.
				if(best == null || result.distance(n) < result.distance(best))
					best = n;

				Point s = new Point(r.getCenterX(), r.getMaxY());
				if(best == null || result.distance(s) < result.distance(best))
					best = s;
			}

			if(vertical == null || !vertical.booleanValue()) {
				Point e = new Point(r.getMaxX(), r.getCenterY());
				if(best == null || result.distance(e) < result.distance(best))
					best = e;

				Point w = new Point(r.getMinX(), r.getCenterY());
				if(best == null || result.distance(w) < result.distance(best))
					best = w;
			}

			// For rect or roundedRect the exact boundary point is replaced by whichever allowed
			// side midpoint lies closest to it.
			return best;
		}

		return result;
	}

	@Override
	public void initialize(DiagramConnector diagramConnector) {
		super.initialize(diagramConnector);
		max = this.connector.numericParameter("max", 50.0).doubleValue();
		pad = this.connector.numericParameter("pad", 7.0).doubleValue();
		// If no vertical parameter is given, the value stored under graph-layout-vertical is used
		// instead.
		vertical = connector.booleanParameter("vertical", (Boolean) connector.getStoredItem("graph-layout-vertical"));
	}
}
