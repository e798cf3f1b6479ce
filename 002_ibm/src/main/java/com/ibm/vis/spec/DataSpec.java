package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * One data set, either inline through rows or derived from a source; type selects how the other
 * members are read.
 */
public class DataSpec extends MappedJSONObject {
	//Unique identifier (optional) - String
	public String id ;
	//Data source Reference Spec - Data
	public ReferenceSpec source ;
	//Output fields. If type is "category", then these are ordinal fields in outside-in nesting order; object containing candidate metadata including key and subtype information - Object
	public DerivedOutputFieldSpec[] output ;
	//Inline data with column ordered by the fields - must be null if type is not inline. 
	public Number[][] rows ;
	//Field descriptors  - Field Spec
	public FieldSpec[] fields ;
	//Experimental field group descriptors for groupings whose range changes with source data. - Derived Function
	public DerivedGroupSpec[] group ;
	//Input fields. If type is "category", then these are measure fields in order of relevance for ordinal fields. For continuous fields, object containing candidate measure semantics and metadata if missing. - Object
	public DerivedInputFieldSpec[] input ;
	//Type of any data pre-processing: inline - data is embedded in this object aggregate - data is pre-binned category - data is binned, but count field @binCount is added unit - Shape files are pre-simplified layer - the source is a via; key fields must be outputs of a recursive layout element unionOfIntersection - the source data sets are unioned and thier groups, the values of the grouping fields or categories of a category source, consist of fields in both sets. subset - the groups or categories of the second source data field overlap the groups or categories of the first source data set parent - the source data set is the parent of the categories of this cubic - one or more of the source data sets includes tabular data in cubic form with cartesian or ROLAP bindings cube -on or more of the source field includes summary data in MOLAP form original - use original data from web map first then resort to a Web Map Pluggin to generate if data has not been already utilized. augmented - use Web Map Pluggin to generate a mark layer json augmenting original data from web map
	public String type ;
}
