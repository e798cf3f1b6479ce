/*
 * Defines the callbacks that report when a change effect begins and when it ends, each given the
 * ChangeEffect involved.
 */
package com.ibm.vis.engine.internal.interaction.effect;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.interaction.ChangeEffect;

/**
 * @deprecated Use {@link com.ibm.vis.interaction.RaveListener} with {@link com.ibm.vis.interaction.ChangeEffects} instead.
 * 
 */
@Deprecated
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Vendor 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public interface ChangeEffectListener {

    /**
     * Invoked by the compat wrapper when an event's group is EffectStartEvent, with the event
     * source cast to ChangeEffect.
     */
    void onEffectStart(ChangeEffect effect);

    /**
     * Invoked by the wrapper for events whose group is EffectEndEvent; no other group reaches
     * either method through it.
     */
    void onEffectEnd(ChangeEffect effect);

}
