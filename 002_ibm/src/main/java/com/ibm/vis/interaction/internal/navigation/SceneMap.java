package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.navigation.FeatureShift;

import java.util.HashMap;

/**
 * The Class SceneMap.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
class SceneMap
{

  /** The feature map. */
  private final HashMap<String, NavigationInfo> featureMap;

  /** The first. */
  private NavigationInfo first;

  /** The graph navigation. */
  private GraphNavigation graphNavigation;

  /**
   * Instantiates a new scene map.
   * 
   * @param map the feature map
   * @param first the first NavigationInfo
   * @param graph the GraphNavigation
   */
  SceneMap(HashMap<String, NavigationInfo> map, NavigationInfo first, GraphNavigation graph)
  {
    this.featureMap = map;
    this.first = first;
    this.graphNavigation = graph;
  }

  /**
   * Gets the GraphNavigation.
   * 
   * @return the GraphNavigation
   */
  public GraphNavigation getGraphNavigation()
  {
    return graphNavigation;
  }
  
  /**
   * Gets the next feature based on the type of shift and the current id.
   * 
   * @param currentId the current id
   * @param shift the shift
   * @return the base id for a feature
   */
  public String nextFeature(String currentId, FeatureShift shift)
  {
    // A null shift stays on the current feature.
    if (null == shift)
      return currentId;

    NavigationInfo current = featureMap.get(currentId);
    // An unknown id restarts at the first feature.
    if (null == current)
      return getFirstFeature();

    NavigationInfo next = FeatureShift.NEXT == shift ? current.getNext() : current.getPrevious();
    // At either end of the list the current feature is kept rather than wrapping.
    if (null == next)
      next = current;

    return next.getBaseId();
  }

  /**
   * Gets the first feature.
   * 
   * @return the first feature
   */
  public String getFirstFeature()
  {
    return null == first ? null : first.getBaseId();
  }

  /**
   * Gets the info.
   * 
   * @param baseId the base id
   * @return the info
   */
  protected NavigationInfo getInfo(String baseId)
  {
    return featureMap.get(baseId);
  }

  /**
   * Takes the base id and removes it from the linked list.
   * If it's the first node the first node is pushed to the next node.
   * 
   * @param baseId the base id
   */
  protected void setNotNavigable(String baseId)
  {
    NavigationInfo info = featureMap.get(baseId);
    if (null == info)
      return;

    NavigationInfo next = info.getNext();
    NavigationInfo previous = info.getPrevious();

    // Removing the head moves first along, so getFirstFeature skips the unnavigable feature.
    if (info == first)
      first = next;

    // Each neighbour that exists is linked past the node, so head and tail nodes are spliced out of
    // the chain too.
    if (null != previous)
      previous.setNext(next);
    if (null != next)
      next.setPrevious(previous);
  }
}
