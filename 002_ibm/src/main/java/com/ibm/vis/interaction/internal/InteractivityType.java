/*
 * Distinct integer codes for pan-zoom, viewport-zoom and map pan-zoom interaction types.
 */
package com.ibm.vis.interaction.internal;

public class InteractivityType {
    public static final int PANZOOM = 1000;

    public static final int VIEWPORTZOOM = 1001;

    public static final int MAPPANZOOM = 1002;

}
