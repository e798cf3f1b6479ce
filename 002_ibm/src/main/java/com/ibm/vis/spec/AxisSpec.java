package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;

/**
 * Every style member is optional; a null member is left for the caller to fill from defaults.
 */
public class AxisSpec extends MappedJSONObject {
	//style and styleSheetReferences will default to the baseline style set, "axis" for axis root, "axis.label", "axis.displayUnit" for title, "axis.multiple" for line and tick styles. The "axis.multiple" namespace defines variants that can be referenced by index in the tick and line style properties. - StyleSpec
	public StyleSpec lineStyle ;
	//style for tick marks. - StyleSpec
	public StyleSpec tickStyle ;
	// - Preferred Size Spec
	public PreferredSizeSpec preferredSize ;
	//controls the axis title's content and optional display units. If value is a string, it is used as the explicit axis title text, so display units won't be appended to the title. If it is an array, it is interpreted as a content specification and if that includes a displayUnit it will be appended to the generated axis title. If the user doesn't include a content specification, the value defaults to the datatype's display name. - Object
	public Object[] title ;
	//style for title text, including display units in non-decileoctavedecade cases. Styles for the title background box can be specified by the style sheet property. - StyleSpec
	public StyleSpec titleStyle ;
	//style for background of title and corner boxes layered atop the labels, include style sheet property for initial container. - StyleSpec
	public StyleSpec boxStyle ;
	//style for major tick marks along the axis inside the chart bounds; defaults to namespace relative to the axis root style or the CHART_DEFAULT_STYLE. Styles for minor ticks and grid lines can be specified by their own member properties, but also by including a style sheet property that points to a namespace with subnodes within the place for "line" and "tick" including "major", "minor", and "grid" children. - StyleSpec
	public StyleSpec markStyle ;
	//style for major gridlines, inherits from makeStyle by default. - StyleSpec
	public StyleSpec gridStyle ;
	//if true, place this axis at the opposite edge of the edited element coordinates. Defaults by chart type and coordinate system. - Boolean
	public Boolean opposite ;
	//Cartesian grid method (optional) - String
	public String method ;
	//layout hint that the label grouping is semantically important enough to render a tick in the area of the plot cross that routinely groups labels. Defaults by scale and axis type. If true, extra line ticks are rendered at the midpoints. - Boolean
	public Boolean segmented ;
	//style for minor tick marks along the axis inside the chart bounds; defaults to namespace relative to the axis root style or the CHART_DEFAULT_STYLE. Styles for minor ticks and grid lines can be specified by their own member properties, but also by including a style sheet property that points to a namespace with subnodes within the place for "line" and "tick" including "major", "minor", and "grid" children. - StyleSpec
	public StyleSpec minorStyle ;
	//if false, hide the axis. - Boolean
	public Boolean visible ;
	/**
	 * The title array is typed Object, so registering ReferenceSpec lets its entries be read as
	 * references as well as strings.
	 */
	@Override
	protected void addDynamicTypes(final HashMap<String, String[]> dynamicTypes) {
		dynamicTypes.put("title", new String[]{"com.ibm.vis.spec.ReferenceSpec"});
	}
}
