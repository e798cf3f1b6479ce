package com.ibm.vis.engine.internal.grammar.layout.spiral;

import com.ibm.vis.engine.diagramService.Diagram;
import com.ibm.vis.engine.diagramService.DiagramConnector;
import com.ibm.vis.engine.internal.grammar.units.UnitConverter;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Circle;
import com.ibm.vis.geom.CompositeGeom;
import com.ibm.vis.geom.Curve;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Line;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Wedge;
import com.ibm.vis.spec.internal.PreferredSizeSpec;

/**
 * Spiral layout program.
 */

class SpiralDiagram extends Diagram {

    /**
     * Scale of the value axis used only when building the sort key; a value of 0 maps to PERIOD
     * and 1 maps to 0, so larger values sort first.
     */
    private final static double PERIOD = 1.0;
    
    /**
     * Number of turns the spiral makes from the outer radius to the bullseye; also the default
     * band count.
     */
    private double loops;
    private int bands;
    private double cx;
    private double cy;
    private double rMin;
    private double rMax;
    private double symbolRadius;
    /**
     * Row count taken from the connector at build time; every per-row array is sized by it.
     */
    private int N; // number of signals
    private double innerRadius;
    private double importantRadius;
    /**
     * Selects the symbol style: 1 draws fixed cluster glyphs, anything else draws segmented rings
     * sized by the icon column.
     */
    private int version;

    /**
     * Initialize the diagram. Each diagram method may define its own properties
     * that need to be collected and used here. The connector can get/set
     * properties for the diagram method.
     * 
     * @param connector
     */
    public void initialize(DiagramConnector connector) {
        super.initialize(connector);
    }

    /**
     * Calculate the desired size of the diagram. If the containing frame must
     * be sized to fit the diagram (which is the case for all layout graphics),
     * then use this to calculate the ideal diagram size. Otherwise, return null
     * if the size of the diagram were not changed. If rows are being added, the
     * maximum bounds of the diagram needs to be accounted for here.
     * 
     * Typically, this will need to call connector.elementSize() to get the size
     * of the symbols or links of the diagram, and use this size to add padding
     * around the desired shapes.
     * 
     * @return
     */
    public Dim calculatePreferredSize() {
        return new Dim(400, 400);
    }

    /**
     * Return true if the diagram connects shapes already stored in the
     * connector. These shapes would have been created using
     * addElementShape(DisplayPoint, ...) during the build() method.
     * 
     * @return
     */
    public boolean connectsExistingShapes() {
        return false;
    }

    /**
     * Build the diagram. It is given a rectangle called the "diagram bounds"
     * where the diagram must be sized and positioned to fit within the bounds.
     * If rows are being added later on, the layout should be built taking that
     * into consideration. Even if the layout is not designed to add rows later,
     * the implementation must still place every element of the diagram within
     * the bounds, since this can change (e.g., because of brushing changes).
     * 
     * Typically, this will use connector.elementSize() as the size of the
     * symbols or lines in the diagram.
     * 
     * Avoid code that would make the order of shapes random. Shapes must be
     * added to the connector in the same order (e.g. tagging).
     * 
     * @param dim
     *            The diagram bounds, where the diagram must be sized and
     *            positioned to fit within.
     */
    public void build(Dim dim) {
        // Order matters: every later step reads the center, radii and counts set here, and shapes
        // must reach the connector in the same order on every build.
        setSpiralParameters(dim);
        addBullseye();
        addBands();
        addSpiral();
        addPoints();
    }

