/*
 * Holds one axis tick: its data value, optional label content, owning span and a location along
 * the axis extent, where 0 is the start. Pixel positions scale the width on x axes and flip the
 * height on y axes, so location 0 is the bottom of a y axis. The static helpers map whole tick
 * lists this way and measure the gap between neighbouring ticks.
 */
package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.globalization.NumericShapingInfo;
import com.ibm.vis.engine.internal.grammar.label.TextContent;
import com.ibm.vis.engine.internal.scene.Font;
import com.ibm.vis.engine.internal.scene.ItemBuilder;
import com.ibm.vis.engine.internal.struct.Text;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.List;

public class Tick {
    public final double value;

    public final TextContent content;

    private final ScaleSpan span;

    public double location;

    public Tick(TextContent c, double l, double v, ScaleSpan span) {
        this.content = c;
        location = l;
        value = v;
        this.span = span;
    }

    public ScaleSpan getSpan() {
        return span;
    }

    public TextContent getContent() {
        return content;
    }

    public TextContent getContentClone() {
        // Returns null rather than failing when the tick has no label content.
        return content == null ? null : content.clone();
    }

    @Override
    public String toString() {
        return content == null ? location + "" : content.getText() + ": " + location;
    }

    /**
     * Makes a text entity using this content.
     */
    public Text makeText(Point p, String hAlign, String vAlign, Font font, String lang,
            NumericShapingInfo numericShapingInfo, StyleSpec overrideStyle, Dim region, boolean allowTruncation,
            boolean isHorizontalAxis) {
        return ItemBuilder.makeText(content, p.getX(), p.getY(), hAlign, vAlign, font, overrideStyle, null, region,
                allowTruncation, lang, numericShapingInfo, isHorizontalAxis);
    }

    public double getLocationMappedToExtent(Dim region, boolean isYAxis) {
        // Y is flipped so that location 1 maps to 0: location 0.25 on a height of 200 gives 150,
        // and on a width of 200 gives 50.
        return isYAxis ? region.getHeight() * (1 - location) : region.getWidth() * location;
    }

    public final double getLocation() {
        return location;
    }

    static public double[] getTicksLocation(List<Tick> tickList, Dim region, boolean isYAxis) {
        double locations[] = new double[tickList.size()];
        for (int i = 0; i < tickList.size(); i++)
            locations[i] = tickList.get(i).getLocationMappedToExtent(region, isYAxis);
        return locations;
    }

    public static boolean isZeroth(int index, Tick tick) {
        // True only for the first tick in the list when it sits exactly at location zero.
        return index == 0 && tick.location == 0.0;
    }

    /**
     * Determines if this tick lies at the far end of the axis extent (top for a y axis, right for an x axis).
     */
    public boolean isTickAtExtent(boolean isYAxis, Dim region) {
        if (isYAxis) {
            double yLoc = getLocationMappedToExtent(region, true);
            // Exact double comparison: with a nonzero height, only a location of exactly 1 gives 0
            // here.
            return yLoc == 0;
        } else {
            double xLoc = getLocationMappedToExtent(region, false);
            return xLoc == region.getWidth();
        }
    }

    public double getAdjacentTickSpace(int index, List<Tick> allTicks) {
        // Defaults to 1, the whole extent, so a lone tick reports full space. Otherwise it takes
        // the smaller gap to either neighbour; for example, locations 0.2, 0.5, 0.6 give 0.1 for
        // index 1.
        double adjacentSpace = 1;
        if (index > 0) {
            adjacentSpace = Math.abs(location - allTicks.get(index - 1).location);
        }
        if (index < (allTicks.size() - 1)) {
            adjacentSpace = Math.min(adjacentSpace, Math.abs(location - allTicks.get(index + 1).location));
        }
        return adjacentSpace;
    }
}
