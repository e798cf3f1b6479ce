/*
 * Top-level grammar: an array of element specs plus coordinates, style, facet and bounds. It has
 * three presets: axesOverflow false, labelCollisionMethod limited, and axisPadding true.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.Map;

public class GrammarSpec extends MappedJSONObject {

	static
	{
		// Registered on first use of the class, like the other specs here.
		MappedJSONObject.register("GrammarSpec", GrammarSpec.class);
	}

	public String getClassName() {
		return "GrammarSpec";
	}

	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return null;
	}

	/* Properties */
	public ElementsSpec[] elements;
	public CoordinatesSpec coordinates;
	public StyleSpec style;
	public FacetSpec facet;
	public BoundsSpec bounds;
	public Boolean axesOverflow = false;
	public String labelCollisionMethod = "limited";
	public Boolean axisPadding = true;
}
