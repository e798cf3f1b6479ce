/*
 * Collects the scene nodes of one feature from a source layer and a target layer, pairs source
 * nodes with target nodes for morphing, and sorts the result into changed pairs and unmatched
 * leftovers. Sources must be added before targets, because addTarget only joins keys that
 * addSource already created; a target whose key has no source goes straight to the unmatched list.
 * match then pairs each key's nodes, one-to-one directly or by scoring every source against every
 * target, and records id mappings. Afterwards removePairs and processLabelTransition can move
 * items between the lists. The static helpers compare render parts of two nodes and derive the
 * base id of a group.
 */
package com.ibm.vis.engine.internal.interaction.morph;

import com.ibm.vis.engine.internal.Affine;
import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.GradientPaintInfo;
import com.ibm.vis.engine.internal.RenderEffect;
import com.ibm.vis.engine.internal.RenderEffects;
import com.ibm.vis.engine.internal.Stroke;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.struct.ShapeType;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.geom.Geom;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.scenetree.internal.CompositeSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.internal.SceneNodeRenderInfo;
import com.ibm.vis.scenetree.provisional.FontInfo;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneNodeClassId;
import com.ibm.vis.scenetree.provisional.SceneNodeType;
import com.ibm.vis.scenetree.provisional.SceneNodeTypeUtil;
import com.ibm.vis.scenetree.provisional.TextInfo;
import com.ibm.vis.scenetree.provisional.TransformInfo;
import com.ibm.vis.spec.internal.CoordinatesSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Copyright("\r\n" + //
        "\r\n" + //
        "Licensed Materials - Property of Examplesoft\r\n" + //
        "\r\n" + //
        "Examplesoft Charting Toolkit\r\n" + //
        "\r\n" + //
        "(C) Copyright Examplesoft Corp. 2012,2014" + //
        "\r\n" + //
        "\r\n" + //
        "US Government Users Restricted Rights - Use, duplication or\r\n" + //
        "disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.\r\n" + //
        "\r\n")
public class FeatureGroup {

   /**
    * Key modes chosen per group by getKey: the node id, the shape key, or the node value.
    */
   public static final int USE_ID_FOR_KEY = 0;
   public static final int USE_KEY_FOR_KEY = 1;
   public static final int USE_VALUE_FOR_KEY = 2;

   private final int useForKey;
   public final SceneNodeType type;
   public final String baseId;
   /**
    * Nodes with equal keys share one Matchable; filled by addSource, read by addTarget and match,
    * and emptied at the end of match.
    */
   final Map<Object, Matchable> members;

   // true when at least one item in source and target layers
   public boolean hasSource;
   public boolean hasTarget;

   // match lists
   public final List<MorphablePair> matches;
   public final List<SceneNodeImpl> unmatchedSources;
   public final List<SceneNodeImpl> unmatchedTargets;

   public CoordinatesSpec targetCoords;
   public CoordinatesSpec sourceCoords;

   // group into which new items are added
   public CompositeSceneNode targetAddLocation;

   public TransformInfo sourceTransform;
   public Rect sourceClip;
   public TransformInfo targetTransform;
   public Rect targetClip;

   public SceneNodeImpl targetGroup;

   /**
    * Weights added by scorePair for each part that is equal; a non-text pair with every part equal
    * scores 8 + 2 + 4 + 16 + 1 + 16 = 47.
    */
   private static final int ID_MATCH_SCORE = 1;
   private static final int TRANSFORM_MATCH_SCORE = 2;
   private static final int STROKE_MATCH_SCORE = 4;
   private static final int FILL_MATCH_SCORE = 8;
   private static final int SHAPE_MATCH_SCORE = 16;
   private static final int META_MATCH_SCORE = 16;

   /**
    * A pair must score above 6 to stay a candidate, so a fill match alone (8) qualifies but stroke
    * plus transform (4 + 2 = 6) does not.
    */
   private final int MIN_THRESHOLD_SCORE = 6;
   /**
    * Scores of 46 or more are accepted at once; for non-text pairs that allows only the id weight
    * (47 - 1 = 46) to be missing, since losing even the transform weight gives 45.
    */
   private final int MAX_THRESHOLD_SCORE = 46;

   // parts compared by itemPartDiffers
   private static final int CHECK_SHAPE = 0;
   private static final int CHECK_TEXT = 1;
   private static final int CHECK_FONT = 2;
   private static final int CHECK_STROKE = 3;
   private static final int CHECK_FILL = 4;
   private static final int CHECK_TRANSFORM = 5;
   private static final int CHECK_META = 6;
   private static final int CHECK_ID = 7;
   private static final int CHECK_EFFECTS = 8;

   // MULTI_TEXT groups are matched as TEXT
   public FeatureGroup(final String baseId, final SceneNodeType type, final int useForKey) {
      this.type = SceneNodeType.MULTI_TEXT == type ? SceneNodeType.TEXT : type;
      this.baseId = baseId;
      this.useForKey = useForKey;
      // Lookup is by key equality, so two nodes whose keys are equal objects land in the same
      // Matchable.
      this.members = new HashMap<>();
      this.hasSource = false;
      this.hasTarget = false;
      this.matches = new ArrayList<>();
      this.unmatchedSources = new ArrayList<>();
      this.unmatchedTargets = new ArrayList<>();
      this.targetAddLocation = null;
      this.sourceTransform = null;
      this.sourceClip = null;
      this.targetTransform = null;
      this.targetClip = null;
   }

   /**
    * A text node becomes a TEXT matchable even in a group of another type; a node with no key
    * cannot be paired and is flattened into the unmatched sources.
    */
   public void addSource(final SceneNodeImpl item) {

      // have a source item
      this.hasSource = true;

      // select matchable type
      SceneNodeType useType = this.type;
      if (isTransitionText(item)) {
         useType = SceneNodeType.TEXT;
      }

      // get matchable
      final Object itemKey = getItemKey(item);
      // Only the first source for a key decides the Matchable's type; later sources with the same
      // key reuse it.
      if (itemKey != null) {
         // have an item key
         Matchable m = members.get(itemKey);
         if (m == null) {
            m = new Matchable(useType);
            members.put(itemKey, m);
         }
         m.addSource(item);
      } else {
         // can't match
         addUnmatchedItem(unmatchedSources, item);
      }
   }

