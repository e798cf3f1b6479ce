/*
 * Holds a transform type string plus three parameter specs, one each for inset, polar and
 * projection transforms.
 */
package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

public class TransformSpec extends MappedJSONObject {

  public TransformSpec()
  {
    super();
  }

  public String type;
  public InsetParametersSpec insetParameters; 
  public PolarParametersSpec polarParameters;
  public ProjectionParametersSpec projectionParameters;
}
