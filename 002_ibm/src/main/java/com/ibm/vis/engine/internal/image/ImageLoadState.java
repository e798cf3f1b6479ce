/*
 * Keeps one static flag recording that an image load has failed; fail sets it, reset clears it and
 * hasFailed reads it, and the flag is shared by every caller in the class loader.
 */
package com.ibm.vis.engine.internal.image;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public final class ImageLoadState {

  private static boolean failed = false;


  private ImageLoadState() {
    // static class
  }

  public static boolean hasFailed() {
    return failed;
  }

  public static void fail() {
    failed = true;
  }

  public static void reset() {
    failed = false;
  }
}