   /**
    * Picks the first group offered that is an element or plain group and holds at least one child
    * that is not itself a feature group; later calls do nothing once a location is set.
    */
   public void setTargetAddLocation(final SceneNode group) {

      // don't do if already set
      if (targetAddLocation != null) {
         return;
      }

      if (group == null
            || (group.getClassId() != SceneNodeClassId.ELEMENT_GROUP && group.getClassId() != SceneNodeClassId.GROUP)) {
         return;
      }

      // use group only if it holds a child that is not a feature group
      final List children = group.getChildren();
      // A group whose children are all feature groups, or that has no children, is skipped and the
      // next call may set the location.
      final int nChildren = children.size();
      for (int c = 0; c < nChildren; ++c) {
         final SceneNode child = (SceneNode) children.get(c);
         if (!isFeatureGroupType(child)) {
            targetAddLocation = (CompositeSceneNode) group;
            return;
         }
      }
   }

   /**
    * No Matchable is created here, so a target whose key matches no earlier source, or whose key
    * is null, is unmatched.
    */
   public void addTarget(final SceneNodeImpl item) {

      // mark that have a target item
      hasTarget = true;

      // add to matchable list
      final Object itemKey = getItemKey(item);
      final Matchable m = members.get(itemKey);

      if (m == null) {
         addUnmatchedItem(unmatchedTargets, item);
      } else {
         m.addTarget(item);
      }
   }

   /**
    * Fills matches with pairs whose render parts differ, writes every pair's ids into idMorphMap
    * even when the pair is dropped, and moves leftover nodes into the unmatched lists.
    */
   public void match(final Map<String, String> idMorphMap) {

      final List deferredLabelKeys = new ArrayList();

      final Iterator iterKeys = members.keySet().iterator();
      while (iterKeys.hasNext()) {

         // get matchable
         final Object itemKey = iterKeys.next();
         // Every Matchable holds at least one source, since only addSource creates them; targets
         // may be empty.
         final Matchable m = members.get(itemKey);

         // if one to one match then easy
         if (m.sources.size() == 1 && m.targets.size() == 1) {

            // create pair
            final SceneNodeImpl source = m.sources.get(0);
            final SceneNodeImpl target = m.targets.get(0);
            final MorphablePair pair = new MorphablePair(m.type, source, target);

            // always add to id map
            registerIdMatch(idMorphMap, pair);

            // only keep if items differ
            if (checkDiffers(source, target, m.type)) {
               // A pair whose parts are all equal still counts as matched: its nodes are neither
               // kept as a pair nor listed as unmatched.
               matches.add(pair);
            }

            // Both nodes of a one-to-one key are used, so nothing is added to the unmatched lists
            // for it.
            continue;
         }

         // render and heuristically match list
         final ArrayList<MorphablePair> pairs = matchInMatchable(m);

         // register pairs
         if (pairs != null) {
            // matchInMatchable has already removed the matched nodes from m.sources and m.targets,
            // so only leftovers reach the unmatched lists below.
            for (int k = 0; k < pairs.size(); ++k) {
               final MorphablePair pair = pairs.get(k);

               // always add to id map
               registerIdMatch(idMorphMap, pair);

               // only keep if items differ
               if (checkDiffers(pair.source, pair.target, m.type)) {
                  matches.add(pair);
               }
            }
         }

         // adjust unmatched lists
         final boolean isLabel = BasicFactory.isString(itemKey) && itemKey.toString().indexOf("|L") != -1;

         // Keys carrying the label suffix from getItemKey are string keys containing |L; their
         // leftovers are held back so they end up after all other leftovers in the unmatched
         // lists.
         if (isLabel) {
            deferredLabelKeys.add(itemKey);
         } else {
            addUnmatchedItemsAll(unmatchedSources, m.sources);
            addUnmatchedItemsAll(unmatchedTargets, m.targets);
         }
      }

      // handle labels after the other items
      for (int k = 0; k < deferredLabelKeys.size(); ++k) {
         // The Matchables are still in members here because clearing happens only after this loop.
         final Object itemKey = deferredLabelKeys.get(k);
         final Matchable m = members.get(itemKey);
         addUnmatchedItemsAll(unmatchedSources, m.sources);
         addUnmatchedItemsAll(unmatchedTargets, m.targets);
      }

      // no longer need Matchables
      members.clear();
   }

   /**
    * Nothing is recorded unless both nodes have ids; a later pair with the same source id
    * overwrites the earlier mapping.
    */
   private void registerIdMatch(final Map<String, String> idMorphMap, final MorphablePair pair) {
      final String sourceId = pair.source.getId();
      final String targetId = pair.target.getId();
      if (sourceId != null && targetId != null) {
         idMorphMap.put(sourceId, targetId);

         // also register the main ids of part ids
         if (SceneIdUtil.isPartId(sourceId) && SceneIdUtil.isPartId(targetId)) {
            // When both ids are part ids their main ids are mapped too, e.g. two parts of
            // different main items also map main item to main item.
            final String sourceMainId = SceneIdUtil.getMainId(sourceId);
            final String destMainId = SceneIdUtil.getMainId(targetId);
            idMorphMap.put(sourceMainId, destMainId);
         }
      }
   }

   /**
    * Undoes pairs: each pair leaves matches and its two nodes, or their children, join the
    * unmatched lists.
    */
   public void removePairs(final List<MorphablePair> pairs) {
      for (int i = 0; i < pairs.size(); ++i) {
         final MorphablePair pair = pairs.get(i);
         matches.remove(pair);
         addUnmatchedItem(unmatchedSources, pair.source);
         addUnmatchedItem(unmatchedTargets, pair.target);
      }
   }

