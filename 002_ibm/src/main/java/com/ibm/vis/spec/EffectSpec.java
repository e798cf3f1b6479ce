package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * A null shadow or glow means that effect is not rendered.
 */
public class EffectSpec extends MappedJSONObject {
	//A shadow effect specification. If omitted, no shadow is rendered. - ShadowSpec
	public ShadowSpec shadow ;
	//A glow effect specification. If omitted, no glow is rendered. - GlowSpec
	public GlowSpec glow ;

}
