package com.ibm.vis.engine.internal.util;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.SpecUtil;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.spec.internal.SymbolShapeSpec;
import com.ibm.vis.spec.internal.SymbolSpec;

@Copyright(
    "\r\n\r\n" +
    "Licensed Materials - Property of IBM\r\n" + 
    "\r\n" + 
    "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
    "\r\n" + 
    "(C) Copyright IBM Corp. 2012,2014\r\n" + 
    "\r\n" + 
    "US Government Users Restricted Rights - Use, duplication or\r\n" + 
    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
    "\r\n")
public final class DefenderUtil {
  
  public static final String MAIN_GRABBER_PART = "mainGrabber";
  public static final String FIRST_GRABBER_PART = "firstGrabber";
  public static final String SECOND_GRABBER_PART = "secondGrabber";
  public static final String MEDIAN_PART = "median";
  // Rectangles covering the canvas on the left and right side of the median.
  public static final String RECT_LEFT_PART = "rectLeft";
  public static final String RECT_RIGHT_PART = "rectRight";
  
  // This function verifies, if the custom shape / symbol JSON specifies a defender. 
  public static boolean isDefenderJson(SymbolSpec symbol) {
    for (SymbolShapeSpec shapeSpec : symbol.shape) {
      String part = shapeSpec.part;
      if (part != null && (part.equals(MAIN_GRABBER_PART) || part.equals(FIRST_GRABBER_PART)
          || part.equals(SECOND_GRABBER_PART) || part.equals(MEDIAN_PART)))
          return true;
    }
    return false;
  }
  
  // This function verifies, if the components of the defender exist among the given shapes. 
  public static boolean isDefenderParts(Shape[] paths) {
    for (int i = 0; i < paths.length; i++) {
      String part = paths[i].getElementPart();
      if (part != null && (part.equals(MAIN_GRABBER_PART) || part.equals(FIRST_GRABBER_PART)
          || part.equals(SECOND_GRABBER_PART) || part.equals(MEDIAN_PART)))
          return true;
    }
    return false;
  }

  // This function moves the median to the front of the custom defender shape and inserts
  // two rectangle parts (left and right of the median) right after it.
  @SuppressWarnings("boxing")
  public static SymbolSpec addTransparentRectangles(SymbolSpec symbolJSON, Dim canvasDim) {
    boolean hasMedian = false, hasFirstGrabber = false, hasSecondGrabber = false, hasMainGrabber = false;
    JSONObject medianObj = null;
    JSONObject defenderJSON = (JSONObject) BasicFactory.deepClone(symbolJSON.toJSON());
    JSONArray shapeJSONArray = (JSONArray) BasicFactory.getItem(defenderJSON, "shape");
    for (int i=0; i<BasicFactory.size(shapeJSONArray); i++) {
      JSONObject shape = (JSONObject) BasicFactory.getArrayItem(shapeJSONArray, i);
      String part = (String) BasicFactory.getItem(shape, "part");
      if (MEDIAN_PART.equals(part)) {
        hasMedian = true;
        medianObj = shape;
      } else if (FIRST_GRABBER_PART.equals(part)) {
        hasFirstGrabber = true;
      } else if (SECOND_GRABBER_PART.equals(part)) {
        hasSecondGrabber = true;
      } else if (MAIN_GRABBER_PART.equals(part)) {
        hasMainGrabber = true;
      }
    }
    // All four core parts must be present, otherwise no spec is returned.
    if (!hasMedian || !hasFirstGrabber || !hasSecondGrabber || !hasMainGrabber) {
      throw new IllegalStateException("Bad definition for custom shape for Defender. Please " +
      		"specify all of \"median\", \"firstGrabber\", \"secondGrabber\", and \"mainGrabber\" as its parts.");
    }
    //remove the median from the shape array
    BasicFactory.removeFromArray(shapeJSONArray, medianObj);
    //add the median at the head position so it is drawn first.
    BasicFactory.addAt(shapeJSONArray, medianObj, 0);
    //Add the left rectangle part
    BasicFactory.addAt(shapeJSONArray, buildLeftRectPart(0,0, canvasDim.getWidth(),canvasDim.getHeight()), 1);
    //Add the right rectangle part
    BasicFactory.addAt(shapeJSONArray, buildRightRectPart(0, 0, canvasDim.getWidth(), canvasDim.getHeight()), 2);
    //call spec utility to convert json object to symbol spec object and return.
    return (SymbolSpec) SpecUtil.createSpecObject(defenderJSON, "SymbolSpec");
  }

