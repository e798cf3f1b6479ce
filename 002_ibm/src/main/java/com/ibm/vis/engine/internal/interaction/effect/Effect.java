package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.vis.engine.internal.ColorNew;
import com.ibm.vis.engine.internal.ColorUtil;
import com.ibm.vis.engine.internal.Fill;
import com.ibm.vis.engine.internal.Gradient;
import com.ibm.vis.engine.internal.GradientPaintInfo;
import com.ibm.vis.engine.internal.RenderEffect;
import com.ibm.vis.engine.internal.RenderEffects;
import com.ibm.vis.engine.internal.Stroke;
import com.ibm.vis.engine.internal.interaction.interpolation.InterpolatorTime;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.struct.Shape;
import com.ibm.vis.engine.internal.util.SceneIdUtil;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.interaction.ChangeEffect;
import com.ibm.vis.interaction.ChangeEffects;
import com.ibm.vis.interaction.EasingFunction;
import com.ibm.vis.interaction.EffectTarget;
import com.ibm.vis.interaction.events.EffectEndEvent;
import com.ibm.vis.interaction.events.EffectStartEvent;
import com.ibm.vis.interaction.events.RaveListener;
import com.ibm.vis.interaction.internal.HighlightMaker;
import com.ibm.vis.interaction.internal.events.EventDispatcher;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.internal.SceneNodeRenderInfo;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.spec.internal.FillSpec;
import com.ibm.vis.spec.internal.StyleSpec;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

