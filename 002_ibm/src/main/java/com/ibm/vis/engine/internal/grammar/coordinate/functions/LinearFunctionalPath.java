/*
 * Builds a piecewise-linear function of x from moveTo, lineTo and curveTo calls and answers value
 * queries on it. All building must come first. x may not decrease, and the asserts require the
 * four value caches to be empty, so no query may run before the last build call. Each lineTo
 * appends a segment and updates the sample set, the x-axis crossing set and the sign flags; moveTo
 * only records a sample and moves the pen, which leaves a gap. Queries find segments by a binary
 * search seeded with the previous hit, treat vertical segments at x as several values, and memoize
 * results per x.
 */
package com.ibm.vis.engine.internal.grammar.coordinate.functions;

import com.ibm.vis.engine.internal.nativeImpl.DoubleHashMap;
import com.ibm.vis.engine.internal.nativeImpl.collections.DoublePrimitiveArrayList;
import com.ibm.vis.engine.internal.struct.PolyGeom;
import com.ibm.vis.engine.internal.struct.ShapeLine;
import com.ibm.vis.geom.Point;

import java.util.ArrayList;
import java.util.List;

public class LinearFunctionalPath implements FunctionalPath {

    /**
     * Segments in the order they were added; because x never decreases, their x ranges are sorted,
     * and the binary search relies on that.
     */
    private final List<LineSegment> segments = new ArrayList<LineSegment>();
    /**
     * Every x given to moveTo or lineTo, including the points that curves are broken into.
     */
    private final DoubleOrderedSet samples = new DoubleOrderedSet(10);
    private final DoubleOrderedSet xAxisCrossings = new DoubleOrderedSet(10);
    /**
     * positive is cleared once any segment endpoint has y < 0, and negative once any has y > 0;
     * with no segments both stay true.
     */
    private boolean positive = true;
    private boolean negative = true;
    /**
     * Index of the last segment the search found, used as its first probe; it stays -1 until a
     * search succeeds.
     */
    private int lastFound = -1;
    /**
     * last and lastPositive hold the previous segment and the sign of the latest non-zero segment
     * end, for crossings that span two segments.
     */
    private LineSegment last = null;
    private Boolean lastPositive = null;
    /**
     * Starts at negative infinity so the first moveTo or lineTo passes the non-decreasing x
     * assert.
     */
    private Point current = new Point(Double.NEGATIVE_INFINITY, 0);
    /**
     * Returned for any x that no segment covers.
     */
    private final double defaultValue;
    /**
     * Per-x memo tables; getY also reads multipleYCache to learn whether x already has several
     * values.
     */
    private final DoubleHashMap<DoublePrimitiveArrayList> multipleYCache = new DoubleHashMap<DoublePrimitiveArrayList>();
    private final DoubleHashMap<Double> yCache = new DoubleHashMap<Double>();
    private final DoubleHashMap<Double> yLeftCache = new DoubleHashMap<Double>();
    private final DoubleHashMap<Double> yRightCache = new DoubleHashMap<Double>();
   

    public LinearFunctionalPath(double defaultValue)
    {
    	this.defaultValue = defaultValue;
    }
    	
    public void moveTo(double x, double y) {
        assert yCache.isEmpty() && yLeftCache.isEmpty() && yRightCache.isEmpty();
        assert (x >= current.getX());
    	samples.add(x);
        this.current = new Point(x, y);
        }

