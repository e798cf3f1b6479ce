package com.ibm.vis.scenetree.provisional;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Mutable implementation of TransformInfo.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class TransformInfoImpl implements TransformInfo {
    private Affine affine = null;

    /**
     * Creates a TransformInfoImpl without a transformation.
     */
    public TransformInfoImpl() {
    }

    /**
     * Returns the affine transformation matrix of this shape, or null if none
     * has been set.
     */
    public Affine getAffine() {
        return this.affine;
    }

    public void setAffine(final Affine a) {
        this.affine = a;
    }

    /** adds a translate (dx,dy) to the already existing stuff */
    public void translate(final double dx, final double dy) {

        if (affine == null) {
            // No transform yet, so start from the identity plus the offset rather than composing.
            affine = new Affine(1.0, 0.0, dx, 0.0, 1.0, dy);
        }
        else {
            affine = affine.translate(dx, dy);
        }

    }

    /**
     * Translates coordinates by dx,dy, but rounds coordinates to nearest pixel
     */
    public void intTranslate(final double dx, final double dy) {
        if (affine == null) {
            // Rounds the offsets so a new transform starts on whole pixels, e.g. (2.4, 3.6) gives
            // a translation of (2, 4).
            affine = new Affine(1.0, 0.0, Math.round(dx), 0.0, 1.0, Math.round(dy));
        }
        else {
            affine = affine.intTranslate(dx, dy);
        }
    }

    public void preMultiply(final Affine a) {
        // A null premultiplier leaves the transform unchanged.
        if (a == null) {
            return;
        }
        // With no current transform the product is just a.
        this.affine = (this.affine == null) ? a : a.multiply(this.affine);
    }

    public void postMultiply(final Affine a) {
        if (this.affine == null) {
            // With no current transform the product is just a; a null a leaves the transform null.
            this.affine = a;
        }
        else {
            this.affine = this.affine.multiply(a);
        }

    }

    /** Mirror on Y axis. */
    public void mirror() {
        if (affine != null) {
            // Negating the first column flips x before the rest of the transform is applied; the
            // translation column is kept, so the origin does not move.
            this.affine = new Affine(-affine.m00, affine.m01, affine.m02,
                    -affine.m10, affine.m11, affine.m12);
        }
        else {
            this.affine = new Affine(-1d, 0d, 0d, 0d, 1d, 0d);
        }
        
    }

}
