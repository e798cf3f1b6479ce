/*
 * Holds a symbol as an array of SymbolShapeSpec shapes, plus bounds and a scaleDimensions string.
 */
package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

public class SymbolSpec extends MappedJSONObject
{

  public SymbolSpec()
  {
    super();
  }

  public SymbolShapeSpec[] shape;
  public BoundsSpec bounds;
  public String scaleDimensions;
}
