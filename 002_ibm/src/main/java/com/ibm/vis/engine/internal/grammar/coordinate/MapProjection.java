package com.ibm.vis.engine.internal.grammar.coordinate;

import com.ibm.vis.engine.internal.data.Range;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.PointTransform;
import com.ibm.vis.spec.internal.ProjectionMoveSpec;
import com.ibm.vis.spec.internal.ProjectionParametersSpec;

/**
 * Supports various map projections.
 * Map projections map latitude and longitude values
 * onto a plane.
 */
public class MapProjection extends PointTransform {

    // Identifiers for the different projections supported
    private static final int SIMPLE = 0;
    private static final int MERCATOR = 1;
    private static final int WINKEL = 2;
    private static final int CYLINDRICAL = 3;
    private static final int MILLER = 4;
    private static final int STEREOGRAPHIC = 5;

    /** The projection type*/
    private final int type;

    /**
     * Cosine of the standard latitude used in some projections.
     * Defaults to 40 degrees, or to the center latitude of the data for stereographic.
     */
    private final double cosLambda0;

    /**
     * Sine of the standard latitude used in some projections.
     */
    private final double sinLambda0;

    // Adjustments to map relative bounds to absolute size
    double fromScX;
    double fromOffX;
    double fromScY;
    double fromOffY;

    //Size of the chart can change so the from values must be changed based on difference between prev and current
    private Dim bounds;

    // Defined target range for transformed coordinates
    private Range[] ranges;

    // Estimated bounds for scaling
    double outSc;
    double outOffX;
    double outOffY;

    //Midpoint long used when creating stereographic projections
    double midLong;

    // Per move region: longitude min, longitude max, latitude min, latitude max
    double[][] moveFromBounds;

    // Per move region: translation (long, lat), scaling (long, lat), from center (long, lat)
    double[][] moveTranform;

    double[][] moveInverseTransform;

    /** True if map should stretch to best fit noe */
    private boolean stretch;