    /**
     * Refreshes all layout state from the bounds and parameters, so a rebuild with new bounds
     * never reuses stale radii.
     */
    private void setSpiralParameters(Dim dim) {
        // Number of revolutions
        loops = connector.numericParameter("loops", 2.0).doubleValue();

        // Number of bands
        bands = (int) Math.ceil(connector.numericParameter("bands", loops)
                .doubleValue());

        // center
        cx = dim.getWidth() / 2.0;
        cy = dim.getHeight() / 2.0;

        // inner and outer radius
        double min = dim.getMin();
        // The bullseye size is resolved against the smaller side, so with 400x400 bounds and the
        // default "25%" the bullseye is 100 across and rMin is 50, against an rMax of 200.
        rMin = getBullseyeSize(min) / 2.0;
        rMax = min / 2.0;

        // Symbol radius
        symbolRadius = connector.getElementSize().getMin() / 2.0;

        // Number of symbols
        N = connector.getRowCount();

        // Version of layout
        version = (int) Math.ceil(connector.numericParameter("version", 1)
                .doubleValue());
        // Fraction of the symbol radius left as the solid inner circle in segmented symbols.
        innerRadius = connector.numericParameter("innerRadius", 0.6)
                .doubleValue(); // for version 2 only
        // Multiplier applied to the radius of symbols whose icon value is positive.
        importantRadius = connector.numericParameter("importantRadius", 1.0)
                .doubleValue();
    }

    /**
     * Return a fixed size or a percentage of the given min size
     * @param min
     * @return
     */
    private double getBullseyeSize(double min) {
        Object bsize = connector.objectParameter("bullseyeSize", "25%");
        // An object value is turned into a size spec; a missing preferred size falls back to the
        // same 25% default as the plain form.
        if (BasicFactory.isObject(bsize)) {
            PreferredSizeSpec propPS = new PreferredSizeSpec();
            propPS.min = BasicFactory.getItem(bsize, "min");
            propPS.max = BasicFactory.getItem(bsize, "max");
            propPS.preferred = BasicFactory.getItem(bsize, "preferred");
            if (propPS.preferred == null) {
                propPS.preferred = "25%";
            }
            bsize = propPS;
        }
        return UnitConverter.convertLength(bsize, min, min);
    }

    /**
     * Draw the inner circle.
     */
    private void addBullseye() {
        Circle c = new Circle(cx, cy, rMin);
        Shape shape = (Shape) connector.addNonElementShape(c, new String[] {"bullseye"});
        if (shape != null) {
            shape.setMeta("part", "bullseye");
        }
        String title = connector.stringParameter("title", null);
        if (title != null) {
            shape = (Shape) connector.addNonElementLabel(title, c, new String[] {"title"});
            if (shape != null) {
                shape.setMeta("part", "title");
            }
        }
    }

    /**
     * Draw the wedges.
     */
    private void addBands() {
        Point p = new Point(cx, cy);
        // Initial angle
        double startAngle = 0.0;
        // Calculate the width of a band
        double startRadius = rMin;
        // Bands split the annulus evenly; with rMin 50, rMax 200 and 3 bands each ring is 50 wide,
        // and the last ends exactly at rMax.
        double width = (rMax - rMin) / bands;
        for (int band = 0; band < bands; band++) {
            // Calculate the end radius
            double endRadius = startRadius + width;
            Wedge w = new Wedge(p, startRadius, endRadius, startAngle, startAngle
                    + 2.0 * Math.PI);
            Shape shape = (Shape) connector.addNonElementShape(w, new String[] {"band_" + band});
            if (shape != null) {
                shape.setMeta("part", "band_" + band);
            }
            // Update start radius
            startRadius = endRadius;
        }

    }

    /**
     * Draw spiral segments.
     */
    private void addSpiral() {
        // Compute points of spiral
        int steps = (int) (100.0 * Math.ceil(loops));
        double[] x = new double[steps + 1];
        double[] y = new double[steps + 1];
        boolean[] dragEnabled = new boolean[steps + 1];
        Point p = null;
        for (int i = 0; i <= steps; i++) {
            // Walks v from 1 down to 0, so the curve starts at the bullseye and ends on the outer
            // rim; the point object is reused and its coordinates are copied out at once.
            p = calculateSpiralPoint(1.0 - (double) i / (double) steps, p, false);
            x[i] = p.getX();
            y[i] = p.getY();
            dragEnabled[i] = false;
        }
        // Build the line
        Curve c = new Curve(x, y, dragEnabled, false);
        Shape shape = (Shape) connector.addNonElementShape(c, new String[] {"spiral"});
        if (shape != null) {
            shape.setMeta("part", "spiral");
        }
    }

