/*
 * Describes a gradient fill read from a FillSpec and turns it into concrete paint coordinates for
 * a given shape. makeFromSpec parses the gradient, caches it on the spec and converts the angle
 * from degrees to radians. makePaintInfo then measures a Rect or Circle, places the focal point
 * and the gradient line, and returns a GradientPaintInfo. The two modify methods build new
 * gradients whose stops are changed by GradientStop, with every other setting carried over.
 */
package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Circle;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.FillSpec;

import java.util.Objects;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Corp. Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Gradient
{
    private int type;
    /**
     * When true, makePaintInfo measures the shared global geometry, if one is supplied, instead of
     * the shape being painted.
     */
    private boolean global;
    /**
     * Stored in radians; makeFromSpec converts it from the spec's degrees.
     */
    private double angle;
    /**
     * Raw focus values from the spec, converted to lengths only in makePaintInfo once the radius
     * is known.
     */
    private Object focusX;
    private Object focusY;
    private GradientStop[] stops;
    private ColorNew defaultColor;

    private Gradient(int type, boolean global, double angle, Object focusX, Object focusY, GradientStop[] stops,
            ColorNew defaultColor)
    {
        this.type = type;
        this.global = global;
        this.angle = angle;
        this.focusX = focusX;
        this.focusY = focusY;
        this.stops = stops;
        this.defaultColor = defaultColor;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj != null && obj instanceof Gradient)
        {
            Gradient g = (Gradient) obj;
            return (this.type == g.type &&
                    this.global == g.global &&
                    ColorUtil.isEqual(this.angle, g.angle) &&
                    Objects.equals(this.focusX, g.focusX) &&
                    Objects.equals(this.focusY, g.focusY) &&
                    this.stops.equals(g.stops) && this.defaultColor.equals(g.defaultColor));
        }
        return false;
    }

    public ColorNew[] getGradientColors()
    {
        if (stops == null || stops.length == 0)
            return null;
        ColorNew[] cns = new ColorNew[stops.length];
        for (int i = 0; i < stops.length; i++)
        {
            cns[i] = stops[i].getColor();
        }
        return cns;
    }

    public static Gradient makeFromSpec(FillSpec spec, ColorNew defaultColor)
    {
        // The parsed gradient is cached on the spec, so later calls return that object and ignore
        // the defaultColor passed to them.
        Gradient grad = (Gradient) spec.getCachedObject();
        if (grad == null)
        {
            // getByName gives -1 for an unknown name, which becomes a SpecException.
            int type = GradientType.getByName(spec.type);
            if (type == -1)
                throw new SpecException("Invalid gradient type \"" + spec.type + "\"", ErrorCode.SPEC_INVALID_VALUE, null);
            boolean global = false;
            if (spec.global != null)
                global = spec.global.booleanValue();
            double angle = 0;
            if (spec.angle != null)
                angle = spec.angle.doubleValue();
            Object focusX = null;
            Object focusY = null;
            if (spec.focus != null)
            {
                focusX = spec.focus.x;
                focusY = spec.focus.y;
            }
            GradientStop[] stops = GradientStop.fromSpec(spec.colors);
            // Degrees to radians: an angle of 90 becomes PI/2. A missing angle is 0, which gives a
            // horizontal gradient line.
            grad = new Gradient(type, global, Math.PI * angle / 180.0, focusX, focusY, stops, defaultColor);
            spec.setCachedObject(grad);
        }
        return grad;
    }

    public static boolean isValidGradientType(String typename)
    {
        if (typename == null)
            return false;
        return GradientType.getByName(typename) != -1;
    }
    
    public static Gradient modifyGradientWithSolid(Gradient g, ColorNew c)
    {
        return new Gradient(g.type, g.global, g.angle, g.focusX, g.focusY, GradientStop.modifyGradientWithSolid(g.stops, c), g.defaultColor);
    }
    
    public static Gradient modifySolidWithGradient(Gradient g, ColorNew c)
    {
        return new Gradient(g.type, g.global, g.angle, g.focusX, g.focusY, GradientStop.modifySolidWithGradient(g.stops, c), g.defaultColor);
    }

    public GradientPaintInfo makePaintInfo(Geom geom, Geom globalGeom)
    {
        Geom g = geom;
        if (global && globalGeom != null)
            g = globalGeom;

        if (g == null)
            throw new EngineException("Null local geometry provided to makePaintInfo", ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);

        double cx, cy, cr;
        double angle = this.angle;

        double sin = Math.sin(angle);
        double cos = Math.cos(angle);

        double width, height;
         
        double x, y;
        if (g instanceof Rect)
        {
            Rect r = (Rect) g;
            x = r.getX();
            y = r.getY();
            width = r.getWidth();
            height = r.getHeight();
            cx = x + width / 2;
            cy = y + height / 2;
            // cr is half the diagonal, so a circle of that radius around the center covers the
            // box; a 100 by 50 box gives sqrt(50*50 + 25*25), about 55.9.
            cr = Math.sqrt((cx - x) * (cx - x) + (cy - y) * (cy - y));
        }
        else if (g instanceof Circle)
        {
            Circle c = (Circle) g;
            cx = c.getX();
            cy = c.getY();
            cr = c.getR();
            x = cx - cr;
            y = cy - cr;
            width = cr * 2.0;
            height = cr * 2.0;
        }
        else
        {
            throw new EngineException("Geometry provided to makePaintInfo must be a Rect or Circle",
                    ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
        }
        
        // When the painted area is too small for a gradient, fall back to a
        // solid fill with the default color.
        ColorNew solidColor = null;
        // A radial gradient is checked against the radius and every other type against the box
        // size; below one unit the fill falls back to the default color.
        if(this.type == GradientType.radial)
        {
            if(cr < 1.0)
                solidColor = defaultColor;
        }
        else
        {
            if(width < 1.0 || height < 1.0)
                solidColor = defaultColor;
        }

        // If there is no focus point, the focus point is the center.
        double focal_x = cx;
        double focal_y = cy;
        double radius = cr;
        // The converted focus is measured from the left or top edge of the 2r by 2r square around
        // the center, so focal = center - r + value. With cx 50, r 20 and a converted x of 10,
        // focal_x is 40. When convertLength returns null, that axis keeps the center.
        Double focus_x = UnitConverter.convertLength(focusX, 2 * radius, 2 * radius);
        if (focus_x != null)
        {
            focal_x = focal_x - radius + focus_x.doubleValue();
        }
        Double focus_y = UnitConverter.convertLength(focusY, 2 * radius, 2 * radius);
        if (focus_y != null)
        {
            focal_y = focal_y - radius + focus_y.doubleValue();
        }

        double c_width = width, c_height = height;
        // Half the length of the gradient line through the center along the angle
        double halfLength = c_height * Math.abs(sin) / 2.0 + c_width * Math.abs(cos) / 2.0;
        // halfLength is the box's projection onto the angle direction, so the line spans the box's
        // full extent that way; a 100 by 50 box gives 50 at angle 0 and 25 at 90 degrees.
        double x1 = cx - cos * halfLength;
        // y moves opposite to sin: at 90 degrees y1 = cy + halfLength and y2 = cy - halfLength, so
        // the gradient runs toward smaller y.
        double y1 = cy + sin * halfLength;
        double x2 = cx + cos * halfLength;
        double y2 = cy - sin * halfLength;
        // The focal point, not the box center, is passed as the cx and cy of the paint info.
        return new GradientPaintInfo(type, stops, x1, y1, x2, y2, focal_x, focal_y, cr, solidColor);
    }
}
