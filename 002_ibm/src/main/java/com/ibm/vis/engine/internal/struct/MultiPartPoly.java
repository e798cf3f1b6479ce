/*
 * Treats a group of Poly parts as one polygon shape. Bounds are the union of the parts, with
 * containment true if any part contains the point. The path is the parts' paths joined, unless a
 * path maker handles the whole. Transposition and point transforms are applied per part, the
 * latter replacing parts in the subPolys list in place. Label anchors for non-inside placement
 * come from the point lists of first parts, including parts of nested groups.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.grammar.coordinate.SimplePointTransform;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;
import com.ibm.vis.engine.internal.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class MultiPartPoly extends Poly {

    /**
     * Public and mutable; applyPointTransform clears and refills it.
     */
    public ArrayList<Poly> subPolys;

    public static final int MULTIPOLY_FLAGS = 0;
    public static final String MULTIPOLY_NAME = "multiPartPoly";

    /**
     *
     * @param subPolys list of polys that comprise this group
     */
    public MultiPartPoly(double[] x, double[] y, boolean filled, PolyPathMaker pathMaker, ArrayList<Poly> subPolys) {
        super(x,y,filled,pathMaker);
        this.subPolys = subPolys;
    }

    /*
     * when the item has children, add the overall bounds of the sub polys
     */
    @Override
    public JSONObject toJSON() {
        // When the base JSON has children, its position and size are replaced by the union of the
        // parts' bounds, rounded with MathUtil.r3.
        JSONObject item = super.toJSON();
        if (BasicFactory.getItem(item, "children") != null) {
            Rect r = getBounds();
            BasicFactory.put(item, "x", MathUtil.r3(r.x));
            BasicFactory.put(item, "y", MathUtil.r3(r.y));
            BasicFactory.put(item, "width", MathUtil.r3(r.width));
            BasicFactory.put(item, "height", MathUtil.r3(r.height));
        }
        return item;
    }

    @Override
    public String getType() {
        return MULTIPOLY_NAME;
    }

    @Override
    public boolean CheckFlag(int flags) {
        if ((MULTIPOLY_FLAGS & flags) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isTypeOf(String name) {
        if (MULTIPOLY_NAME.equals(name) || "poly".equals(name)) {
            return true;
        }
        return false;
    }

    @Override
    protected JSONObject[] createOutlineShapes() {
        // Takes only the first outline of each part, and returns null when no part produced one.
        ArrayList<JSONObject> items = new ArrayList<JSONObject>();
        for (Poly poly : subPolys) {
            JSONObject[] itemArray = poly.createOutlineShapes();
            if (itemArray != null) {
                items.add(itemArray[0]);
            }
        }
        return items.size() == 0 ? null : BasicFactory.toArray(items);
    }

    @Override
    public String makePath(boolean resetDim) {
        // Without a path maker, the parts' paths are concatenated. A part returning null falls
        // back to a general path from its own coordinates and this shape's getTypes.
        if (pathMaker != null) {
            return pathMaker.makePath(this);
        } else {
            String path = "";
            for (Poly poly : subPolys) {
                String element = poly.makePath(resetDim);
                if (element == null) {
                    element = makeGeneralPath(poly.x, poly.y, getTypes(), null, null);
                }
                path += element;
            }
            return path;
        }
    }

    @Override
    public boolean contains(double px, double py) {
        // The bounding box test runs first as a cheap filter before the point-in-polygon test.
        for (Poly poly : subPolys) {
            Rect r = poly.getBounds();
            if (r.contains(px, py) && testContains(poly.x, poly.y, px, py)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Rect getBounds() {
        // Cached union of the part bounds; with no parts it stays null. For example, (0,0,2,2) and
        // (1,1,3,1) give x2 = 4 and y2 = 2, so the union is (0,0,4,2).
        if (bounds == null) {
            for (Poly poly : subPolys) {
                Rect r = poly.getBounds();
                if (bounds == null) {
                    bounds = r;
                } else {
                    double newX = Math.min(bounds.x, r.x);
                    double newY = Math.min(bounds.y, r.y);
                    double x2 = Math.max(bounds.x + bounds.width, r.x + r.width);
                    double y2 = Math.max(bounds.y + bounds.height, r.y + r.height);
                    bounds = new Rect(newX, newY, x2 - newX, y2 - newY);
                }
            }
        }
        return bounds;
    }

    @Override
    public void transpose(Dim layoutSize) {
        // Only the parts are transposed; this shape's own x and y arrays are left as they are.
        for (Poly poly : subPolys) {
            poly.transpose(layoutSize);
        }
    }

    
    @Override
    public Shape getLabelShape(String align, String baseline, String whereToPlace) {
        // Filled shapes labelled "inside" use the inner shape. Otherwise a radius 1 glyph-like
        // circle is placed at the first point, the last point, or the midpoint.
        if ("inside".equals(whereToPlace) && isFilled()) {
            return getShapeForInner();
        } else {
            DoublePrimitiveArrayList allPointsX = new DoublePrimitiveArrayList();
            DoublePrimitiveArrayList allPointsY = new DoublePrimitiveArrayList();
            List<Poly> polys = getDataPointsPolys();
            for (Poly poly : polys) {
                for (int i = 0; i < poly.x.length; i++) {
                    allPointsX.add(poly.x[i]);
                    allPointsY.add(poly.y[i]);
                }
            }
            double x, y;

            if ("start".equals(align)) {
                x = allPointsX.get(0);
                y = allPointsY.get(0);
            } else {
                if ("end".equals(align)) {
                    x = allPointsX.get(allPointsX.size()-1);
                    y = allPointsY.get(allPointsY.size()-1);
                } else {
                    //assume "middle"
                    int lo = (int)Math.floor((allPointsX.size()-1) / 2.0);
                    int hi = (int)Math.ceil((allPointsY.size()-1) / 2.0);

                    x = (allPointsX.get(lo) + allPointsX.get(hi)) / 2;
                    y = (allPointsY.get(lo) + allPointsY.get(hi)) / 2;
                }
            }
            Shape shape = new Circle(x, y, 1);
            shape.setSnap(this.getSnap());
            shape.setGlyphLike();
            return shape;
        }

    }
    
    @Override
    public PolyGeom applyPointTransform(SimplePointTransform t) {
        // Parts are copied out first, because the list is cleared and refilled while looping. A
        // part whose transform returns null is kept as is, and the method itself always returns
        // null.
        Poly[] polys = subPolys.toArray(new Poly[0]);
        subPolys.clear();
        for (Poly poly : polys) {
            PolyGeom outp = poly.applyPointTransform(t);
            if (outp == null) {
                subPolys.add(poly);
            } else {
                Poly p = new Poly(outp.x, outp.y, filled, pathMaker);
                p.setSnap(this.getSnap());
                subPolys.add(p);
            }
        }
        return null;
    }

    /**
     * For each nested group it takes that group's first part. At the first plain part it adds the
     * list's first element and stops.
     */
    private List<Poly> getDataPointsPolys() {
        List<Poly> dataPointsPolys = new ArrayList<Poly>();
        List<Poly> polys = subPolys;
        for (Poly poly : polys) {
            if (!MULTIPOLY_NAME.equals(poly.getType())) {
                dataPointsPolys.add(polys.get(0));
                break;
            } else {
                MultiPartPoly multipartPoly = (MultiPartPoly) poly;
                dataPointsPolys.add(multipartPoly.subPolys.get(0));
            }
        }
        return dataPointsPolys;
    }
    
}
