/*
 * Builds symbol shapes centred on mapped positions, inside given rectangles, or at geographic
 * feature points. The constructor picks either a named symbol drawn by SymbolBuilder or a custom
 * glyph from a symbol spec, and computes a bitmask of which axes are sized in percent. Every shape
 * passes through build, which applies the default style and, for adaptable shapes, that bitmask.
 * makeShape turns positions into pixel centres, using alignment rules for zero- and
 * one-dimensional positions, while makeFromAugmentation maps geographic points through a bounding
 * box into the extent.
 */
package com.ibm.vis.engine.internal.grammar.element;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.geo.GeoData;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.grammar.coordinate.Position;
import com.ibm.vis.engine.internal.interaction.defender.ScrollUnitControllerAction;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.scene.CustomGlyphBuilder;
import com.ibm.vis.engine.internal.scene.StyleBuilder;
import com.ibm.vis.engine.internal.scene.SymbolBuilder;
import com.ibm.vis.engine.internal.struct.Schema;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.spec.internal.StyleSpec;
import com.ibm.vis.spec.internal.SymbolSpec;

import java.util.ArrayList;

@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Ltd. 2011,2015\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Ltd.\r\n\r\n")
public class PointBuilder extends Builder {

    /**
     * Prepares for building point-like shapes, which are just scattered around like golf balls.
     * 
     * @param vContext the visualization context
     * @param coords the coordinates used to map positions
     * @param ext the extent of the plot area
     * @param size single size overrides style size if present
     * @param style may be null but generally not
     */
    public PointBuilder(VisContext vContext, Coordinates coords, Dim ext, Dim size, StyleSpec style) {
        super(vContext, coords, ext);
        setSnap(StyleBuilder.getSnap(style));
        this.style = style;
        this.size = size;

        // A missing symbol becomes "circle" and a string is used as the symbol name. Anything else
        // is cast to SymbolSpec, adjusted for the extent and turned into a custom glyph builder,
        // and then symbolName is null.
        Object symbolDef = style == null ? null : style.symbol;
        if (symbolDef == null) {
            this.symbolName = "circle";
        } else if (BasicFactory.isString(symbolDef)) {
            this.symbolName = (String) symbolDef;
        } else {
            this.symbolName = null;
            if (style != null) {
                SymbolSpec modifiedSymbolSpec = ScrollUnitControllerAction.modify((SymbolSpec) style.symbol, ext);
                this.symbolDef = new CustomGlyphBuilder(modifiedSymbolSpec, ext, vContext);
            }
        }
        this.scaleDimensions = getScaleDimensions(style);
    }

    /**
     * Bit 1 marks x and bit 2 marks y as percent-sized, with width and height each falling back to
     * size. For example, width "50%" with no height and a plain size gives 1, while only size
     * "20%" gives 3.
     */
    private int getScaleDimensions(StyleSpec style) {
        if (style == null) {
            return 0;
        }

        boolean xScale = ((style.width != null) ? isPercent(style.width) : isPercent(style.size));
        boolean yScale = ((style.height != null) ? isPercent(style.height) : isPercent(style.size));
        return (xScale ? 1 : 0) + (yScale ? 2 : 0);
    }

    /**
     * True only for a string that ends in a single "%". For example, "30%" is true, while "30%%"
     * and any number are false.
     */
    private boolean isPercent(Object width) {
        if (width == null) {
            return false;
        } else if (!BasicFactory.isString(width)) {
            return false;
        } else {
            return ((String) width).endsWith("%") && !((String) width).endsWith("%%");
        }
    }

    /**
     * The builder's own size is used only when row is -1 and it fits the rectangle; otherwise the
     * rectangle's size is used. For example, size 10x10 in a 20x8 rect with row -1 gives 10x8.
     * size must be non-null.
     */
    @Override
    public Shape makeShapeInside(Rect rect, int row) {
        Dim sizeDim = size;
        double width = sizeDim.getWidth() <= rect.getWidth() && row == -1 ? sizeDim.getWidth() : rect.getWidth();
        double height = sizeDim.getHeight() <= rect.getHeight() && row == -1 ? sizeDim.getHeight() : rect.getHeight();
        Shape symbol = build(rect.getX() + rect.getWidth() / 2, rect.getY() + rect.getHeight() / 2, width, height);
        return symbol;
    }

    @Override
    public boolean augmentedShapesNeedScaling() {
        return false;
    }

    private StyleSpec getStyle() {
        return style;
    }

