/*
 * Describes one chart element: its type, the data reference it draws from, position and component
 * specs, many aesthetic arrays, labels, content, styles, tooltips, layout and clipping options.
 * Two Object array properties, content and description, are listed in the dynamic-type map, so
 * each item can be one of four spec types. GrammarSpec holds an array of these.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class ElementsSpec extends MappedJSONObject {

	private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();

	static
	{
		MappedJSONObject.register("ElementsSpec", ElementsSpec.class);
		initLocalDynamicTypes();
	}

	public String getClassName() {
		return "ElementsSpec";
	}

	private static void initLocalDynamicTypes()
	{
		localDynamicTypes.put("content", new String[] {"ImageSpec", "FieldValueRefSpec", "ArgumentSpec", "StringValueSpec"});
		// description accepts the same four types as content.
		localDynamicTypes.put("description", new String[] {"ImageSpec", "FieldValueRefSpec", "ArgumentSpec", "StringValueSpec"});
	}
	
	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return localDynamicTypes;
	}

	/* Properties */
	public String type = "point";
	public DataRefSpec data;
	public PositionSpec[] position;
	public ComponentSpec[] components;
	public AestheticSpec[] color;
	public AestheticSpec[] size;
	public AestheticSpec[] visibility;
	public AestheticSpec[] dashing;
	public AestheticSpec[] symbol;
	public AestheticSpec[] font;
	public AestheticSpec[] styleBy;
	public ElementLabelSpec[] label;
	public Object[] content;
	public Object[] description;
	public TargetedStyleSpec[] styles;
	public AestheticSpec[] accessibility;
	public AestheticSpec[] meta;
	public TooltipSpec[] tooltip;
	public Number zOrder;
	public String positionModifier;
	public LayoutSpec positioning;
	public String interpolation;
	public AestheticSpec[] offset;
	public String id;
	public String clip;
	/**
	 * Preset to true, unlike clip, which starts null.
	 */
	public Boolean clipBySpan = true;
	public StyleSpec style;
	public StyleSpec symbolStyle;
	public StyleSpec textBackgroundStyle;
	public CustomOptionsSpec customOptions;
	public String interactionType;
	public AestheticSpec[] split;
	
}