    /**
     * Calculates a point on the spiral that corresponds to "v" between 0 and
     * 1.
     * 
     * @param v
     * @param p
     * @return
     */
    private Point calculateSpiralPoint(double v, Point p, boolean applyPadding) {
        // Find the polar coordinates
        double radius = calculateRadius(v, applyPadding);
        double angle = calculateAngle(v);

        // Convert to cartesian
        double x = cx + radius * Math.cos(angle);
        double y = cy + radius * Math.sin(angle);
        // Passing an existing point mutates and returns it, so callers holding the previous result
        // see it change.
        if (p == null) {
            p = new Point(x, y);
        } else {
            p.setX(x);
            p.setY(y);
        }
        return p;
    }

    /**
     * A really ugly function here. The spiral from the bullseye center to the
     * outer radius is draw in a counterclockwise fashion. Angle 0 is always on
     * the positive x axis.
     * 
     * @param v
     * @return
     */
    private double calculateAngle(double v) {
        // v = 1 lands at angle -PI and v = 0 at 2*PI*loops - PI; this must stay the exact inverse
        // of calculateValueFromAngle.
        return 2.0 * Math.PI * loops * (1.0 - v) - Math.PI;
    }

    private double calculateValueFromAngle(double angle) {
        // Inverse of calculateAngle; angles beyond the spiral's range give values outside 0..1,
        // which calculateRadius then clamps.
        return 1.0 - (angle + Math.PI) / (2.0 * loops * Math.PI);
    }

    private double calculateRadius(double v, boolean applyPadding) {
        double r;
        // The spiral outer and inner radius is also achieved by applying the
        // radius calculation that uses the maximum and minimum value of 0 and
        // 1.
        r = rMin + (rMax - rMin) * (1.0 - v);
        if (applyPadding) {
            // Apply a (radius adjusted) padding around the symbol and
            // shouldn't
            // exceed the outer radius
            r = Math.max(rMin + symbolRadius, Math.min(rMax, r));
        } else {
            // The full radius range is allowed
            r = Math.max(rMin, Math.min(rMax, r));
        }
        return r;
    }

    /**
     * Place all of the data markers on the graph.
     * 
     */
    private void addPoints() {
        // read the data table
        double[][] dt = makeDataTable();

        // adjust values for clusters
        if (N > 0 && connector.booleanParameter("dodge", true)) {
            // Dodging is skipped for an empty table, where the sort and group arrays would be
            // empty.
            dodge(dt);
        }

        String[] YES_PARTS = new String[] { "symbol", "link" };
        String[] NO_PART = new String[] { "symbol" };
        String P_NO_INDEX[] = {};

        // Create the different types of symbols
        for (int i = 0; i < N; i++) {
            double x = dt[0][i];
            double c = dt[1][i];
            // Column 4 holds the icon value; positive values enlarge the symbol by
            // importantRadius.
            double icon = dt[4][i];
            Geom symbol = makeSymbol(x, c, icon);
            Geom link = makeLink(x, c, icon);
            Geom[] parts = link != null ? new Geom[] { symbol, link }
                    : new Geom[] { symbol };
            String[] names = link != null ? YES_PARTS : NO_PART;
            CompositeGeom geom = new CompositeGeom(parts, false, names);
            // Each row gets exactly one composite shape, added in row order.
            connector.addElementShape(geom, i, P_NO_INDEX);
        }
    }

    /**
     * The dodge algorithm ensures that symbols within a class are not too close
     * If two adjacent symbols intersect, then the whole class is place along a
     * middle line. If this puts two classes too close together, then they are
     * merged into one class, and represented with the middle symbol.
     * 
     * @param dt
     */
    private void dodge(double[][] dt) {
        // The sort key orders rows by descending value, with row index breaking ties, so group
        // ranges are contiguous runs in this order.
        int[] sort = BasicFactory.makeSortOrder(dt[2]);
        int[] classes = makeGroups();
        // Loop until no merges happened during the dodge
        while (mergeGroups(dt, classes, sort)) {
            // Process each class
            for (int i = 0; i < N;) {
                int e = findGroupEnd(classes, i);
                dodgeGroup(dt, sort, i, e);
                // Start of next class
                i = e;
            }
        }
    }