    /**
     * @param psSpec Paremeters to this projection
     * @param fromMinX In longitude coordinates
     * @param fromMaxX In longitude coordinates
     * @param fromMinY In latitude coordinates
     * @param fromMaxY In latitude coordinates
     * @param initialChartSize
     * @param overrideRangeXY Overrides the latitude range used for validation
     */
    public MapProjection(ProjectionParametersSpec psSpec, double fromMinX, double fromMaxX, double fromMinY,
            double fromMaxY, Dim initialChartSize, Range overrideRangeXY) {
        // Defaults
        String sType = null;
        Number standardLatitude = null;
        String method = null;

        if (psSpec != null) {
            sType = psSpec.name;
            standardLatitude = psSpec.standardLatitude;
            method = psSpec.method;
            // Move regions are computed before the type is known, so they apply to every
            // projection type, including SIMPLE.
            computeProjectionMoveTransforms(psSpec.move);
        }

        if (sType == null) {
            type = SIMPLE;
        } else if (sType.startsWith("winkel")) {
            type = WINKEL;
        } else if (sType.startsWith("mercator")) {
            type = MERCATOR;
        } else if (sType.startsWith("miller")) {
            type = MILLER;
        } else if (sType.startsWith("cyl")) { // cylindrical or cylequalarea
            type = CYLINDRICAL;
        } else if (sType.startsWith("stereo")) {
            type = STEREOGRAPHIC;
        } else {
            type = SIMPLE;
        }

        // Check that the mins and maxes are within the expected ranges
        // for a supported map projection
        if (type != SIMPLE) {
            // The override range, when given, replaces the data range only for this latitude
            // check.
            double minY = (overrideRangeXY != null) ? overrideRangeXY.getMin() : fromMinY;
            double maxY = (overrideRangeXY != null) ? overrideRangeXY.getMax() : fromMaxY;

            if (minY < -90) {
                throw new SpecException(
                        "Minimum latitude is less than -90 degrees, cannot apply map transformation. Ensure latitude data is within the range [-90, 90] and longitude data within the range [-180, 180].",
                        ErrorCode.DATA_INVALID, null);
            }
            if (maxY > 90) {
                throw new SpecException(
                        "Maximum latitude is greater than 90 degrees, cannot apply map transformation. Ensure latitude data is within the range [-90, 90] and longitude data within the range [-180, 180].",
                        ErrorCode.DATA_INVALID, null);
            }
        }

        // Mercator doesn't work as well at the poles
        if (sType != null && sType.startsWith("mercator")) {
            // Only for names starting with mercator; t clamps Mercator and Miller again, at the
            // same limit.
            fromMinY = Math.max(fromMinY, -85);
            fromMaxY = Math.min(fromMaxY, 85);
        }

        // If standardLatitude is not specified, stereographic uses the center latitude of the data,
        // all other projections use 40 degrees.

        double standardLatitudeAngle;
        if (standardLatitude == null) {
            if (type == STEREOGRAPHIC) {
                // Uses the data's center latitude, after the Mercator clamp, in radians.
                double defaultStandardLatitude = ((fromMinY + fromMaxY) / 2.) * Math.PI / 180.;

                this.cosLambda0 = Math.cos(defaultStandardLatitude);
                standardLatitudeAngle = defaultStandardLatitude;
            }
            else {
                double standardLatitudeRadians = 0.6981317007977318; // 40 degrees
                this.cosLambda0 = Math.cos(standardLatitudeRadians);
                standardLatitudeAngle = standardLatitudeRadians;
            }

        } else {
            double standardLatitudeRadians = standardLatitude.doubleValue()* Math.PI / 180.;
            this.cosLambda0 = Math.cos(standardLatitudeRadians);
            standardLatitudeAngle = standardLatitudeRadians;
        }

        // The sine keeps the sign of the standard latitude.
        this.sinLambda0 = Math.sin(standardLatitudeAngle);

        //Stereographic needs a reference longitude, and it should be near the data
        this.midLong = ((Math.PI * (fromMinX + fromMaxX)) / 2) / (180);

        //If stretching is desired. Maps should be stretched out to use all availible space, even if they are distorted
        if (method != null && method.startsWith("stretch")) {
            stretch = true;
        } else {
            stretch = false;
        }
        // Adjust inputs from relative [0..1] to degrees [-180..+180]
        this.fromScX = fromMaxX - fromMinX;
        this.fromOffX = fromMinX;
        this.fromScY = fromMinY - fromMaxY;
        this.fromOffY = fromMaxY;

        /*
         * Computes the bounds of the map as defined in the target plane (resulting from applying t() to
         * points along the border).
         * The ranges array contains the [min, max] values of the transformed coordinates:
         * [x_min, x_max] and [y_min, y_max].
         */
        ranges = new Range[]{ Range.EMPTY, Range.EMPTY };

        // Walks the four border edges in order around the rectangle so the bounds of the projected
        // border are sampled.
        addToRange(ranges, fromMinX, fromMinY, fromMaxX, fromMinY);
        addToRange(ranges, fromMaxX, fromMinY, fromMaxX, fromMaxY);
        addToRange(ranges, fromMaxX, fromMaxY, fromMinX, fromMaxY);
        addToRange(ranges, fromMinX, fromMaxY, fromMinX, fromMinY);

        // Ensure each range is non-zero
        fixDegenerateRanges();

        // Starting at 1x1 makes updateBounds see a change and compute the output scale on the
        // first call, unless the initial size is itself 1x1.
        this.bounds = new Dim(1,1);
        updateBounds(initialChartSize);
    }

    private void fixDegenerateRanges() {
        if (ranges[0].getRange() == 0) {
            double val = ranges[0].getMin();
            ranges[0].setMin(val - 0.001);
            ranges[0].setMax(val + 0.001);
        }

        if (ranges[1].getRange() == 0) {
            double val = ranges[1].getMin();
            ranges[1].setMin(val - 0.001);
            ranges[1].setMax(val + 0.001);
        }
    }

