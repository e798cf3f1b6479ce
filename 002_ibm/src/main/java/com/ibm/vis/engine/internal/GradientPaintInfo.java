/*
 * Holds the resolved paint data for a fill: the stop offsets and colors sorted together, the two
 * ends of the gradient line, the focal point and radius, and an optional solid color. The
 * constructor reorders the stops using BasicFactory.makeSortOrder over their offsets and keeps
 * offsets and colors in matching positions. fadeAlpha and moveBy rebuild stops from these arrays
 * and return new instances, leaving this one unchanged.
 */
package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.provisional.ColorProperty;
import com.ibm.vis.scenetree.provisional.FillProperty;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class GradientPaintInfo implements FillProperty
{
    private final int type;
    private final float[] offsets;
    private final ColorNew[] colors;
    private final double x1;
    private final double y1;
    private final double x2;
    private final double y2;
    /**
     * cx and cy hold the focal point passed in by Gradient.makePaintInfo, while cr is the radius
     * measured around the shape's center.
     */
    private final double cx;
    private final double cy;
    private final double cr;
    /**
     * When non-null, the fill is drawn as this single color; Gradient.makePaintInfo sets it when
     * the painted area is below one unit.
     */
    private final ColorNew solidColor;
    
    /**
     * Shared zero-length arrays used when there are no stops, so the offsets and colors fields are
     * never null.
     */
    private final static float[] emptyOffsets = new float[0];
    private final static ColorNew[] emptyColors = new ColorNew[0];
    
    public GradientPaintInfo(int type, GradientStop[] stops, double x1, double y1, double x2, double y2, double cx, double cy, double cr, ColorNew solidColor)
    {
        this.type = type;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.cx = cx;
        this.cy = cy;
        this.cr = cr;
        this.solidColor = solidColor;

        if (stops == null || stops.length == 0)
        {
            this.offsets = emptyOffsets;
            this.colors = emptyColors;
        }
        else
        {
            double[] dstops = new double[stops.length];
            for (int i = 0; i < stops.length; i++)
            {
                dstops[i] = stops[i].getOffset();
            }
            int[] so = BasicFactory.makeSortOrder(dstops);
            this.offsets = new float[stops.length];
            this.colors = new ColorNew[stops.length];
            for (int i = 0; i < stops.length; i++)
            {
                // so[i] is the index of the stop that belongs at position i; offsets are narrowed
                // to float here.
                offsets[i] = (float) stops[so[i]].getOffset();
                colors[i] = stops[so[i]].getColor();
            }
        }
    }
    
    public static GradientPaintInfo makeSolid(ColorNew solidColor)
    {
        // A linear type with no stops and all-zero coordinates carries only the solid color.
        return new GradientPaintInfo(GradientType.linear, null, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, solidColor);
    }

    @Override
    public final ColorNew getSolid()
    {
        return solidColor;
    }

    @Override
    public ColorProperty[] getGradientColors()
    {
        if(this.colors == null || this.colors.length <= 0)
            return null;
        // Returns a new array on each call holding the same color objects, and null rather than an
        // empty array when there are no stops.
        ColorProperty[] cp = new ColorNew[this.colors.length];
        for(int i=0; i< this.colors.length; i++)
        {
            cp[i] = this.colors[i];
        }
        return cp;
    }
    
    public final int getType()
    {
        return type;
    }

    public final float[] getOffsets()
    {
        return offsets;
    }

    public final ColorNew[] getColors()
    {
        return colors;
    }

    public final double getX1()
    {
        return x1;
    }

    public final double getY1()
    {
        return y1;
    }

    public final double getX2()
    {
        return x2;
    }

    public final double getY2()
    {
        return y2;
    }

    public final double getCx()
    {
        return cx;
    }

    public final double getCy()
    {
        return cy;
    }

    public final double getCr()
    {
        return cr;
    }
    
    public GradientPaintInfo fadeAlpha(double alpha)
    {
        // The solid color and every stop color are faded by the same alpha; the rebuilt stops pass
        // through the constructor and are sorted again.
        ColorNew solid = solidColor == null? null : solidColor.fadeAlpha(alpha);
        GradientStop[] stops = new GradientStop[colors.length];
        for(int i=0; i<stops.length; i++)
            stops[i] = new GradientStop(colors[i].fadeAlpha(alpha), offsets[i]);
        return new GradientPaintInfo(type, stops, x1, y1, x2, y2, cx, cy, cr, solid);
    }
    
    public GradientPaintInfo moveBy(double dx, double dy)
    {
        GradientStop[] stops = new GradientStop[colors.length];
        for(int i=0; i<stops.length; i++)
            stops[i] = new GradientStop(colors[i], offsets[i]);
        // Translates the line ends and the focal point; cr is a radius, so it is left unchanged.
        return new GradientPaintInfo(type, stops, x1+dx, y1+dy, x2+dx, y2+dy, cx+dx, cy+dy, cr, solidColor);
    }    
}