    public void lineTo(double x, double y) {
        assert yCache.isEmpty() && yLeftCache.isEmpty() && yRightCache.isEmpty();
        assert (x >= current.getX());
    	assert(!Double.isNaN(y));
    	samples.add(x);
        Point point = new Point(x, y);
        LineSegment segment = new LineSegment(current, point);
        segments.add(segment);
        if (current.getY() < 0 || point.getY() < 0) {
            positive = false;
        }
        if (current.getY() > 0 || point.getY() > 0) {
            negative = false;
        }
        current = point;
        // The segment's own crossing point.
        if (segment.crossesXAxis()) {
            xAxisCrossings.add(segment.getXIntercept());
        }

        // Crossings between segments are recorded at the new segment's start x. They are either a
        // step, where a moveTo left a gap whose connecting line crosses the axis, or a delayed
        // crossing, where the path sat on zero and then left on the other side.
        if (last != null && (isStepCrossing(last, segment) || isDelayedCrossing(last, segment, lastPositive))) {
                xAxisCrossings.add(segment.getP1().getX());
        }
        // Zero ends keep the earlier sign, so ends 2, 0, -1 still count as a crossing when the
        // segment ending at -1 arrives.
        if (segment.getP2().getY() > 0) {
            lastPositive = true;
        } else if (segment.getP2().getY() < 0) {
            lastPositive = false;
        }
        last = segment;
        }

    /**
     * Only the second point of each line is used, so each line must start where the previous one
     * ended, joining up from the current point.
     */
    private void makeSegments(List<ShapeLine> shapeLines) {
        for (ShapeLine line : shapeLines) {
            this.lineTo(line.getXArray()[1], line.getYArray()[1]);
        }
    }

    /**
     * PolyGeom.curveTo fills shapeLines from the current point and the three given points; the
     * lines are then appended through lineTo, which also checks x ordering.
     */
    public void curveTo(double x0, double y0, double x1, double y1, double x2, double y2) {
        assert yCache.isEmpty() && yLeftCache.isEmpty() && yRightCache.isEmpty();
        double startX = current.getX();
        double startY = current.getY();
        List<ShapeLine> shapeLines = new ArrayList<ShapeLine>();
        PolyGeom.curveTo(startX, startY, x0, y0, x1, y1, x2, y2, shapeLines);
        makeSegments(shapeLines);
    }

    /**
     * Returns every y at x along vertical segments, in segment order, or a single getY value when
     * there are none. Consecutive vertical runs that share an end are merged, so runs 0→2 and 2→5
     * give [0, 2, 5] rather than [0, 2, 2, 5]. A new array is built from the cached list on each
     * call.
     */
    public double[] getMultipleY(double x) {
        DoublePrimitiveArrayList cachedResult = multipleYCache.get(x);
        if (cachedResult != null)
        {
            return cachedResult.toArray();
        }
        DoublePrimitiveArrayList result = new DoublePrimitiveArrayList();
        double previousEnd = Double.NaN;
        for (LineSegment segment : segments) {
            double p1y = segment.getP1().getY();
            double p2y = segment.getP2().getY();
            if (isVerticalRunAt(segment, x)) {
                if (p1y != previousEnd) {
                    result.add(p1y);
                }
                result.add(p2y);
                previousEnd = p2y;
            }
        }
        // The fallback is cached too, so a cached list is never empty, which findMaxAbs needs.
        if (result.size() == 0) {
            result.add(this.getY(x));
        }
        multipleYCache.put(x, result);
        return result.toArray();
    }

    /**
     * Vertical runs at x resolve to the value of largest magnitude. Otherwise the value comes from
     * the segments around x, and an x outside all segments or in a moveTo gap yields defaultValue.
     */
    public double getY(double x) {
        assert (!Double.isNaN(x));
        Double result = yCache.get(x);
        if (result != null)
        {
            return result;
        }
        // getMultipleY does not call back into getY here, because its getY fallback runs only when
        // no vertical run exists.
        if(multipleYCache.get(x) == null && hasVerticalRunAt(x)){
            getMultipleY(x);
        }
        if(multipleYCache.get(x) != null){
        	// For [0, 2, -5] this returns -5.
        	result = findMaxAbs(multipleYCache.get(x));
        	yCache.put(x, result);
        	return result;
        }
        // There are at most three candidates: the found segment, then the next and the previous
        // ones if they also contain x.
        List<LineSegment> segments = findSegmentsContaining(x);
        if (segments != null) {
            LineSegment startOnly = null;
            for (LineSegment s : segments) {
                if (s.containsX(x)) {
                    // A segment that only starts at x is skipped so the segment ending at x wins;
                    // a vertical segment at x is still accepted. It is used only when no other
                    // segment contains x.
                    if ((x == s.getP1().getX() && x != s.getP2().getX())) {
                        //avoiding double boundary counting
                        if (startOnly == null) {
                            startOnly = s;
                        }
                        continue;
                    }
                    result = s.interpolateY(x);
                    yCache.put(x, result);
                    return result;
                }
            }
            if (startOnly != null) {
                result = startOnly.interpolateY(x);
                yCache.put(x, result);
                return result;
            }
        }
        yCache.put(x, defaultValue);
        return defaultValue;
    }

