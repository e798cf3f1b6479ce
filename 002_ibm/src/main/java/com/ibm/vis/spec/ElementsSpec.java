package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;

/**
 * One mark element; its aesthetic members are arrays so that several may apply at once, and clip
 * binds its geometry to a coordinate system.
 */
public class ElementsSpec extends MappedJSONObject {
	//identifier (optional) - String
	public String id ;
	//Data reference - reference
	public ReferenceSpec data ;
	//Mark type - String
	public String type ;
	//part of the document.  If provided, determines to which coordinates binds the Element's geometry.  Otherwise, the mark is unbound and rendered on the entire Chart cartesian space.  Cannot reference CS that are multi dimensional (polar, ternary) - String
	public String clip ;
	//position handling method that the element will use to handle the scale duplicative position alignment method or spreading adjustments to category or time aggregation.
	//lookup names - String
	public String positionModifier ;
	//position handling method that the element will use to handle overlapping elements whose domains exactly coincide 
	// add adds to a  cumulative offset.  	Used to support layered line charts and pie/donut decomposition with offsets 
	// accionum or stack  - really deprecate as this combination of match and and element color and voloume is better expressed using nest://coordinates.nest - String
	public String interactionType ;
	// - Position Spec
	public PositionSpec[] position ;
	//encoding of the mark's coordinates, usually referencing a aesthetic family but also can encode in color or pattern. 		Discrete domains should be relative to the specified coordinate system. 		For each level of ternary and polar mark grouping the number of entries should contain on entry 		(typically "angle" first followed by "span". - Aesthetic
	public AestheticSpec[] symbol ;
	//component fields for ternary and related mark types. - Components
	public ComponentSpec[] components ;
	//key (- categorical reference) and value for custom mapping to a stroke dash pattern named either key. Specified as value, the value denotes a constant. Transparent. - Aesthetic
	public AestheticSpec[] dashing ;
	// - Aesthetic
	public AestheticSpec[] styleBy ;
	//styling (key or value color) and optional style references for expoort panes.  Exports panes can be generate by a svg resource renderer resource element in a style sheet or by trusted inline source code. Only available with a bound CS. Transparent. - Aesthetic
	public AestheticSpec[] meta ;
	//offsets for multicolored points and areas.     (values are currently radial distance in symbol units).  	Only available with a bound CS.  Transparent. - Aesthetic
	public AestheticSpec[] offset ;
	//scaling of the mark, applied after the position and or symbol are applied, usually based on a numeric field. If size is also receiving input from a parallel mark, it interprets the value or se to a key and receives a size = 0.  Only available within (or based on styles or symbols based on bound CS.  Not animatable. - Aesthetic
	public AestheticSpec[] size ;
	//value, categorical key and optional style references for cartesian and trasnaparent share qualitative decltype: 
	public AestheticSpec[] color ;
	//Styles for individual elements. - StyleSpec
	public StyleSpec style ;
	//Styles for individual symbols. - StyleSpec
	public StyleSpec symbolStyle ;
	//Styles for individual text background container if present.  If label is defined, this styles the whole label content. - StyleSpec
	public StyleSpec textBackgroundStyle ;
	//Visibility aesthetic - key (- categorical reference) and styles for custom mapping to a specific boolean object.  Specified as value. Cartesian only. - Aesthetic
	public AestheticSpec[] visibility ;
	// - Tooltip
	public TooltipSpec[] tooltip ;
	//Description of the text content of labels more useful to users with deburning font.  Label is suppressed when it is the empty string, large strings may be truncated It precedes the content of elementslabels. - Object
	public Object[] content ;
	// - Element Label
	public ElementLabelSpec[] label ;
	// - interpolation - String
	public String interpolation ;
	//layer the build a node link diagram.  Ignored if not within a element tree. - Layout
	public LayoutSpec positioning ;
	//List of meta fields that determine whne and how a follows mark splits is partitioned when it is the target of a match interaction.  List of lookup names, with the relative value preceding the scope for  time dimensions, 				with subordinate sub-addresses ordered first. 
	//Categories don't need a scope when their proportions are advanced together (currently time is assumed to be continuous but that can be relaxed with  
	//some additional lower limit for discrete animation) - Aesthetic
	public AestheticSpec[] split ;
	/**
	 * Content entries may be references or derived values, so both classes are registered for this
	 * field.
	 */
	@Override
	protected void addDynamicTypes(final HashMap<String, String[]> dynamicTypes) {
		dynamicTypes.put("content", new String[]{"com.ibm.vis.spec.ReferenceSpec", "com.ibm.vis.spec.DerivedValueSpec"});
	}
}