@Copyright(value="\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public abstract class Effect implements ChangeEffect, InterpolatorTime {
  protected EffectBuilder builder;

  protected Dim sceneSize;

  // Nodes that are already present in this effect
  protected Set<String> targetIDs;

  // Nodes that could be present in this effect after the next update
  public Set<String> newTargetIds;

  // Scene items added by this effect
  protected Set<SceneNodeImpl> addedSceneItems;

  // The shapes types that this effect applies to.
  protected int targetShapes;

  protected boolean animated;

  protected int startTime = 0;

  protected int duration;

  private EffectTarget[] effectTargets;

  // Normalized (0-1) times when end fading starts and stops.
  protected double[] fadeoutDuration;
  // Normalized (0-1) times when morphing starts and stops.
  protected double[] morphDuration;
  // Normalized (0-1) times when start fading starts and stops.
  protected double[] fadeinDuration;

  // direction of the effect, one of 0-3
  protected int direction;

  // the event dispatcher that helps to fire events when time comes,
  // also holds the listeners
  private EventDispatcher eventDispatcher;

  private EasingFunction easingFunction;

  private double currentTime;

  // Target shape value meaning the target IDs were set explicitly
  public static final int DEFINED = 1000;

  protected Effect(int duration) {

    // Duration is kept at 1 or more because time() divides by it.
    this.duration = (duration < 1) ? 1 : duration;

    animated = true;
    targetIDs = new LinkedHashSet<String>();
    newTargetIds = new LinkedHashSet<String>();

    // Default timeline: fade out over the first 5%, morph from 5% to 95%, fade in over the last
    // 5%.
    fadeoutDuration = new double[] { 0, 0.05 };
    morphDuration = new double[] { 0.05, 0.95 };
    fadeinDuration = new double[] { 0.95, 1 };
    direction = 0;
  }

  @Override
  public void setStartTime(int time) {
    // Negative start times are clamped to 0.
    startTime = (time < 0) ? 0 : time;

  }

  @Override
  public void setDuration(int time) {
    duration = (time < 1) ? 1 : time;
  }

  @Override
  public void setFadeInDuration(double start, double end) {
    fadeinDuration = ensureValid(start, end, fadeinDuration);
  }

  @Override
  public void setFadeOutDuration(double start, double end) {
    fadeoutDuration = ensureValid(start, end, fadeoutDuration);
  }

  @Override
  public void setMorphDuration(double start, double end) {
    morphDuration = ensureValid(start, end, morphDuration);
  }

  private static double[] ensureValid(double start, double end,
      double[] defValue) {
    // Accepts only 0 <= start < end <= 1; anything else keeps the current pair unchanged, not the
    // constructor default.
    if (start >= end || start > 1 || start < 0 || end < 0 || end > 1) {
      return defValue; // invalid, return the default value
    }

    return new double[] { start, end };
  }

  @Override
  public double[] getFadeInDuration() {
    // Returns a copy so callers cannot alter the stored pair.
    return new double[] { fadeinDuration[0], fadeinDuration[1] };
  }

  @Override
  public double[] getFadeOutDuration() {
    return new double[] { fadeoutDuration[0], fadeoutDuration[1] };
  }

  @Override
  public double[] getMorphDuration() {
    return new double[] { morphDuration[0], morphDuration[1] };
  }

  @Override
  public int getDirection() {
    return direction;
  }

  @Override
  public void setDirection(int value) {
    // Values outside 0-3 are ignored, leaving the direction unchanged.
    if (value == ChangeEffects.LEFT_TO_RIGHT || value == ChangeEffects.RIGHT_TO_LEFT
        || value == ChangeEffects.TOP_TO_BOTTOM || value == ChangeEffects.BOTTOM_TO_TOP) {
      direction = value;
    }
  }

  public void setTargetIDs(Set<String> ids) {
    assert ids != null;
    // The given set is stored, not copied, so later changes by the caller show up here. Setting
    // DEFINED also drops any effect target rules.
    targetIDs = ids;
    setTarget(DEFINED);
  }

  public Collection<String> getTargetIDs() {
    return targetIDs;
  }

  public int getTargetShapes() {
    return targetShapes;
  }

  // Whether this effect does any animation. Animating effects should request
  // immediately their targets to be animated, otherwise changes to positions
  // aren't processed.
  public boolean isAnimated() {
    return animated;
  }

  /*
   * Replaces the current target IDs with the new ones and starts an empty set
   * of new target IDs.
   */
  public void clear() {
    // The pending set becomes the current one as is, without a copy, so later additions go only to
    // the fresh pending set.
    targetIDs = newTargetIds;
    newTargetIds = new LinkedHashSet<String>();
  }

  // Returns the scene items added by this effect. Concrete effects can
  // override this method.
  public Collection<SceneNodeImpl> getAddedSceneItems() {
    return addedSceneItems;
  }

  /**
   * Initializes the effect, creating scene tree nodes if needed.
   */
  public void install(EffectBuilder builder) {
    this.builder = builder;
    this.builder.addEffect(this);
    sceneSize = this.builder.sceneTree.getSize();
    // With DEFINED the explicitly set ids are kept; otherwise the ids are rebuilt from every node
    // in the scene tree that passes isTarget.
    if (targetShapes != DEFINED) {
      // ensure that set contents match target selection
      targetIDs = new LinkedHashSet<String>();
      // todo do not always use all node IDs
      synchronized (this.builder.sceneTree) {
        for (String id : this.builder.sceneTree.getAllNodeIDs()) {
          if (isTarget(id)) {
            // todo can be added directly based on target selection
            targetIDs.add(id);
          }
        }
      }
    }
  }

  /**
   * Initializes an effect that continues another effect.
   */
  public void installWithPrevious(EffectBuilder builder, SceneTree previousTree) {
    install(builder);
  }

  /**
   * Clean up any effect artifacts that are part of the scene
   */
  public void uninstall(EffectBuilder effectBuilder) {

  }

  protected Rect getInnerBounds(String id) {
    // Expects a node whose id is the given id plus "Coords"; findNode returning null leads to a
    // NullPointerException here.
    SceneNodeImpl shapeContainer = (SceneNodeImpl) builder.sceneTree
        .findNode(id + "Coords");
    return shapeContainer.getShape().getNodeBounds();
  }

  protected StyleKeyFrame[] makeFadingKeyFrames(SceneNodeImpl node,
      double zeroAlphaTime, double zeroAlphaRatio, double fullAlphaTime,
      double fullAlphaRatio) {

    // A fading keyframe sequence has at most four frames. Two at zero alpha and
    // two at full alpha (depending on the provided times).
    int size = 2;
    // Two frames are always made; a leading frame at time 0 is added only if the zero-alpha time
    // is after 0, and a trailing frame at time 1 only if the full-alpha time is before 1. Example:
    // times 0.2 and 0.8 give frames at 0, 0.2, 0.8 and 1; times 0 and 1 give just two.
    if (zeroAlphaTime > 0) {
      ++size;
    }
    if (fullAlphaTime < 1) {
      ++size;
    }

    StyleKeyFrame[] frames = new StyleKeyFrame[size];
    int cursor = 0;
    if (zeroAlphaTime > 0) {
      // first frame with zero alpha
      frames[cursor++] = makeFadingKeyFrame(node, 0, zeroAlphaRatio);
    }

    // second frame with the given alpha
    frames[cursor++] = makeFadingKeyFrame(node, zeroAlphaTime,
        zeroAlphaRatio);
    frames[cursor++] = makeFadingKeyFrame(node, fullAlphaTime,
        fullAlphaRatio);
    if (fullAlphaTime < 1) {
      frames[cursor++] = makeFadingKeyFrame(node, 1, fullAlphaRatio);
    }

    return frames;
  }

  protected StyleKeyFrame makeFadingKeyFrame(SceneNodeImpl node, double time,
      double alpha) {

    // Animate style attributes with alpha values.

    GradientPaintInfo fill = null;
    Stroke stroke = null;
    Double imageAlpha = null;

    SceneNodeRenderInfo renderInfo = node.getRenderInfo();
    GradientPaintInfo nodeFill = renderInfo.getRenderFill();
    if (nodeFill != null) {
      fill = makeFadingFill(nodeFill, alpha);
    }

    Stroke nodeStroke = renderInfo.getRenderStroke();

    if (nodeStroke != null) {
      ColorNew strokeColor = nodeStroke.getColor();

      // Replace the stroke color with the faded one.
      stroke = nodeStroke.createStrokeWithColor(strokeColor.fadeAlpha(alpha));
    }

    if (renderInfo.getRenderImage() != null)
      imageAlpha = renderInfo.getRenderImage().getAlpha() * alpha;

    RenderEffects effects = makeFadingEffects(renderInfo.getRenderEffects(),
        alpha);

    return new StyleKeyFrame(time, fill, stroke, effects, imageAlpha);
  }

  private GradientPaintInfo makeFadingFill(GradientPaintInfo gradient,
      double alpha) {
    GradientPaintInfo fade = gradient.fadeAlpha(alpha);
    return fade;
  }

  private RenderEffects makeFadingEffects(RenderEffects original, double alpha) {
    if (original == null)
      return null;

    RenderEffect glow = original.getGlow();
    // Glow and shadow keep their blur and offset; only their color alpha is faded.
    if (glow != null)
      glow = new RenderEffect(glow.getColor().fadeAlpha(alpha),
          glow.getStdDev(),
          glow.getDX(), glow.getDY());
    RenderEffect shadow = original.getShadow();
    if (shadow != null)
      shadow = new RenderEffect(shadow.getColor().fadeAlpha(alpha),
          shadow.getStdDev(),
          shadow.getDX(), shadow.getDY());

    return new RenderEffects(glow, shadow);
  }

  protected void setStyle(Shape shape, Fill fill, Stroke stroke) {

    shape.setFill(fill);
    shape.setStroke(stroke);
  }

  protected StyleKeyFrame makeSimpleStyleKeyFrame(
      SceneNodeImpl node, StyleSpec style, boolean highlighted) {
    SceneNodeRenderInfo renderInfo = node.getRenderInfo();
    GradientPaintInfo fill = renderInfo.getRenderFill();
    Stroke stroke = renderInfo.getRenderStroke();
    RenderEffects effect = renderInfo.getRenderEffects();

    Double alpha = null;
    if (renderInfo.getRenderImage() != null)
      alpha = renderInfo.getRenderImage().getAlpha();

    Shape shape = (Shape) node.getShape();

    if (shape != null && shape.isFilled()) {

      // Local gradient geometry corresponds to the shape's bounds.
      // Global gradient geometry corresponds to units / user space.
      if (style.fill instanceof FillSpec) {
        FillSpec fillSpec = (FillSpec) style.fill;
        // stay with the current solid color
        fill = Gradient.makeFromSpec(fillSpec, fill.getSolid()).makePaintInfo(
            shape.getLocalGradientGeometry(), shape.getGlobalGradientGeometry());

      } else {
        ColorNew targetColor = ColorUtil.toCanonicalColor(style.fill);
        if (targetColor != null) {
          Fill srcFill = shape.getFill();
          // A highlighted shape or one with no fill takes the target color as is; otherwise the
          // target is combined with the source's solid color or gradient.
          if (highlighted || srcFill == null) {
            // no supplier to combine with
            fill = GradientPaintInfo.makeSolid(targetColor);
          } else {
            ColorNew srcColor = srcFill.getSolid();
            Gradient gradient = srcFill.getGradient();
            if (srcColor != null) {
              fill = GradientPaintInfo
                  .makeSolid(ColorUtil.makeCombinedColor(targetColor, srcColor));

            } else if (gradient != null) {
              gradient = Gradient
                  .modifyGradientWithSolid(gradient, targetColor);
              fill = gradient
                  .makePaintInfo(shape.getLocalGradientGeometry(),
                      shape.getGlobalGradientGeometry());
            } else {
              fill = GradientPaintInfo.makeSolid(targetColor);
            }
          }
        }
      }

    }

    // The stroke is always passed through the highlight maker, even when the shape is not filled.
    stroke = HighlightMaker.makeHighlightStroke(stroke, style, highlighted);

    // Effects from the style replace the node's effects only when the style defines one.
    if (style.effect != null)
      effect = RenderEffects.makeFromStyle(style.effect);

    // This key frame sits at normalized time 1, the end of the transition.
    return new StyleKeyFrame(1.0, fill, stroke, effect, alpha);
  }

  public boolean isTarget(String id) {

    // A target shape value of NOTHING matches nothing.
    if (targetShapes == NOTHING)
      return false;

    // NON_ELEMENT rejects ids that identify an element
    if ((targetShapes == NON_ELEMENT)
        && SceneIdUtil.identifiesElement(id)) {
      return false;
    }

    // ELEMENT rejects ids that do not identify an element
    if ((targetShapes == ELEMENT)
        && !SceneIdUtil.identifiesElement(id)) {
      return false;
    }

    // If not specified or empty, any id passes.
    if (effectTargets == null || effectTargets.length == 0)
      return true;

    // Do we have a rule that matches this id? If not, reject.
    for (EffectTarget rule : effectTargets) {
      if (rule.affectsId(id))
        return true;
    }

    return false;
  }

  public void addTargetId(String id) {
    // The contains check is redundant for a set, but insertion order is kept for new ids.
    if (!newTargetIds.contains(id))
      newTargetIds.add(id);
    // Adding any id switches to explicit targets, so install will not rebuild the ids.
    targetShapes = DEFINED;
  }

  public boolean hasChanged() {
    // Compares as sets, so insertion order is ignored: {a,b} and {b,a} count as unchanged. Equal
    // size plus every new id present means the sets are equal.
    if (targetIDs.size() != newTargetIds.size()) {
      return true;
    }

    for (String nodeId : newTargetIds) {
      if (!targetIDs.contains(nodeId)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void setTarget(int targetShapes) {
    this.targetShapes = targetShapes;
    // Clears the rules so isTarget filters by shape type only.
    this.effectTargets = null;
  }

  @Override
  public void setTargets(int targetShapes, EffectTarget[] effectTargets) {
    this.targetShapes = targetShapes;
    this.effectTargets = effectTargets;
  }

  public int getStartTime() {
    return startTime;
  }

  public int getDuration() {
    return duration;
  }

  public int getTime() {
    // Absolute end time of the effect.
    return startTime + duration;
  }

  @Override
  public void addEffectListener(RaveListener listener) {
    // Listeners are ignored when no dispatcher has been set.
    if (getEventDispatcher() != null) {
      getEventDispatcher().addListenerToGroup(this, listener);
    }
  }

  @Override
  public void removeEffectListener(RaveListener listener) {
    if (getEventDispatcher() != null) {
      getEventDispatcher().removeListenerFromGroup(this, listener);
    }
  }

  public Collection<RaveListener> getListeners() {
    if (getEventDispatcher() == null) {
      // Returns a new empty set when there is no dispatcher, never null.
      return new HashSet<RaveListener>();
    }

    return getEventDispatcher().getListeners(this);
  }

  public final EventDispatcher getEventDispatcher() {
    return eventDispatcher;
  }

  public final void setEventDispatcher(EventDispatcher eventDispatcher) {
    this.eventDispatcher = eventDispatcher;
  }

  public void fireOnEffectStartEvent() {
    if (getEventDispatcher() != null) {
      EffectStartEvent e = new EffectStartEvent(this);
      getEventDispatcher().notify(e);
    }
  }

  public void fireOnEffectEndEvent() {
    if (getEventDispatcher() != null) {
      EffectEndEvent e = new EffectEndEvent(this);
      getEventDispatcher().notify(e);

      // now we have to clear the current group, ready for the next effect
      getEventDispatcher().removeAllListenersFromGroup(this);
    }
  }

  @Override
  public void setEasingFunction(EasingFunction function) {
    this.easingFunction = function;
  }

  @Override
  public EasingFunction getEasingFunction() {
    return easingFunction;
  }

  public void resetTimer() {
    currentTime = 0;
  }

  @Override
  public void setTime(double millis) {
    currentTime = millis;
  }

  @Override
  public double time() {
    // Give the time in [0,1] normalized to the effect duration and respecting
    // the start time.
    if (currentTime < startTime)
      return 0;
    else if (currentTime > startTime + duration)
      return 1;
    else {
      // Division is floating point because currentTime is a double; duration is at least 1, so no
      // divide by zero. Example: start 100, duration 400, currentTime 300 gives 0.5 before easing.
      double t = (currentTime - startTime) / duration;
      EasingFunction e = getEasingFunction();
      return (e == null) ? t : e.ease(t);
    }
  }

}
