package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Transforms are applied in array order; an empty dimensions array means there is no implicit
 * coordinate system.
 */
public class CoordinatesSpec extends MappedJSONObject {
	//Coordinate system transforms, in order of type(compose) - Transform Spec
	public TransformSpec[] transforms ;
	//Styles for the aspatial background. 
	public StyleSpec style ;
	//Coordinate system dimension defaults.   If length is zero, there is no  implicit coordinate system. Otherwise this specifies both the position dimensions and the temporal dimensions, ordered by priority. The modeler can put scales after each dimension to override positions, and modifies the align and pack properties to supersede the temporal dimensions. which start with fold then pack/align. - Dimension Spec
	public DimensionSpec[] dimensions ;

}
