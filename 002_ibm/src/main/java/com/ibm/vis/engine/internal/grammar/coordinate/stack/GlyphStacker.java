/*
 * Places glyphs onto stacked lines: for a glyph inside a poly, the transformed version of that
 * poly is fetched from StackState. Both polys are turned into LinearFunctionalPath objects, cached
 * per poly, to read y at the glyph's center x. Values read from these paths are negated before
 * they are compared with shape y coordinates or used as them. Glyphs are moved in place so their
 * center lands on the found y; if no y is found they come back unchanged, and a missing
 * transformed poly yields null.
 */
package com.ibm.vis.engine.internal.grammar.coordinate.stack;

import com.ibm.vis.engine.internal.grammar.coordinate.functions.FunctionalPathUtil;
import com.ibm.vis.engine.internal.grammar.coordinate.functions.LinearFunctionalPath;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapePoly;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.geom.Point;

import java.util.HashMap;

/**
 * Stacking operation for glyph shapes. A glyph contained in a poly shape is placed onto the
 * stacked (transformed) version of that poly at the glyph's x location. A glyph without a
 * containing poly is treated like an independent glyph shape that is stacked with respect to
 * the stacking axis.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class GlyphStacker implements Stacker {

    private final StackState stackState;
    /**
     * Keyed by ShapePoly; holds paths for both the original containing polys and their transformed
     * versions.
     */
    private final HashMap<ShapePoly, LinearFunctionalPath> cachedFunctionalPaths;

    public GlyphStacker(StackState stackState) {
        this.stackState = stackState;
        this.cachedFunctionalPaths = new HashMap<>();
    }

    @Override
    public Shape stack(Shape glyph, double base, double origin) {
        if (glyph.getContainingShape() != null) {
            if (ShapeType.poly == glyph.getContainingShape().getType()) {
                return stackPointsOnLines(glyph);
            }
        }
        return stackIndependentGlyph(glyph, origin);
    }

    /**
     * A null transformed poly gives a null result. A result that is not a poly is treated as a
     * Schema whose parts are polys.
     */
    private Shape stackPointsOnLines(Shape shape) {
        Shape stackedPoly = stackState.getTransformedPoly((ShapePoly)shape.getContainingShape());
        if (stackedPoly == null)
        {
            return null;
        }
        else if (ShapeType.poly == stackedPoly.getType()) {
            return stackPointsOnSimplePoly(shape, (ShapePoly)stackedPoly);
        } else {
            return stackPointsOnSchemaOfPolys(shape, (Schema)stackedPoly);
        }
    }

    private Shape stackPointsOnSimplePoly(Shape shape, ShapePoly stackedPoly) {
        Point shapeCenter = shape.getCenter();
        double y = getYofXFromPoly((ShapePoly)shape.getContainingShape(), stackedPoly, shapeCenter);
        if (Double.isNaN(y)){
            return shape;
        }
        shape.affine(1, 0, 1, y - shapeCenter.getY(), false);
        return shape;
    }

    /**
     * Parts are tried in order, and the first that yields a defined y at the center x wins.
     */
    private Shape stackPointsOnSchemaOfPolys(Shape shape, Schema stackedSchema) {
        Point shapeCenter = shape.getCenter();
        for (Shape schemaContainedPoly : stackedSchema.getParts()) {
            double y = getYofXFromPoly((ShapePoly)shape.getContainingShape(), (ShapePoly)schemaContainedPoly, shapeCenter);
            if (!Double.isNaN(y)){
                shape.affine(1, 0, 1, y - shapeCenter.getY(), false);
                return shape;
            }
        }
        return shape;
    }

	/**
	 * Returns the stacked y at the glyph center's x, or NaN. Polys too short for a path fall back
	 * to rounded-x matching: a single open point, or the middle of three filled points, returns
	 * that point's y. When the original poly jumps at x, the side whose value matches the glyph's
	 * rounded center y is used. If the original goes from 10 to 20 and the center rounds to 20,
	 * the stacked right side is taken. Otherwise equal sides win, then the defined side, then the
	 * right side.
	 */
	double getYofXFromPoly(ShapePoly glyph, ShapePoly stackedPoly, Point shapeCenter) {
        LinearFunctionalPath functionalPath = getFunctionalPath(stackedPoly);
        if (functionalPath == null) {
        	if(!stackedPoly.isFilled() && stackedPoly.getXArray().length == 1 && Math.round(stackedPoly.getXArray()[0]) == Math.round(shapeCenter.getX()))
        		return stackedPoly.getYArray()[0];
        	else if(stackedPoly.isFilled() && stackedPoly.getXArray().length == 3 && Math.round(stackedPoly.getXArray()[1]) == Math.round(shapeCenter.getX()))
        		return stackedPoly.getYArray()[1];
            return Double.NaN;
        }
        double leftY = -functionalPath.getLeftY(shapeCenter.getX());
        double rightY = -functionalPath.getRightY(shapeCenter.getX());

        if (Double.isNaN(leftY) && Double.isNaN(rightY))
        {
            return Double.NaN;
        }
        functionalPath = getFunctionalPath(glyph);
        if (functionalPath != null && functionalPath.isDiscontinuity(shapeCenter.getX())) {
            if (Math.round(shapeCenter.getY()) == Math.round(-functionalPath.getLeftY(shapeCenter.getX()))) {
                return leftY;
            } else if (Math.round(shapeCenter.getY()) == Math.round(-functionalPath.getRightY(shapeCenter.getX()))) {
                return rightY;
            }
        }
        if (leftY == rightY) {
            return leftY;
        } else if (Double.isNaN(leftY)) {
            return rightY;
        } else if (Double.isNaN(rightY)) {
            return leftY;
        } else {
            return rightY;
        }
    }

    /**
     * Open polys need at least two points and filled ones at least four; shorter polys get no
     * path, which sends getYofXFromPoly to its point fallbacks. Paths come from
     * FunctionalPathUtil.makeStackingLine with 0.0 and are reused on later calls.
     */
    private LinearFunctionalPath getFunctionalPath(ShapePoly glyph) {
    	if((!glyph.isFilled() && glyph.getXArray().length < 2)||(glyph.isFilled() && glyph.getXArray().length < 4))
    		return null;
        LinearFunctionalPath result = cachedFunctionalPaths.get(glyph);
        if (result != null) {
            return result;
        }
        result = FunctionalPathUtil.makeStackingLine(glyph, 0.0);
        cachedFunctionalPaths.put(glyph, result);
        return result;
    }

    /**
     * Uses the center y as the reference, unlike the edge choice in DefaultStacker.
     */
    private Shape stackIndependentGlyph(Shape glyph, double origin) {
        Point shapeCenter = glyph.getCenter();
        double y = shapeCenter.getY();
        glyph.affine(1, 0, 1, -stackState.getStackingOffset(shapeCenter.getX(), y, origin), false);
        return glyph;
    }
}
