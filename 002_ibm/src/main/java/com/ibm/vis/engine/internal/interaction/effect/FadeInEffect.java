/*
 * Installs a style animation on each target node, built with InterpolatorFactory from
 * makeFadingKeyFrames.
 */
package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.vis.engine.internal.interaction.interpolation.InterpolatorFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.internal.SceneNodeImpl;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n"
        + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n"
        + "(C) Copyright IBM Corp. 2011,2014\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n")
public class FadeInEffect extends Effect {
    public FadeInEffect(int duration, int target) {
        super(duration);
        setTarget(target);
    }

    public void install(EffectBuilder buildResult) {
        super.install(buildResult);
        // Differs from FadeOutEffect only in the four values given to makeFadingKeyFrames: 0.0,
        // 0.0, 1.0, 1.0 here.
        for (String id : targetIDs) {
            SceneNodeImpl p = (SceneNodeImpl) buildResult.sceneTree.findNode(id);
            buildResult.addAnimatedStyle(p, InterpolatorFactory.getStyleInterpolator(this, 0.0, 1.0, makeFadingKeyFrames(p, 0.0, 0.0, 1.0, 1.0)));
        }
    }
}
