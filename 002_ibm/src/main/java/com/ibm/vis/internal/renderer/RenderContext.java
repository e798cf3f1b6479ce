/*
 * Integer constants shared across the renderer. The base text direction values are what
 * Renderer.render derives from the localization's "ltr" or "rtl" setting, and the shadow pass
 * values decide what NodeRenderer draws in each pass.
 */
package com.ibm.vis.internal.renderer;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright({ ""
        + "\r\n"
        + "\r\n"
        + "Licensed Materials - Property of IBM\r\n"
        + "\r\n"
        + "IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n"
        + "\r\n"
        + "(C) Copyright IBM Corp. 2014\r\n"
        + "\r\n"
        + "US Government Users Restricted Rights - Use, duplication or\r\n"
        + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"
        + "\r\n"
        + "" })
public final class RenderContext {
    public static final int BASE_TEXT_DIRECTION_DEFAULT = 0;
    public static final int BASE_TEXT_DIRECTION_LTR = 1;
    public static final int BASE_TEXT_DIRECTION_RTL = 2;

    // Without shadows a single DEFAULT pass runs; if any node in the tree has a shadow,
    // Renderer.render runs PREPASS and then POSTPASS over the whole tree.
    public static final int SHADOW_DEFAULT = 0;
    public static final int SHADOW_PREPASS = 1;
    public static final int SHADOW_POSTPASS = 2;
}
