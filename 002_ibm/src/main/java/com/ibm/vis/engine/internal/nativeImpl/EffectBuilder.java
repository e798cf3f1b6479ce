/*
 * Runs timed visual effects on a JSON scene tree. Callers register per-item interpolators or style
 * keyframes keyed by scene-item id, and a worker turns elapsed time into an eased progress value.
 * At each step the interpolated results are written onto the scene items under the effect keys,
 * and the SceneOwner is asked to repaint. getVisSceneMap must be called before any add method,
 * because those methods read visSceneMap directly. Step and uninstall both lock on the SceneOwner,
 * which also owns the flag that decides when the parent map used for highlights is rebuilt.
 */
package com.ibm.vis.engine.internal.nativeImpl;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.interaction.effect.Effect;
import com.ibm.vis.engine.internal.interaction.interpolation.FillInterpolator;
import com.ibm.vis.engine.internal.interaction.interpolation.Interpolator;
import com.ibm.vis.interaction.HighlightRepresentation;
import com.ibm.vis.interaction.internal.HighlightMaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EffectBuilder {
    public static final String EFFECT_TRANSFORM_KEY = "effectTransform";
    public static final String EFFECT_MORPH_KEY = "effectMorph";
    public static final String EFFECT_STYLE_KEY = "effectStyle";
    public static final String EFFECT_CLIP_KEY = "effectClip";
    public static final String EFFECT_COORDINATE_KEY = "effectCoordinate";
    public static final String EFFECT_TEXT_KEY = "effectText";
    public static final String EFFECT_SHAPE_KEY = "effectShape";
    public static final String STYLE_EXT = ".XH";
    /**
     * Dash styles from sparsest to solid; interpolateStyle moves along these indexes, and any
     * style not listed takes the last index.
     */
    protected static final String[] DASH_ORDER = { "Dot", "ShortDash", "Dash", "LongDash", "Solid" };
    /**
     * Move and scale interpolators by scene-item id; step writes their results onto the item found
     * in visSceneMap under that id.
     */
    private final Map<String, Interpolator> transforms = new HashMap<String, Interpolator>();

    /**
     * Style keyframes by scene-item id, built by addAnimatedStyle and blended by the keyframe
     * interpolateStyle.
     */
    private final Map<String, StyleKeyFrame[]> styles = new HashMap<String, StyleKeyFrame[]>();

    private final Map<String, Interpolator> morphs = new HashMap<String, Interpolator>();

    /**
     * Items that receive the clip value, which can differ from the item whose id is the key; step
     * reads clipMorphs with the same key, so every key here must also be in clipMorphs.
     */
    private final Map<String, JSONObject> clipTargets = new HashMap<String, JSONObject>();

    private final Map<String, Interpolator> clipMorphs = new HashMap<String, Interpolator>();

    private final Map<String, Interpolator> texts = new HashMap<String, Interpolator>();

    /**
     * Items that receive the coordinate value, paired by key with coordinateMorphs in the same way
     * as clipTargets and clipMorphs.
     */
    private final Map<String, JSONObject> coordinateTargets = new HashMap<String, JSONObject>();

    private final Map<String, Interpolator> coordinateMorphs = new HashMap<String, Interpolator>();

    /**
     * Per-item durations in the same units as maxDuration; an item with no entry jumps straight to
     * progress 1 in getIndividualV.
     */
    private final Map<String, Integer> targetDuration = new HashMap<String, Integer>();
    
    /**
     * Fractions of the pass spent speeding up and slowing down, used by rescale.
     */
    private final double accelerationTime;
    private final double decelerationTime;
    private final double speed;
    /**
     * Length of one pass in system timer units; raw progress is elapsed time divided by this.
     */
    private final long maxDuration;

    /**
     * Zero means not started; the first run sets it and later runs keep it, so they resume from
     * the original start instead of restarting.
     */
    private long startTime;
    private final boolean loop;

    public final JSONArray visScene;

    protected final SceneOwner sceneOwner;
    protected final ArrayList<Effect> cleanupEffects;
    protected ArrayList<Effect> effects;

    protected boolean animated;
    /**
     * Id-to-item index, built lazily by getVisSceneMap and read directly by step and the add
     * methods.
     */
    protected HashMap<String, JSONObject> visSceneMap;

    public EffectBuilder(JSONArray visScene, SceneOwner renderOwner, boolean animated, long maxDuration,
            double accelerationTime, double decelerationTime, boolean loop) {
        this.visScene = visScene;
        this.sceneOwner = renderOwner;
        this.animated = animated;
        cleanupEffects = new ArrayList<Effect>();
        effects = new ArrayList<Effect>();
        this.maxDuration = maxDuration;
        this.loop = loop;

        // For example, acceleration 0.2 and deceleration 0.2 give speed 1 / (1 - 0.2) = 1.25.
        this.accelerationTime = accelerationTime;
        this.decelerationTime = decelerationTime;
        // Peak speed chosen so that the eased progress reaches 1 at the end of the animation.
        speed = 1.0 / (1.0 - 0.5 * (accelerationTime + decelerationTime));
    }

    public final JSONArray getSceneTree() {
        return visScene;
    }

    /**
     * Builds a new index on every call; getVisSceneMap is the cached version.
     */
    public HashMap<String, JSONObject> makeSceneItemMap() {
        HashMap<String, JSONObject> m = new HashMap<String, JSONObject>();
        buildItemMap(visScene, m);
        return m;
    }

    /**
     * Depth-first walk that still descends into items without an id; when an id occurs twice, the
     * item visited later replaces the earlier one.
     */
    public void buildItemMap(JSONArray scene, HashMap<String, JSONObject> itemMap) {
        for (Object o : scene) {
            JSONArray children = (JSONArray) BasicFactory.getItem(o, "children");
            String id = (String) BasicFactory.getItem(o, "id");
            if (id != null) {
                itemMap.put(id, (JSONObject) o);
            }
            if (children != null) {
                buildItemMap(children, itemMap);
            }
        }
    }

    /**
     * Built once on the first call and then reused, so items added to visScene later are not in it
     * unless the caller adds them.
     */
    public HashMap<String, JSONObject> getVisSceneMap() {
        if (visSceneMap == null) {
            visSceneMap = makeSceneItemMap();
        }
        return visSceneMap;
    }

    /**
     * Effects registered here are uninstalled when a run ends, whether it finishes normally or
     * through an exception.
     */
    public void addEffectToUninstall(Effect e) {
        cleanupEffects.add(e);
    }

    /**
     * Registered effects receive start and end events from each run.
     */
    public void addEffect(Effect e) {
        effects.add(e);

    }

    /**
     * Does nothing with an array of new items.
     * 
     * @param newStuff The new items
     */
    public void addToNativeScene(JSONArray newStuff) {

    }

    /**
     * Does nothing for clearing the native scene during effect removal.
     */
    public void clearNativeScene() {

    }

    /**
     * Marks the item as an effect shape.
     * 
     * @param item The scene item
     */
    public void markAsEffectShape(JSONObject item) {
        item.put(EFFECT_SHAPE_KEY, true);
    }

    /**
     * Does not need to refresh for this.
     * 
     * @param item The added item
     * @param id The id of the item
     */
    public void newSceneItemAdded(JSONObject item, String id) {

    }

    /**
     * Callback to indicate a repaint is necessary.
     */
    public void requestRepaint() {
        // Passes the builder's animated flag, while renderModifiedScene always reports animating.
        sceneOwner.sceneEffectsChanged(false, this.animated);
    }

    /**
     * Callback to render a modified scene.
     */
    public void renderModifiedScene() {
        sceneOwner.sceneEffectsChanged(false, true);
    }

    /**
     * Utility method to facilitate easy interpolation.
     */
    protected Double getValue(Object p, String key, Double defaultValue) {
        // A missing key gives defaultValue; a value that is not a Number fails the cast.
        Number n = (Number) BasicFactory.getItem(p, key);
        if (n == null) {
            return defaultValue;
        }
        return n.doubleValue();
    }

    /**
     * Linear blend that needs both ends, for example a=10, b=20, v=0.25 gives 12.5.
     */
    protected Double interpolate(Number a, Number b, double v) {
        if (a == null || b == null) {

            return null;

        }
        return a.doubleValue() * (1 - v) + b.doubleValue() * v;
    }

    /**
     * Only returns null when both ends are missing; otherwise the missing end takes defaultValue,
     * for example a=null, b=100, v=0.5, default 255 gives 177.5.
     */
    private Double interpolate(Number a, Number b, double v, double defaultValue) {
        if (a == null && b == null) {
            return null;
        }
        if (a == null) {
            a = defaultValue;
        }
        if (b == null) {
            b = defaultValue;
        }
        return a.doubleValue() * (1 - v) + b.doubleValue() * v;
    }

    /**
     * A colour channel missing on one side is treated as 255, or 1.0 for alpha, and a channel
     * missing on both sides is left out of the result.
     */
    protected JSONObject interpolateColor(JSONObject colorA, JSONObject colorB, double v) {
        JSONObject color = new JSONObject();
        Double r = interpolate((Number) BasicFactory.getItem(colorA, "r"), 
                (Number) BasicFactory.getItem(colorB, "r"), v, 255);
        Double g = interpolate((Number) BasicFactory.getItem(colorA, "g"), 
                (Number) BasicFactory.getItem(colorB, "g"), v, 255);
        Double b = interpolate((Number) BasicFactory.getItem(colorA, "b"), 
                (Number) BasicFactory.getItem(colorB, "b"), v, 255);
        Double a = interpolate((Number) BasicFactory.getItem(colorA, "a"), 
                (Number) BasicFactory.getItem(colorB, "a"), v, 1.0);
        if (r != null) {
            color.put("r", r);
        }
        if (g != null) {
            color.put("g", g);
        }
        if (b != null) {
            color.put("b", b);
        }
        if (a != null) {
            color.put("a", a);
        }
        return color;
    }

    /**
     * Width uses the strict interpolate, so it is dropped if either stroke lacks it; a missing
     * dash style is treated as solid.
     */
    protected JSONObject interpolateStroke(JSONObject a, JSONObject b, double v) {
        JSONObject stroke = new JSONObject();
        Double width = interpolate(a == null ? null : (Number) a.get("width"), 
                b == null ? null : (Number) b.get("width"), v);
        if (width != null) {
            stroke.put("width", width);
        }
        String strokeA = a == null ? null : (String) a.get("style");
        String strokeB = b == null ? null : (String) b.get("style");
        if (strokeA != null || strokeB != null) {
            stroke.put("style",
                    interpolateStyle(v, strokeA == null ? "solid" : strokeA, strokeB == null ? "solid" : strokeB));
        }
        return stroke;
    }

    /**
     * Computes the dash style of an animated stroke between two dash styles. The position is interpolated along
     * DASH_ORDER and rounded to the nearest entry; styles not found in DASH_ORDER count as Solid.
     * 
     * @param v The position in the animation from 0 to 1
     * @param styleA The starting style of the stroke-style
     * @param styleB The ending style of the stroke-style
     * @return The new style for the stroke
     */
    private String interpolateStyle(double v, String styleA, String styleB) {
        // Equal styles, ignoring case, come back unchanged as styleA.
        if (styleA.equalsIgnoreCase(styleB)) {
            return styleA;
        }
        int sIndex = DASH_ORDER.length - 1;
        int eIndex = DASH_ORDER.length - 1;
        for (int i = 0; i < DASH_ORDER.length; i++) {
            if (styleA.equalsIgnoreCase(DASH_ORDER[i])) {
                sIndex = i;
            }
            if (styleB.equalsIgnoreCase(DASH_ORDER[i])) {
                eIndex = i;
            }
        }
        // For example, Dot (0) to Solid (4) at v=0.4 gives 1.6, which rounds to 2, Dash.
        double center = sIndex + (eIndex - sIndex) * v;
        int aIndex = (int) Math.round(center);
        return DASH_ORDER[aIndex];
    }

    /**
     * Needs visSceneMap to be built already; only the shape is copied, and the target is then
     * marked as an effect shape.
     */
    public void updateVisMap(String key, JSONObject item) {
        if (visSceneMap.get(key) != null) {
            visSceneMap.get(key).put("shape", item.get("shape"));
            markAsEffectShape(visSceneMap.get(key));
        }
    }

    private HashMap<JSONObject, JSONObject> parentHashMap;

    /**
     * Rebuilt when the owner's flag is set, which uninstallEffects does after effects are removed;
     * clearing the flag here means each rebuild happens once.
     */
    protected HashMap<JSONObject, JSONObject> getParentMap() {
        if (parentHashMap == null || sceneOwner.isParentMapRecreateNeeded()) {
            parentHashMap = HighlightMaker.makeParentMap(visScene);
            sceneOwner.setParentMapRecreateNeeded(false);
        }
        return parentHashMap;
    }

    /**
     * Adds a highlight item to the scene for each of the given shapes.
     * 
     * @param styles The highlight representation
     * @param shapeIds The ids of the shapes to highlight
     * @param visMap The scene items by id
     * @param suffix Number used in the ids of the new items
     * @return The added items, or null if shapeIds or styles is null
     */
    public ArrayList<JSONObject> createStyle(HighlightRepresentation styles, ArrayList<String> shapeIds,
            HashMap<String, JSONObject> visMap, int suffix) {
        if (shapeIds == null || styles == null) {
            return null;
        }
        HashMap<JSONObject, JSONObject> parentMap = getParentMap();
        HighlightMaker maker = new HighlightMaker(styles, visMap, new HighlightHelper(parentMap, null));
        ArrayList<JSONObject> extraStyles = new ArrayList<JSONObject>();
        for (String id : shapeIds) {
            JSONObject nextItem = visMap.get(id);
            JSONObject newStyle = maker.makeHighlight(nextItem);
            if (newStyle == null) {
                continue;
            }
            // For example, suffix 3 and id bar give the id _3bar.XH.
            BasicFactory.put(newStyle, "id", "_" + suffix + id + STYLE_EXT);
            BasicFactory.add(visScene, newStyle);
            extraStyles.add(newStyle);
        }
        return extraStyles;
    }

    /**
     * Remove temporary styles from the scene.
     * 
     * @param extraStyles The original list of styles returned from createStyle.
     */
    public void restore(ArrayList<JSONObject> extraStyles) {
        // Null means createStyle added nothing, so there is nothing to remove.
        if (extraStyles == null) {
            return;
        }
        for (JSONObject o : extraStyles) {
            BasicFactory.removeFromArray(visScene, o);
        }
    }

    /**
     * Start the animation through the scene owner, if animated.
     */
    public void start() {
        // A builder that is not animated runs nothing here, so no start or end events fire.
        if (animated) {
            sceneOwner.execute(new EffectRunnable(), loop);
        }
    }

    /**
     * Run the whole animation on the calling thread.
     */
    public void runComplete() {
        // Runs on the calling thread and ignores the animated flag.
        new EffectRunnable().run();
    }

    /**
     * Writes each registered value for eased progress p while holding the SceneOwner lock, so this
     * cannot interleave with uninstallEffects. The paint request is sent after the lock is
     * released, and only when at least one effect is registered. Transform, style, morph and text
     * entries exist only for ids that were found in visSceneMap when they were added.
     */
    private void step(double p) {
        synchronized (sceneOwner) {
            // transform
            for (Map.Entry<String, Interpolator> entry : transforms.entrySet()) {
                String entryKey = entry.getKey();
                Interpolator interpolator = entry.getValue();
                double individualV = getIndividualV(p, entryKey);
                visSceneMap.get(entryKey).put(EFFECT_TRANSFORM_KEY,
                        interpolator.interpolate(entryKey, individualV));
            }
            // style
            for (Map.Entry<String, StyleKeyFrame[]> entry : styles.entrySet()) {
                String entryKey = entry.getKey();
                StyleKeyFrame[] keyframes = entry.getValue();
                double individualV = getIndividualV(p, entryKey);
                visSceneMap.get(entryKey).put(EFFECT_STYLE_KEY,
                        interpolateStyle(keyframes, individualV));
            }
            // morph
            for (Map.Entry<String, Interpolator> entry : morphs.entrySet()) {
                String entryKey = entry.getKey();
                Interpolator interpolator = entry.getValue();
                double individualV = getIndividualV(p, entryKey);
                visSceneMap.get(entryKey).put(EFFECT_MORPH_KEY,
                        interpolator.interpolate(entryKey, individualV));
            }
            // clip
            for (Map.Entry<String, JSONObject> entry : clipTargets.entrySet()) {
                String entryKey = entry.getKey();
                JSONObject item = entry.getValue();
                item.put(EFFECT_CLIP_KEY,
                        clipMorphs.get(entryKey).interpolate(entryKey, getIndividualV(p, entryKey)));
            }
            // text
            for (Map.Entry<String, Interpolator> entry : texts.entrySet()) {
                String entryKey = entry.getKey();
                Interpolator interpolator = entry.getValue();
                double individualV = getIndividualV(p, entryKey);
                visSceneMap.get(entryKey).put(EFFECT_TEXT_KEY, interpolator.interpolate(entryKey, individualV));
            }
            // coordinate
            for (Map.Entry<String, JSONObject> entry : coordinateTargets.entrySet()) {
                String entryKey = entry.getKey();
                JSONObject item = entry.getValue();
                item.put(EFFECT_COORDINATE_KEY,
                        coordinateMorphs.get(entryKey).interpolate(entryKey, getIndividualV(p, entryKey)));
            }
        }
        if (transforms.size() + styles.size() + morphs.size() + clipTargets.size() + texts.size()
                + coordinateTargets.size() > 0) {
            sceneOwner.sceneEffectsChanged(true, true);
        }
    }

    /**
     * Stretches progress for items with a shorter duration. For example, with maxDuration 1000 and
     * an item duration of 500, p=0.3 gives 0.6 and p=0.6 gives 1.2, capped at 1.
     */
    private double getIndividualV(double p, String entryKey) {
        Integer integer = targetDuration.get(entryKey);
        if (integer == null) {
            return 1;
        }
        return Math.min(1.0, p * maxDuration / integer);
    }

    /**
     * The stored value is used as a duration divisor in getIndividualV.
     */
    public void addTargetDurationMap(String key, int delay) {
        targetDuration.put(key, delay);
    }

    private final class EffectRunnable implements Runnable {

        public void run() {
            synchronized (this) {
                fireStartEffectsEvent();
                // Set only when the run has not started before, which lets a second run continue
                // the same timeline.
                if (startTime == 0) {
                    startTime = BasicFactory.getSystemTimer();
                }
                double lastP = 0;
                try {
                    while (true) {
                        // Polls about every 5 ms; an interrupt during the sleep leaves through the
                        // catch block.
                        Thread.sleep(5);
                        double p = ((double) (BasicFactory.getSystemTimer() - startTime)) / (maxDuration);

                        // With loop set, only the fractional part is kept, so p never reaches 1
                        // and the pass repeats until an exception ends it.
                        if (loop) {
                            p -= (int) p;
                        }

                        if (p >= 1) {
                            break;
                        }
                        p = rescale(p);
                        // Skips steps that change eased progress by 0.01 or less, which limits one
                        // pass to about a hundred repaints.
                        if (Math.abs(p - lastP) > 0.01) {
                            step(p);
                            lastP = p;
                        }
                    }
                } catch (Exception e) {
                    uninstallEffects();
                    fireEndEffectsEvent();
                    return;
                }
                // Makes sure every item reaches its final state even if the last poll was skipped
                // by the 0.01 threshold.
                if (lastP < 1) {
                    step(1);
                }
                uninstallEffects();
                fireEndEffectsEvent();
            }
        }

    }

    public void fireStartEffectsEvent() {
        for (Effect e : effects) {
            e.fireOnEffectStartEvent();
        }
    }

    public void fireEndEffectsEvent() {
        for (Effect e : effects) {
            e.fireOnEffectEndEvent();
        }
    }

    /**
     * Piecewise easing: a quadratic ramp up, a linear middle at the peak speed, and a quadratic
     * ramp down. With 0.2, 0.2 and speed 1.25, p=0.1 gives 0.03125, p=0.5 gives 0.125 + 1.25 * 0.3
     * = 0.5, and p=0.9 gives 1 - 0.03125 = 0.96875. Both formulas give 0.875 at p=0.8, so the
     * curve is continuous there.
     */
    private double rescale(double p) {
        if (p < accelerationTime) {
            return 0.5 * speed * p * p / accelerationTime;
        } else {

            double a_area = 0.5 * speed * accelerationTime;
            if (p <= (1 - decelerationTime)) {
                return a_area + speed * (p - accelerationTime);
            }

            double t = 1 - p;
            double d_t = 0.5 * speed * t * t / decelerationTime;

            return 1 - d_t;
        }
    }

    /**
     * Does nothing when no cleanup effects are registered, so no repaint and no parent map rebuild
     * happen. Otherwise it sets the flag that makes the next getParentMap rebuild.
     */
    protected void uninstallEffects() {
        if (cleanupEffects.size() == 0) {
            return;
        }
        synchronized (sceneOwner) {
            for (Effect e : cleanupEffects) {
                e.uninstall(this);
            }
            sceneOwner.sceneEffectsChanged(false, false);
            sceneOwner.setParentMapRecreateNeeded(true);
        }
    }

    /**
     * Handles Move and Scale effects
     */
    public void addAnimatedTransform(String key, Interpolator interpolator) {
        // Ignored when the builder is not animated or the id is not in visSceneMap.
        if (!animated || interpolator == null) {
            return;
        }
        JSONObject visItem = visSceneMap.get(key);
        if (visItem != null) {
            transforms.put(key, interpolator);
            visItem.put(EFFECT_TRANSFORM_KEY, interpolator.interpolate(key, 0)); // apply the starting value now
        }
    }

    /**
     * Handles Style effects
     */
    public void addAnimatedStyle(String key, JSONObject[] keyframes) {
        if (!animated) {
            return;
        }
        // The keyframes are converted once here, and the frame state at progress 0 is applied
        // right away.
        JSONObject visItem = visSceneMap.get(key);
        if (visItem != null) {
            final StyleKeyFrame[] frames = new StyleKeyFrame[keyframes.length];
            for (int i = 0; i < frames.length; ++i) {
                frames[i] = StyleKeyFrame.fromJSON(keyframes[i]);
            }
            styles.put(key, frames);
            visItem.put(EFFECT_STYLE_KEY,interpolateStyle(frames, 0));
        }
    }

    /**
     * Handles Style effects
     */
    public void removeAnimatedStyle(String key) {
        // Also works for builders that are not animated, removing both the registration and the
        // value already written to the item.
        styles.remove(key);
        JSONObject visItem = visSceneMap.get(key);
        if (visItem != null) {
            visItem.remove(EFFECT_STYLE_KEY);
        }
    }

    /**
     * One keyframe at position step, from 0 to 1, with an optional fill, outline colour and
     * stroke.
     */
    private static final class StyleKeyFrame {

        private final double step;
        private final FillInterpolator fill;
        private final JSONObject outline;
        private final JSONObject stroke;

        private StyleKeyFrame(double step, JSONObject fill, JSONObject outline, JSONObject stroke) {
            this.step = step;
            this.fill = FillInterpolator.makeFillInterpolator(fill);
            this.outline = outline;
            this.stroke = stroke;
        }

        public static StyleKeyFrame fromJSON(JSONObject o) {
            // The stop value is required; without it the unboxing throws.
            final double step = ((Number) o.get("stop")).doubleValue();
            final JSONObject fill = (JSONObject) o.get("fill");
            final JSONObject outline = (JSONObject) o.get("outline");
            final JSONObject stroke = (JSONObject) o.get("stroke");
            return new StyleKeyFrame(step, fill, outline, stroke);
        }

        public JSONObject toJSON() {
            final JSONObject json = new JSONObject();
            if (fill != null) {
                json.put("fill", fill.getFill());
            }
            if (outline != null) {
                json.put("outline", outline);
            }
            if (stroke != null) {
                json.put("stroke", stroke);
            }
            return json;
        }
    }

    /**
     * Chooses the nearest keyframe at or below p and the nearest at or above p, starting from the
     * first and last frames, then blends between them. For example, with stops 0, 0.5 and 1 and
     * p=0.75, previous is 0.5, next is 1, and v=0.5. The array must not be empty.
     */
    private JSONObject interpolateStyle(final StyleKeyFrame[] frames, final double p) {
        StyleKeyFrame previous = frames[0];
        StyleKeyFrame next = frames[frames.length - 1];
        for (StyleKeyFrame frame : frames) {
            if (frame.step <= p && frame.step > previous.step) {
                previous = frame;
            }
            if (frame.step >= p && frame.step < next.step) {
                next = frame;
            }
        }
        // When p lands exactly on a stop, both picks share that stop and the frame is returned as
        // is, which avoids dividing by zero.
        if (next.step == previous.step) {
            return previous.toJSON();
        } else {
            final double v = (p - previous.step) / (next.step - previous.step);
            final JSONObject result = new JSONObject();
            if (previous.fill != null || next.fill != null) {
                result.put("fill", FillInterpolator.interpolate(previous.fill, next.fill, v));
            }
            if (previous.outline != null || next.outline != null) {
                result.put("outline", interpolateColor(previous.outline, next.outline, v));
            }
            if (previous.stroke != null || next.stroke != null) {
                result.put("stroke", interpolateStroke(previous.stroke, next.stroke, v));
            }
            return result;
        }
    }

    /**
     * Whether a change of shape type can be animated.
     */
    public boolean canAnimateChangeOfShapeType() {
        // This implementation always reports true.
        return true;
    }

    /**
     * Handles Size and Shape effects.
     */
    public void addAnimatedMorph(String key, Interpolator interpolation) {
        // Unlike addAnimatedTransform, no starting value is written here; the item changes at the
        // first step.
        if (!animated || interpolation == null) {
            return;
        }
        JSONObject visItem = visSceneMap.get(key);
        if (visItem != null) {
            morphs.put(key, interpolation);
        }
    }

    /**
     * Handles ClipRegion effects
     */
    public void addAnimatedClip(String key, JSONObject visItem, Interpolator interpolation) {
        // The key must be a known item, but the clip value is written to the supplied visItem.
        if (!animated || visItem == null || interpolation == null) {
            return;
        }
        JSONObject visVisItem = visSceneMap.get(key);
        if (visVisItem != null) {
            clipTargets.put(key, visItem);
            clipMorphs.put(key, interpolation);
        }
    }

    /**
     * Handles Text effects
     */
    public void addAnimatedText(String key, Interpolator interpolation) {
        if (!animated || interpolation == null) {
            return;
        }
        JSONObject visItem = visSceneMap.get(key);
        if (visItem != null) {
            texts.put(key, interpolation);
        }
    }

    /**
     * Handles CoordinateTransform effects
     */
    public void addAnimatedCoordinateTransformToItem(String key, Interpolator interpolation) {
        // The value is written to the item registered under key itself.
        if (!animated) {
            return;
        }
        if (interpolation == null) {
            return;
        }
        JSONObject visItem = visSceneMap.get(key);
        if (visItem != null) {
            coordinateTargets.put(key, visItem);
            coordinateMorphs.put(key, interpolation);
        }
    }

    /**
     * Handles CoordinateTransform effects
     */
    public void addAnimatedCoordinateTransformToGroup(String key, JSONObject visItem, Interpolator interpolation) {
        // Like addAnimatedClip, the key must be known and the value goes to the supplied visItem.
        if (!animated || visItem == null || interpolation == null) {
            return;
        }
        JSONObject visVisItem = visSceneMap.get(key);
        if (visVisItem != null) {
            coordinateTargets.put(key, visItem);
            coordinateMorphs.put(key, interpolation);
        }
    }

    /**
     * Callbacks for the component that shows the scene; this object is also the lock for step and
     * uninstallEffects. execute runs the effect runnable. The parent map flag is read and cleared
     * by getParentMap and set by uninstallEffects. sceneEffectsChanged gets (true, true) from each
     * step and (false, false) after effects are uninstalled.
     */
    public interface SceneOwner {
        /**
         * Handle the executor.
         */
        public void execute(Runnable r, boolean loop);

        /**
         * Whether the parent map must be rebuilt.
         */
        public boolean isParentMapRecreateNeeded();

        /**
         * Set the flag to rebuild the parent map.
         */
        public void setParentMapRecreateNeeded(boolean parentMapRecreateNeeded);

        /**
         * Request a change to the scene.
         */
        public void sceneEffectsChanged(boolean paint, boolean animating);
    }

}
