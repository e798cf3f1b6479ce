package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.GeomType;
import com.ibm.vis.geom.Line;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;

import java.util.List;

/**
 * The two functions supported for interpolation are linear: L(v) = a * v + b and logarithmic: L(v)
 * = A * log(v) + B These are stored as slope and intercept values, which allow linear functions to
 * be directly computed, or log functions to be reduced to pseudo-linear functions of log(v)
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class AxisInterpolatorScale {
    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_LOG = 1;

    private boolean valid = false;
    private int type = TYPE_LINEAR;
    private boolean horizontal = false;

    /*
     * This is a linear function with slope & intercept to make either linear or log mode easy to
     * calculate. In actual interpolation, the mapping of a numeric value v to a position p is
     * defined by the equation: P(v) = S * F(v) + C Where F(v) is either the numeric value v, or the
     * natural log of v
     */
    private double slope;
    private double intercept;

    private Range locationRange;
    private Range valueRange;

    AxisInterpolatorScale() {
        valid = false;
        horizontal = false;

        locationRange = new Range(0.0, 0.0);
        valueRange = new Range(0.0, 0.0);

        slope = 0.0;
        intercept = 0.0;
    }

    public final boolean isValid() {
        return valid;
    }

    public final boolean isHorizontal() {
        return horizontal;
    }

    public final int getType() {
        return type;
    }

    public final double getLocation(double value) {
        if (type == TYPE_LOG) {
            // Log of a non-positive value is undefined, so it maps to a tenth of the smallest
            // value seen, just below the axis.
            if (value <= 0) { // Dunno what to do with this value, send it to an arbitrary low
                // point extrapolated from the value range
                return (slope * Math.log(0.1 * valueRange.getMin())) + intercept;
            } else {
                return (slope * Math.log(value)) + intercept;
            }
        }

        return (slope * value) + intercept;
    }

    public final Range getExtent() {
        return locationRange;
    }

    final double getM() {
        return slope;
    }

    final double getB() {
        return intercept;
    }

    final Range getValueRange() {
        return valueRange;
    }

    public boolean setScale(List<SceneNodeImpl> items, String scaleName) {
        int scaleType;

        if ("linear".equals(scaleName)) {
            scaleType = TYPE_LINEAR;
        } else if ("log".equals(scaleName)) {
            scaleType = TYPE_LOG;
        } else {
            return false;
        }

        // The first call fits the scale; later calls only check the new ticks against that fit and
        // widen the ranges.
        if (!valid) {
            return processItems(scaleType, items);
        } else {
            return checkItems(scaleType, items);
        }
    }

    private boolean processItems(int scaleType, List<SceneNodeImpl> items) {
        int N = items.size();

        // A slope needs at least two ticks.
        if (N < 2) {
            return false;
        }

        double[] value = new double[N];
        double[] location = new double[N];

        int index = 0;
        double minLoc, maxLoc;
        double minLocValue, maxLocValue;

        double[] info0 = getItemInfo(items.get(0));
        if (info0 == null) {
            return false;
        }

        // The orientation of the first tick is the one every other tick must share.
        boolean firstHoriz = (info0[2] != 0);

        minLoc = maxLoc = info0[1];
        minLocValue = maxLocValue = info0[0];

        for (SceneNodeImpl item : items) {
            double[] info = getItemInfo(item);
            if (info == null) {
                return false;
            }

            boolean horiz = (info[2] != 0.0);
            if (firstHoriz != horiz) {
                return false;
            }

            if (scaleType == TYPE_LOG) {
                if (info[0] <= 0) {
                    return false;
                }
            }

            value[index] = info[0];
            location[index] = info[1];

            if (location[index] < minLoc) {
                minLoc = location[index];
                minLocValue = value[index];
            }

            if (location[index] > maxLoc) {
                maxLoc = location[index];
                maxLocValue = value[index];
            }

            index++;
        }

        // Equal end values or locations would divide by zero in the slope.
        if ((minLocValue == maxLocValue) || (minLoc == maxLoc)) {
            return false;
        }

        // When only iterating 2 items, force that 2 to be treated as
        // Source and Target start and end values
        if (N == 2) {
            // Two points always fit exactly, so the residual check is skipped.
            valid = true;
            type = scaleType;
            horizontal = firstHoriz;

            if (scaleType == TYPE_LINEAR) {
                slope = (maxLoc - minLoc) / (maxLocValue - minLocValue);
                intercept = minLoc - (slope * minLocValue);
            } else {
                // Example: values 10 and 100 at locations 0 and 50 give a slope of 50 over ln 10,
                // about 21.7.
                slope = (maxLoc - minLoc) / (Math.log(maxLocValue) - Math.log(minLocValue));
                intercept = minLoc - (slope * (Math.log(minLocValue)));
            }

            locationRange = new Range(minLoc, maxLoc);
            valueRange = new Range(minLocValue, maxLocValue);
            return true;
        }

        // These locals shadow the fields so a failed fit leaves the previous state untouched.
        double slope, intercept;

        // Initial slope & intercept based on max and min simple values
        // Fit to log of values for log scale
        if (scaleType == TYPE_LINEAR) {
            slope = (maxLoc - minLoc) / (maxLocValue - minLocValue);
            intercept = minLoc - (slope * minLocValue);
        } else {
            slope = (maxLoc - minLoc) / (Math.log(maxLocValue) - Math.log(minLocValue));
            intercept = minLoc - (slope * Math.log(minLocValue));
        }

        // Now check if each value in the range fits within 2 pixels of
        // this linear function
        for (int i = 0; i < index; i++) {
            double v = value[i];

            double loc;
            if (scaleType == TYPE_LINEAR) {
                loc = slope * v + intercept;
            } else {
                loc = slope * Math.log(v) + intercept;
            }

            // Each tick must lie within 2 pixels of the line through the end ticks, otherwise the
            // scale type is rejected.
            if (Math.abs(loc - location[i]) > 2.0) {
                return false;
            }
        }

        valid = true;
        type = scaleType;
        horizontal = firstHoriz;
        this.slope = slope;
        this.intercept = intercept;
        this.locationRange = new Range(minLoc, maxLoc);
        this.valueRange = new Range(minLocValue, maxLocValue);

        return true;
    }

    private boolean checkItems(int scaleType, List<SceneNodeImpl> items) {
        // A later set of ticks must use the same scale type as the first fit.
        if (scaleType != type) {
            return false;
        }

        // An empty list adds nothing, so the existing fit stands.
        if (items.size() < 1) { // We checked it before
            return true;
        }

        double forceMinValue, forceMaxValue;
        double forceMinLocation, forceMaxLocation;

        double[] info0 = getItemInfo(items.get(0));
        if (info0 == null) {
            return false;
        }

        forceMinValue = forceMaxValue = info0[0];
        forceMinLocation = forceMaxLocation = info0[1];

        for (SceneNodeImpl item : items) {
            double[] info = getItemInfo(item);
            if (info == null) {
                return false;
            }

            if (horizontal != (info[2] != 0.0)) {
                return false;
            }

            if (scaleType == TYPE_LOG) {
                if (info[0] <= 0.0) {
                    return false;
                }
            }

            double estimate;

            if (scaleType == TYPE_LINEAR) {
                estimate = slope * info[0] + intercept;
            } else {
                estimate = slope * Math.log(info[0]) + intercept;
            }

            // Same 2 pixel tolerance as the initial fit.
            if (Math.abs(estimate - info[1]) > 2.0) {
                return false;
            }

            if (info[1] < forceMinLocation) {
                forceMinLocation = info[1];
                forceMinValue = info[0];
            }

            if (info[1] > forceMaxLocation) {
                forceMaxLocation = info[1];
                forceMaxValue = info[0];
            }
        }

        // Ranges only grow, so the extent covers ticks from every call.
        locationRange = locationRange.unionValue(forceMinLocation);
        locationRange = locationRange.unionValue(forceMaxLocation);
        valueRange = valueRange.unionValue(forceMinValue);
        valueRange = valueRange.unionValue(forceMaxValue);
        return true;
    }

    /**
     * Get value, location pair, and flag for horiz/vertical from an item
     * 
     * @param item
     * @return array with {value, location, horiz?1:0 } or null on failure
     */
    private double[] getItemInfo(SceneNodeImpl item) {
        double value = AxisInterpolator.getItemValue(item);
        if (Double.isNaN(value)) {
            return null;
        }

        // Only line geometries are read, and the render geometry is treated as a Line.
        if (item.getShape().type() != GeomType.line) {
            return null;
        }

        Line l = (Line) item.getRenderInfo().getRenderGeom();

        // A line with no x extent counts as vertical, and the tick's x then gives a horizontal
        // axis position; the tolerance is 0.01.
        boolean f1 = Math.abs(l.getX2() - l.getX1()) <= 0.01;
        boolean f2 = Math.abs(l.getY2() - l.getY1()) <= 0.01;

        if (f1 && f2) { // Tick size zero - is this possible? Ignore it
            return null;
        }

        if (!f1 && !f2) { // Line neither horiz nor vert (unlikely)
            return null;
        }

        if (f1) {
            return new double[] {value, l.getX1(), 1.0};
        } else {
            return new double[] {value, l.getY1(), 0.0};
        }
    }

}
