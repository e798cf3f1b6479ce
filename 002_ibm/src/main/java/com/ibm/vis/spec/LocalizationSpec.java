package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Text direction, mirroring and digit shaping settings.
 */
public class LocalizationSpec extends MappedJSONObject {
	//text direction: - String
	public String baseTextDirection ;
	//Contextual shaping mode for digits and numbers: complex contextual semantics for digits required by some languages. - ContextualShaping
	public ContextualShapingSpec contextualShaping ;
	//If true, flip the layout horizontally for right to left. - Boolean
	public Boolean mirror ;
	//File local replacements for digit 0 primary substitution digits. - NationalShaping
	public NationalShapingSpec nationalShaping ;
}
