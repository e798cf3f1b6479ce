package com.ibm.vis.engine.internal.grammar.coordinate;

import com.ibm.vis.engine.internal.grammar.ShapeIterator;
import com.ibm.vis.engine.internal.grammar.ShapeList;
import com.ibm.vis.engine.internal.grammar.scale.Axis;
import com.ibm.vis.engine.internal.grammar.scale.Scale;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.PreferredSizeSpec;

import java.util.List;

/**
 * Super class for coordinate transformations.
 * Properties controll iteractions with axes, scaling in coordinate space, and
 * scaling in visual space.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public abstract class CoordinateTransform {
  public boolean isTranspose() {
    return false;
  }

  /**
   * Returns true if this transform only makes sense with axes drawn inside the data area.
   */
  public boolean needsInsideAxes() {
    return false;
  }

  public boolean isStacking() {
    return false;
  }

  public boolean isCluster() {
    return false;
  }

  public boolean isPolar() {
    return false;
  }

  /** True if this is a geographic coordinate transformation. */
  public boolean isProjection() {
    return false;
  }

  /** Informs a transformation of the node's bounds */
  public void updateBounds(Dim bounds) {
  }

  protected void preProcess(ShapeList shapeList, Dim size) {
  }

  private Scale[] scales;

  protected boolean isInitialized;

  /**
   * Idempotent: only the first call does work; later calls return at once.
   */
  public void initialize() {
    if (isInitialized)
      return;

    isInitialized = true;
  }

  public PreferredSizeSpec getDiameterSpec() {
    return null;
  }

  public boolean getClockwise() {
    return false;
  }

  /** Transforms all element and non-element shapes of the list in place. */
  public void transformShapes(ShapeList shapeList, Dim size, Scale[] scales) {
    // Element shapes are transformed before non-element shapes; both lists are rewritten in place.
    transformForIterator(size, scales, shapeList.elementIterator());
    transformForIterator(size, scales, shapeList.nonElementIterator());
  }

  /**
   * The copied meta, consistent-label flag and visibility come from the original shape, so a
   * transform that builds a fresh shape does not lose them.
   */
  private void transformForIterator(Dim size, Scale[] scales, ShapeIterator<Shape> iterator) {
    while (iterator.hasNext()) {
      Shape singleShape = iterator.next();
      Shape newShape = transformShape(singleShape, size, scales);
      if (newShape != null) {
        newShape.addMeta(singleShape);
        newShape.setNeedsConsistentLabels(singleShape.getNeedsConsistentLabels());
        newShape.setVisible(singleShape.isVisible());
      }
      // A null result is still passed to replace, so a transform may return null for a shape it
      // cannot map; what replace does with null is up to the iterator.
      iterator.replace(newShape);
    }
  }

  /**
   * Returns whether inverse transforms are possible with this
   * coordinate transform.
   */
  public boolean isInversible() {
    return true;
  }

  /**
   * Returns the shape to put in the list in place of the given one, which may be the same object
   * modified in place.
   */
  protected abstract Shape transformShape(Shape singleShape, Dim size, Scale[] scales);

  /**
   * Maps screen coordinates back to coordinate space; only meaningful when isInversible returns
   * true.
   */
  public abstract double[] inverseTransform(double[] screenCoords, Dim size, Scale[] scales);

  protected abstract double calculateGapSize(double chartSize, int bars);

  /**
   * Holds whatever was last passed to setScales, or null if it was never called.
   */
  public final Scale[] getScales() {
    return this.scales;
  }

  protected void setVisSize(Dim size) {
  }

  public boolean appliesToAxisTickOrLabel() {
    return false;
  }

  /**
   * Scales intended for use by the transform can be processed here, as
   * can the final size determined for the node.
   * <p>
   * Normally this does nothing, calculations that depend on scales and
   * size can be done at transform time. However, some calculations do
   * not depend on the data being transformed, and may be logically
   * performed before any shapes are created.
   */
  public void setup(Scale[] scales, Dim size) {
  }

  public void setScales(Scale[] scales) {
    this.scales = scales;
  }

  /**
   * Anything done in setup should undone by clean up.
   * This includes restoring the user's scales.
   */
  public void cleanup() {
  }

  /**
   * Returns the possibly modified layout area; by default it is returned unchanged.
   */
  public Rect modifyArea(List<Axis> axes, Rect layoutArea) {
    return layoutArea;
  }

}
