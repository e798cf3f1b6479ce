/*
 * Maps SceneNodeType values to and from string names, and tests whether a type is in the axis,
 * legend or text group. The static initializer fills both directions once: an array indexed by
 * enum ordinal and a HashMap keyed by name. All 19 constants are registered. A constant added to
 * the enum without a register call gets a null name from toString and can't be found by
 * fromString.
 */
package com.ibm.vis.scenetree.provisional;

import java.util.HashMap;
import java.util.Map;

public final class SceneNodeTypeUtil {
	private static String[] type2str;
	private static Map<String, SceneNodeType> str2type;
	
	static {		
		SceneNodeType[] values = SceneNodeType.values();
		type2str = new String[values.length];
		// A capacity equal to the number of constants and a load factor of 1.0 let all entries fit
		// without a rehash.
		str2type = new HashMap<String, SceneNodeType>(values.length, 1.0f);
		
		register(SceneNodeType.AXIS, "axis");
		register(SceneNodeType.AXIS_LABEL, "axis-label");
		register(SceneNodeType.AXIS_MARK, "axis-mark");
		register(SceneNodeType.AXIS_MINOR, "axis-minor");
		register(SceneNodeType.AXIS_BACK, "axis-back");
		
		register(SceneNodeType.LEGEND, "legend");
		register(SceneNodeType.LEGEND_CONTENT, "legendContent");
		register(SceneNodeType.LEGEND_ENTRY, "legendEntry");
		
		// Text
	    register(SceneNodeType.TEXT, "text");
	    register(SceneNodeType.MULTI_TEXT, "multitext");
	    register(SceneNodeType.MULTI_TEXT_LINE, "linetext");
	    
	    // Other
	    register(SceneNodeType.HIGHLIGHT, "highlight");
	    register(SceneNodeType.IMAGE_HIGHLIGHT, "imageHighlight");
	    register(SceneNodeType.TITLE, "title");
	    register(SceneNodeType.ELEMENT, "element");
	    register(SceneNodeType.FACET, "facet");
	    register(SceneNodeType.SCHEMA, "schema");  
	    register(SceneNodeType.ROOT, "root");  
	    register(SceneNodeType.SCENE, "scene");  
	} 

	/**
	 * If a name is registered twice, the later type replaces the earlier one in the map, and
	 * fromString can no longer reach the earlier type.
	 */
	private static void register(SceneNodeType type, String name) {
		type2str[type.ordinal()] = name;
		str2type.put(name, type);
	}
	
	public static SceneNodeType fromString(String str) {
		// Names are case-sensitive. An unknown name, such as "Axis", or null returns null.
		return str2type.get(str);
	}
	
    public static String toString(SceneNodeType type) {
        // A null type throws NullPointerException when ordinal() is called.
        return type2str[type.ordinal()];
    }
    
    public static boolean isAxis(SceneNodeType type) {
		return type == SceneNodeType.AXIS || type == SceneNodeType.AXIS_LABEL || type == SceneNodeType.AXIS_MARK || type == SceneNodeType.AXIS_MINOR || type == SceneNodeType.AXIS_BACK;
	}
	
	public static boolean isLegend(SceneNodeType type) {
		return type == SceneNodeType.LEGEND || type == SceneNodeType.LEGEND_ENTRY || type == SceneNodeType.LEGEND_CONTENT;
	}
	
	public static boolean isText(SceneNodeType type) {
		return type == SceneNodeType.TEXT || type == SceneNodeType.MULTI_TEXT || type == SceneNodeType.MULTI_TEXT_LINE;
	}
}
