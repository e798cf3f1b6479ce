/*
 * Holds two FeaturePart references: a locator fixed at construction and a point of regard that
 * subclasses may move later. Both are read through final getters, and the protected constructor
 * limits creation to this package and subclasses.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor Ltd. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Ltd.\r\n\r\n")
public class FacetLocator
{
  private FeaturePart pointOfRegard;
  /**
   * Final, so it never changes after construction, though the constructor may store null here.
   */
  private final FeaturePart identifierLocator;

  protected FacetLocator(FeaturePart pointOfRegard, FeaturePart identifierLocator)
  {
    this.pointOfRegard = pointOfRegard;
    this.identifierLocator = identifierLocator;
  }

  public final FeaturePart getLocator()
  {
    return identifierLocator;
  }

  public final FeaturePart pointOfRegard()
  {
    return pointOfRegard;
  }

  protected void setPointOfRegard(FeaturePart pointOfRegard)
  {
    // A null argument is ignored, so this method can never clear a point of regard once one is
    // set.
    if (pointOfRegard != null)
    {
      this.pointOfRegard = pointOfRegard;
    }
  }

}
