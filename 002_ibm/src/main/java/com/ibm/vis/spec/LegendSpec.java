package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;

/**
 * Legend for one or more aesthetics, referenced rather than redefined, with separate styles for
 * each part.
 */
public class LegendSpec extends MappedJSONObject {
	// - styleBy - AestheticReferenceSpec
	public AestheticReferenceSpec[] aesthetics ;
	//Label styles. Any SVG text and fill style can be included. - StyleSpec
	public StyleSpec labelStyle ;
	//Method selection for legend layout  - String
	public String method ;
	//Style for legend marks. - StyleSpec
	public StyleSpec markStyle ;
	//markStyle property. - StyleSpec
	public StyleSpec itemStyle ;
	//orientation bounds or X/y span. - Object
	public Object location ;
	//Legend title properties for the default - Object
	public Object[] title ;
	//Style for optional legend title. - StyleSpec
	public StyleSpec titleStyle ;
	//Style for the box of each item. - StyleSpec
	public StyleSpec itemBoxStyle ;
	//For the layout (If undefined)  - RADIO, CHECK, DONUT, SELECT: Flow and alignment - horizontal or vertical. All others: Subdomain orientation. If legend has two major ticks drawn across the width (easy to place and interpolate) - String
	public String orientation ;
	//Number of stripes. - Number
	public Number stripes ;
	//Mirror labels if orientation is vertical - Boolean
	public Boolean mirroredLabels ;
	//Box around the items. - StyleSpec
	public StyleSpec boundsStyle ;
	//Legend scale - Scale Spec
	public ScaleSpec scale ;
	//markStyle property. - StyleSpec
	public StyleSpec tickStyle ;
	//markStyle property, defaults to namespace relative to the axis root style. Styles for minor ticks and grid lines can be specified by their own member properties, bar the map). Styles for minor ticks and grid lines can be specified by their own member properties, bar the map). - StyleSpec
	public StyleSpec minorStyle ;
	//Line styles. - StyleSpec
	public StyleSpec lineStyle ;
	/**
	 * Location may be a BoundsSpec and title entries may be references, so both classes are
	 * registered here.
	 */
	@Override
	protected void addDynamicTypes(final HashMap<String, String[]> dynamicTypes) {
		dynamicTypes.put("location", new String[]{"com.ibm.vis.spec.BoundsSpec"});
		dynamicTypes.put("title", new String[]{"com.ibm.vis.spec.ReferenceSpec"});
	}
}
