/*
 * Holds the visual settings of a shape: fill, outline colour, stroke, image, render effects, and
 * flags for inside stroking, hiding and snapping. The StyleInfo getters expose the object fields
 * to the scene tree as property types. makeCopy builds a new style whose fill goes through
 * Fill.makeCopy, while every other field is carried over as is.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.Fill;
import com.ibm.vis.engine.internal.ImageStyle;
import com.ibm.vis.engine.internal.RenderEffects;
import com.ibm.vis.engine.internal.Stroke;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.provisional.ColorProperty;
import com.ibm.vis.scenetree.provisional.FillProperty;
import com.ibm.vis.scenetree.provisional.ShapeProperty;
import com.ibm.vis.scenetree.provisional.StyleInfo;

/**
 * Style information for shapes.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class ShapeStyle implements StyleInfo {

    Fill fill;

    ColorNew outline;

    Stroke stroke;

    ImageStyle image;

    RenderEffects effect;

    /**
     * insideStroke, hidden and snap have no setter in this class; they are package-private, so
     * code in the same package writes them directly.
     */
    boolean insideStroke;

    boolean hidden; // true if this shape is not to be rendered

    boolean snap;

    public ShapeStyle() {
    }

    public static ShapeStyle makeCopy(ShapeStyle s) {
        // A null style copies to null, not to an empty style.
        if (s == null) {
            return null;
        }
        ShapeStyle copy = new ShapeStyle();
        copy.fill = Fill.makeCopy(s.fill);
        // These fields are assigned by reference, so the copy shares the outline, stroke, image
        // and effect objects with the source.
        copy.outline = s.outline;
        copy.stroke = s.stroke;
        copy.image = s.image;
        copy.effect = s.effect;
        copy.insideStroke = s.insideStroke;
        copy.hidden = s.hidden;
        copy.snap = s.snap;
        return copy;
    }

    public final ColorProperty getOutlineProperty() {
        return outline;
    }

    public final ShapeProperty getImageProperty() {
        return image;
    }

    public final ShapeProperty getEffectProperty() {
        return effect;
    }

    public FillProperty getFillProperty() {
        return fill;
    }

    public ShapeProperty getStrokeProperty() {
        return stroke;
    }

    public final void setEffect(RenderEffects effect) {
        this.effect = effect;
    }

    public final void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }

    public final void setOutline(ColorNew outline) {
        this.outline = outline;
    }

    public final void setFill(Fill fill) {
        this.fill = fill;
    }
}
