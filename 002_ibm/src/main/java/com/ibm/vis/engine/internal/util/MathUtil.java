package com.ibm.vis.engine.internal.util;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright(
    "\r\n\r\n" +
    "Licensed Materials - Property of IBM\r\n" + 
    "\r\n" + 
    "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + 
    "\r\n" + 
    "(C) Copyright IBM Corp. 2011, 2013\r\n" + 
    "\r\n" + 
    "US Government Users Restricted Rights - Use, duplication or\r\n" + 
    "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
    "\r\n")
public class MathUtil {
  
  public static final double DOUBLE_TOLERANCE = 1.0E-6;
  public static final double LN10 = Math.log(10);
  
  // Snaps values within tolerance of 0 or 1 to exactly 0 or 1.
  public static double r(double d){
    // Only values strictly within 1e-6 of 0 or 1 snap.
    if(Math.abs(d) < DOUBLE_TOLERANCE)
      return 0;
    if(Math.abs(d - 1) < DOUBLE_TOLERANCE)
      return 1;
    return d;
  }
  
  // Rounds to 3 decimals, returning an Integer when the result is whole.
  public static Number r3(double d) {
    // For example, 2.0004 rounds to 2.0 and comes back as Integer 2, while 2.0006 becomes 2.001.
    double d3 = Math.round(d * 1000.0) / 1000.0;
    // The int cast truncates and saturates, so values beyond the int range never equal i and stay
    // doubles.
    int i = (int)d3;
    if(i == d3)
      return Integer.valueOf(i);
    return d3;
  }
  
  // Rounds to 4 significant digits for values below 1.
  public static Number s4(double x){
    double ax = Math.abs(x);
    if( ax >= 1 ){
      return r3(x);
    }
    if( x == 0 ){
      return Integer.valueOf(0);
    }
    // Number of decimals that keeps 4 significant digits, e.g. 0.012345 gives log10 of about -1.9,
    // ceil -1, so 5 decimals and 0.01235.
    double pow10 = 4 - Math.ceil(Math.log(ax)/LN10);
    double scale = Math.pow(10, pow10);
    // Math.round always rounds to the nearest whole number.
    long rounded = Math.round( x * scale );
    return rounded/scale;
  }
  
  public static boolean deltaEquals(double a, double b){
    // Inclusive tolerance, unlike r() which uses strict less-than.
    if(Math.abs(a-b) <= DOUBLE_TOLERANCE)
      return true;
    else
      return false;
  }

}
