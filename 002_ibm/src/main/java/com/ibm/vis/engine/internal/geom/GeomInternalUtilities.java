package com.ibm.vis.engine.internal.geom;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.GeomType;
import com.ibm.vis.geom.NonBasicGeom;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Poly;
import com.ibm.vis.geom.Rect;

import java.util.List;

/**
 * 
 * Utility methods for the geometry classes. These methods require internal class
 * access.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class GeomInternalUtilities {

	/** Flag marks that no tile adjustment should be done*/
	public static final int SCALE_NONE = 0;

	/** Flag marks that x-tiling adjustment should be done*/
	public static final int SCALE_X = 1;

	/** Flag marks that y-tiling adjustment should be done*/
	public static final int SCALE_Y = 2;

	/** Flag marks that x- and y-tiling adjustment should be done*/
	public static final int SCALE_BOTH = SCALE_X | SCALE_Y;

	/**
	 * Gets a rendergeom from a geom by inset and snap to integer
	 * 
	 * @param geom the geom to be converted
	 * @param inset the amount to inset.
	 * @param snap should the geom snap to integer?
	 * @return the geom to render
	 */
	public static Geom getRendererGeom(Geom geom, double inset, boolean snap) {
		// Insets within 0.001 of zero are skipped and the original geom is kept.
		Geom renderGeom = Math.abs(inset) > 0.001 ? geom.inset(inset) : geom;
		// A wedge thinner than the inset disappears and has no geometry.
		if (renderGeom == null) return null;
		// Non-basic geom types are reduced to their simple form.
		if (renderGeom.type() == GeomType.wedge || renderGeom.type() == GeomType.roundedRect) {
			renderGeom = ((NonBasicGeom)renderGeom).asSimple();
		}

		if (snap) {
			Rect bounds = renderGeom.getBounds();
			// align to pixel boundary.
			double newMinX = Math.round(bounds.getMinX());
			double newMaxX = Math.round(bounds.getMaxX());
			double newMinY = Math.round(bounds.getMinY());
			double newMaxY = Math.round(bounds.getMaxY());
			// scale factor
			double scaleX = bounds.getWidth() < 0.001 ? 0.0 : (newMaxX - newMinX) / bounds.getWidth();
			// Chosen so the old minimum maps to the rounded minimum, e.g. minX 1.4, maxX 5.6 gives
			// scale 4/4.2 and maps 1.4 to 1 and 5.6 to 6.
			double translateX = newMinX - scaleX * bounds.getMinX();
			double scaleY = bounds.getHeight() < 0.001 ? 0.0 : (newMaxY - newMinY) / bounds.getHeight();
			double translateY = newMinY - scaleY * bounds.getMinY();

			// transform changes the geom in place, so the caller's input is copied before being
			// changed.
			if (renderGeom == geom) {
				renderGeom = geom.copy();
			}
			renderGeom.transform(scaleX, translateX, scaleY, translateY);
		}
		return renderGeom;
	}

	/**
	 * Builds a Poly from the points in list order.
	 */
	public static Poly makeFromPoints(List<Point> points, boolean closed) {
		double[] xs = new double[points.size()];
		double[] ys = new double[points.size()];
		for (int i = 0; i < xs.length; i++) {
			Point point = points.get(i);
			xs[i] = point.getX();
			ys[i] = point.getY();
		}
		return new Poly(xs, ys, closed);
	}

	/**
	 * creates a new Poly by reversing the transform in the affine
	 * applied to the poly
	 */
    public static Poly coordinateTransform(Poly poly, Affine transform)
    {
        // Each point is mapped through the inverse, undoing transform.
        Affine invTransform = transform.getInverse();
        double[] px = poly.getX();
        double[] py = poly.getY();
        int numPoints = px.length;
        double[] newX = new double[numPoints];
        double[] newY = new double[numPoints];
        // One output buffer is reused for every point; its values are copied out before the next
        // call.
        double[] outPoint = new double[2];
        for(int i=0;i<numPoints;i++)
        {
            invTransform.transformInto(outPoint, px[i], py[i]);
            newX[i] = outPoint[0];
            newY[i] = outPoint[1];
        }
        return new Poly(newX, newY, poly.isClosed());
    }
}
