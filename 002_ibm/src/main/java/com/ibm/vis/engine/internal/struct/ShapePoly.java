package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.Fill;
import com.ibm.vis.engine.internal.Stroke;
import com.ibm.vis.engine.internal.geom.GeomBuilder;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Poly;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;

/**
 * An irregular filled or stroked polygon.
 * Most of the methods are inherited from PolyShape.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class ShapePoly extends PolyShape {
  
  private PolyPathMaker pathMaker;
  
  /**
   * The number of points (starting from the beginning)
   * that aren't part of the filled area.
   * Defaults to 0 (0 means fill whole shape).
   */
  private int nonTopPointsCount;

  /**
   * Constructor
   * @param x x values of points
   * @param y y values of points
   * @param filled true if this polygon will be filled
   * @param pathMaker the path maker for this polygon, or null if this is
   *     not a smooth area path
   */
  public ShapePoly(double[] x, double[] y, boolean filled, PolyPathMaker pathMaker) {
    super(x,y,filled);
    this.pathMaker = pathMaker;
    setNonTopPointsCount(0);
    geom = new Poly(x, y, filled);
  }
  
  /** 
   * Creates a SceneNode for this poly shape.
   * It will be a SchemaNode if the polygon has an outline shape
   * and a render stroke.
   */
  public SceneNodeImpl createSceneNode() {
    Shape areaElement = createOutlineShape();
    // The shape is split into a fill piece and a stroke piece only when an outline exists and a
    // stroke will be drawn.
    if ((null != areaElement) && hasRenderStroke()) {
        return createAreaElementSceneNode(areaElement);
    } else {
        return super.createSceneNode();
    }
  }
  
  private SceneNodeImpl createAreaElementSceneNode(Shape areaElement) {
    String id = this.getID();
    String key = this.getKey();
    Stroke outlineStroke = this.getStroke();
    ColorNew outlineColor = this.getOutline();
    
    Shape areaPathPortion = this;
    Shape strokePortion = areaElement;
    // The stroke piece copies this shape's info first, so the stroke and fill settings below
    // override the copied values.
    strokePortion.copyInfoFrom(areaPathPortion);
    
    Rect oBounds = this.getBounds();
    Schema schema = new Schema(oBounds.getX(), oBounds.getY(),
        oBounds.getWidth(), oBounds.getHeight(), new Shape[] {areaPathPortion, strokePortion},
            this.isFilled());
    schema.copyInfoFrom(this);
    schema.setID(id);
    schema.setKey(key);
    
    areaPathPortion.setKey(key);
    strokePortion.setKey(key);
    
    // this entire shape is consumed by decomposing into two pieces
    areaPathPortion.setStroke(null);
    areaPathPortion.setOutline(null);
    if ( null == outlineColor ) {
        outlineColor = ColorUtil.getDefaultStrokeColor();
    }
    if ( null == outlineStroke ) {
        outlineStroke = Stroke.DEFAULT_STROKE;
    }
    // The stroke piece is not filled (it was built with filled=false), and the solid fill in the
    // outline colour colours whatever the renderer fills for it.
    strokePortion.setFill(Fill.makeSolid(outlineColor));
    strokePortion.setOutline(outlineColor);
    strokePortion.setStroke(outlineStroke);
    SceneNodeImpl node = schema.createSceneNode();
    return node;
  }
  
  @Override
  public Geom getGeom() {
    return geom;
  }

  @Override
  public Geom getRenderGeom(double flatness) {
    // Empty point arrays give null rather than a geometry.
    if (x == null || x.length == 0) {
      return null;
    }
    if (pathMaker != null) {
      // Get the geometry from the path maker
      return pathMaker.makeGeom(this);
    }

    // Build the geometry point by point
    GeomBuilder geomBuilder = new GeomBuilder();
    
    
    if (getTypes() == null) {
      geomBuilder.moveTo(x[0], y[0]);
      for (int i = 1; i < x.length; i++) {
        geomBuilder.lineTo(x[i], y[i]);
      }
      // Without a types array only filled polygons are closed, so an unfilled one stays an open
      // polyline.
      if (isFilled()) {
        // Close the subpath (e.g. line from first point to last point) 
        geomBuilder.closePath();
      }
    } else {
      char[] types = getTypes();
      for (int i = 0; i < x.length;) {
        switch (types[i]) {
        case 'L':
          geomBuilder.lineTo(x[i], y[i]);
          i++;
          break;
        case 'M':
          geomBuilder.moveTo(x[i], y[i]);
          i++;
          break;
        case 'C':
          // 'C' consumes three points and 'Q' two. A types array that ends partway through a curve
          // will index past the coordinate arrays.
          geomBuilder.curveTo(x[i], y[i], x[i + 1], y[i + 1], x[i + 2], y[i + 2]);
          i += 3;
          break;
        case 'Q':
          geomBuilder.quadTo(x[i], y[i], x[i + 1], y[i + 1]);
          i += 2;
          break;
        case 'Z':
          geomBuilder.closePath();
          i++;
          break;
        default:
          throw new EngineException("Bad path control character '" + types[i] + "'",
              ErrorCode.ENGINE_ILLEGAL_ARGUMENT, null);
        }
      }
    }
    // Return the built up Geom
    return geomBuilder.getGeom();
  }

  @Override
  public int getType() {
    return ShapeType.poly;
  }

  @Override
  public Shape getLabelShape(String justx, String justy, String position) {
    if (isGlyphLike()) {
      // use a circle inscribed into the square bounds
      Rect bounds = this.getBounds();
      // The radius is the mean of the half-width and half-height. For 20x10 bounds that gives
      // r=7.5.
      double r = (bounds.getWidth() + bounds.getHeight()) / 4;
      return ShapeFactory2.CreateCircle(
          bounds.getX() + bounds.getWidth() / 2,
          bounds.getY() + bounds.getHeight() / 2, r);   
    }
    return super.getLabelShape(justx, justy, position);
  }
  
  public Shape makeGeometryClone() {
    // Both clones are sized from x.length, so x and y are assumed to have the same length.
    double[] x_clone = new double[x.length];
    double[] y_clone = new double[x.length];
    for (int i = 0; i < x.length; ++i) {
        x_clone[i] = x[i];
        y_clone[i] = y[i];
    }
    Shape s =  new ShapePoly(x_clone, y_clone, this.isFilled(), getPathMaker());
    s.setSnap(getSnap());
    return s;
  }
  
  public Shape createOutlineShape() {
    int ntpCount = getNonTopPointsCount();
    // A count of 0 means the whole area is filled, so there is no separate outline. A count of -1
    // means drop the first and last points, which needs at least 3 points. A positive count needs
    // more points than it drops.
    if ((ntpCount == 0) ||
        ((ntpCount == -1) && (x.length <= 2)) ||
        ((ntpCount > 0) && (x.length <= ntpCount))) {
      // not possible to have valid outline
      return null;
    }
    double[] x_outline;
    double[] y_outline;
    if (getNonTopPointsCount() == -1) {
      // drop first and last points
      x_outline = new double[x.length - 2];
      y_outline = new double[y.length - 2];
      for (int i = 0; i < x.length - 2; ++i) {
        x_outline[i] = x[i + 1];
        y_outline[i] = y[i + 1];
      }
    } else {
      // use just the first so-many points
      x_outline = new double[x.length - getNonTopPointsCount()];
      y_outline = new double[y.length - getNonTopPointsCount()];
      for (int i = 0; i < x_outline.length; ++i) {
        x_outline[i] = x[i];
        y_outline[i] = y[i];
      }
    }
    // base the outline shape off the area
    SmoothPolyPathMaker pathMaker = null;
    // A smooth outline is kept smooth by giving it a plain smooth path maker. The area path maker
    // is not reused, because it would add the end segments back.
    if (getPathMaker() != null) {
      pathMaker = new SmoothPolyPathMaker();
    }
    ShapePoly s = new ShapePoly(x_outline, y_outline, false, pathMaker);
    s.setSnap(getSnap());
    return s;
  }

  final public PolyPathMaker getPathMaker() {
    return pathMaker;
  }

  public int getNonTopPointsCount() {
    return nonTopPointsCount;
  }

  /**
   * Sets the number of points (starting from the beginning) that aren't part of
   * the filled area. Defaults to 0, which means fill the whole shape.
   */
  public void setNonTopPointsCount(int pts) {
    this.nonTopPointsCount = pts;
    // The count changes the outline geometry, so cached state is invalidated.
    invalidate();
  }

  
}