    /**
     * Resets the scaling to adapt to changes in chart size.
     * @param newBounds
     */
    public void updateBounds(Dim newBounds) {
        //If bounds changed update the fromSc and fromOff variables
        if (newBounds.getWidth() != bounds.getWidth() || newBounds.getHeight() != bounds.getHeight()) {
            //Update longitude and latitude to deal with plot area changing
            fromScX = fromScX * bounds.getWidth() / newBounds.getWidth();
            fromScY = fromScY * bounds.getHeight() / newBounds.getHeight();

            // Recompute part of the output scaling
            double wScale = newBounds.getWidth() / ranges[0].getRange();
            double hScale = newBounds.getHeight() / ranges[1].getRange();

            if (stretch) {
                // Stretch uses the larger scale so the map fills the space and may overflow on one
                // axis; otherwise the smaller scale fits the map inside.
                this.outSc = Math.max(wScale, hScale);
            }
            else {
                this.outSc = Math.min(wScale, hScale);
            }

            // Centers the map on the axis whose scale was not the one chosen; the y offset uses
            // the range max because y is flipped in transform.
            this.outOffX = -ranges[0].getMin() * outSc + (newBounds.getWidth() / 2) * (1 - (outSc / wScale));
            this.outOffY = ranges[1].getMax() * outSc + (newBounds.getHeight() / 2) * (1 - (outSc / hScale));

            bounds = newBounds;
        }
    }

    /**
     * Computes the necessary values to implement projection.MOVE locations
     */
    private void computeProjectionMoveTransforms(ProjectionMoveSpec[] moveArray) {
        if (moveArray == null || moveArray.length == 0) {
            return;
        }

        //Compute the necessary transforms that will be applied to a point. The necessary parameters for the transform are:
        // - from bounds: the bounds that are being mapped
        // - translation: the movement of the center of the from bounds to the center of the to bounds
        // - scaling: the ratio between to dimensions and from dimensions (longitude degrees dimension or latitude degrees dimension).
        if (moveFromBounds == null) {
            moveFromBounds = new double[moveArray.length][4];
            moveTranform = new double[moveArray.length][6];
            moveInverseTransform = new double[moveArray.length][4];
        }

        for (int i = 0; i < moveArray.length; i++) {
            // Latitude min must not exceed latitude max

            if (moveArray[i].from[2].doubleValue() > moveArray[i].from[3].doubleValue()) {
                throw new SpecException("ProjectionParameters:Lattitude min is greater than lattitude max",
                        ErrorCode.SPEC_INVALID_PARAMETERS, null);
            }

            // From bounds: longitude and latitude min and max
            moveFromBounds[i][0] = moveArray[i].from[0].doubleValue();
            moveFromBounds[i][1] = moveArray[i].from[1].doubleValue();
            moveFromBounds[i][2] = moveArray[i].from[2].doubleValue();
            moveFromBounds[i][3] = moveArray[i].from[3].doubleValue();

            // Translation: the movement of the center of the from bounds to the center of the to bounds.
            double fromCenterLongitude = computeLongitudeCenter(moveArray[i].from);
            double toCenterLongitude = computeLongitudeCenter(moveArray[i].to);
            double fromCenterLatitude = ((moveArray[i].from[2].doubleValue() + moveArray[i].from[3].doubleValue()) * .5);
            double toCenterLatitude = ((moveArray[i].to[2].doubleValue() + moveArray[i].to[3].doubleValue()) * .5);

            // Translation uses the crossing-aware longitude distance between the two centers.
            moveTranform[i][0] = computeLongitudeDimension(fromCenterLongitude, toCenterLongitude);
            moveTranform[i][1] = (toCenterLatitude - fromCenterLatitude);

            // Scaling: the ratio between to dimensions and from dimensions
            // (longitude degrees dimension or latitude degrees dimension)
            double toDX = computeLongitudeDimension(moveArray[i].to[0].doubleValue(), moveArray[i].to[1].doubleValue());
            double fromDX = computeLongitudeDimension(moveArray[i].from[0].doubleValue(), moveArray[i].from[1].doubleValue());
            // A zero-width from-range on either axis divides by zero here.
            moveTranform[i][2] = toDX / fromDX;
            moveTranform[i][3] = (moveArray[i].to[3].doubleValue() - moveArray[i].to[2].doubleValue()) / (moveArray[i].from[3].doubleValue() - moveArray[i].from[2].doubleValue()); // diff.latitude

            //Store the from latitude and longitude center:
            moveTranform[i][4] = fromCenterLongitude;
            moveTranform[i][5] = fromCenterLatitude;

        }
    }

