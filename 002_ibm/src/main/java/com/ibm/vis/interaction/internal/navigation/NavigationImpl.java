/*
 * Moves a single highlighted selection around a rendered scene. Each move reads the current id
 * from the scene state's HIGHLIGHT slot and asks that feature's FeatureNavigation for a new id.
 * That navigation is built lazily and cached by base id. The new id is then written back as the
 * selection, pushed onto a back stack and highlighted. The navigation level decides how a move is
 * read: interior moves stay within one feature, facet moves cross facets, graph moves jump between
 * features through the scene map, and link level swaps feature navigations for link navigations.
 * Call sceneChanged whenever the scene is replaced, so the cached scene map and navigations are
 * dropped.
 */
package com.ibm.vis.interaction.internal.navigation;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.interaction.HighlightState;
import com.ibm.vis.interaction.SceneItem;
import com.ibm.vis.interaction.internal.InteractivityImpl;
import com.ibm.vis.interaction.internal.SceneItemImpl;
import com.ibm.vis.interaction.internal.SceneState;
import com.ibm.vis.interaction.navigation.FeatureShift;
import com.ibm.vis.interaction.navigation.MoveWeight;
import com.ibm.vis.interaction.navigation.Navigation;
import com.ibm.vis.interaction.navigation.NavigationDirection;
import com.ibm.vis.interaction.navigation.NavigationLevel;
import com.ibm.vis.scenetree.provisional.SceneTree;

import java.util.ArrayList;
import java.util.HashMap;

