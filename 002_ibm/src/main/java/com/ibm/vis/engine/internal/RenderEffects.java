/*
 * Groups an optional glow and an optional shadow as one shape property built from an EffectSpec.
 */
package com.ibm.vis.engine.internal;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.scenetree.provisional.ShapeProperty;
import com.ibm.vis.spec.internal.EffectSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2013,2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class RenderEffects implements ShapeProperty {
	private RenderEffect glow;
	private RenderEffect shadow;

	public RenderEffects(RenderEffect glow, RenderEffect shadow) {
		this.glow = glow;
		this.shadow = shadow;
	}
	
	/**
	 * Returns null when the spec is null or sets neither effect. Otherwise one of the two effects
	 * may still be null, because each factory returns null for its missing spec.
	 */
	public static RenderEffects makeFromStyle(EffectSpec effectSpec) {
		if (effectSpec != null && (effectSpec.glow != null || effectSpec.shadow != null)) {
			RenderEffect glow = RenderEffect.makeGlowFromStyle(effectSpec.glow);
			RenderEffect shadow = RenderEffect.makeShadowFromStyle(effectSpec.shadow);
			return new RenderEffects(glow, shadow);
		} else {
			return null;
		}
	}

	public final RenderEffect getGlow() {
		return glow;
	}

	public final RenderEffect getShadow() {
		return shadow;
	}

}
