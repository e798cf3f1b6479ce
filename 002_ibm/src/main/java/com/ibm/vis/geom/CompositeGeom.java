/*
 * Groups several geoms into one shape and answers bounds, containment and distance by combining
 * the answers of its parts. With oddEven set, a point is inside when an odd number of parts hold
 * it, so inner parts act as holes; otherwise any one part is enough. Per-part signed distances are
 * merged by partDistancesToTotalDistance. The bounds are cached until transform clears them, and
 * affine, transpose, reflect and asBasic always throw.
 */
package com.ibm.vis.geom;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Charts\r\n\r\n(C) Copyright Example Corp. 2013, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class CompositeGeom extends Geom {
    /**
     * getParts hands out this array itself, so changes made through it reach this geom.
     */
    private Geom[] parts;
    private String[] partNames;

    private boolean oddEven;
    private Rect calculatedBounds;
    /**
     * Set once, from the parts passed to the constructor; it drives both filled and area.
     */
    private final boolean partFilled;

    public CompositeGeom(Geom[] parts, boolean oddEven, String[] partNames) {
        super();
        // At least one part is needed because the bounds and the enclosing circle start from
        // parts[0]. A non-null partNames must have at least as many entries as there are parts.
        if (parts.length == 0)
            throw new IllegalArgumentException("Parts must have at least one item");
        this.parts = new Geom[parts.length];
        if (partNames != null)
            this.partNames = new String[parts.length];
        else
            this.partNames = null;
        for (int i = 0; i < parts.length; i++) {
            this.parts[i] = parts[i].copy();
            if (partNames != null)
                this.partNames[i] = partNames[i];
        }
        this.oddEven = oddEven;
        this.partFilled = anyFilled(parts);
    }

    @Override
    public CompositeGeom copy() {
        // Rebuilding through the constructor stores fresh copies of the parts and a new names
        // array.
        return new CompositeGeom(parts, oddEven, partNames);
    }

    public Geom getImmutable() {
        return this;
    }

    final public Geom[] getParts() {
        return parts;
    }

    final public String[] getPartNames() {
        return partNames;
    }

    final public boolean getOddEven() {
        return oddEven;
    }

    /**
     * Returns whether any of the geoms is filled.
     */
    private static boolean anyFilled(Geom[] gss) {
        for (Geom g : gss) {
            if (g.filled())
                return true;
        }
        return false;
    }

    @Override
    final public Rect getBounds() {
        // Bounds are cached on first use; transform clears the cache so they are
        // recomputed.
        if (calculatedBounds == null) {
            calculatedBounds = parts[0].getBounds().copy();
            for (int i = 0; i < parts.length; i++) {
                calculatedBounds.extendToRect(parts[i].getBounds());
            }
        }
        return calculatedBounds;
    }

    @Override
    final public Circle getEnclosingCircle() {
        Circle c = parts[0].getEnclosingCircle().copy();
        for (int i = 0; i < parts.length; i++)
            c.unionWithCircle(parts[i].getEnclosingCircle());
        return c;
    }

    @Override
    final public Point getCenter() {
        // Or, alternately, should this just be
        // getEnclosingCircle().getCenter()?
        return getBounds().getCenter();
    }

    @Override
    final public double area() {
        // A filled composite reports the area of its bounding rectangle, not a sum over its parts;
        // an unfilled one reports 0.
        return partFilled ? getBounds().area() : 0;
    }

    @Override
    final public boolean containsPt(double x, double y) {
        // In odd-even mode each part that holds the point flips the result, so a point in both the
        // outline and one hole gives false. Otherwise the first part that holds it returns true.
        boolean result = false;
        for (Geom g : parts) {
            if (g.containsPt(x, y)) {
                if (!oddEven)
                    return true;
                else
                    result = !result;
            }
        }
        return result;
    }

    @Override
    public double distanceToPt(double x, double y) {
        double[] partDistances = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            partDistances[i] = parts[i].distanceToPt(x, y);
            // A part within 0.001 of the point counts as touching, and the answer is 0 in either
            // fill mode.
            if (Math.abs(partDistances[i]) < 0.001)
                return 0;
        }
        return partDistancesToTotalDistance(partDistances);
    }

    @Override
    public boolean containsGeom(Geom g) {
        // Quick reject: g's bounds must fit within these bounds before any part is checked.
        if (!getBounds().containsGeom(g.getBounds()))
            return false;
        if (oddEven)
            // In a shape with a hole, g can be inside the outline yet overlap the
            // space between the outer outline and inner outline. To get this right,
            // iterate over all of the outer outline and inner outline, and count.
            return distanceToGeom(g) < 0;
        for (int i = 0; i < parts.length; i++) {
            // In a shape without odd-even filling, g must lie within one outline.
            if (parts[i].containsGeom(g))
                return true;
        }
        return false;
    }

    @Override
    public double distanceToGeom(Geom g) {
        double[] partDistances = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            partDistances[i] = parts[i].distanceToGeom(g);
            // Unlike distanceToPt, a near-zero part distance returns 0 at once only in odd-even
            // mode; otherwise every part feeds the combination below.
            if (oddEven && Math.abs(partDistances[i]) < 0.001)
                return 0;
        }
        return partDistancesToTotalDistance(partDistances);
    }

    /**
     * Merges signed part distances, where a negative value means inside that part. In odd-even
     * mode the sign follows the parity of the inside parts and the size is the smallest magnitude:
     * -5 for the outline and -2 for a hole give even parity and 2. Otherwise any inside part gives
     * the deepest depth negated, so -3 and 4 give -3, and with no part inside, the nearest outside
     * distance is returned.
     */
    private double partDistancesToTotalDistance(double[] partDistances) {
        double insidePart = Double.MAX_VALUE;
        double insidePartReverse = 0;
        double outsidePart = Double.MAX_VALUE;
        boolean inside = false;
        // Insideness here is a measure of distance inside this CompositeGeom that
        // parts[i] sticks out.
        // If insideness is negative for an odd number of parts, the CompositeGeom
        // lies within it.
        for (int i = 0; i < parts.length; i++) {
            if (partDistances[i] < 0) {
                inside = oddEven ? !inside : true;
                insidePart = Math.min(-partDistances[i], insidePart);
                insidePartReverse = Math.max(-partDistances[i], insidePartReverse);
            } else
                outsidePart = Math.min(partDistances[i], outsidePart);
        }
        if (oddEven) {
            double shortDist = Math.min(insidePart, outsidePart);
            return inside ? -shortDist : shortDist;
        } else // For non odd-even shapes, if any parts are inside, we should
            return inside ? -insidePartReverse : // report the depth of farthest inside point
                    outsidePart; // Or the distance to the nearest part.
    }

    @Override
    final public int type() {
        return GeomType.composite;
    }

    @Override
    public void transform(double mX, double bX, double mY, double bY) {
        for (int i = 0; i < parts.length; i++)
            parts[i].transform(mX, bX, mY, bY);
        // Clears the cached bounds, which getBounds rebuilds on its next call.
        calculatedBounds = null;
    }

    @Override
    final public boolean filled() {
        return partFilled;
    }

    @Override
    final public BasicGeom asBasic() {
        // Callers must work through getParts instead; this always throws EngineException with an
        // unsupported-operation code.
        throw new EngineException("A composite geom cannot be converted to a basic one",
                ErrorCode.ENGINE_UNSUPPORTED_OPERATION, null);
    }

    @Override
    public boolean isBasic() {
        return false;
    }

    /**
     * Tests for float equals. Returns true if the geoms are of equal type, and
     * all of their properties are within 0.001 or equal.
     */
    @Override
    public boolean similar(Geom g) {
        if (g == this)
            return true;
        if (g.type() != type())
            return false;
        CompositeGeom g2 = (CompositeGeom) g;
        if (this.oddEven != g2.getOddEven())
            return false;
        if (this.parts.length != g2.getParts().length)
            return false;
        for (int i = 0; i < this.parts.length; i++)
            if (!this.parts[i].similar(g2.getParts()[i]))
                return false;
        return true;
    }

    @Override
    public void affine(double mX, double bX, double mY, double bY, Rect destinationFrame, int scale) {
        // Of the in-place changes, only transform is supported; affine, transpose and reflect
        // always throw.
        throw new IllegalStateException("A composite geom cannot be modified through affine");
    }

    @Override
    public int transpose(Dim dim, int orientation) {
        throw new IllegalStateException("A composite geom cannot be modified through transpose");
    }

    @Override
    public void reflect(Dim dim, boolean xAxis) {
        throw new IllegalStateException("A composite geom cannot be modified through reflect");
    }

    @Override
    public Geom applyPointTransform(PointTransform pt) {
        // Builds a new composite from each part's transformed result; a part may also change in
        // place, as Circle does for line-preserving transforms.
        Geom[] newParts = new Geom[parts.length];
        for (int i = 0; i < parts.length; i++)
            newParts[i] = parts[i].applyPointTransform(pt);
        return new CompositeGeom(newParts, oddEven, partNames);
    }

    @Override
    public CompositeGeom inset(double distance) {
        if (Math.abs(distance) < 0.001)
            return this;
        Rect startFrame = getBounds();
        Rect endFrame = startFrame.inset(distance);
        // Bounds of near-zero area would make the scales below divide by a zero width or height,
        // so the composite is returned unchanged.
        if (startFrame.area() < 0.001)
            return this;
        // Maps the old bounds onto the inset bounds. If Rect.inset turned (0,0,10,10) into
        // (1,1,8,8), xScale is 0.8 and xOffset is 1, so x 0 goes to 1 and x 10 goes to 9. The
        // scaling is applied to a copy, so this composite keeps its shape.
        double xScale = endFrame.getWidth() / startFrame.getWidth();
        double yScale = endFrame.getHeight() / startFrame.getHeight();
        double xOffset = endFrame.getX() - startFrame.getX() * xScale;
        double yOffset = endFrame.getY() - startFrame.getY() * yScale;
        CompositeGeom result = copy();
        result.transform(xScale, xOffset, yScale, yOffset);
        return result;
    }

}