    private int findGroupEnd(int classes[], int i) {
        // The end of a class is found when the class index of the element
        // differ
        int clsIndex = classes[i];
        // Assumes group labels are contiguous in sorted order, which mergeGroups maintains by
        // relabeling whole runs.
        for (; i < N; i++) {
            // Use a simple linear search to find the end of the class
            // Optimizations could be made to use a binary search
            if (classes[i] != clsIndex) {
                return i;
            }
        }
        // End of classes.
        return N;
    }

    private void dodgeGroup(double[][] dt, int[] sort, int s, int e) {
        // Collect the index of the middle symbol
        int m = s + (int) Math.floor((e - s) / 2.0);

        // Set middle value at the average
        dt[0][sort[m]] = findMiddleSymbolValue(dt, sort, s, e);

        // Fill up the left side symbols
        for (int i = m - 1; i >= s; i--) {
            // Each neighbor is placed relative to the already placed one next to it, so the order
            // of placement spreads outward from the middle.
            dt[0][sort[i]] = findAdjacentSymbolValue(dt, sort, i + 1, i);
        }

        // Fill up the right side symbols
        for (int i = m + 1; i < e; i++) {
            dt[0][sort[i]] = findAdjacentSymbolValue(dt, sort, i - 1, i);
        }
    }

    private double calculateMeanOfGroup(double[][] dt, int[] sort, int s, int e) {
        // Find number of symbols
        int n = e - s;

        // Calculate the mean angle of the range
        double angleMean = 0.0;
        // Uses the raw values in row 3 so repeated dodge passes do not drift from the original
        // data.
        for (int i = s; i < e; i++) {
            // raw values 3
            angleMean += dt[3][sort[i]];
        }
        return angleMean / (double) n;
    }

    private double findMiddleSymbolValue(double[][] dt, int[] sort, int s, int e) {
        // Find number of symbols
        int n = e - s;

        // Determine the value of the middle symbol
        double meanAngle = calculateMeanOfGroup(dt, sort, s, e);
        double mid = meanAngle;
        // For an even count no symbol sits on the true center, so the middle symbol is shifted by
        // half the angle one symbol subtends at that radius.
        if (n % 2 == 0) {
            // Adjust middle value by moving it outward by the diameter spread
            // between
            // all of the symbols. For example, if we have 4 symbols, then the
            // center
            // of the two center symbols are moved away and joined by a point in
            // the middle.

            // Find the mean angle first
            double angleAdjustment = 2.0 * Math.asin(symbolRadius
                    / calculateRadius(meanAngle, true)) / 2.0;
            angleAdjustment += calculateAngle(meanAngle);
            mid = calculateValueFromAngle(angleAdjustment);
        }
        return mid;
    }

    /**************************** CLUSTERS ***************************************/

    private int[] makeGroups() {
        // One index array for clustering
        int[] classes = new int[N];
        // Each item starts as its own class
        for (int i = 0; i < N; i++) {
            classes[i] = i;
        }
        return classes;
    }

    /**
     * Find the boundaries of clusters and update numbers to merge clusters that
     * overlap.
     * 
     * @param dt
     * @param clusters
     * @param sort
     * @return
     */
    private boolean mergeGroups(double[][] dt, int[] clusters, int[] sort) {
        boolean merged = false;
        int s = 0;
        int e = findGroupEnd(clusters, s);
        // create new point to avoid creating new point over and over again
        Point p0 = null;
        Point p1 = null;
        while (e < N) {
            // Get just the last signal
            double as = dt[0][sort[e - 1]];
            double bs = dt[0][sort[e]];

            // Find the two overlapping symbols to test for intersection
            p0 = calculateSpiralPoint(as, p0, true);
            p1 = calculateSpiralPoint(bs, p1, true);
            double aw = findSymbolRadius(dt[4][sort[e - 1]]);
            double bw = findSymbolRadius(dt[4][sort[e]]);

            // Groups also merge when sorted values are out of order, which dodging can cause by
            // pushing a group past its neighbor.
            if (as < bs || p0.distance(p1) < aw + bw) {
                // Merge clusters by labeling elements between the two clusters
                merged = true;
                // Find the end of the next class
                int next = findGroupEnd(clusters, e);
                // Continue to update all symbols with the same cluster
                for (int i = e; i < next; i++) {
                    // Relabels the whole next run with the current group's label, keeping labels
                    // contiguous for findGroupEnd.
                    clusters[i] = clusters[s];
                }
                // Move the starting point to the end of the current cluster
                e = next;
            } else {
                // Move onto the next clusters. The new cluster starts
                // from where the current one stopped
                s = e;
                // Find the end of the new cluster
                e = findGroupEnd(clusters, s);
            }
        }
        return merged;
    }

