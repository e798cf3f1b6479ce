package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;

/**
 * Scale options: reverse flips the range order and spans add explicit bin breaks.
 */
public class ScaleSpec extends MappedJSONObject {
	// - Category Structure
	public CategoryStructureSpec categoryStructure ;
	//if true, set the range to the data source location. - Boolean
	public Boolean local ;
	//explicit breaks between bins, splitting the dataset into upper and lower domains. - Span
	public SpanSpec[] spans ;
	//if true, reverse the range ordering of the scale, i.e. place region 26 to react instead of  - Boolean
	public Boolean reverse ;
	//scale and categorical domain padding expressed as geometric allocations. - Object
	public Object padding ;
	/**
	 * Padding is declared as Object; registering PaddingSpec lets it be read as per-side padding.
	 */
	@Override
	protected void addDynamicTypes(final HashMap<String, String[]> dynamicTypes) {
		dynamicTypes.put("padding", new String[]{"com.ibm.vis.spec.PaddingSpec"});
	}
}