   /**
    * Swaps multi-text pairs for plain text pairs and adds the text parts that found no partner;
    * removal uses the pairs' equality, so only pairs present in matches are affected.
    */
   public void processLabelTransition(final List<MorphablePair> deletedMultiTextPairs, final List<MorphablePair> addedTextPairs,
         final List<SceneNodeImpl> unmatchedTextSources, final List<SceneNodeImpl> unmatchedTextTargets) {

      for (int i = 0; i < deletedMultiTextPairs.size(); ++i) {
         matches.remove(deletedMultiTextPairs.get(i));
      }

      for (int i = 0; i < addedTextPairs.size(); ++i) {
         matches.add(addedTextPairs.get(i));
      }

      for (int i = 0; i < unmatchedTextSources.size(); ++i) {
         addUnmatchedItem(unmatchedSources, unmatchedTextSources.get(i));
      }

      for (int i = 0; i < unmatchedTextTargets.size(); ++i) {
         addUnmatchedItem(unmatchedTargets, unmatchedTextTargets.get(i));
      }
   }

   /**
    * A node takes part in a morph as a shape if it has a shape and no children, or if its shape is
    * multi-text whatever its children.
    */
   public static boolean isTransitionShape(final SceneNode node) {
      return (node.getShape() != null && node.getChildren().size() == 0) || isTransitionMultiText(node);
   }

   /**
    * Both plain text and multi-text shapes count as text; a node without a shape never does.
    */
   public static boolean isTransitionText(final SceneNode node) {
      final Shape shape = (Shape) node.getShape();
      if (shape == null) {
         return false;
      }
      return shape.getType() == ShapeType.multitext || shape.getType() == ShapeType.text;
   }

   public static boolean isTransitionMultiText(final SceneNode node) {
      final Shape shape = (Shape) node.getShape();
      if (shape == null) {
         return false;
      }
      return shape.getType() == ShapeType.multitext;
   }

   /**
    * Reads the shape key first in every mode, so the item must have a shape; value and id modes
    * then replace it.
    */
   private Object getItemKey(final SceneNodeImpl item) {

      // default key is from Shape
      Object itemKey = item.getShape().getKey();

      // use value or id instead if requested
      if (useForKey == USE_VALUE_FOR_KEY) {
         // In value mode a null value falls through to the id check below.
         itemKey = item.getValue() == null ? null : item.getValue();
      } else if (useForKey == USE_ID_FOR_KEY) {
         itemKey = item.getId();
      }

      // if no key, use id instead
      if (itemKey == null && useForKey != USE_ID_FOR_KEY) {
         // For key and value modes a missing key falls back to the id; in id mode a null id stays
         // null and the item goes unmatched.
         return item.getId();
      }

      // text of element shapes gets a label suffix
      if (itemKey != null && isTransitionText(item)) {
         // The suffix keeps element text keys apart from the element's shape keys, e.g. shape key
         // 42 for a label becomes the string 42|L; a key already ending in |L is left as is.
         if (SceneIdUtil.identifiesElementShape(item.getId())) {
            final String key = "" + itemKey;
            if (!key.endsWith("|L")) {
               itemKey = key + "|L";
            }
         }
      }

      return itemKey;
   }

   /**
    * A leaf is added itself; a node with children is replaced by its direct children only, e.g. a
    * multi-text node with three texts adds three entries and not the parent.
    */
   private void addUnmatchedItem(final List<SceneNodeImpl> parts, final SceneNodeImpl item) {
      if (item.getChildren().size() == 0) {
         parts.add(item);
      } else {
         for (int i = 0; i < item.getChildren().size(); ++i) {
            parts.add((SceneNodeImpl) item.getChildren().get(i));
         }
      }
   }

   private void addUnmatchedItemsAll(final List<SceneNodeImpl> parts, final List<SceneNodeImpl> items) {
      for (int i = 0; i < items.size(); ++i) {
         final SceneNodeImpl item = items.get(i);
         addUnmatchedItem(parts, item);
      }
   }

   /**
    * Text pairs are judged by their text tree; other pairs by geometry, fill, stroke, effects and
    * transform, stopping at the first difference, while id and meta data are ignored.
    */
   private boolean checkDiffers(final SceneNodeImpl source, final SceneNodeImpl target, final SceneNodeType type) {
      if (SceneNodeType.TEXT == type) {
         return checkTextItemDiffers(source, target);
      }
      return itemPartDiffers(source, target, CHECK_SHAPE) || itemPartDiffers(source, target, CHECK_FILL)
            || itemPartDiffers(source, target, CHECK_STROKE) || itemPartDiffers(source, target, CHECK_EFFECTS)
            || itemPartDiffers(source, target, CHECK_TRANSFORM);
   }