  @SuppressWarnings("boxing")
  private static JSONObject buildLeftRectPart(double left, double top, double width, double height) {
    JSONObject partObject = BasicFactory.createJSONObject();
    JSONObject boundsObject = BasicFactory.createJSONObject();
    BasicFactory.put(boundsObject, "left", left);
    BasicFactory.put(boundsObject, "top", top);
    BasicFactory.put(boundsObject, "width", width);
    BasicFactory.put(boundsObject, "height", height);
    BasicFactory.put(partObject, "bounds", boundsObject);
    BasicFactory.put(partObject, "part", RECT_LEFT_PART);
    BasicFactory.put(partObject, "type", "rect");
    JSONObject styleObject = BasicFactory.createJSONObject();
    JSONObject fillObject = BasicFactory.createJSONObject();
    BasicFactory.put(fillObject, "r", 255d);
    BasicFactory.put(fillObject, "g", 255d);
    BasicFactory.put(fillObject, "b", 255d);
    BasicFactory.put(fillObject, "a", 0.5);
    BasicFactory.put(styleObject, "fill", fillObject);
    BasicFactory.put(partObject, "style", styleObject);
    return partObject;
  }
  
  @SuppressWarnings("boxing")
  private static JSONObject buildRightRectPart(double left, double top, double width, double height) {
    JSONObject partObject = BasicFactory.createJSONObject();
    JSONObject boundsObject = BasicFactory.createJSONObject();
    BasicFactory.put(boundsObject, "left", left);
    BasicFactory.put(boundsObject, "top", top);
    BasicFactory.put(boundsObject, "width", width);
    BasicFactory.put(boundsObject, "height", height);
    BasicFactory.put(partObject, "bounds", boundsObject);
    BasicFactory.put(partObject, "type", "rect");
    BasicFactory.put(partObject, "part", RECT_RIGHT_PART);
    JSONObject styleObject = BasicFactory.createJSONObject();
    JSONObject fillObject = BasicFactory.createJSONObject();
    BasicFactory.put(fillObject, "r", 255d);
    BasicFactory.put(fillObject, "g", 255d);
    BasicFactory.put(fillObject, "b", 255d);
    BasicFactory.put(fillObject, "a", 0.5);
    BasicFactory.put(styleObject, "fill", fillObject);
    BasicFactory.put(partObject, "style", styleObject);
    return partObject;
  }
  
  /**
   * Includes the two rectangle parts as well; throws on a null part.
   */
  public static boolean isDefenderPart(String part)  {
    if (part.equals(MAIN_GRABBER_PART) || part.equals(FIRST_GRABBER_PART)
        || part.equals(SECOND_GRABBER_PART) || part.equals(MEDIAN_PART)
        || part.equals(RECT_LEFT_PART)
        || part.equals(RECT_RIGHT_PART)) {
      return true;
    }
    return false;
  }
  
  /*
   * Defender parts - rectLeft, rectRight will cover the whole left part and right part of canvas.
   */
  public static void affineDefenderPart(Shape path, double scaleX, double scaleY, double tx, double ty, Dim canvasDim, Rect medianBounds) {
    String part = path.getElementPart();
    // leftPart covers the canvas left of the median, and the rightPart covers the canvas
    // right of the median.
    if (part.equals(RECT_LEFT_PART)) {
      path.setX(0);
      path.setY(0);
      // The width is the median's left edge, e.g. a median at x=120 gives a 120-wide left
      // rectangle.
      path.setWidth(medianBounds.getX()-path.getX());
      path.setHeight(canvasDim.getHeight());
    } else if (part.equals(RECT_RIGHT_PART)) {
      path.setX(medianBounds.getX()+medianBounds.getWidth());
      path.setY(0);
      // Extends from the median's right edge to the canvas edge, e.g. a canvas 400 wide with a
      // median at 120..140 gives x=140 and width=260.
      path.setWidth(canvasDim.getWidth()-path.getX());
      path.setHeight(canvasDim.getHeight());
    }
  }
  
}
