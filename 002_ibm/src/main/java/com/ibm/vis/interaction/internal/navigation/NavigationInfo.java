/*
 * Holds one feature's navigation settings, which are fixed at construction: base id, type, normal
 * and heavy move weights, X and Y wrapping, faceting and facet-move settings. It also holds
 * mutable references set after construction. These chain features into previous/next order, pair a
 * node feature with its link feature, and flag chord layout.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class NavigationInfo {
  private final String baseId;
  private final FeatureType type;
  private final boolean faceted;
  private final double heavyWeight, normalWeight;
  private final boolean wrapX, wrapY;
  private final NavigationInfo facetMoveInfo;

  protected NavigationInfo(String id, FeatureType type, double scale, double heavyWeight, boolean wrapX, boolean wrapY,
      boolean facet, NavigationInfo facetInfo) {
    baseId = id;
    this.type = type;
    // normalWeight is taken from the constructor's scale argument.
    normalWeight = scale;
    this.heavyWeight = heavyWeight;
    this.wrapX = wrapX;
    this.wrapY = wrapY;
    faceted = facet;
    facetMoveInfo = facetInfo;
  }

  /**
   * Only the constructor arguments are carried over. Next, previous, links, nodes and the chord
   * flag start unset on the copy. Example: createCopy(id, false) keeps the original wrapping but
   * drops facetMoveInfo.
   */
  public NavigationInfo createCopy(String id, boolean facet) {
    // faceted copies keep the facet move info and never wrap
    NavigationInfo facetInfo = facet ? facetMoveInfo : null;
    boolean wX = facet ? false : wrapX;
    boolean wY = facet ? false : wrapY;
    return new NavigationInfo(id, type, normalWeight, heavyWeight, wX, wY, facet, facetInfo);
  }

  /**
   * Each setter updates one side only, so callers link both directions of the chain themselves.
   */
  protected final void setPrevious(NavigationInfo info) {
    previous = info;
  }

  protected final void setNext(NavigationInfo info) {
    next = info;
  }

  public final String getBaseId() {
    return baseId;
  }

  public final FeatureType getType() {
    return type;
  }

  public final boolean isFaceted() {
    return faceted;
  }

  public final NavigationInfo getFacetMoveInfo() {
    return facetMoveInfo;
  }

  public final boolean getWrapX() {
    return wrapX;
  }

  public final boolean getWrapY() {
    return wrapY;
  }

  public final double getNormalWeight() {
    return normalWeight;
  }

  public final double getHeavyWeight() {
    return heavyWeight;
  }

  private NavigationInfo next;
  private NavigationInfo previous;

  public final NavigationInfo getNext() {
    return next;
  }

  public final NavigationInfo getPrevious() {
    return previous;
  }

  /**
   * The links/nodes pairing is read by NavigationImpl.getNavigation to build link navigations at
   * LINK level.
   */
  protected void setLinks(NavigationInfo info) {
    linkNavigationInfo = info;
  }

  protected void setNodes(NavigationInfo info) {
    nodeNavigationInfo = info;
  }

  public final NavigationInfo getNodes() {
    return nodeNavigationInfo;
  }

  public final NavigationInfo getLinks() {
    return linkNavigationInfo;
  }

  private NavigationInfo linkNavigationInfo, nodeNavigationInfo;
  private boolean chordLayout;

  /**
   * Defaults to false, and createCopy does not copy it.
   */
  public final void setChordLayout(boolean is) {
    chordLayout = is;
  }

  public final boolean isChordLayout() {
    return chordLayout;
  }
}
