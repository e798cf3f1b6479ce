package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * One derived output field; a role ending in "Count" implies binned, categorical handling.
 */
public class DerivedOutputFieldSpec extends MappedJSONObject {
	//measure semantic hint.  Roles that end with "Count" imply categorical/ordinal methods and should have kinds with "Binned".  Also donates candidate range object if the field is omitted from the output. - String
	public String role ;
	//field to overwrite with calculation. If output is a single vector it uses the input field reference when that matches the expected kind and otherwise create s new continuous or categorical field As a temporary  measure,  this will also amend the input specification if there are none for the first output (or reject if different). - Field
	public FieldSpec field ;
	//optional, rather than including in the pipeline  itself, for methods with side effects (like adding to a related data set with bins, binId) or only output side effects (i.e. fraction of points that are contained by a polygon). Often, but not requires, specified together with the method; ignored by most bespoke methods. - Reference Spec
	public ReferenceSpec input ;
	//for method, configures how much to bin when applied before regression or stats, or facets are specified for cartesian source, configures whether fold will use "as" for data or drop data. Also dusing units by fixed width for continuous domain properties: 
	public DerivedParameterSpec parameters ;

}
