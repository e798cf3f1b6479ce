package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;

/**
 * Controls how categorical bins are nested, sized and spaced along a scale.
 */
public class CategoryStructureSpec extends MappedJSONObject {
	//if true, nest the bins from each ordinal key field (from the outside in). - Boolean
	public Boolean nest ;
	//gap between bins. - Object
	public Object gap ;
	//where to place the categories when a gap is specified. - String
	public String align ;
	//size of each bin, measured in editor padding units (defaults to 1 unless the renderer wants to optimize a fractional padding to eliminate overlap). - Object
	public Object width ;
	/**
	 * Width and gap are declared as Object; registering PreferredSizeSpec lets either be read as a
	 * structured size.
	 */
	@Override
	protected void addDynamicTypes(final HashMap<String, String[]> dynamicTypes) {
		dynamicTypes.put("width", new String[]{"com.ibm.vis.spec.PreferredSizeSpec"});
		dynamicTypes.put("gap", new String[]{"com.ibm.vis.spec.PreferredSizeSpec"});
	}
}
