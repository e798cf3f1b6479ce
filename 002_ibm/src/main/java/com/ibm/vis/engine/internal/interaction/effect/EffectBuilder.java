/*
 * Collects Effect objects and records, node by node, every animation, temporary node and override
 * style they install, so that all of it can be undone later. During install, effects call the
 * addAnimated*, addTemporaryItem and addOverrideStyle methods. Each call appends the node to
 * modifiedItems and its key to modifiedTypes at the same index, and registers the change with the
 * owner's DirtyNodeManager. start() resets the effect timers and, if any effect is animated, hands
 * an EffectRunnable to the SceneOwner; that runnable calls step() with a progress fraction and
 * finally uninstallEffects(), which walks the two lists backwards to undo each change. Highlight
 * shapes are added nodes whose ids end with STYLE_EXT.
 */
package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.interaction.HighlightRepresentation;
import com.ibm.vis.interaction.internal.HighlightMaker;
import com.ibm.vis.scenetree.internal.CompositeSceneNode;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;
import com.ibm.vis.scenetree.internal.SceneNodeRenderInfo;
import com.ibm.vis.scenetree.internal.ScenePartInterpolator;
import com.ibm.vis.scenetree.provisional.SceneNode;
import com.ibm.vis.scenetree.provisional.SceneTree;
import com.ibm.vis.scenetree.provisional.TransformInfo;
import com.ibm.vis.scenetree.provisional.TransformInfoImpl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n"
        + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n"
        + "(C) Copyright IBM Corp. 2011,2014\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n")
public class EffectBuilder {
    /**
     * Suffix that marks a node id as a highlight shape; addHighlightShapes appends it and
     * isHighlightID tests for it.
     */
    public static final String STYLE_EXT = ".XH";
    public final SceneTree sceneTree;
    public final SceneOwner sceneOwner;
    private final ArrayList<Effect> effects;
    /**
     * modifiedItems and modifiedTypes are parallel: entry i of one pairs with entry i of the
     * other, so both must always grow and be cleared together.
     */
    private final ArrayList<SceneNodeImpl> modifiedItems;
    private final IntPrimitiveArrayList modifiedTypes;
    /**
     * Set only when a node that is not a highlight shape gets an animated part; it decides which
     * duration getDuration reports.
     */
    private boolean hasAnimatedItems;
    private final long duration;

    public static boolean isHighlightItem(SceneNodeImpl p) {
        // A null p fails here with a NullPointerException; only a null id returns false.
        return isHighlightID(p.getId());
    }

    public static boolean isHighlightID(String id) {
        // For example "_2n7.XH" counts as a highlight id, while "n7" and null do not.
        return id != null && id.endsWith(STYLE_EXT);
    }

    public EffectBuilder(SceneTree sceneTree, SceneOwner sceneOwner, boolean extraDoc, long duration) {
        this.sceneTree = sceneTree;
        this.sceneOwner = sceneOwner;
        this.duration = duration;

        effects = new ArrayList<Effect>();
        modifiedItems = new ArrayList<SceneNodeImpl>();
        modifiedTypes = new IntPrimitiveArrayList();
        hasAnimatedItems = false;
    }

    public long getDuration() {
        // With only highlight shapes animated this returns 1, so EffectRunnable's progress,
        // elapsed divided by duration, reaches 1.0 once one timer unit has passed and the run ends
        // almost at once.
        return hasAnimatedItems ? duration : 1;
    }

    public void start() {
        // Zero tells EffectRunnable.begin to stamp a fresh start time.
        startTime = 0;
        boolean animated = false;
        // Every effect's timer is reset here.
        for (Effect effect : effects) {
            effect.resetTimer();
            if (effect.isAnimated()) {
                animated = true;
            }
        }
        // If no effect is animated, nothing is executed, so no start or end events fire and
        // uninstallEffects is not called from here.
        if (animated)
            sceneOwner.execute(new EffectRunnable(this));
    }

