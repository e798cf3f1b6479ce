package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;

/**
 * An empty-string label content suppresses the label.
 */
public class ElementLabelSpec extends MappedJSONObject {
	//Description of the text content of label. Defaults to the mark value, maybe undefined. Label is suppressed when it is the empty string, large strings may be truncated if isHTML is true they are assumed to be HTML and are sanitized for attack vectors. - Object
	public Object[] content ;
	//Styles for background box layered atop the element style, include style sheet property for initial container. - StyleSpec
	public StyleSpec backgroundStyle ;
	//Styles for line connecting label to origin shape. - StyleSpec
	public StyleSpec lineStyle ;
	// - styleBy - AestheticSpec
	public AestheticSpec color ;
	//negative number interpreted as a polar arc size, a second, positive number interpreted as a box's minimum height in symbol units. If unspecified, or if the box's cross axis is measured in pixels instead semantics of the box's cross dimension. - Object
	public Object lineMinSize ;
	// - modifies - ModifiesSpec
	public ModifiesSpec modifies ;
	// - styleBy - AestheticSpec
	public AestheticSpec visibility ;
	// - styleBy - AestheticSpec
	public AestheticSpec size ;
	//Styles for label text. - StyleSpec
	public StyleSpec style ;
	/**
	 * Content entries may be references or derived values, so both classes are registered for this
	 * field.
	 */
	@Override
	protected void addDynamicTypes(final HashMap<String, String[]> dynamicTypes) {
		dynamicTypes.put("content", new String[]{"com.ibm.vis.spec.ReferenceSpec", "com.ibm.vis.spec.DerivedValueSpec"});
	}
}
