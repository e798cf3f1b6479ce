/*
 * Describes a label on an element: font, color, size and visibility aesthetics, content pieces,
 * background, text and line styles, a modifies spec and a minimum line size.
 */
package com.ibm.vis.spec.internal;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;
import java.util.Map;

public class ElementLabelSpec extends MappedJSONObject {

	private static Map<String, String[]> localDynamicTypes = new HashMap<String, String[]>();

	static
	{
		MappedJSONObject.register("ElementLabelSpec", ElementLabelSpec.class);
		initLocalDynamicTypes();
	}

	public String getClassName() {
		return "ElementLabelSpec";
	}

	private static void initLocalDynamicTypes()
	{
		// Each content entry may be an image, a field value reference, an argument or a string
		// value spec; ElementsSpec allows the same four.
		localDynamicTypes.put("content", new String[] {"ImageSpec", "FieldValueRefSpec", "ArgumentSpec", "StringValueSpec"});
	}
	
	protected Map<String, String[]> getSpecClassDynamicTypes() {
		return localDynamicTypes;
	}

	/* Properties */
	public AestheticSpec font;
	public AestheticSpec color;
	public AestheticSpec size;
	public AestheticSpec visibility;
	public Object[] content;
	public StyleSpec backgroundStyle;
	public StyleSpec style;
	public ModifiesSpec modifies;
	public Object lineMinSize;
	public StyleSpec lineStyle;
	
}