    public void step(double progress) {
        // Uses the raw duration, not getDuration(); for example progress 0.5 with a duration of
        // 800 gives each effect time 400.
        double time = progress * duration;
        for (Effect effect : effects)
            effect.setTime(time);
        sceneOwner.sceneEffectsChanged(SceneOwner.ANIMATION_STEP);
    }

    public void fireStartEffectsEvent() {
        for (Effect effect : effects)
            effect.fireOnEffectStartEvent();
    }

    public void fireEndEffectsEvent() {
        for (Effect effect : effects)
            effect.fireOnEffectEndEvent();
    }

    public void addEffect(Effect effect) {
        effects.add(effect);
    }

    protected void uninstallEffects() {
        // Cleared even when the early return below is taken, so a builder with no recorded changes
        // still reports a duration of 1 afterwards.
        hasAnimatedItems = false;
        if (modifiedItems.size() == 0)
            return;

        synchronized (sceneOwner) {
            DirtyNodeManager dnm = sceneOwner.getDirtyNodeManager();
            ArrayList<SceneNodeImpl> temps = new ArrayList<>();
            // Going from last to first undoes later changes on a node before earlier ones, the
            // reverse of the order they were recorded in.
            for (int i = modifiedItems.size() - 1; i >= 0; i--) {
                SceneNodeImpl item = modifiedItems.get(i);
                int type = modifiedTypes.get(i);
                // temporary items and override styles first; any other key is an animated part
                if (type == SceneNodeRenderInfo.EFFECT_ADDED_KEY) {
                    // Temporary items are only collected here and are detached after the loop,
                    // once every other entry has been undone.
                    temps.add(item);
                } else if (type == SceneNodeRenderInfo.EFFECT_STYLE_OVERRIDE_KEY) {
                    // Same modifyNode bracket around the removal as in addOverrideStyle and
                    // removeOverrideStyle.
                    dnm.modifyNode(item);
                    item.removeAnimateInfo(type);
                    dnm.modifyNode(item);
                } else {
                    item.removeAnimateInfo(type);
                    // Ends the persistent dirtiness that the addAnimated* methods started.
                    dnm.clearPersistentlyDirty(item);
                }
            }
            // Emptying both lists keeps them parallel and makes a second uninstall return early.
            modifiedItems.clear();
            modifiedTypes.clear();

            for (SceneNodeImpl p : temps) {
                dnm.removeNode(p);
                sceneTree.removeNodeID(p);
                ((CompositeSceneNode) p.getParent()).removeChild(p);
            }
            sceneOwner.sceneEffectsChanged(SceneOwner.SCENE_CHANGED);
        }
    }

    public final SceneTree getSceneTree() {
        return sceneTree;
    }

    /**
     * Returns null when keys is null or empty or r is null; otherwise it returns a set in key
     * order, which may be empty. Keys with no node, nodes without a parent and nodes for which
     * HighlightMaker yields nothing are skipped. Each shape is added as a sibling of its source
     * node. Shapes are not recorded in modifiedItems, so the caller must remove them with
     * removeAddedHighlightShapes. Example: index 2 and key "n7" give the id "_2n7.XH".
     */
    public Set<SceneNodeImpl> addHighlightShapes(HighlightRepresentation r, Set<String> keys, int index) {
        if (keys == null || keys.size() == 0 || r == null)
            return null;

        HighlightMaker hm = new HighlightMaker(r, sceneTree);
        DirtyNodeManager dnm = sceneOwner.getDirtyNodeManager();

        Set<SceneNodeImpl> result = new LinkedHashSet<>();
        for (String key : keys) {
            SceneNodeImpl p = (SceneNodeImpl) sceneTree.findNode(key);
            if (p == null || p.getParent() == null)
                continue;

            SceneNode highlightShape = hm.makeHighlight(p);
            if (highlightShape == null)
                continue;

            ((SceneNodeImpl) highlightShape).setId("_" + index + key + STYLE_EXT);
            // The id is set first because modifyHighlightShape derives the child ids from it.
            modifyHighlightShape(highlightShape, p);

            ((CompositeSceneNode) p.getParent()).addChild(highlightShape);
            dnm.addNode((SceneNodeImpl) highlightShape);
            sceneTree.addNodeID(highlightShape);

            result.add((SceneNodeImpl) highlightShape);
        }
        return result;
    }