    // Given a pair of longitude coords, computes the courtesy center
    // that is within the 180 degrees interval
    private static double computeLongitudeCenter(Number[] longitudeRange) {
        double tempCenterLong = 0;
        // A positive start and negative end means the span crosses 180. Example: 170 to -170 gives
        // distances 10 and 10, so the center is -170 - 10 = -180.
        if (longitudeRange[0].doubleValue() > 0 && longitudeRange[1].doubleValue() < 0) {
            // if from or to longitude coords, cross the -180/+180 border, handle courtesy center
            double dist2APosRight = (180 - longitudeRange[0].doubleValue());
            double dist2ANegLeft = (longitudeRange[1].doubleValue() + 180);

            if (dist2APosRight > dist2ANegLeft) {
                tempCenterLong = longitudeRange[0].doubleValue() + (dist2APosRight + dist2ANegLeft) * .5;
                // Value might lie outside the 180 range
            } else {
                tempCenterLong = longitudeRange[1].doubleValue() - (dist2APosRight + dist2ANegLeft) * .5;
                // Value might lie outside the -180
            }
        } else {
            // within this 360 range, the center is simply the avg of the coords
            tempCenterLong = (longitudeRange[0].doubleValue() + longitudeRange[1].doubleValue()) * .5;
        }
        return tempCenterLong;

    }

    // Given a pair of longitude coords, computes the courtesy dimension
    // that is within the 180 degrees interval
    private static double computeLongitudeDimension(double startL, double endL) {
        double tempDX = 0;
        if (startL > 0 && endL < 0) { // crosses the -180/+180 border
            // Example: 170 to -170 gives 10 + (-170) + 180 = 20 degrees.
            tempDX = (180 - startL) + endL + 180; // right side until 180 plus left side from -180 until endL
        } else {
            tempDX = (endL - startL); // no crossing of 180, therefore is the normal difference
        }
        return tempDX;
    }


    // Given a boundary for a move region, check if a given longitude lies within
    private static boolean isInsideLongitudeRange(double moveFromLong1, double moveFromLong2, double pLongitude) {
        // For a range crossing 180, a point is inside if it is on either side of the seam.
        if (moveFromLong1 > 0 && moveFromLong2 < 0) {
            if (pLongitude >= moveFromLong1 || pLongitude <= moveFromLong2) {
                return true;
            }
        } else {
            if (pLongitude >= moveFromLong1 && pLongitude <= moveFromLong2) {
                return true;
            }
        }
        return false;

    }

    /**
     * Moves the point according to the first move region containing it.
     */
    protected Point applyProjectionMoveTransform(double pLongitude, double pLatitude) {
        // from bound order: longitude min, longitude max, latitude min, latitude max

        Point p = new Point(pLongitude, pLatitude);

        if (moveFromBounds == null) {
            return p;
        }

        double degLongitude = p.getX();
        double degLatitude = p.getY();

        // Only the first matching region applies; later overlapping regions are ignored.
        for (int i = 0; i < moveFromBounds.length; i++) {
            if ((moveFromBounds[i][2] <= degLatitude && degLatitude <= moveFromBounds[i][3]) && isInsideLongitudeRange(moveFromBounds[i][0], moveFromBounds[i][1], degLongitude)) {

                // Scales the point about the from center, then translates it by the center shift.
                p.setX((p.getX() - moveTranform[i][4]) * moveTranform[i][2] + moveTranform[i][4] + moveTranform[i][0]);
                p.setY((p.getY() - moveTranform[i][5]) * moveTranform[i][3] + moveTranform[i][5] + moveTranform[i][1]);

                //Ensure still in right longitude range
                if (p.getX() > 180) {
                    p.setX(p.getX() - 360);
                } else if (p.getX() < -180) {
                    p.setX(360 + p.getX());
                }
                break;
            }
        }

        return p;
    }

    protected double[][] getProjectionMoveFromBounds() {
        return moveFromBounds;
    }

    protected double[][] getProjectionMoveTransform() {
        return moveTranform;
    }

