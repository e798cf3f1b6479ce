/*
 * Tracks link navigation around one anchor node: the links leaving and arriving at it, plus one
 * current target link. shift walks the target through both lists as a single ring. toggleTarget
 * switches whether the selection refers to the target link or to its far-end node. highlightState
 * redraws the anchor, both readings of the target, and all remaining links and far nodes, each
 * group with its own highlight value.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.HighlightState;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.interaction.navigation.FeatureShift;

import java.util.ArrayList;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class NodeNav extends LinkNavState {
  private ArrayList<NavLink> fromAnchor;
  private ArrayList<NavLink> toAnchor;
  private NavLink targetLink;
  private FeaturePart anchor;
  private boolean isLinkSelectable;
  private boolean linkIsTarget;

  /**
   * Both lists are sorted in place relative to the anchor; a non-null list must be non-empty. When
   * both are given, the initial target is the first link of from, because it is assigned last.
   */
  protected NodeNav(ArrayList<NavLink> from, ArrayList<NavLink> to, boolean selectable, FeaturePart anchor) {
    fromAnchor = from;
    toAnchor = to;
    if (toAnchor != null) {
      BasicFactory.sortList(toAnchor, new NavLinkComparator(anchor));
      targetLink = toAnchor.get(0);
    }
    if (fromAnchor != null) {
      BasicFactory.sortList(fromAnchor, new NavLinkComparator(anchor));
      targetLink = fromAnchor.get(0);
    }

    isLinkSelectable = selectable;
    this.anchor = anchor;
  }

  @Override
  protected void shift(FeatureShift type, InteractivityImpl inter) {
    // Any shift other than NEXT moves backward.
    nextTarget(FeatureShift.NEXT == type);
    highlightState(inter);
  }

  @Override
  protected void toggleTarget(InteractivityImpl inter) {
    linkIsTarget = !linkIsTarget;
    highlightState(inter);
  }

  private void nextTarget(boolean next) {
    // The target is looked for in toAnchor first. Passing the end of one list continues into the
    // other. Example: to=[a, b] and from=[c]: next from b gives c, next from c gives a, and
    // previous from a gives c.
    int index = toAnchor == null ? -1 : toAnchor.indexOf(targetLink);
    if (index > -1) {
      targetLink = next ? getNext(toAnchor, index, fromAnchor) : getPrevious(toAnchor, index, fromAnchor);
      return;
    }
    index = fromAnchor == null ? -1 : fromAnchor.indexOf(targetLink);
    if (index > -1)
      targetLink = next ? getNext(fromAnchor, index, toAnchor) : getPrevious(fromAnchor, index, toAnchor);
  }

  private NavLink getNext(ArrayList<NavLink> list, int index, ArrayList<NavLink> other) {
    if (index + 1 < list.size())
      return list.get(index + 1);
    // With no other list, the walk wraps within this one.
    return other == null ? list.get(0) : other.get(0);
  }

  private NavLink getPrevious(ArrayList<NavLink> list, int index, ArrayList<NavLink> other) {
    if (index > 0)
      return list.get(index - 1);
    return other == null ? list.get(list.size() - 1) : other.get(other.size() - 1);
  }

  @Override
  protected String select() {
    // Selects the link when linkIsTarget is set, otherwise the node at its far end.
    return getTargetId(true);
  }

  private String getTargetId(boolean isFrom) {
    if (linkIsTarget == isFrom)
      return targetLink.getLink().getId();
    // The far node is whichever end of the target link is not the anchor, compared by reference.
    return targetLink.getTo() == anchor ? targetLink.getFrom().getId() : targetLink.getTo().getId();
  }

  /**
   * The target link is skipped because it is highlighted on its own. For links leaving the anchor
   * (isFrom), the far end is getTo; otherwise it is getFrom.
   */
  private void addIdsToLists(ArrayList<NavLink> list, ArrayList<String> link, ArrayList<String> node, boolean isFrom) {
    if (list == null)
      return;
    for (NavLink nl : list) {
      if (nl != targetLink) {
        link.add(nl.getLink().getId());
        node.add(isFrom ? nl.getTo().getId() : nl.getFrom().getId());
      }
    }
  }

  @Override
  protected void highlightState(InteractivityImpl interactivity) {
    HighlightState hs = interactivity.makeHighlightState();
    addHighlight(interactivity, hs, anchor.getId(), 0, true);
    // The selected reading of the target gets one value and the other reading a different one, so
    // toggling swaps which end stands out.
    addHighlight(interactivity, hs, getTargetId(true), 87008, false);
    addHighlight(interactivity, hs, getTargetId(false), 87009, false);
    // highlight the remaining links and their other end nodes
    ArrayList<String> linksIds = new ArrayList<String>();
    ArrayList<String> fromIds = new ArrayList<String>();
    ArrayList<String> toIds = new ArrayList<String>();
    // All remaining links share one highlight value. Their far nodes are split into arriving and
    // leaving groups with separate values.
    addIdsToLists(toAnchor, linksIds, toIds, false);
    addIdsToLists(fromAnchor, linksIds, fromIds, true);
    addToHighlightState(interactivity, hs, linksIds, 87005, false);
    addToHighlightState(interactivity, hs, toIds, 87007, false);
    addToHighlightState(interactivity, hs, fromIds, 87006, false);
    // Every addition takes effect together in one apply.
    hs.apply();
  }

  @Override
  protected String getId() {
    return anchor.getId();
  }
}