    private double findSymbolRadius(double icon) {
        double symbolWidth = symbolRadius;
        if(icon > 0)
            symbolWidth *=importantRadius;
        return symbolWidth;
    }

    private double findAdjacentSymbolValue(double[][] dt, int[] sort, int i0, int i1) {
        double v0 = dt[0][sort[i0]];
        double w0 = findSymbolRadius(dt[4][sort[i0]]);
        double w1 = findSymbolRadius(dt[4][sort[i1]]);
        int count = i1 - i0;

        double r = calculateRadius(v0, true);
        double angle = calculateAngle(v0);
        Point p0 = calculateSpiralPoint(v0, null, true);
        Point p1 = null;
        // Angle subtended by the larger symbol at this radius; the search interval spans twice
        // that per position step, so it starts past the first clear spot.
        double o = 2.0 * Math.asin(Math.max(w0, w1) / r);
        double min = v0, max = calculateValueFromAngle(angle + 2 * count * o);
        double e = 1.0;
        // Bisect until the last non-overlapping position is within half a unit
        while (true) {
            double mid = (min + max) / 2.0;

            p1 = calculateSpiralPoint(mid, p1, true);

            double gap = p1.distance(p0) - (w0 + w1);

            if (gap >= 0.0) {
                max = mid;
                e = gap;
            } else {
                min = mid;
            }
            if (e <= 0.5)
                break;
        }

        return max;
    }

    /**
     * Create a data table that includes:
     * <ul>
     * <li>data values (cluster values)
     * <li>counts (number of elements at the cluster position)
     * <li>revised ordering (if the current order is not crossing)
     * <li>raw data values (data unaffected by the dodge operation)
     * <ul>
     * All of this information is included in one pass of the data to increase
     * efficiency.
     */
    private double[][] makeDataTable() {
        // create table
        double dt[][] = new double[5][];
        dt[0] = new double[N]; // data
        dt[1] = new double[N]; // count
        dt[2] = new double[N]; // sort order
        dt[3] = new double[N]; // raw values
        dt[4] = new double[N]; // symbol sizes

        // Revised Ordering:
        // Need to check if data values are crossing over. (This means
        // not
        // using an index as the sort order but use index + small interval).
        int cols = connector.columnCount();
        for (int i = 0; i < N; i++) {
            Double[] row = connector.row(i);
            dt[0][i] = row[0];
            // Optional columns: column 2 holds icon size, defaulting to 0, and column 1 holds
            // count, defaulting to NaN, which every count test treats as a single symbol.
            if (cols > 2)
                dt[4][i] = row[2];
            else
                dt[4][i] = 0;
            if (cols > 1)
                dt[1][i] = row[1];
            else
                dt[1][i] = Double.NaN; // count

            // revised order for proper clustering
            dt[2][i] = PERIOD * (1.0 - dt[0][i]) + (i * 0.000000000001);
            dt[3][i] = dt[0][i];
        }

        return dt;
    }

    private Geom makeLink(double value, double count, double icon) {
        // Find the polar coordinates
        double angle = calculateAngle(value);
        double r1 = calculateRadius(value, true);
        // The link runs from the bullseye edge to just under the symbol, shortened further by how
        // far the glyph reaches toward the center.
        double r0 = r1 - symbolRadius - getSymbolOverlap(count, icon);

        Line link = null;
        // hide the line if the link end is smaller or equal to rMin
        if (r0 > rMin) {
            // Convert to cartesian
            double sn = Math.sin(angle);
            double cs = Math.cos(angle);
            double x0 = cx + rMin * cs;
            double y0 = cy + rMin * sn;
            double x1 = cx + r0 * cs;
            double y1 = cy + r0 * sn;
            link = new Line(x0, y0, x1, y1);
        }

        return link;
    }

