package com.ibm.vis.engine.internal.interaction.interpolation;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.interaction.effect.StyleKeyFrame;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.scenetree.provisional.TextInfo;
import com.ibm.vis.scenetree.provisional.TransformInfo;

/**
 * Utilities for interpolator construction.
 *
 */

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nBusiness Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor Corp. 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public class InterpolatorFactory {

    /**
     * Provides geometry interpolator instance.
     * @param timer Timer used by the interpolator.
     * @param start Interpolator start time.
     * @param end Interpolator end time.
     * @param from Geometry at start time.
     * @param to Geometry at end time.
     * @param clockwise if the polygon direction should be in Clock wise direction
     * @return Interpolator instance.
     */
    public static Interpolator getGeomInterpolator(InterpolatorTime timer, double start, double end, Geom from, Geom to, boolean clockwise) {
        return new GeomInterpolator(timer, start, end, from, to, clockwise);
    }

    /**
     * Provides text interpolator object.
     * @param timer Timer used by the interpolator.
     * @param start Interpolator start time.
     * @param end Interpolator end time.
     * @param from Text information at start time.
     * @param to Text information at end time.
     * @return Interpolator instance.
     */
    public static Interpolator getTextInterpolator(InterpolatorTime timer, double start, double end, TextInfo from, TextInfo to, TransformInfo fromTranform, TransformInfo toTransform) {
        // the transforms could be null

        // Makes as impls and get the specially make affine for interpolation
        Affine fromAffine = (fromTranform == null) ? null : fromTranform.getAffine();
        // A missing transform gives a null affine; makeImpl receives it as is.
        Affine toAffine = (toTransform == null) ? null : toTransform.getAffine();
        TextInfoImpl impl_from = TextInfoImpl.makeImpl(from, fromAffine);
        TextInfoImpl impl_to = TextInfoImpl.makeImpl(to, toAffine);

        // get the affine to used
        Affine affine_from = impl_from.getAffine();
        Affine affine_to = impl_to.getAffine();

        // The affine interpolator shares the timer and time range, so it advances together with
        // the text interpolator.
        Interpolator affine = InterpolatorFactory.getAffineInterpolator(timer, start, end, affine_from, affine_to);

        return new TextInterpolator(timer, start, end, impl_from, impl_to, affine);
    }

    protected static Interpolator getAffineInterpolator(InterpolatorTime timer, double start, double end, Affine affine_from, Affine affine_to) {
          // Special case for translate only
          if (isTranslateOnly(affine_from) && isTranslateOnly(affine_to)) {
              // A null affine counts as translate only, so two nulls or plain translations take
              // this simpler path.
              return new TranslateAffineIterpolator(timer, start, end, affine_from, affine_to);
          } else {
              // make data here
              TransformInterpolatorData fromData = (affine_from == null) ? TransformInterpolatorData.makeTransformInterpolatorDataFromTranslate(0, 0) : TransformInterpolatorData.makeTransformInterpolatorDataFromAffine(affine_from);
              TransformInterpolatorData toData = (affine_to == null) ? TransformInterpolatorData.makeTransformInterpolatorDataFromTranslate(0, 0) : TransformInterpolatorData.makeTransformInterpolatorDataFromAffine(affine_to);
              return new GeneralAffineInterpolator(timer, start, end, fromData, toData, GeneralAffineInterpolator.TRANSLATE_ROTATE);
          }
      }

    private static boolean isTranslateOnly(Affine affine) {
        // Reads the affine's translateOnly field directly; null counts as translate only.
        return affine == null || affine.translateOnly;
    }

    /**
     * Provides transform interpolator object.
     * @param timer Timer used by the interpolator.
     * @param start Interpolator start time.
     * @param end Interpolator end time.
     * @param from Transform information at start time.
     * @param to Transform information at end time.
     * @return Interpolator instance.
     */
    public static Interpolator getTransformInterpolator(InterpolatorTime timer, double start, double end, TransformInfo from, TransformInfo to) {
        return new TransformInterpolator(timer, start, end, from, to);
    }

    /**
     * Provides style interpolator object.
     * @param timer Timer used by the interpolator.
     * @param start Interpolator start time.
     * @param end Interpolator end time.
     * @param styleSet All keyframe styles.
     * @return Interpolator instance.
     */
    public static Interpolator getStyleInterpolator(InterpolatorTime timer, double start, double end, StyleKeyFrame[] styleSet) {
        return new StyleInterpolator(timer, start, end, styleSet);
    }
}