   /**
    * Text with children is compared as a two-level tree of groups of texts, by position. Different
    * child counts or any child that is not plain text count as a difference.
    */
   private boolean checkTextItemDiffers(final SceneNodeImpl source, final SceneNodeImpl target) {

      // The same node on both sides never differs.
      if (source == target) {
         return false;
      }

      // same number of children?
      final int nChildren = source.getChildren().size();
      // Text nodes with different child counts differ without further checks.
      if (nChildren != target.getChildren().size()) {
         return true;
      }

      // if no children, top level text is one item
      if (nChildren == 0) {
         // Leaf text is compared as one item by textItemDiffer.
         return textItemDiffer(source, target);
      }

      // top level transform
      if (itemPartDiffers(source, target, CHECK_TRANSFORM)) {
         return true;
      }

      // check each group
      for (int i = 0; i < nChildren; ++i) {
         // Children are compared by index, so the same texts in another order count as different.
         final SceneNodeImpl sourceGroup = (SceneNodeImpl) source.getChildren().get(i);
         final SceneNodeImpl targetGroup = (SceneNodeImpl) target.getChildren().get(i);
         final int nGroupChildren = sourceGroup.getChildren().size();
         if (nGroupChildren != targetGroup.getChildren().size()) {
            return true;
         }

         if (itemPartDiffers(sourceGroup, targetGroup, CHECK_TRANSFORM)) {
            return true;
         }

         // check each text
         for (int j = 0; j < nGroupChildren; ++j) {
            final SceneNodeImpl sourceText = (SceneNodeImpl) sourceGroup.getChildren().get(j);
            final SceneNodeImpl targetText = (SceneNodeImpl) targetGroup.getChildren().get(j);

            // Each child shape is cast and read, so every grandchild must have a shape.
            if (((Shape) sourceText.getShape()).getType() != ShapeType.text) {
               return true;
            }
            if (((Shape) targetText.getShape()).getType() != ShapeType.text) {
               return true;
            }
            if (textItemDiffer(sourceText, targetText)) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Compares text, font, fill, transform and geometry in that order; stroke and effects are not
    * part of a text comparison.
    */
   public static boolean textItemDiffer(final SceneNodeImpl source, final SceneNodeImpl target) {
      return itemPartDiffers(source, target, CHECK_TEXT) || itemPartDiffers(source, target, CHECK_FONT)
            || itemPartDiffers(source, target, CHECK_FILL) || itemPartDiffers(source, target, CHECK_TRANSFORM)
            || itemPartDiffers(source, target, CHECK_SHAPE);
   }

   /**
    * Geometry, text, font, stroke, fill and effects come from the render info, while id, meta data
    * and transform come from the node itself.
    */
   private static boolean itemPartDiffers(final SceneNodeImpl source, final SceneNodeImpl target, final int part) {

      final SceneNodeRenderInfo sourceRenderInfo = source.getRenderInfo();
      final SceneNodeRenderInfo targetRenderInfo = target.getRenderInfo();

      if (part == CHECK_ID) {
         return stringDiffers(source.getId(), target.getId());
      }
      if (part == CHECK_META) {
         return metaDiffers(source.getMetaMap(), target.getMetaMap());
      }
      if (part == CHECK_SHAPE) {
         return geomDiffers(sourceRenderInfo.getRenderGeom(), targetRenderInfo.getRenderGeom());
      }
      if (part == CHECK_TEXT) {
         return textDiffers(sourceRenderInfo.getRenderText(), targetRenderInfo.getRenderText());
      }
      if (part == CHECK_SHAPE) {
         return geomDiffers(sourceRenderInfo.getRenderGeom(), targetRenderInfo.getRenderGeom());
      }
      if (part == CHECK_FONT) {
         return fontDiffers(sourceRenderInfo.getRenderText(), targetRenderInfo.getRenderText());
      }
      if (part == CHECK_STROKE) {
         return strokeDiffers(sourceRenderInfo.getRenderStroke(), targetRenderInfo.getRenderStroke());
      }
      if (part == CHECK_FILL) {
         return fillDiffers(sourceRenderInfo.getRenderFill(), targetRenderInfo.getRenderFill());
      }
      if (part == CHECK_EFFECTS) {
         return effectsDiffers(sourceRenderInfo.getRenderEffects(), targetRenderInfo.getRenderEffects());
      }
      if (part == CHECK_TRANSFORM) {
         return transformDiffers(source.getTransform(), target.getTransform());
      }
      // Reached only for a part code outside the CHECK constants.
      throw new IllegalStateException();
   }

   /**
    * Two null strings count as equal; otherwise equals decides.
    */
   private static boolean stringDiffers(final String sourceString, final String targetString) {
      if (sourceString == null) {
         return targetString != null;
      }
      return !sourceString.equals(targetString);
   }

   /**
    * Maps differ unless both are null or both have the same size and every source key maps to an
    * equal target value.
    */
   private static boolean metaDiffers(final Map<String, String> sourceMap, final Map<String, String> targetMap) {

      // both null?
      if (sourceMap == null) {
         return targetMap != null;
      }
      if (targetMap == null) {
         return true;
      }

      // same number of meta items
      if (sourceMap.size() != targetMap.size()) {
         // With equal sizes, checking each source key against the target is enough to prove the
         // maps hold the same entries.
         return true;
      }

      // all source meta items are also in target map
      final Iterator iter = sourceMap.keySet().iterator();
      while (iter.hasNext()) {
         final Object key = iter.next();
         final Object sourceValue = sourceMap.get(key);
         final Object targetValue = targetMap.get(key);
         // The source value must not be null, because equals is called on it; a key missing in the
         // target gives null there and counts as a difference.
         if (!sourceValue.equals(targetValue)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Two null strokes are equal and one null stroke differs; otherwise widths are compared exactly
    * and then colors through colorDiffers.
    */
   public static boolean strokeDiffers(final Stroke sourceStroke, final Stroke targetStroke) {

      // both null?
      if (sourceStroke == null) {
         return targetStroke != null;
      }
      if (targetStroke == null) {
         return true;
      }

      // no stroke v.s. some stroke
      if (sourceStroke.getWidth() != targetStroke.getWidth()) {
         return true;
      }

      // return they are different
      if (colorDiffers(sourceStroke.getColor(), targetStroke.getColor())) {
         return true;
      }

      return Math.abs(sourceStroke.getWidth() - targetStroke.getWidth()) > .01;
   }

   /**
    * Geometries of different types always differ; same-type geometries are left to the Geom
    * similar test.
    */
   public static boolean geomDiffers(final Geom source, final Geom target) {

      // objects null
      if (source == null) {
         return target != null;
      }
      if (target == null) {
         return true;
      }

      if (source.type() != target.type()) {
         return true;
      }

      // shape equality
      return !source.similar(target);
   }

   /**
    * Compares transforms by their affines, treating a null transform or a null affine on only one
    * side as a difference and on both sides as equal.
    */
   public static boolean transformDiffers(final TransformInfo srcTransform, final TransformInfo tgtTransform) {

      // none source
      if (srcTransform == null) {
         return tgtTransform != null;
      }

      // none target
      if (tgtTransform == null) {
         return true;
      }

      // Once both affines are present, the Affine similar test decides.
      final Affine srcAffine = srcTransform.getAffine();
      final Affine tgtAffine = tgtTransform.getAffine();

      // equality
      if (srcAffine == null) {
         return tgtAffine != null;
      }
      if (tgtAffine == null) {
         return true;
      }

      return !srcAffine.similar(tgtAffine);
   }

   /**
    * Fills are equal only if solid colors, gradient stop counts, control points, and every stop's
    * offset and color match exactly.
    */
   public static boolean fillDiffers(final GradientPaintInfo sourceFill, final GradientPaintInfo targetFill) {

      // both null?
      if (sourceFill == null) {
         return targetFill != null;
      }
      if (targetFill == null) {
         return true;
      }

      // compare solid colors (if any)
      if (colorDiffers(sourceFill.getSolid(), targetFill.getSolid())) {
         return true;
      }

      // check gradient colors
      if (sourceFill.getColors().length != targetFill.getColors().length) {
         // The stop count is compared first so the loop below can index both color arrays with the
         // source length.
         return true;
      }

      // check control points
      if (controlPointsDiffer(sourceFill, targetFill)) {
         return true;
      }

      // check gradient offsets and colors
      for (int i = 0; i < sourceFill.getColors().length; ++i) {

         // check offset
         if (sourceFill.getOffsets()[i] != targetFill.getOffsets()[i]) {
            // Offsets are read at the color indices, so each offsets array must be at least as
            // long as its colors array.
            return true;
         }

         // gradient stops different
         if (colorDiffers(sourceFill.getColors()[i], targetFill.getColors()[i])) {
            return true;
         }
      }

      return false;
   }

   /**
    * Only glow and shadow are compared; either one differing makes the effects differ.
    */
   public static boolean effectsDiffers(final RenderEffects sourceEffects, final RenderEffects targetEffects) {

      // both null?
      if (sourceEffects == null) {
         return targetEffects != null;
      }
      if (targetEffects == null) {
         return true;
      }

      // check glow
      if (effectDiffers(sourceEffects.getGlow(), targetEffects.getGlow())) {
         return true;
      }

      // check shadow
      return effectDiffers(sourceEffects.getShadow(), targetEffects.getShadow());
   }

   /**
    * An effect differs on any exact mismatch of standard deviation, x offset, y offset or color.
    */
   public static boolean effectDiffers(final RenderEffect sourceEffect, final RenderEffect targetEffect) {

      // both null?
      if (sourceEffect == null) {
         return targetEffect != null;
      }
      if (targetEffect == null) {
         return true;
      }

      // check standard deviation
      if (sourceEffect.getStdDev() != targetEffect.getStdDev()) {
         return true;
      }

      // check offsets
      if (sourceEffect.getDX() != targetEffect.getDX() || sourceEffect.getDY() != targetEffect.getDY()) {
         return true;
      }

      // check color
      return colorDiffers(sourceEffect.getColor(), targetEffect.getColor());
   }

   /**
    * All seven gradient geometry values are compared with exact floating-point equality.
    */
   private static boolean controlPointsDiffer(final GradientPaintInfo sourceFill, final GradientPaintInfo targetFill) {
      return sourceFill.getCr() != targetFill.getCr() || sourceFill.getCx() != targetFill.getCx()
            || sourceFill.getCy() != targetFill.getCy() || sourceFill.getX1() != targetFill.getX1()
            || sourceFill.getX2() != targetFill.getX2() || sourceFill.getY1() != targetFill.getY1()
            || sourceFill.getY2() != targetFill.getY2();
   }

   /**
    * Colors are equal only if all four RGBA components match exactly, so each getRGBA array must
    * hold at least four values.
    */
   private static boolean colorDiffers(final ColorNew sourceColor, final ColorNew targetColor) {
      if (sourceColor == null) {
         return targetColor != null;
      }
      if (targetColor == null) {
         return true;
      }
      final double[] sourceRGBA = sourceColor.getRGBA();
      final double[] targetRGBA = targetColor.getRGBA();
      return (sourceRGBA[0] != targetRGBA[0] || sourceRGBA[1] != targetRGBA[1] || sourceRGBA[2] != targetRGBA[2] || sourceRGBA[3] != targetRGBA[3]);
   }

   /**
    * Text differs when the strings differ or the anchor points are not similar; getText must not
    * return null on the source side.
    */
   public static boolean textDiffers(final TextInfo sourceText, final TextInfo targetText) {

      if (sourceText == null) {
         return targetText != null;
      }
      if (targetText == null) {
         return true;
      }
      if (!sourceText.getText().equals(targetText.getText())) {
         return true;
      }

      // same anchor point
      if (!sourceText.getAnchorPoint().similar(targetText.getAnchorPoint())) {
         return true;
      }

      return false;
   }

   /**
    * A null TextInfo is treated as having no font, so two texts without fonts are equal.
    */
   private static boolean fontDiffers(final TextInfo srcText, final TextInfo tgtText) {

      // Family is compared with equals and must be non-null on the source side; size is compared
      // exactly.
      final FontInfo srcFont = srcText == null ? null : srcText.getFont();
      final FontInfo tgtFont = tgtText == null ? null : tgtText.getFont();

      // none source
      if (srcFont == null) {
         return tgtFont != null;
      }

      // none target
      if (tgtFont == null) {
         return true;
      }

      // different families
      if (!srcFont.getFamily().equals(tgtFont.getFamily())) {
         return true;
      }

      // different sizes
      if (srcFont.getSize() != tgtFont.getSize()) {
         return true;
      }

      return false;
   }

   /**
    * Matches the many-to-many case of one key in four steps: accept near-exact pairs at once,
    * collect weaker candidates per target, keep each target's best two, then pick greedily.
    * Matched nodes are removed from m.sources and m.targets, which is how match later finds the
    * leftovers.
    */
   private ArrayList<MorphablePair> matchInMatchable(final Matchable m) {

      // nothing to match against
      if (m.targets.size() == 0) {
         return null;
      }

      // easy fast list (leave in list and null out)
      final SceneNodeImpl[] usableSources = new SceneNodeImpl[m.sources.size()];
      // Copies into arrays so that used sources and targets can be nulled out in place without
      // shifting the lists being read.
      m.sources.toArray(usableSources);
      final SceneNodeImpl[] usableTargets = new SceneNodeImpl[m.targets.size()];
      m.targets.toArray(usableTargets);

      // results and helper
      final ArrayList/* MorphablePair */matchedPairs = new ArrayList();
      // Nodes accepted in the exact phase, removed from m's lists once scoring is finished.
      final ArrayList/* SceneNodeImpl */matchedSources = new ArrayList();
      final ArrayList/* SceneNodeImpl */matchedTargets = new ArrayList();
      final MorphablePairComparator comparator = new MorphablePairComparator();

      // for each target item score all requested source morphable pairs
      ArrayList currentPairs = null;
      // Candidate lists keyed by target index; each list holds at most one pair per source because
      // each source is scored once per target.
      final Map/* Integer, ArrayList */targetCandidateScores = new HashMap();
      // Targets are visited in list order, so an earlier target takes an exact-match source before
      // later targets see it.
      for (int t = 0; t < usableTargets.length; ++t) {
         if (currentPairs == null) {
            currentPairs = new ArrayList();
         }
         // Sources already taken by an exact match are null and skipped.
         for (int s = 0; s < usableSources.length; ++s) {
            if (usableSources[s] == null) {
               continue;
            }
            final MorphablePair pair = new MorphablePair(m.type, usableSources[s], usableTargets[t]);
            scorePair(pair);
            // The first source reaching the exact threshold wins for this target, even if a later
            // source would score the same.
            if (pair.score >= MAX_THRESHOLD_SCORE) {

               // add exact match
               matchedPairs.add(pair);

               // remove exact match source & any targets with same source
               removeSourcePairs(targetCandidateScores, usableSources[s]);
               // The candidates already gathered for this target are dropped with the list, and
               // earlier targets lose their pair with this source through removeSourcePairs.
               matchedSources.add(usableSources[s]);
               matchedTargets.add(usableTargets[t]);
               usableSources[s] = null;
               usableTargets[t] = null;

               // remove target from potential list
               currentPairs = null; // removes reference to this list

               // no more source check for this target
               break;
            }
            // Scores of 7 to 45 become candidates; lower scores are ignored.
            if (pair.score > MIN_THRESHOLD_SCORE) {
               currentPairs.add(pair);
            }
         }

         // store this target's candidates
         if (currentPairs != null && currentPairs.size() > 0) {
            // Targets with no candidates get no entry.
            targetCandidateScores.put(t, currentPairs);
            currentPairs = null; // removes reference to this list
         }
      }

      // remove matched pairs from lists
      removeMatchedFromList(m.sources, matchedSources);
      // Removal uses equality on the nodes and takes out one occurrence per matched node.
      removeMatchedFromList(m.targets, matchedTargets);

      // trim list of each targets candidates
      final ArrayList/* MorphablePair */trimmedPairs = new ArrayList();
      // Only candidate pairs are trimmed; unmatched nodes stay in m's lists for the greedy step.
      final Set targetScoreKeys = targetCandidateScores.keySet();
      final Iterator iterScoreKeys = targetScoreKeys.iterator();
      while (iterScoreKeys.hasNext()) {
         final Integer t = (Integer) iterScoreKeys.next();
         final ArrayList currentBestPairs = (ArrayList) targetCandidateScores.get(t);
         final int sz = currentBestPairs.size();
         // Lists of one or two pairs are kept whole; longer lists are sorted with the comparator
         // and only its first two pairs are kept.
         if (sz < 3) {
            trimmedPairs.addAll(currentBestPairs);
         } else if (sz > 2) {
            BasicFactory.sortList(currentBestPairs, comparator);
            trimmedPairs.add(currentBestPairs.get(0));
            trimmedPairs.add(currentBestPairs.get(1));
         }
      }

      // now choose best among trimmed pairs and add
      matchedPairs.addAll(getBestMorphablePairs(m.sources, m.targets, trimmedPairs));

      // Holds the exact matches followed by the greedy picks, and is empty when no pair was
      // accepted.
      return matchedPairs;
   }

   /**
    * Sorts all trimmed candidates with the comparator and repeatedly accepts the first remaining
    * pair, so each source and each target is used at most once.
    */
   private ArrayList<MorphablePair> getBestMorphablePairs(final ArrayList<SceneNodeImpl> unmatchedSources,
         final ArrayList<SceneNodeImpl> unmatchedTargets, final ArrayList<MorphablePair> currentBestPairs) {

      BasicFactory.sortList(currentBestPairs, new MorphablePairComparator());

      final ArrayList/* MorphablePair */acceptedTrimmedPairs = new ArrayList();
      // The loop body is empty; all work happens in acceptHighestMatch until it reports nothing
      // left to accept.
      while (acceptHighestMatch(acceptedTrimmedPairs, unmatchedSources, unmatchedTargets, currentBestPairs))
         ;
      return acceptedTrimmedPairs;
   }

   /**
    * Returns false once no candidates remain or either side has no unmatched node left, which ends
    * the greedy loop.
    */
   private boolean acceptHighestMatch(final ArrayList<MorphablePair> acceptedTrimmedPairs, final ArrayList<SceneNodeImpl> unmatchedSources,
         final ArrayList<SceneNodeImpl> unmatchedTargets, final ArrayList<MorphablePair> currentBestPairs) {

      // are there any pairs to process
      if (currentBestPairs.size() < 1 || unmatchedSources.size() < 1 || unmatchedTargets.size() < 1) {
         return false;
      }

      // accept highest pair
      final MorphablePair pair = currentBestPairs.get(0);
      // The list is sorted once, so after removals the first pair is still the best left by the
      // comparator's order.
      currentBestPairs.remove(0);

      // Removes the accepted nodes from the caller's lists, which are the Matchable's own lists,
      // leaving only unmatched nodes there.
      unmatchedSources.remove(pair.source);
      unmatchedTargets.remove(pair.target);

      // remove all pairs with same source or target
      removeCompetingPairs(currentBestPairs, pair);
      // Rival pairs are removed before the pair is recorded, so the next round cannot reuse this
      // source or target.
      acceptedTrimmedPairs.add(pair);

      return true;
   }

   /**
    * Collects first and removes afterwards so that indices are not shifted while scanning; nodes
    * are compared by identity.
    */
   private void removeCompetingPairs(final ArrayList<MorphablePair> currentBestPairs, final MorphablePair pair) {

      // find all the matching pairs
      final List removals = new ArrayList();
      for (int i = 0; i < currentBestPairs.size(); ++i) {
         final MorphablePair compareWithPair = currentBestPairs.get(i);

         // A pair is a rival if it shares either node with the accepted pair.
         if (compareWithPair.source == pair.source || compareWithPair.target == pair.target) {
            removals.add(compareWithPair);
         }
      }

      // remove them
      for (int i = 0; i < removals.size(); ++i) {
         final MorphablePair removal = (MorphablePair) removals.get(i);
         currentBestPairs.remove(removal);
      }
   }

   /**
    * Despite its name the second list holds nodes, each removed once from the first list by
    * equality.
    */
   private void removeMatchedFromList(final ArrayList<SceneNodeImpl> unmatchedItems,
         final ArrayList<SceneNodeImpl> acceptedTrimmedPairs) {
      for (int k = 0; k < acceptedTrimmedPairs.size(); ++k) {
         final SceneNodeImpl matchedSource = acceptedTrimmedPairs.get(k);
         unmatchedItems.remove(matchedSource);
      }
   }

   /**
    * Drops the pair with the given source from every target's candidate list; one removal per list
    * is enough since each list holds a source at most once.
    */
   private void removeSourcePairs(final Map<Integer, ArrayList<MorphablePair>> targetCandidateScores, final SceneNodeImpl matchedSource) {

      final Set targetScoreKeys = targetCandidateScores.keySet();
      final Iterator iterTargetScoreKeys = targetScoreKeys.iterator();
      while (iterTargetScoreKeys.hasNext()) {
         final Integer k = (Integer) iterTargetScoreKeys.next();

         final ArrayList targetScores = (ArrayList) targetCandidateScores.get(k);

         MorphablePair removalPair = null;
         for (int i = 0; i < targetScores.size(); ++i) {
            final MorphablePair currentPair = (MorphablePair) targetScores.get(i);
            if (currentPair.source == matchedSource) {
               removalPair = currentPair;
               break;
            }
         }

         if (removalPair != null) {
            targetScores.remove(removalPair);
         }
      }
   }

   /**
    * Returns the sum of the weights of the equal parts, from 0 up to 47, and also stores it in the
    * pair for the comparator.
    */
   private int scorePair(final MorphablePair pair) {
      if (SceneNodeType.TEXT == pair.type) {
         return scoreText(pair);
      }

      // Unlike checkDiffers, scoring also counts meta data and id, so pairs that look the same but
      // carry different ids score 46 instead of 47.
      int score = 0;

      if (!itemPartDiffers(pair.source, pair.target, CHECK_FILL)) {
         score += FILL_MATCH_SCORE;
      }
      if (!itemPartDiffers(pair.source, pair.target, CHECK_TRANSFORM)) {
         score += TRANSFORM_MATCH_SCORE;
      }
      if (!itemPartDiffers(pair.source, pair.target, CHECK_STROKE)) {
         score += STROKE_MATCH_SCORE;
      }
      if (!itemPartDiffers(pair.source, pair.target, CHECK_META)) {
         score += META_MATCH_SCORE;
      }
      if (!itemPartDiffers(pair.source, pair.target, CHECK_ID)) {
         score += ID_MATCH_SCORE;
      }
      if (!itemPartDiffers(pair.source, pair.target, CHECK_SHAPE)) {
         score += SHAPE_MATCH_SCORE;
      }
      pair.score = score;
      return score;
   }

   /**
    * Equal geometry, or a highlight shape on either side, gives the exact score 46 regardless of
    * transform; otherwise the score is 2 for an equal transform plus a text overlap score of at
    * most 26.
    */
   private int scoreText(final MorphablePair pair) {
      int score = 0;
      if (!itemPartDiffers(pair.source, pair.target, CHECK_TRANSFORM)) {
         score += TRANSFORM_MATCH_SCORE;
      }
      if (!itemPartDiffers(pair.source, pair.target, CHECK_SHAPE)) {
         score = MAX_THRESHOLD_SCORE;
      } else if (!SceneIdUtil.isHighlightShape(pair.source.getId()) && !SceneIdUtil.isHighlightShape(pair.target.getId())) {
         // At most 2 + 26 = 28 is reachable here, so text without equal geometry is never an exact
         // match and can only be a candidate.
         String[] sourceTexts = getTexts(pair.source);
         String[] targetTexts = getTexts(pair.target);
         score += scoreTextPairs(sourceTexts, targetTexts);
      } else {
         score = MAX_THRESHOLD_SCORE;
      }
      pair.score = score;
      return score;
   }

   /**
    * Scores how much two text lists overlap by substring search, capped at 26.
    */
   private int scoreTextPairs(final String[] sourceTexts, final String[] targetTexts) {

      // get all target text
      String allTarget = "";
      for (int i = 0; i < targetTexts.length; ++i) {
         allTarget += targetTexts[i];
      }

      // get all source text
      String allSource = "";
      for (int i = 0; i < sourceTexts.length; ++i) {
         allSource += sourceTexts[i];
      }

      // see if each matches other
      int matchScore = 0;
      // Both arrays hold at least one text, so the sum is at least 2 and e is at most 12; for
      // example two source texts and two target texts give e = 24 / 4 = 6.
      int e = (int) Math.floor(24 / (sourceTexts.length + targetTexts.length));
      if (e < 1) {
         e = 1;
      }
      // Each text is looked up in the joined texts of the other side, so a text split across two
      // neighbouring entries can still be found.
      for (int i = 0; i < targetTexts.length; ++i) {
         if (allSource.indexOf(targetTexts[i]) != -1) {
            matchScore += e;
         }
      }
      for (int i = 0; i < sourceTexts.length; ++i) {
         if (allTarget.indexOf(sourceTexts[i]) != -1) {
            matchScore += e;
         }
      }

      // bonus for equal text counts
      if (sourceTexts.length == targetTexts.length) {
         // Example: source A, B and target A, C score 6 for A found in AC plus 6 for A found in
         // AB, then 6 for equal counts, giving 18.
         matchScore += 6;
      }

      // cap score
      if (matchScore > 26) {
         // One text on each side that match give 12 + 12 + 6 = 30, capped to 26.
         return 26;
      }

      return matchScore;
   }

   /**
    * A leaf gives its own text; otherwise each direct child gives one, and every node read must
    * have render text.
    */
   private String[] getTexts(final SceneNodeImpl node) {
      final int nChildren = node.getChildren().size();
      if (nChildren == 0) {
         return new String[] { node.getRenderInfo().getRenderText().getText() };
      }
      final String[] sourceTexts = new String[nChildren];
      for (int i = 0; i < nChildren; ++i) {
         sourceTexts[i] = ((SceneNodeImpl) node.getChildren().get(i)).getRenderInfo().getRenderText().getText();
      }
      return sourceTexts;
   }

   //
   // static helper methods
   //

   public static boolean isFeatureGroupType(final SceneNode node) {

      // Element, legend and facet nodes and axis types count as feature groups; a node without a
      // type does not.
      final SceneNodeType type = node.getType();
      if (type == null) {
         return false;
      }

      switch (type) {
      case ELEMENT:
      case LEGEND:
      case FACET:
         return true;

      default:
         return SceneNodeTypeUtil.isAxis(type);
      }
   }

   /**
    * Elements are keyed by shape key, legends and axes by value, and all other nodes by id.
    */
   public static int getKey(final SceneNode node) {

      switch (node.getType()) {
      case ELEMENT:
         return USE_KEY_FOR_KEY;

      case LEGEND:
         return USE_VALUE_FOR_KEY;

      default:
         final SceneNodeType type = node.getType();
         if (SceneNodeTypeUtil.isAxis(type)) {
            return USE_VALUE_FOR_KEY;
         }
         return USE_ID_FOR_KEY;
      }
   }

   /**
    * Uses the node's own id when present, otherwise follows first children down until a node with
    * an id is found; returns null if the chain ends without one.
    */
   public static String getBaseId(final SceneNode node) {

      // most are easy
      if (node.getId() != null) {
         return baseIdForGroup(node.getId());
      }

      // otherwise use first item (one item groups)
      if (node.getChildren().size() > 0) {
         // Only the first child is consulted, even if later children carry ids.
         return getBaseId(node.getChildren().get(0));
      }
      return null;
   }

   // cuts the id after the marker letter that closes its group part
   public static String baseIdForGroup(final String id) {
      // Rules are tried in order and the first that finds its letter decides; an id of one
      // character has no base.
      if (id == null || id.length() == 1) {
         return null;
      }

      // Ids starting with L are cut after LE, or one character past LC, e.g. L1LE2 gives L1LE and
      // L1LC5x gives L1LC5; a match at index 0 is ignored.
      if (id.indexOf('L') == 0) {
         final int posE = id.indexOf("LE");
         if (posE > 0) {
            return id.substring(0, posE + 2);
         }
         final int posC = id.indexOf("LC");
         if (posC > 0) {
            return id.substring(0, posC + 3);
         }
         return id;
      }

      // Ids containing E are cut after the first S, else after the first L at index above 0, e.g.
      // E1S2P3 gives E1S; if neither is found the A rules below are tried.
      if (id.indexOf('E') > -1) {
         final int posS = id.indexOf('S');
         if (posS > 0) {
            return id.substring(0, posS + 1);
         }
         final int posL = id.indexOf('L');
         if (posL > 0) {
            return id.substring(0, posL + 1);
         }
      }

      // Ids containing A are cut after the first T, N, G at or after the A, M, or L, in that
      // order, e.g. A1T2 gives A1T; T, N, M and L are searched from the start of the id.
      final int posA = id.indexOf('A');
      if (posA > -1) {
         final int posT = id.indexOf('T');
         if (posT > 0) {
            return id.substring(0, posT + 1);
         }
         final int posN = id.indexOf('N');
         if (posN > 0) {
            return id.substring(0, posN + 1);
         }

         final int posG = id.indexOf('G', posA);
         if (posG > 0) {
            return id.substring(0, posG + 1);
         }

         final int posM = id.indexOf('M');
         if (posM > 0) {
            return id.substring(0, posM + 1);
         }

         final int posL = id.indexOf('L');
         if (posL > 0) {
            return id.substring(0, posL + 1);
         }
      }

      // Ids starting with G keep their first two characters, e.g. G3x gives G3.
      if (id.charAt(0) == 'G') {
         return id.substring(0, 2);
      }

      // Ids no rule applies to are their own base.
      return id;
   }
}
