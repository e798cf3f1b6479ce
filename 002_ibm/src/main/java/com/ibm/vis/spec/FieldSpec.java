package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Describes a field; min and max are computed rather than supplied.
 */
public class FieldSpec extends MappedJSONObject {
	//identifier - String
	public String id ;
	//categories of this field - String[]
	public String[] categories ;
	//specified order of categories for this field - Number[]
	public Number[] order ;
	//if range is measured - String
	public String unit ;
	//computed - Number
	public Number max ;
	//optional Display name for field - String
	public String label ;
	//formatting hint, defaults to field kind. - FormatSpec
	public FormatSpec format ;
	//granularity for the source data set that uses the a sub-units of the field - Number
	public Number granularity ;
	//computed - Number
	public Number min ;
	//if true interpret categories as keys for a ROLAP table - Boolean
	public Boolean key ;
}
