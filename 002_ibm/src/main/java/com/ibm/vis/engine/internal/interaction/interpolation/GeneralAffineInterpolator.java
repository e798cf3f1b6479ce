/*
 * Interpolates between two affine transforms given as TransformInterpolatorData, blending more
 * components as the mode goes up. NONE snaps the whole matrix at the midpoint. TRANSLATE_ONLY
 * blends translation. TRANSLATE_ROTATE also blends the angle. ALL also blends scale. doInterpolate
 * calls interpolateWithTranslation with a zero extra offset; that method is protected so it can
 * also be called with an offset that is added to the result's translation.
 */
package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * This interpolator interpolates between the start and end affine transforms. Depending on the
 * mode, translation, rotation and scale are interpolated separately when both transforms are
 * decomposable.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class GeneralAffineInterpolator extends Interpolator {
    /**
     * The values look like nested bit sets, but the code only ever compares them for equality.
     */
    public static final int NONE = 0;
    public static final int TRANSLATE_ONLY = 1;
    public static final int TRANSLATE_ROTATE = 3;
    public static final int ALL = 7;

    private final TransformInterpolatorData start;
    private final TransformInterpolatorData end;
    private int interpolationMode;

    protected GeneralAffineInterpolator(InterpolatorTime time, double start, double end, TransformInterpolatorData m1,
            TransformInterpolatorData m2, int interpolationMode) {
        super(time, start, end);
        this.start = m1;
        this.end = m2;
        // Any other value, such as 2 or 5, is stored as ALL.
        if (interpolationMode != NONE && interpolationMode != TRANSLATE_ONLY && interpolationMode != TRANSLATE_ROTATE
                && interpolationMode != ALL) {
            this.interpolationMode = ALL;
        } else {
            this.interpolationMode = interpolationMode;
        }
    }

    @Override
    protected Affine doInterpolate(double alpha) {
        return interpolateWithTranslation(alpha, 0, 0);
    }

    protected Affine interpolateWithTranslation(double alpha, double addTX, double addTY) {
        Affine s = start.getAffine();
        Affine e = end.getAffine();

        // Components that are not blended switch from start to end at alpha 0.5, so alpha 0.49
        // still uses the start matrix.
        Affine default_a = alpha < 0.5 ? s : e;

        if (interpolationMode == NONE) {
            Affine a = new Affine(default_a.m00, default_a.m01, default_a.m02 + addTX, default_a.m10,
                    default_a.m11, default_a.m12 + addTY);
            return a;
        }

        double interpolatedTx = interpolateDouble(start.getTx(), end.getTx(), alpha);
        double interpolatedTy = interpolateDouble(start.getTy(), end.getTy(), alpha);

        // If either transform cannot be decomposed, only translation is blended, even in
        // TRANSLATE_ROTATE or ALL mode.
        if (interpolationMode == TRANSLATE_ONLY || (!start.isDecomposable() || !end.isDecomposable())) {
            Affine a = new Affine(default_a.m00, default_a.m01, interpolatedTx + addTX, default_a.m10,
                    default_a.m11, interpolatedTy + addTY);
            return a;
        }

        double startTheta = start.getTheta();
        double endTheta = end.getTheta();

        // The angle difference is wrapped into [-π, π] so the rotation takes the short way: from
        // 170° to -170°, the difference of -340° becomes +20°.
        double diff = endTheta - startTheta;
        if (diff > Math.PI) {
            diff -= Math.PI * 2;
        } else if (diff < -Math.PI) {
            diff += Math.PI * 2;
        }

        double theta = startTheta + (alpha * diff);
        double interpolatedA = Math.cos(theta);
        double sinTheta = Math.sin(theta);
        double interpolatedB;
        // Setting B to 0 here stores +0 instead of the -0.0 that negating a zero sine would give.
        if (sinTheta == 0) {
            interpolatedB = 0;
        } else {
            interpolatedB = -sinTheta;
        }
        double interpolatedC;
        double interpolatedD;
        // ALL blends the scale factors; TRANSLATE_ROTATE switches them from start to end at alpha
        // 0.5.
        if (interpolationMode == ALL) {
            interpolatedC = interpolateDouble(start.getSx(), end.getSx(), alpha);
            interpolatedD = interpolateDouble(start.getSy(), end.getSy(), alpha);
        } else {
            if (alpha < 0.5) {
                interpolatedC = start.getSx();
                interpolatedD = start.getSy();
            } else {
                interpolatedC = end.getSx();
                interpolatedD = end.getSy();
            }
        }

        // The result is scale times rotation: m00=sx·cos, m01=-sx·sin, m10=sy·sin, m11=sy·cos,
        // with the blended translation plus the extra offset.
        Affine a = new Affine(interpolatedC * interpolatedA, interpolatedC * interpolatedB, interpolatedTx + addTX,
                interpolatedD * sinTheta, interpolatedD * interpolatedA, interpolatedTy + addTY);

        return a;
    }

}