    protected double[][] getProjectionMoveInverseTransform() {
        return moveInverseTransform;
    }

    /**
     * Adds points sampled along a (longitude,latitude) segment, starting at
     * its first endpoint, to the specified array of ranges.
     *
     * @param ranges The ranges array to add to.
     * @param fromMinX The x coordinate of the first endpoint.
     * @param fromMinY The y coordinate of the first endpoint.
     * @param fromMaxX The x coordinate of the second endpoint.
     * @param fromMaxY The y coordinate of the second endpoint.
     */
    private void addToRange(Range[] ranges, double fromMinX, double fromMinY, double fromMaxX, double fromMaxY) {
      final int sections = 10;
      for (int j = 0; j < sections; j++) {
          // Samples ten points per edge, starting at the first endpoint; the second endpoint is
          // sampled as the first point of the next edge.
          Point p = t(fromMinX + (fromMaxX - fromMinX) * j / sections, fromMinY + (fromMaxY - fromMinY) * j / sections);
          // Points for which t returns null are skipped.
          if (p != null) {
              ranges[0] = ranges[0].unionValue(p.getX());
              ranges[1] = ranges[1].unionValue(p.getY());
          }
      }
    }

    @Override
    public Point transform(double x, double y) {
      // Relative input is converted to degrees and moved by any move region before projecting.
      Point model = applyProjectionMoveTransform(x * this.fromScX + this.fromOffX, y * this.fromScY + this.fromOffY);
      Point p = t(model.getX(), model.getY());
      p.setX(p.getX() * outSc + outOffX);
      // The projected y grows upwards, so it is negated for screen space.
      p.setY(-p.getY() * outSc + outOffY);
      return p;
    }

    @Override
    public boolean preservesLines() {
      // Winkel and stereographic bend straight lines, so callers must not assume line segments
      // stay straight.
      return type != WINKEL && type != STEREOGRAPHIC;
    }

    /**
    * Does the projection. Note that the y axis grows upwards.
    */
    private Point t(double longV, double latV) {

      // Normalize Latitude to -85 to +85
      if (type == MERCATOR || type == MILLER) {
        // Clamped because the Mercator and Miller formulas grow without bound near the poles.
        if (latV < -85) {
          latV = -85;
        } else if (latV > 85) {
          latV = 85;
        }
      }

      // Turn into radians
      final double longRad = Math.PI * longV / 180;
      final double latRad = Math.PI * latV / 180;

      if (type == WINKEL) {
        double alpha = Math.acos(Math.cos(latRad) * Math.cos(longRad / 2));
        // Keeps sin(alpha)/alpha finite at alpha near 0 by using its limit 1.
        double sinc = (Math.abs(alpha) < 1e-6) ? 1 : Math.sin(alpha) / alpha;
        double x = ((longRad) * cosLambda0 + ((2 * Math.cos(latRad) * Math.sin(longRad / 2)) / sinc)) / 2;
        double y = (latRad + (Math.sin(latRad) / sinc)) / 2;
        return new Point(x, y);
      }

      if (type == MERCATOR) {
        return new Point(longRad, Math.log(Math.tan((Math.PI / 4) + (latRad / 2))));
      }

      if (type == MILLER) {
        return new Point(longRad, (5 / 4.) * Math.log(Math.tan((Math.PI / 4) + .4 * latRad)));
      }

      if (type == CYLINDRICAL) {
        // Cylindrical equal area, scaled by the cosLambda0 parameter
        return new Point(longRad*cosLambda0, Math.sin(latRad)/cosLambda0);
      }

      if (type == STEREOGRAPHIC) {

          //Converts from lat and lon to x-y coordinates
          double phi1 = Math.sin(latRad);
          double x = Math.sin(longRad - midLong) * Math.cos(latRad);
          double y1 = -1 * (Math.cos(longRad - midLong) * Math.cos(latRad));

          // We do not invert the y-axis here; the caller takes care of that
          double y = y1 * sinLambda0 + phi1 * cosLambda0;
          return new Point(x, y);
      }


      // default type == SIMPLE, and types not caught above are
      // implicitly SIMPLE
      // return original values
      return new Point(longRad, latRad);
    }

}
