/*
 * Describes one shape of a symbol; because its shape array holds further SymbolShapeSpec values,
 * shapes can nest.
 */
package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

public class SymbolShapeSpec extends MappedJSONObject {

  public SymbolShapeSpec()
  {
    super();
  }

  public String type;
  public BoundsSpec bounds;
  public String scaleDimensions;
  public SymbolShapeSpec[] shape;
  public StyleSpec style;
  public String path;
  public String part;
}