    private Geom makeSymbol(double value, double count, double icon) {
        Point position = calculateSpiralPoint(value, null, true);

        Geom symbol;
        if (version == 1) {
            // Counts are matched by range, so fractional counts pick the next larger glyph; a
            // count between 5 and 6 falls through to a plain circle.
            if (count > 1 && count <= 2) {
                symbol = makeTwoInputSymbol(position);
            } else if (count > 2 && count <= 3) {
                symbol = makeClusterSymbol3(position, value);
            } else if (count > 3 && count <= 4) {
                symbol = makeClusterSymbol4(position, value);
            } else if (count > 4 && count <= 5) {
                symbol = makeClusterSymbol5(position, value);
            } else if (count >= 6) {
                symbol = makeClusterSymbol6(position, value);
            } else {
                symbol = new Circle(position.getX(), position.getY(),
                        symbolRadius);
            }
        } else {
            int segments = (int) Math.floor(count);
            double r = findSymbolRadius(icon);
            if (segments > 1 && segments <= 6) {
                symbol = makeVersion2Symbol(position, segments, r);
            } else if (segments > 6) {
                symbol = makeVersion2Symbol(position, 12, r);
            } else {
                symbol = new Circle(position.getX(), position.getY(), r);
            }
        }

        return symbol;
    }

    private Geom makeTwoInputSymbol(Point position) {
        Wedge left = new Wedge(position, 0.0, symbolRadius, -Math.PI / 2.0,
                Math.PI / 2.0);
        Wedge right = new Wedge(position, 0.0, symbolRadius, Math.PI / 2.0,
                3.0 * Math.PI / 2.0);
        return new CompositeGeom(new Geom[] { left, right }, false, new String[] {
                "symbol", "symbol" });
    }

    private Geom makeVersion2Symbol(Point position, int segments, double symWidth) {
        Geom[] geoms = new Geom[segments + 1];
        String[] names = new String[segments + 1];
        // make the inner circle, full radius
        geoms[0] = new Circle(position.getX(), position.getY(), symWidth * innerRadius);
        names[0] = "symbol";
        // make the remaining segments
        double theta = 2 * Math.PI / segments;
        for (int i = 0; i < segments; i++) {
            geoms[i + 1] = new Wedge(position, symWidth * innerRadius, symWidth, -0.5
                    * Math.PI + (i - 1) * theta, -0.5 * Math.PI + i * theta);
            names[i + 1] = "segment";
        }
        return new CompositeGeom(geoms, false, names);
    }

    private Geom makeClusterSymbol3(Point position, double angle) {
        // Find, the rotated angle and normalize to be between 0 and 2 pi
        double theta = calculateAngle(angle);

        // Calculate the x and y coordinates of three circles
        double r1 = symbolRadius;
        double tanOneThird = Math.tan(Math.PI / 6.0);
        double sin1 = Math.sin(Math.PI / 3);
        double r2 = r1 / 2 / sin1; // Size of the circles
        // Shift up along y
        double dy = -1.0 * r2 / sin1;
        // Shift down along y for the two other circles
        double dx = -r2 * tanOneThird;
        // Creates a triangle in the center
        Circle c0 = makeClusterCircle(position, theta, 0.0, dy, r2);
        // Bring the other two circles to touch the vertical line
        Circle c1 = makeClusterCircle(position, theta, r2, -dx, r2);
        Circle c2 = makeClusterCircle(position, theta, -r2, -dx, r2);

        Geom[] parts = { c0, c1, c2 };
        String[] names = { "symbol", "symbol", "symbol" };
        return new CompositeGeom(parts, false, names);
    }

    private Geom makeClusterSymbol4(Point position, double angle) {
        // Find, the rotated angle and normalize to be between 0 and 2 pi
        double theta = calculateAngle(angle);

        // Calculate the x and y coordinates of three circles
        double r1 = symbolRadius;
        double sin60 = Math.sin(Math.PI / 3);
        double r2 = r1 / 2 / sin60; // Size of the two top circles

        // Create four circles enclosing the big circle
        Circle c0 = makeClusterCircle(position, theta, 0, -symbolRadius, r2);
        Circle c1 = makeClusterCircle(position, theta, r2, 0, r2);
        Circle c2 = makeClusterCircle(position, theta, -r2, 0, r2);
        Circle c3 = makeClusterCircle(position, theta, 0, symbolRadius, r2);
        Geom[] parts = { c0, c1, c2, c3 };
        String[] names = { "symbol", "symbol", "symbol", "symbol" };
        return new CompositeGeom(parts, false, names);
    }

