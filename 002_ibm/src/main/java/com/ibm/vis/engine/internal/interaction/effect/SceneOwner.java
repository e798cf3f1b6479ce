/*
 * Callbacks through which EffectBuilder and EffectRunnable reach their host: running a runnable,
 * reporting scene changes, checking for interruption, and getting the DirtyNodeManager.
 */
package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n" + "\r\n" + "Licensed Materials - Property of IBM\r\n" + "\r\n"
        + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + "\r\n"
        + "(C) Copyright IBM Corp. 2011,2014\r\n" + "\r\n" + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + "\r\n")
public interface SceneOwner {
    /**
     * Type codes for sceneEffectsChanged; EffectBuilder sends SCENE_CHANGED after uninstalling and
     * ANIMATION_STEP after each step.
     */
    public static final int SCENE_CHANGED = 0;
    public static final int ANIMATION_STEP = 1;
    public static final int SHOW_HIGHLIGHTS = 2;

    void execute(EffectRunnable r);

    void sceneEffectsChanged(int type);

    /**
     * EffectRunnable checks this before each step; true ends the run.
     */
    boolean isInterrupted();

    /**
     * EffectRunnable.begin tolerates a null result here.
     */
    DirtyNodeManager getDirtyNodeManager();
}