    /**
     * Copies clip bounds and transform, null included, from the source node: onto the shape itself
     * when the shape has no children, otherwise from source child j onto shape child j. The source
     * therefore needs at least as many children as the shape.
     */
    private static void modifyHighlightShape(SceneNode highlightShape, SceneNode p) {
        String ID = highlightShape.getId();
        List<SceneNode> highlightChildren = highlightShape.getChildren();
        List<SceneNode> pChildren = p.getChildren();
        if (highlightChildren == null || highlightChildren.size() == 0) {
            Rect rect = p.getClipBounds();
            TransformInfo t = p.getTransform();
            if (rect == null)
                ((SceneNodeImpl) highlightShape).setClipBounds(null);
            else
                ((SceneNodeImpl) highlightShape).setClipBounds(rect);
            if (t == null)
                ((SceneNodeImpl) highlightShape).setTransform(null);
            else
                ((SceneNodeImpl) highlightShape).setTransform((TransformInfoImpl) t);
        } else {
            for (int j = 0; j < highlightChildren.size(); j++) {
                SceneNode child = highlightChildren.get(j);
                SceneNode pChild = pChildren.get(j);
                Rect rect = pChild.getClipBounds();
                TransformInfo t = pChild.getTransform();
                if (rect == null)
                    ((SceneNodeImpl) child).setClipBounds(null);
                else
                    ((SceneNodeImpl) child).setClipBounds(rect);
                if (t == null)
                    ((SceneNodeImpl) child).setTransform(null);
                else
                    ((SceneNodeImpl) child).setTransform((TransformInfoImpl) t);

                // Each child id is rebuilt from the parent id, so suffixes never pile up. It keeps
                // the text before STYLE_EXT minus its last character, then adds "_" + j and the
                // suffix. Example: "_2n7.XH" has index 4, firstpart "_2n" and endPart ".XH", so
                // child 0 becomes "_2n_0.XH".
                int index = ID.indexOf(STYLE_EXT);
                String highlightID = ID;
                String firstpart = highlightID.substring(0, index - 1);
                String endPart = highlightID.substring(index);
                highlightID = firstpart + "_" + j + endPart;
                ((SceneNodeImpl) child).setId(highlightID);
            }
        }
    }

    /**
     * A null set is ignored; null entries and shapes that already have no parent are skipped.
     */
    public void removeAddedHighlightShapes(Set<SceneNodeImpl> highlightShapes) {
        if (highlightShapes == null)
            return;

        DirtyNodeManager dnm = sceneOwner.getDirtyNodeManager();
        for (SceneNodeImpl p : highlightShapes) {
            if (p == null || p.getParent() == null)
                continue;
            dnm.removeNode(p);
            ((CompositeSceneNode) p.getParent()).removeChild(p);
            sceneTree.removeNodeID(p);
        }
    }

    public void addAnimatedMorph(SceneNodeImpl p, ScenePartInterpolator sceneInterp) {
        // Highlight shapes do not count as animated items, so an effect that only animates
        // highlights leaves getDuration at 1. The same pattern is repeated in each addAnimated*
        // method, which differ only in the key.
        if (!isHighlightItem(p)) {
            hasAnimatedItems = true;
        }
        modifiedItems.add(p);
        modifiedTypes.add(SceneNodeRenderInfo.EFFECT_GEOMETRY_KEY);
        // The node stays persistently dirty until uninstallEffects clears it.
        sceneOwner.getDirtyNodeManager().makePersistentlyDirty(p);
        p.putAnimateInfo(SceneNodeRenderInfo.EFFECT_GEOMETRY_KEY, sceneInterp);
    }