    private Geom makeClusterSymbol5(Point position, double angle) {
        // Find, the rotated angle and normalize to be between 0 and 2 pi
        double theta = calculateAngle(angle);

        // Calculate the x and y coordinates of three circles
        double sinSixty = Math.sin(Math.PI / 3);
        double tanThirty = Math.tan(Math.PI / 6.0);
        double r = sinSixty * symbolRadius / 2.0; // Radius of the bottom
        // circles
        double x = 2.0 * r * sinSixty; // Distance between the rows of circles
        double y = -r * tanThirty; // Distance to shift up the all the circles

        // Create the five balls
        Circle c0 = makeClusterCircle(position, theta, 0, -x + y, r);// Top ball
        Circle c1 = makeClusterCircle(position, theta, r, y, r);
        Circle c2 = makeClusterCircle(position, theta, -r, y, r);
        Circle c3 = makeClusterCircle(position, theta, r, 2.0 * r + y, r);
        Circle c4 = makeClusterCircle(position, theta, -r, 2.0 * r + y, r);

        Geom[] parts = { c0, c1, c2, c3, c4 };
        String[] names = { "symbol", "symbol", "symbol", "symbol", "symbol" };
        return new CompositeGeom(parts, false, names);
    }

    private Geom makeClusterSymbol6(Point position, double angle) {
        // Find, the rotated angle and normalize to be between 0 and 2 pi
        double theta = calculateAngle(angle);

        // Calculate the x and y coordinates of three circles
        double sinSixty = Math.sin(Math.PI / 3);
        double tanThirty = Math.tan(Math.PI / 6.0);
        double r = sinSixty * symbolRadius / 2.0; // Radius of the bottom
        // circles
        double x = 2.0 * r * sinSixty; // Distance between the rows of circles
        double y = -r * tanThirty; // Distance to shift up the all the circles

        // Create the six balls
        Circle c0 = makeClusterCircle(position, theta, 0, -x + y, r);// Top ball
        Circle c1 = makeClusterCircle(position, theta, r, y, r);
        Circle c2 = makeClusterCircle(position, theta, -r, y, r);
        Circle c3 = makeClusterCircle(position, theta, 0, +x + y, r); // Bottom
        // ball
        Circle c4 = makeClusterCircle(position, theta, 2 * r, +x + y, r);
        Circle c5 = makeClusterCircle(position, theta, -2 * r, +x + y, r);

        Geom[] parts = { c0, c1, c2, c3, c4, c5 };
        String[] names = { "symbol", "symbol", "symbol", "symbol", "symbol",
                "symbol" };
        return new CompositeGeom(parts, false, names);
    }

    private double getSymbolOverlap(double count, double icon) {
        if (version > 1) {
            double width = findSymbolRadius(icon);
            // Only the enlargement from the icon counts, so ordinary symbols give 0.
            return  width - symbolRadius;
        }
        else {
            // Calculate the change in length the line should be
            double sixty = Math.PI / 3.0;
            double c = Math.sin(sixty);
            if (count <= 2 || Double.isNaN(count)) {// for single or two input
                return 0.0;
            } else if (count <= 3) {// for a cluster of three
                return symbolRadius / 2.0 / c * (1.0 / c + 1.0) - symbolRadius;
            } else if (count <= 4) {// for a cluster of four
                return symbolRadius / 2.0 / c;
            } else {// For cluster of 5 and 6
                return symbolRadius * c / 2.0;
            }
        }
    }

    private Circle makeClusterCircle(Point position, double theta, double dx, double dy,
            double r) {
        double sin = Math.sin(-Math.PI / 2 + theta);
        double cos = Math.cos(-Math.PI / 2 + theta);
        // Offsets are rotated by theta - PI/2 about the symbol, so every glyph keeps the same
        // orientation relative to the spiral direction.
        return new Circle(position.getX() + (dx * cos - dy * sin), position.getY()
                + (dx * sin + dy * cos), r);
    }

}