    private boolean hasVerticalRunAt(double x) {
        for (LineSegment s : segments) {
            if (isVerticalRunAt(s, x)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A segment counts as vertical at x only if both ends sit exactly at x and its y values differ
     * by more than 0.000001, so zero-length segments are ignored.
     */
    private static boolean isVerticalRunAt(LineSegment s, double x) {
        return s.getP1().getX() == x && s.getP2().getX() == x
                && Math.abs(s.getP1().getY() - s.getP2().getY()) > 0.000001;
    }

    /**
     * Only a strictly larger magnitude replaces the current value, so the first value wins on
     * ties; the list must not be empty.
     */
    private Double findMaxAbs(DoublePrimitiveArrayList arrayList) {
		double maxAbs = arrayList.get(0);
		for (int i=1;i<arrayList.size();i++){
			if(Math.abs(arrayList.get(i)) > Math.abs(maxAbs)){
				maxAbs = arrayList.get(i);
			}
		}
		return maxAbs;
	}

	/**
	 * Value just to the right of x: the first segment that contains x and extends past it. With
	 * several values at x, all segments are searched, since a chain of vertical runs may hold more
	 * than the three neighbours. For segments [0,1] and [1,2] at x = 1 this picks [1,2]; at the
	 * path's last x no segment qualifies, so defaultValue is returned.
	 */
	public double getRightY(double x) {
        assert (!Double.isNaN(x));
        Double result = yRightCache.get(x);
        if (result != null)
        {
            return result;
        }
        List<LineSegment> segments = null;
        if (getMultipleY(x).length > 1) {
            segments = this.segments;
        } else {
            segments = findSegmentsContaining(x);
        }
        if (segments != null) {
            for (LineSegment s : segments) {
                if (x < s.getP2().getX() && s.containsX(x)) {
                    result = s.interpolateY(x);
                    yRightCache.put(x, result);
                    return result;
                }
            }
        }
        yRightCache.put(x, defaultValue);

        return defaultValue;
    }

    /**
     * Mirror of getRightY: the first segment that contains x and starts before it, so the path's
     * first x gets defaultValue.
     */
    public double getLeftY(double x) {
        assert (!Double.isNaN(x));
        Double result = yLeftCache.get(x);
             if (result != null)
             {
                 return result;
             }
             List<LineSegment> segments = null;
             if (getMultipleY(x).length > 1) {
                 segments = this.segments;
             } else {
                 segments = findSegmentsContaining(x);
             }
             if (segments != null) {
                 for (LineSegment s : segments) {
                     if (x > s.getP1().getX() && s.containsX(x)) {
                         result = s.interpolateY(x);
                         yLeftCache.put(x, result);
                         return result;
                     }
                 }
             }
             yLeftCache.put(x, defaultValue);
             return defaultValue;
        }

    private boolean included(Double x, double[] xcoords) {
        for (double d : xcoords) {
            if (d == x)
                return true;
        }
        return false;
    }

    /**
     * Returns null when the search finds nothing. The list order is found, next, previous, and
     * that order decides which segment getY tries first.
     */
    private List<LineSegment> findSegmentsContaining(double x) {
        List<LineSegment> result = null;
        int index = findIndexOfSegmentContaining(x);
        if (index >= 0) {
            result = new ArrayList<LineSegment>(2);
            result.add(segments.get(index));
            if (index + 1 < segments.size()) {
                LineSegment next = segments.get(index + 1);
                if (next.containsX(x)) {
                    result.add(next);
                }
            }
            if (index - 1 >= 0) {
                LineSegment prev= segments.get(index - 1);
                if (prev.containsX(x)) {
                    result.add(prev);
                }
            }
        }
        return result;
    }

    /**
     * Binary search over the sorted segments: the first probe is the previous hit, and later
     * probes halve the remaining range. With ranges [0,1], [1,2], [2,4] and x = 3 from a fresh
     * start, probe 1 ends at 2 < 3, so the search moves to index 2, which contains 3. Returns -1
     * for x outside the overall span or in a gap.
     */
    private int findIndexOfSegmentContaining(double x) {
        int size = segments.size();
        if (size == 0) {
        	return -1;
        }
        double left = segments.get(0).getP1().getX();
        double right = segments.get(size - 1).getP2().getX();
        if ((left > x)||(x>right)) {
        	return -1;
        }
        
        int candidate;
        int minIndex = 0;
        int maxIndex = size-1;
        
        if (lastFound >= 0)
        	candidate = lastFound;
        else
        	candidate = (int)Math.floor((minIndex + maxIndex) / 2);
        
        while (minIndex <= maxIndex)
        {
        	LineSegment s = segments.get(candidate);
        	if (s.containsX(x))
        	{
           		lastFound = candidate;
        		return candidate;
        	}
        	else if (x > s.getP2().getX())
        	{
        		minIndex = candidate + 1;
        	}
        	else 
        	{
       			maxIndex = candidate - 1;
        	}
        	candidate = (int)Math.floor((minIndex + maxIndex) / 2);
        }
        
        return -1;
    }

    /**
     * Compares the value at x with both one-sided values. A defined value is a discontinuity if
     * either side is NaN or differs from it. An undefined value is one unless both sides are also
     * undefined. With a NaN defaultValue, the first and last x of a path count as discontinuities
     * because one side is missing.
     */
    public boolean isDiscontinuity(double x) {
        double rightVal = this.getRightY(x);
        double currentVal = getY(x);
        double leftVal = this.getLeftY(x);
        if (!Double.isNaN(currentVal)) {
            if (Double.isNaN(leftVal) || Double.isNaN(rightVal)) {
                return true;
            }
            return ((rightVal != currentVal) || (leftVal != currentVal));
        } else {
            if (Double.isNaN(leftVal) && Double.isNaN(rightVal)) {
                return false;
            }
            return true;
        }
        
    }

    public boolean isNonNegative() {
        return positive;
    }

    public boolean isNonPositive() {
        return negative;
    }

    public DoubleOrderedSet getXSamples() {
        
        return samples;
    }

    public DoubleOrderedSet getXAxisCrossingPoints() {
        return xAxisCrossings;
    }
    /**
     * True when the previous segment ends at a different y than the new one starts, and the gap
     * line between those two points crosses the axis.
     */
    private boolean isStepCrossing(LineSegment last, LineSegment segment) {
    	double p2y = last.getP2().getY();
        double p1y = segment.getP1().getY();
        if((p2y != p1y) && new LineSegment(last.getP2(), segment.getP1()).crossesXAxis())
        	return true;
        return false;
    }

    /**
     * True when the previous segment ended exactly on zero and the new one ends on the side
     * opposite to the last non-zero sign; null means no non-zero end has been seen yet.
     */
    private boolean isDelayedCrossing(LineSegment last, LineSegment segment, Boolean lastWasPositive) {
        if (last.getP2().getY() == 0) {
            if (lastWasPositive != null) {
                if ((lastWasPositive && (segment.getP2().getY() < 0))
                        || (!lastWasPositive && (segment.getP2().getY() > 0))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the internal list itself, so changes made through it alter the path.
     */
    public List<LineSegment> getSegments() {
        return segments;
    }

	/**
	 * True when the left-side value equals any value at x; a NaN left value never matches, so it
	 * gives false.
	 */
	public boolean isLeftContinuous(double x) {
		double y = getLeftY(x);
		double[] multipleY = getMultipleY(x);
		for(double yy : multipleY)
			if(yy == y)
				return true;
		return false;
	}
}
