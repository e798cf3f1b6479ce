package com.ibm.vis.interaction.internal;

/**
 * Interface representing an interactivity method.
 */
public interface InteractivityMethod {
    /**
     * This is the key used for the registry; see the InteractivityType constants.
     */
    public int getType();
    /**
     * The argument says whether the scene structure changed, rather than only its appearance.
     */
    public void sceneChanged(boolean structureChanged);
}