@OnDemandLoad("com/ibm/vis/layers/advancedAccessibility")
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class NavigationImpl extends Navigation
{
  /**
   * Turns an item id into the cache key: the base id with any facet index removed. Every part of a
   * feature, in every facet, therefore shares one FeatureNavigation.
   */
  private FeatureNavigation getFeatureNavigation(String id) {
    id = SceneIdUtil.baseId(id);
    id = SceneIdUtil.stripFacetIndexFromId(id);
    return getNavigation(id);
  }

  private final InteractivityImpl interactivity;
  private FeatureOrganizer organizer;
  private FeatureNavigationBuilder builder;
  /**
   * Back history of selected ids. addToSelectedStack never pushes an id equal to the current top,
   * so selecting the same item again adds no entry.
   */
  private ArrayList<String> selectedStack;
  /**
   * Built on demand by getSceneMap from the current scene tree; null means it must be rebuilt.
   */
  private SceneMap sceneMap;
  /**
   * Keyed by feature base id. At LINK level, getNavigation replaces some entries with link
   * navigations.
   */
  private HashMap<String, FeatureNavigation> navigationMap;
  private NavigationLevel level;
  /**
   * Refreshed only when getSceneMap rebuilds the map, so after sceneChanged it reads false until
   * the map is next built.
   */
  private boolean isMirror;
  /**
   * Makes addLinkHighlights run at most once per instance; sceneChanged does not reset it.
   */
  private boolean hasLinkNavigation;
  /**
   * Selection slot used both to read the current position and to write the new one.
   */
  private static final int HIGHLIGHT = 0;

  public NavigationImpl(InteractivityImpl interactivity) {
    this.interactivity = interactivity;
    selectedStack = new ArrayList<String>();
    navigationMap = new HashMap<String, FeatureNavigation>();
    organizer = new FeatureOrganizer();
    builder = new FeatureNavigationBuilder(interactivity);
    sceneMap = null;
    level = NavigationLevel.INTERIOR;
  }

  public void sceneChanged() {
    // The level is kept across scene changes; only scene-derived state is dropped.
    selectedStack = new ArrayList<String>();// erase navigation stack because
                                            // scene has changed.
    navigationMap = new HashMap<String, FeatureNavigation>();
    isMirror = false;
    sceneMap = null;
  }

  @Override
  public SceneItem moveFeaturePart(FeatureShift shift) {
    // With no navigable selection there is nothing to move from, so navigation starts at the first
    // feature.
    String id = getSelectedId();
    if (id == null)
      return first();
    // A null shift leaves the selection as it is and returns the current item.
    if (shift == null)
      return interactivity.getSelected(HIGHLIGHT)[0];

    return setSelectedAndGetSceneItem(getFeatureNavigation(id).partMove(id, shift));
  }

  @Override
  public SceneItem firstItem() {
    return firstOrLastItem(true);
  }

  @Override
  public SceneItem lastItem() {
    return firstOrLastItem(false);
  }

  private SceneItem firstOrLastItem(boolean first) {
    String id = getSelectedId();
    if (id == null)
      return first();
    // Only interior level jumps to the feature's first or last item; every other level returns the
    // current item unchanged.
    if (level == NavigationLevel.INTERIOR) {
      FeatureNavigation fn = getFeatureNavigation(id);
      return setSelectedAndGetSceneItem(first ? fn.firstItem(id) : fn.lastItem(id));
    }
    return interactivity.getSelected(HIGHLIGHT)[0];
  }

  @Override
  public SceneItem move(NavigationDirection direction, MoveWeight weight) {
    // Interior, facet and fallback moves honour mirroring, but graph moves do not. Any other
    // level, such as LINK, falls back to an interior move.
    if (level == NavigationLevel.INTERIOR)
      return moveInterior(swapXDirectionIfMirrored(direction), weight);
    if (level == NavigationLevel.FACET)
      return moveFacet(swapXDirectionIfMirrored(direction), weight);
    if (level == NavigationLevel.GRAPH)
      return moveGraph(direction, weight);
    return moveInterior(swapXDirectionIfMirrored(direction), weight);
  }

  /**
   * Example: when the scene is mirrored, a GREATER_X request comes back as LESSER_X, so
   * moveInterior calls nextLesserX. The Y directions pass through unchanged.
   */
  private NavigationDirection swapXDirectionIfMirrored(NavigationDirection dir) {
    if (isMirror) {
      if (dir == NavigationDirection.GREATER_X)
        dir = NavigationDirection.LESSER_X;
      else if (dir == NavigationDirection.LESSER_X)
        dir = NavigationDirection.GREATER_X;
    }// else all other dirs are unaffected.
    return dir;
  }

  public SceneItem moveInterior(NavigationDirection direction, MoveWeight weight) {
    String id = getSelectedId();
    if (id == null)
      return first();
    if (direction == null)
      return interactivity.getSelected(HIGHLIGHT)[0];
    FeatureNavigation fn = getFeatureNavigation(id);

    // A direction other than these four leaves id unchanged, so the same item is selected again.
    if (direction == NavigationDirection.GREATER_X)
      id = fn.nextGreaterX(id, weight);
    else if (direction == NavigationDirection.GREATER_Y)
      id = fn.nextGreaterY(id, weight);
    else if (direction == NavigationDirection.LESSER_X)
      id = fn.nextLesserX(id, weight);
    else if (direction == NavigationDirection.LESSER_Y)
      id = fn.nextLesserY(id, weight);
    return setSelectedAndGetSceneItem(id);
  }

  @Override
  public void setMoveLevel(NavigationLevel level) {
    if (level != null) {
      // Records whether LINK level is being left, before the field is overwritten.
      boolean wasChord = this.level == NavigationLevel.LINK && level != NavigationLevel.LINK;
      this.level = level;
      setLink(wasChord);
    }
  }

  private void setLink(boolean wasLink) {
    // Entering LINK level hands the current selection to the link navigation, so it can draw its
    // link highlights.
    LinkNavigation fn = getLinkNavigation();
    if (fn != null) {
      if (level == NavigationLevel.LINK)// we started LINK mode
        fn.linkSetSelected(getSelectedId(), interactivity, HIGHLIGHT == 0);
      else if (wasLink)// we just exited LINK Mode to higlight to selected.
        highightSelected(interactivity.getSelected(HIGHLIGHT)[0]);
    }
  }

  @Override
  public SceneItem nextFeature(FeatureShift type) {
    String id = getSelectedId();
    if (id == null)
      return first();
    // Carries the current facet index over, so the next feature is entered in the same facet where
    // that is possible.
    return setSelectedAndGetSceneItem(nextIdForFacet(type, SceneIdUtil.getFacetIndex(id), SceneIdUtil.baseId(id)));
  }

  // If the next feature cannot be navigated or has no point of regard for this facet index, the
  // search recurses to the feature after it. It keeps going until some feature accepts the facet.
  private String nextIdForFacet(FeatureShift type, String facetIndex, String id) {
    id = getSceneMap().nextFeature(SceneIdUtil.stripFacetIndexFromId(id), type);
    FeatureNavigation fn = getNavigation(id);
    if (fn == null)
      return nextIdForFacet(type, facetIndex, id);// feature was marked not navigable, try the one after it
    // With no facet index, or a target that is not faceted, the feature's own point of regard is
    // used.
    if (facetIndex == null || !SceneIdUtil.isFaceted(id))
      return fn.pointOfRegard();
    id = SceneIdUtil.setFacetIndexInId(id, facetIndex);
    String facetId = null;
    // An exception from the facet lookup is treated like a missing point of regard, so the search
    // goes on to the following feature.
    try {
      facetId = fn.getPointOfRegardForFacet(id);
    } catch (Exception e) {
      // not navigable as faceted.....
    }
    if (facetId == null)
      return nextIdForFacet(type, facetIndex, id);
    return facetId;
  }

  private SceneItem moveGraph(NavigationDirection direction, MoveWeight weight) {
    String id = getSelectedId();
    if (id == null)
      return first();
    // The current id is saved as its feature's point of regard before the jump, so coming back to
    // this feature resumes on the same part.
    SceneMap sm = getSceneMap();
    GraphNavigation gn = sm.getGraphNavigation();
    NavigationInfo info = sm.getInfo(SceneIdUtil.baseId(id));
    setPointOfRegard(id);
    String newId = gn.moveGraph(info, id, direction, weight);
    // No graph neighbour lies in that direction, so the current item stays selected.
    if (id.equals(newId))
      return interactivity.getSelected(HIGHLIGHT)[0];
    FeatureNavigation fn = getFeatureNavigation(newId);
    if (fn == null)
      return interactivity.getSelected(HIGHLIGHT)[0];// should not happen
    return setSelectedAndGetSceneItem(fn.pointOfRegard());
  }

  private void setPointOfRegard(String id) {
    // The previous id passed in by setSelected is null before the first selection, so null is
    // ignored.
    if (id == null)
      return;
    FeatureNavigation fn = getFeatureNavigation(id);
    if (fn != null)
      fn.setPointOfRegard(id);
  }

  private SceneItem moveFacet(NavigationDirection direction, MoveWeight weight) {
    String id = getSelectedId();
    if (id == null)
      return first();
    FeatureNavigation fn = getFeatureNavigation(id);
    String newId = fn.moveFacet(id, direction, weight);
    // The same id back means no facet lies that way.
    if (id.equals(newId))
      return interactivity.getSelected(HIGHLIGHT)[0];
    return setSelectedAndGetSceneItem(newId);
  }

  private SceneMap getSceneMap() {
    // If the scene tree is null, sceneMap stays null and the build is tried again on the next
    // call. isMirror is refreshed either way.
    if (sceneMap == null) {
      SceneTree sceneTree = interactivity.getSceneState().getSceneTree();
      if (sceneTree != null)
        sceneMap = organizer.createSceneMap(sceneTree);
      isMirror = interactivity.getVisInstance().getMirror();
    }
    return sceneMap;
  }

  @Override
  public SceneItem first() {
    String id = getSceneMap().getFirstFeature();
    // Returns null only when the scene map has no first feature.
    if (id == null)
      return null;// empty scene
    FeatureNavigation fn = getNavigation(id);
    if (fn == null)
      return first();// feature was marked not navigable, try the next first one
    return setSelectedAndGetSceneItem(fn.pointOfRegard());
  }

  @Override
  public boolean setSelected(SceneItem item) {
    SceneItem sceneItem = getNavigableSceneItem(item);
    if (sceneItem == null)
      return false;
    String id = ((SceneItemImpl) sceneItem).id;
    String idPrevious = getSelectedId();
    if (this.addToSelectedStack(id)) {
      setPointOfRegard(idPrevious);
      setPointOfRegard(id);
      interactivity.getSceneState().setSelected(new SceneItem[] { sceneItem }, 0);
      if (!highlightLink(id))
        highightSelected(sceneItem);
    }
    return true;
  }

  // legend ids are clipped to their navigable id
  private SceneItem getNavigableSceneItem(SceneItem item) {
    // The item must be a SceneItemImpl, since its id field is read directly.
    String idInput = ((SceneItemImpl) item).id;
    if (!SceneIdUtil.isNavigable(idInput))
      return null;
    String id = SceneIdUtil.clipLegendIdToNavigableId(idInput);
    // A reference comparison: if clipping handed back the same string, the given item is reused.
    // Otherwise the item is looked up again by the clipped id.
    if (idInput == id)
      return item;
    return interactivity.getSceneState().getById(id);
  }

  /**
   * At LINK level with a link-aware navigation, highlighting is left to that navigation. A false
   * result tells the caller to apply a plain single highlight instead.
   */
  private boolean highlightLink(String id) {
    if (level != NavigationLevel.LINK)
      return false;
    FeatureNavigation fn = getNavigation(SceneIdUtil.baseId(id));
    if (fn.doesLinkMove()) {
      ((LinkNavigation) fn).linkSetSelected(id, interactivity, HIGHLIGHT == 0);
      return true;
    }
    return false;
  }

  @Override
  public SceneItem back() {
    // With fewer than two entries there is nothing to go back to. Example: stack [a] is cleared,
    // and first() then pushes the first feature.
    if (selectedStack.size() < 2) {
      selectedStack.clear();
      return first();
    }
    // Pops the current entry and shows the new top without pushing it, so the history shrinks.
    // Example: [a, b, c] becomes [a, b] and b is selected.
    popStack();
    String id = selectedStack.get(selectedStack.size() - 1);
    SceneItem item = setSceneStateSelected(id);
    if (!highlightLink(id))
      highightSelected(item);
    return item;
  }

  private void popStack() {
    selectedStack.remove(selectedStack.size() - 1);
  }

  /**
   * Writes the id into the scene state first, which resolves its SceneItem. setSelected then
   * pushes the history, stores points of regard and highlights the item.
   */
  private SceneItem setSelectedAndGetSceneItem(String id) {
    SceneItem item = setSceneStateSelected(id);
    setSelected(item);
    return item;
  }

  private SceneItem setSceneStateSelected(String id) {
    SceneState sceneState = interactivity.getSceneState();
    ArrayList<String> ids = new ArrayList<String>();
    ids.add(id);
    sceneState.setSelectedItemsIDs(ids, HIGHLIGHT);
    return interactivity.getSelected(HIGHLIGHT)[0];
  }

  private String getSelectedId() {
    // Only the first id in the slot counts. A selection that is not navigable reads as no
    // selection, which sends the move methods to first().
    ArrayList ids = interactivity.getSceneState().getSelectedIds(HIGHLIGHT);
    if (ids == null || ids.isEmpty())
      return null;
    String id = (String) ids.get(0);
    return SceneIdUtil.isNavigable(id) ? id : null;
  }

  private boolean addToSelectedStack(String id) {
    int size = selectedStack.size();
    if (size == 0 || !selectedStack.get(size - 1).equals(id)) {
      selectedStack.add(id);
      return true;
    }
    return false;
  }

  /**
   * At LINK level, a plain cached navigation is upgraded once to a link navigation built from the
   * node feature and its link feature. The result replaces the cache entries. If the partner
   * feature cannot be navigated, the plain navigation is returned.
   */
  private FeatureNavigation getNavigation(String id) {
    FeatureNavigation fn = getFeatureNavigationFromMap(id);
    if (level == NavigationLevel.LINK && fn != null) {
      if (fn.doesLinkMove())
        return fn;// already a link navigation, and the right one
      NavigationInfo info = fn.getInfo();
      FeatureNavigation linkFn;
      LinkNavigation[] fns;
      // This feature refers to a links feature, so it is the node side and is passed to the
      // builder first.
      if (info.getLinks() != null) {
        linkFn = getFeatureNavigationFromMap(info.getLinks().getBaseId());
        if (linkFn == null)
          return fn;// not in the scene that can be selected (some options have
                    // links and nodes, many have only one or the other)
        fns = LinkNavigationBuilder.buildLinkNavigations(fn, linkFn, interactivity);
        // The first link navigation ever built also registers the link highlights.
        if (hasLinkNavigation == false) {
          interactivity.addLinkHighlights();
          hasLinkNavigation = true;
        }
        // A second navigation, when there is one, is cached under its own base id, so the partner
        // feature resolves to it as well.
        navigationMap.put(id, fns[0]);
        fn = fns[0];
        if (fns.length > 1) {
          String facetsId = fns[1].getInfo().getBaseId();
          navigationMap.put(facetsId, fns[1]);
        }
      } else if (info.getNodes() != null) {
        // This feature refers to a nodes feature, so it is the link side. Nothing is built if the
        // node feature was already upgraded.
        linkFn = getFeatureNavigationFromMap(info.getNodes().getBaseId());
        if (linkFn == null || linkFn.doesLinkMove())
          return fn;
        fns = LinkNavigationBuilder.buildLinkNavigations(linkFn, fn, interactivity);
        navigationMap.put(id, fns[0]);
        if (fns.length > 1) {
          String facetsId = fns[1].getInfo().getBaseId();
          navigationMap.put(facetsId, fns[1]);
          fn = fns[1];
        }
      }
    }
    return fn;
  }

  private FeatureNavigation getFeatureNavigationFromMap(String id) {
    // A feature that cannot be built is marked not navigable and null is returned. Because nothing
    // is cached for it, a later lookup tries to build it again.
    FeatureNavigation fn = navigationMap.get(id);
    if (fn == null) {
      fn = buildNavigation(id);
      if (fn == null) {
        getSceneMap().setNotNavigable(id);
        return null;
      } else
        navigationMap.put(id, fn);
    }
    return fn;
  }

  private FeatureNavigation buildNavigation(String id) {
    NavigationInfo info = getSceneMap().getInfo(id);
    return builder.getFeatureNavigation(info, interactivity.getSceneState().getSceneTree());
  }

  private void highightSelected(SceneItem item) {
    // Replaces the whole highlight with this single item in the HIGHLIGHT slot.
    HighlightState state = interactivity.makeHighlightState();
    state.setSingle(item, HIGHLIGHT);
    state.apply();
  }

  // chord methods
  private LinkNavigation getLinkNavigation() {
    // Returns null outside LINK level, or when the current feature's navigation is not link-aware.
    // With no selection it selects the first feature first.
    if (level != NavigationLevel.LINK)
      return null;
    String id = getSelectedId();
    if (id == null) {
      first();
      id = getSelectedId();
    }
    FeatureNavigation fn = getFeatureNavigation(id);
    return fn.doesLinkMove() ? (LinkNavigation) fn : null;
  }

  @Override
  public void linkToggleTarget() {
    LinkNavigation fn = getLinkNavigation();
    if (fn != null)
      fn.linkToggleTarget(getSelectedId(), interactivity);
  }

  @Override
  public void linkShift(FeatureShift type) {
    LinkNavigation fn = getLinkNavigation();
    if (fn != null)
      fn.linkShift(getSelectedId(), type, interactivity);
  }

  @Override
  public SceneItem linkSelectTarget() {
    LinkNavigation fn = getLinkNavigation();
    // With no link navigation, this falls back to toggling a chord link on the current feature.
    return fn == null ? toggleChordLink() : setSelectedAndGetSceneItem(fn.linkSelectTarget(interactivity));
  }

  private SceneItem toggleChordLink() {
    // The feature navigation's toggleLink gives the id to select next.
    String id = getSelectedId();
    if (id == null)
      return first();
    FeatureNavigation fn = getFeatureNavigation(id);
    return setSelectedAndGetSceneItem(fn.toggleLink(id));
  }

}
