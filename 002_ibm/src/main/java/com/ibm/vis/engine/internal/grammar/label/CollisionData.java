/*
 * Holds a shape list together with its text and a best score; only the list and the text have
 * getters.
 */
package com.ibm.vis.engine.internal.grammar.label;

import com.ibm.vis.engine.internal.grammar.ShapeList;
import com.ibm.vis.engine.internal.struct.Text;

class CollisionData {
  
  private final ShapeList shapeList;
  private final Text text;
  private final double bestScore;

  public CollisionData(ShapeList shapeList, Text text, double bestScore) {
    this.shapeList = shapeList;
    this.text = text;
    this.bestScore = bestScore;
  }
  
  public ShapeList getShapeList() {
    return shapeList;
  }

  public Text getText() {
    return text;
  }
  
}
