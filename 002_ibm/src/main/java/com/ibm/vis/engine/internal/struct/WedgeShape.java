/*
 * Models a wedge, a ring sector around an origin, whose geometry lives in a Wedge object held in
 * the inherited geom field. Every accessor casts geom to Wedge, and setX and setY call invalidate
 * after moving the origin. The constructor normalizes the angles and clamps the radii before
 * building that Wedge. getLabelShape builds small label circles from the radii and, except in the
 * inside case, the mid-angle. getTangentAngle also works from that mid-angle.
 */
package com.ibm.vis.engine.internal.struct;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Point;
import com.ibm.vis.geom.Wedge;

@Copyright(
    "\r\n\r\n" +
    "Licensed Materials - Property of IBM\r\n" + 
    "\r\n" + 
    "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
    "\r\n" + 
    "(C) Copyright IBM Corp. 2011,2014\r\n" + 
    "\r\n" + 
    "US Government Users Restricted Rights - Use, duplication or\r\n" + 
    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
    "\r\n")
public class WedgeShape extends Shape {
    WedgeShape(double x, double y, double r1, double r2, double a1, double a2) {
      shapeType = ShapeType.wedge;
      // Clamp the sweep to one full turn and normalize the start angle to [0, 2*PI).
      double D = a2 - a1;
      if (D < -Math.PI*2) {
        D = -Math.PI*2;
      }
      if (D >= Math.PI*2) {
        D = Math.PI*2;
      }
      // Example: a1 = -PI/2 and a2 = PI/2 give D = PI, then a1 becomes 3PI/2 and a2 becomes 5PI/2.
      // So a2 can exceed 2*PI while the sweep and its sign are kept.
      a1 = a1 % (Math.PI*2);
      if (a1 < 0) {
        a1 += Math.PI*2;
      }
      a2 = a1+D;
      // Negative radii become 0 here.
      geom = new Wedge(new Point(x, y), Math.max(0.0, r1), Math.max(0.0, r2), a1, a2);
      invalidate();
    }

    public int getType() {
      return ShapeType.wedge;
    }

    protected Point getScalingAnchor() {
      return ((Wedge)geom).getOrigin();
    }

    public Shape makeGeometryClone() {
      return ShapeFactory2.createWedge(getX(), getY(), getR1(), getR2(), getA1(), getA2());
    }
    
    public Point getOuterPoint() {
      return ((Wedge)geom).getOuterPoint();
    }

    public Shape getLabelShape(String labelInstruction, String labelPosition, String labelAnchor) {
      Shape retv = null;
      if("inside".equals(labelAnchor)){
        double r1 = getR1();
        double r2 = getR2();
        // r lies 2/5 of the way from r2 back toward r1, so the circle radius r2 - r is 2/5 of the
        // ring width. For example, r1 = 10 and r2 = 20 give r = 16 and radius 4.
        double r = (r1*2 + r2*3)/5;
        Point anchor = ((Wedge)geom).getLabelCenter();
        retv = ShapeFactory2.CreateCircle(anchor.getX(), anchor.getY(), r2 - r);
      }
      else{
        double a = (getA1() + getA2()) / 2;
        if("outside".equals(labelAnchor)){
          if("start".equals(labelPosition)) {
            retv = ShapeFactory2.CreateCircle(getX() + getR1() * Math.cos(a), getY() + getR1() * Math.sin(a), 1);
          } else if("end".equals(labelPosition)){
            retv = ShapeFactory2.CreateCircle(getX() + getR2() * Math.cos(a), getY() + getR2() * Math.sin(a), 1);
          } else {
            // An outside anchor with a position other than start or end returns the wedge itself,
            // which skips setGlyphLike.
            return this;
          }
        }
        else if("callout".equals(labelAnchor)) {
          double s = 1;
          double dir = 0;
          if("start".equals(labelPosition)) {
            dir += s;
          } else if("end".equals(labelPosition)){
            dir -= s;
          }
          // The center sits 1.5 times r2 from the origin along the mid-angle, with y shifted by +1
          // for start and -1 for end. For example, r2 = 20 puts it 30 units out, with radius 1.
          retv = ShapeFactory2.CreateCircle(getX() + (getR2() + getR2()/2) * Math.cos(a), getY() + (getR2() + getR2()/2) * Math.sin(a) + dir, s);
        }
      }
      if(retv != null) {
        retv.setGlyphLike();
      }
      // The result is null when labelAnchor is not inside, outside or callout.
      return retv;
    }

    public double getTangentAngle(String labelInstruction, String labelPosition) {
      double a = (getA1() + getA2()) / 2;
      // A quarter turn past the mid-angle gives the direction of the arc's tangent at its middle.
      return a + Math.PI / 2;
    }
    
    final public double getX(){
      return ((Wedge)geom).getOrigin().getX();
    }
    
    final public void setX(double x){
      ((Wedge)geom).setOriginX(x);
      invalidate();
    }
    
    final public double getY(){
      return ((Wedge)geom).getOrigin().getY();
    }

    final public void setY(double y){
      ((Wedge)geom).setOriginY(y);
      invalidate();
    }

    final double getR1(){
      return ((Wedge)geom).getR1();
    }
    
    final double getR2(){
      return ((Wedge)geom).getR2();
    }
    
    double getA1() {
      return ((Wedge)geom).getA1();
    }

    double getA2() {
      return ((Wedge)geom).getA2();
    }

  }