    public void addAnimatedStyle(SceneNodeImpl p, ScenePartInterpolator sceneInterp) {
        // Records the style key so that uninstallEffects removes exactly this interpolator.
        if (!isHighlightItem(p)) {
            hasAnimatedItems = true;
        }
        modifiedItems.add(p);
        modifiedTypes.add(SceneNodeRenderInfo.EFFECT_STYLE_KEY);
        sceneOwner.getDirtyNodeManager().makePersistentlyDirty(p);
        p.putAnimateInfo(SceneNodeRenderInfo.EFFECT_STYLE_KEY, sceneInterp);
    }

    public void addAnimatedTransform(SceneNodeImpl p, ScenePartInterpolator sceneInterp) {
        // Records the transform key; FlyInEffect uses this method.
        if (!isHighlightItem(p)) {
            hasAnimatedItems = true;
        }
        modifiedItems.add(p);
        modifiedTypes.add(SceneNodeRenderInfo.EFFECT_TRANSFORM_KEY);
        sceneOwner.getDirtyNodeManager().makePersistentlyDirty(p);
        p.putAnimateInfo(SceneNodeRenderInfo.EFFECT_TRANSFORM_KEY, sceneInterp);
    }

    public void addAnimatedClip(SceneNodeImpl p, ScenePartInterpolator sceneInterp) {
        // Records the clip key; RevealEffect uses this method, possibly on the root node.
        if (!isHighlightItem(p)) {
            hasAnimatedItems = true;
        }
        modifiedItems.add(p);
        modifiedTypes.add(SceneNodeRenderInfo.EFFECT_CLIP_KEY);
        sceneOwner.getDirtyNodeManager().makePersistentlyDirty(p);
        p.putAnimateInfo(SceneNodeRenderInfo.EFFECT_CLIP_KEY, sceneInterp);
    }

    public void addAnimatedText(SceneNodeImpl p, ScenePartInterpolator sceneInterp) {
        // Records the text key; the node is undone like the other animated parts.
        if (!isHighlightItem(p)) {
            hasAnimatedItems = true;
        }
        modifiedItems.add(p);
        modifiedTypes.add(SceneNodeRenderInfo.EFFECT_TEXT_KEY);
        sceneOwner.getDirtyNodeManager().makePersistentlyDirty(p);
        p.putAnimateInfo(SceneNodeRenderInfo.EFFECT_TEXT_KEY, sceneInterp);
    }

    public void addTemporaryItem(SceneNodeImpl p, CompositeSceneNode parent) {
        modifiedItems.add(p);
        modifiedTypes.add(SceneNodeRenderInfo.EFFECT_ADDED_KEY);
        // A null parent means the root; uninstallEffects later detaches the item from whichever
        // parent it got.
        if (parent == null)
            parent = sceneTree.getRoot();

        parent.addChild(p);
        sceneTree.addNodeID(p);
        sceneOwner.getDirtyNodeManager().addNode(p);
    }

    // You Must Modify the DirtyNodeManager After Adding Or Removing An Override Style
    public void addOverrideStyle(SceneNodeImpl p, ScenePartInterpolator sceneInterp) {
        // Unlike animated parts, an override style neither sets hasAnimatedItems nor makes the
        // node persistently dirty.
        modifiedItems.add(p);
        modifiedTypes.add(SceneNodeRenderInfo.EFFECT_STYLE_OVERRIDE_KEY);
        sceneOwner.getDirtyNodeManager().modifyNode(p);
        p.putAnimateInfo(SceneNodeRenderInfo.EFFECT_STYLE_OVERRIDE_KEY, sceneInterp);
        sceneOwner.getDirtyNodeManager().modifyNode(p);
    }

    /**
     * Leaves the entry in modifiedItems, so uninstallEffects will still bracket and remove the
     * style key once more.
     */
    public void removeOverrideStyle(SceneNodeImpl p) {
        sceneOwner.getDirtyNodeManager().modifyNode(p);
        p.removeAnimateInfo(SceneNodeRenderInfo.EFFECT_STYLE_OVERRIDE_KEY);
        sceneOwner.getDirtyNodeManager().modifyNode(p);
    }

    /**
     * Package-private: written by EffectRunnable.begin and read through getStartTime; zero means
     * it has not been stamped yet.
     */
    long startTime;
}
