/*
 * Animates a clip rectangle from a zero-size strip at one edge of the root's bounds out to the
 * full bounds. The clip is animated on the root when every shape is targeted, otherwise on each
 * target node.
 */
package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.vis.engine.internal.interaction.interpolation.InterpolatorFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Rect;
import com.ibm.vis.interaction.ChangeEffect;
import com.ibm.vis.interaction.ChangeEffects;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n"
        + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n"
        + "(C) Copyright IBM Corp. 2011,2014\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n")
public class RevealEffect extends Effect {
    /**
     * Target is set to ELEMENT before install reads targetShapes.
     */
    public RevealEffect(int duration) {
        super(duration);
        setTarget(ChangeEffect.ELEMENT);
    }

    public void install(EffectBuilder buildResult) {
        super.install(buildResult);
        // Both the start and end rectangles come from the root's bounds, so each target node's
        // clip also grows across the whole scene, not across its own bounds.
        Rect globalRect = buildResult.getSceneTree().getRoot().getPhysicalBounds();
        Rect start = getStart(globalRect);
        // With ALL target shapes the root clip is animated, revealing the whole scene at once.
        if (targetShapes == ChangeEffect.ALL) {
            buildResult.addAnimatedClip(buildResult.getSceneTree().getRoot(), InterpolatorFactory.getGeomInterpolator(this, 0.0, 1.0, start, globalRect, false));
        } else {
            for (String id : targetIDs) {
                SceneNodeImpl p = (SceneNodeImpl) buildResult.sceneTree.findNode(id);
                buildResult.addAnimatedClip(p, InterpolatorFactory.getGeomInterpolator(this, 0.0, 1.0, start, globalRect, false));
            }
        }
    }

    /**
     * Example: base (10, 20, 300, 200) with RIGHT_TO_LEFT gives (310, 20, 0, 200), and with
     * TOP_TO_BOTTOM gives (10, 20, 300, 0).
     */
    private Rect getStart(Rect baseRect) {
        Rect start;
        // LEFT_TO_RIGHT grows from the left edge, RIGHT_TO_LEFT from the right edge,
        // TOP_TO_BOTTOM from the top edge, and any other value from the bottom edge.
        if (direction == ChangeEffects.LEFT_TO_RIGHT) {
            start = new Rect(baseRect.getX(), baseRect.getY(), 0, baseRect.getHeight());
        } else if (direction == ChangeEffects.RIGHT_TO_LEFT) {
            start = new Rect(baseRect.getX() + baseRect.getWidth(), baseRect.getY(), 0, baseRect.getHeight());
        } else if (direction == ChangeEffects.TOP_TO_BOTTOM) {
            start = new Rect(baseRect.getX(), baseRect.getY(), baseRect.getWidth(), 0);
        } else {
            start = new Rect(baseRect.getX(), baseRect.getY() + baseRect.getHeight(), baseRect.getWidth(), 0);
        }
        return start;
    }
}
