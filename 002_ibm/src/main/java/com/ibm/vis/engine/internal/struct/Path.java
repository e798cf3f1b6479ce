/*
 * Path is a PolyShape whose points each carry a control character in a parallel array.
 * getRenderGeom walks that array and turns each command into a GeomBuilder call: M moves to a
 * point, L draws a line to it, Q draws a quadratic curve, C draws a cubic curve and Z closes the
 * subpath. A Q or C consumes more than one point per step. makeGeometryClone copies the
 * coordinates and types into a new Path. affine either maps stored original coordinates into the
 * containing shape's bounds or falls back to the base transform.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.geom.GeomBuilder;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.StyleSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Examplesoft\r\n\r\nExamplesoft Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Examplesoft Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\r\n\r\n")
public class Path extends PolyShape {

	/**
	 * Indexed like x and y: a 'Q' entry covers its own point and the next one, and a 'C' entry
	 * covers its own point and the next two, so the entries at those covered points are skipped.
	 */
	private char[] types;
	
	
	public Path(double[] x, double[] y, boolean filled, char[] types) {
		super(x, y, filled);
		this.types = types;
		assert types == null || types.length == this.x.length;
	}

	@Override
	public Geom getRenderGeom(double tolerance) {
		if (this.x == null || this.x.length == 0) {
			return null;
		}
		char[] types = getTypes();
		GeomBuilder postB = new GeomBuilder();
		// Each branch advances i by the number of points its command uses. For example, types
		// M,Q,?,L over four points gives moveTo(p0), then quadTo(p1,p2), then lineTo(p3); the
		// entry at index 2 is never read.
		for (int i = 0; i < this.x.length;) {
			if (types[i] == 'M') {
				postB.moveTo(this.x[i],this.y[i]);
				i++;
			} else if (types[i] == 'L'){
				postB.lineTo(this.x[i],this.y[i]);
				i++;
			} else if (types[i] == 'Q'){
				postB.quadTo(this.x[i],this.y[i], this.x[i+1], this.y[i+1]);
				i+=2;
			} else if (types[i] == 'C'){
				postB.curveTo(this.x[i],this.y[i],this.x[i+1], this.y[i+1], this.x[i+2],this.y[i+2]);
				i+=3;
			} else if (types[i] == 'Z'){
				postB.closePath();
				i++;
			} else {
				throw new EngineException("Bad path control character '" + types[i] + "'", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
			}
		}
		// Filled paths are closed even without a trailing Z, so closePath may run twice when Z is
		// present.
		if (isFilled()) {
			postB.closePath();
		}

		return postB.getGeom();
	}

    @Override
    public int getType()
    {
        return ShapeType.path;
    }

    @Override
    public char[] getTypes()
	{
		return this.types;
    }

    @Override
    public Shape makeGeometryClone() {
    	// The arrays are copied element by element, so the clone shares no coordinate or type
    	// arrays with this path.
    	double[] xx = new double[this.x.length];
    	double[] yy = new double[this.x.length];
    	char[] pathTypes = new char[this.x.length];
    	
    	for (int i = 0; i < pathTypes.length; i++) {
    		xx[i] = this.x[i];
    		yy[i] = this.y[i];
			pathTypes[i] = this.getTypes()[i];
		}

    	Path result = new Path(xx, yy, isFilled(), pathTypes);
    	result.setSnap(this.getSnap());
    	result.setStartArrowByName(this.getStartArrowName());
    	result.setEndArrowByName(this.getEndArrowName());
    	
        return result;
    }


    @Override
    public boolean contains(double px, double py) {
        // The hit test uses the polygon through the raw points, including curve control points,
        // and an unfilled path never contains a point.
        ShapePoly boundsPoly = new ShapePoly(x,y,true,null);
        return isFilled() && boundsPoly.contains(px, py);
    }

	@Override
	public void setDefaultStyle(StyleSpec styleSpec) {
		super.setDefaultStyle(styleSpec);
		if (styleSpec == null) {
			StyleBuilder.setDefaultFillStyle(this);
		} else {
			StyleBuilder.setFilled(this, styleSpec);
			
		}
	}

	@Override
	public void affine(double dx, double dy, double xScaleFactor, double yScaleFactor, boolean resizeFont) {
		// Original coordinates are taken as fractions of the container rectangle. For example, an
		// original x of 0.5 in a container with left edge 100 and width 200 maps to 200.
		if (getContainingShape() != null && this.isRelativeToParent()) {
			Rect container = getContainingShape().getEnclosedShapeBounds(this.getBoundsSpec());
			double xScale = container.getWidth();
			double yScale = container.getHeight();
			double xO = container.getTopLeft().getX();
			double yO = container.getTopLeft().getY();

			for (int i = 0; i < this.x.length; i++) {
	            this.x[i] = (getOriginalX()[i] * xScale) + xO;
	            this.y[i] = (getOriginalY()[i] * yScale) + yO;
			}
		} else {
			// revert to base
			super.affine(dx, dy, xScaleFactor, yScaleFactor, resizeFont);
		}
        invalidate();
	}

	/**
	 * For use in optimizing code; a path with useBoundsForLabel returns a typical bar-like shape (as opposed to a line-like shape); labeling is easier as special code applies.
	 * 
	 * @param line path or other shape
	 * @return whether we should treat as a bar-like shape
	 */
	public static boolean isBarLike(Shape line) {
		if (line instanceof Path) {
			Path path = (Path)line;
			return path.isUseBoundsForLabel();
		}
		return false;
	}
}
