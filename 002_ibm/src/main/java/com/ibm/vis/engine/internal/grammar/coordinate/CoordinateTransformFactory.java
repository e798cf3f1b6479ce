/*
 * Builds the CoordinateTransform subclass named by a TransformSpec's type string: cluster, stack,
 * projection, transpose or polar. Only the cluster branch uses the Vis, and only the polar branch
 * uses yCount. Cluster and projection also refuse a null dimension array before building anything.
 */
package com.ibm.vis.engine.internal.grammar.coordinate;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.grammar.coordinate.cluster.ClusterTransform;
import com.ibm.vis.engine.internal.grammar.coordinate.stack.StackTransform;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.SpecException;
import com.ibm.vis.spec.internal.DimensionSpec;
import com.ibm.vis.spec.internal.PolarParametersSpec;
import com.ibm.vis.spec.internal.PreferredSizeSpec;
import com.ibm.vis.spec.internal.ProjectionParametersSpec;
import com.ibm.vis.spec.internal.TransformSpec;

/**
 * Factory for making CoordinateTransform instances.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011,2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class CoordinateTransformFactory {

  /**
   * Each call builds a new transform. A type outside the five known strings ends in an
   * IllegalArgumentException, never a null result. A null type fails every equals test, so it
   * takes that path too.
   */
  public static CoordinateTransform make(TransformSpec spec, DimensionSpec[] dimSpecArray, int yCount, Vis vis) {

    assert spec != null;

    CoordinateTransform rv = null;

    if ("cluster".equals(spec.type)) {
      // A null dimension array is reported as an empty spec with SPEC_IS_EMPTY. An empty but
      // non-null array passes this check.
      if (dimSpecArray == null) {
        throw new SpecException(
                "Can't specify cluster transform when dimensions are empty.",
                ErrorCode.SPEC_IS_EMPTY, null);
      }
      rv = new ClusterTransform(dimSpecArray, vis);
    }
    else if ("stack".equals(spec.type)) {
      rv = new StackTransform();
    }
    else if ("projection".equals(spec.type)) {
      if (dimSpecArray == null) {
        throw new SpecException(
                "Can't specify projection transform when dimensions are empty.",
                ErrorCode.SPEC_IS_EMPTY, null);
      }
      ProjectionParametersSpec pps;
      // Both branches hand ProjectionTransform the spec's projection parameters, which are null
      // when none were given.
      if (spec.projectionParameters != null) {
        pps = spec.projectionParameters;
        rv = new ProjectionTransform(pps);
      }
      else
        rv = new ProjectionTransform(null);
    }
    else if ("transpose".equals(spec.type)) {
      rv = new TransposeTransform();
    }
    else if ("polar".equals(spec.type)) {
      // Without polar parameters the transform gets a null start angle, runs clockwise and has no
      // diameter spec.
      Number startAngle = null;
      boolean clockwise = true;
      PreferredSizeSpec diameterSpec = null;
      if (spec.polarParameters != null) {
        PolarParametersSpec PPS = spec.polarParameters;
        startAngle = PPS.startAngle;
        // The spec stores counter-clockwise, so it is negated: CCW false gives clockwise true.
        clockwise = !PPS.CCW;
        diameterSpec = PPS.diameter;
      }

      rv = new PolarTransform(startAngle, yCount, clockwise, diameterSpec);
    }
    else {
      throw new IllegalArgumentException("Unknown type: " + spec.type);
    }

    return rv;
  }

}