    @Override
    protected Shape makeShape(Position pos, Integer row) {

        double cx, cy;
        // A zero-length position is placed by alignment alone. "start" puts the centre at 0, "end"
        // puts it at the extent minus the symbol size, and an unrecognised value puts it at 0.
        if (pos.length() == 0) {

            if ((style == null) || (style.align == null) || ("middle".equals(style.align))) {
                cx = extent.getWidth() / 2;
            } else if ("start".equals(style.align)) {
                cx = 0;
            } else if ("end".equals(style.align)) {
                cx = extent.getWidth() - size.getWidth();
            } else {
                cx = 0;
            }

            if ((style == null) || (style.valign == null) || ("middle".equals(style.valign))) {
                cy = extent.getHeight() / 2;
            } else if ("start".equals(style.valign)) {
                cy = 0;
            } else if ("end".equals(style.valign)) {
                cy = extent.getHeight() - size.getHeight();
            } else {
                cy = 0;
            }
        } else {
            // A position whose x and y are undefined produces no shape.
            if (pos.XYUndefined()) {
                return null;
            } else if (pos.length() == 1) {

                // In one dimension only y is mapped, and horizontal "start" puts the centre one
                // symbol width in from the left.
                if ((style == null) || (style.align == null) || ("middle".equals(style.align))) {
                    cx = extent.getWidth() / 2;
                } else if ("start".equals(style.align)) {
                    cx = size.getWidth();
                } else if ("end".equals(style.align)) {
                    cx = extent.getWidth() - size.getWidth();
                } else {
                    cx = 0;
                }

                cy = extent.getHeight() - pos.Y() * extent.getHeight();
            } else {
                cx = pos.X() * extent.getWidth();
                // Both coordinates are scaled to the extent, and y is flipped so that 1 is the
                // top.
                cy = extent.getHeight() - pos.Y() * extent.getHeight();
            }
        }

        return build(cx, cy, size.getWidth(), size.getHeight());
    }

    private Shape build(double cx, double cy, double width, double height) {
        Shape s;
        // A custom glyph takes precedence over the symbol name.
        if (symbolDef != null) {
            s = symbolDef.makeCustomShape(cx, cy, width, height, style);
        } else {
            s = SymbolBuilder.makeSymbol(symbolName, cx, cy, width, height, style, visContext);
        }
        if (style != null) {
            s.setDefaultStyle(style);
        }

        // Only rect-type shapes and the "i-beam" and "t-beam" symbols receive the percent-scaling
        // bitmask.
        if (isAdaptableShape(s)) {
            s.setScaleDimensions(scaleDimensions);
        }

        return s;
    }

    protected boolean isAdaptableShape(Shape s) {
        return s.getType() == ShapeType.rect || "i-beam".equals(symbolName) || "t-beam".equals(symbolName);
    }

    @Override
    public Shape makeFromAugmentation(int row, GeoData geo, final double[] boxCalc) {
        final ArrayList<Point> latlons = geo.featurePoints(row);
        if (latlons == null || latlons.isEmpty()) {
            if (visContext != null && visContext.getLogger() != null) {
                visContext.getLogger().warning(LogComponent.CommonGrammar,
                        "No augmented data was found for data row " + row + ", that data is not shown");
            }
            return null;
        }
        final double xScale = extent.getWidth() / (boxCalc[1] - boxCalc[0]); // xMax-xMin
        final double yScale = extent.getHeight() / (boxCalc[2] - boxCalc[3]);
        final double xOffset = -boxCalc[0] * xScale;
        final double yOffset = -boxCalc[3] * yScale;

        if (latlons.size() == 1) { // convert only the single point
            Point pt = latlons.get(0);
            // The symbol is built at the raw point and then moved by the offset between the
            // feature centre's mapped and raw locations.
            Shape s = build(pt.getX(), pt.getY(), size.getWidth(), size.getHeight());
            Point center = geo.featureCenter(row); // when augmenting points use their center for placement
            // translate the shape to the mapped coordinates
            s.affine(1.0, center.getX() * xScale + xOffset - center.getX(), 1.0, center.getY() * yScale + yOffset - center.getY(), false);
            s.setRow(row);
            return s;
        }
        // else - more than one point in a group for this row
        Shape[] shapes = new Shape[latlons.size()];
        for (int n = 0; n < latlons.size(); ++n) {
            Point pt = latlons.get(n);
            Shape child = build(pt.getX(), pt.getY(), size.getWidth(), size.getHeight());
            Point center = child.getCenter();
            // translate the shape to the mapped coordinates
            child.affine(1.0, center.getX() * xScale + xOffset - center.getX(), 1.0, center.getY() * yScale + yOffset - center.getY(), false);
            child.setRow(row);
            shapes[n] = child;
        }
        Rect bounds = geo.featureBounds(row, false);
        Schema shape = new Schema(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), shapes, false);
        shape.setSnap(StyleBuilder.getSnap(getStyle()));
        shape.setRow(row);
        return shape;
    }

    @Override
    protected Shape makeAugmentedShape(GeoData geo, int row) {
        return null;
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // private
    // /////////////////////////////////////////////////////////////////////////////////////////

    private final String symbolName;

    /**
     * This is non-null only when the style's symbol was not a string, and it is then used in place
     * of symbolName.
     */
    private CustomGlyphBuilder symbolDef;

    /**
     * The value 1 scales x, 2 scales y, and 3 scales both.
     */
    private final int scaleDimensions; // whether or not to scale the shape with the viewport

    private final StyleSpec style; // may be null

}
