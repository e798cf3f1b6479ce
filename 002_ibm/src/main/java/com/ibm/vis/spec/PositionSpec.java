package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * One position channel, given by a field, a derived value or a constant value, with span setting
 * the interval size.
 */
public class PositionSpec extends MappedJSONObject {
	//field reference, typically something we also have stats for.  Draw position aesthetic handles categorical frames and ternary frames (derived from the range of intervals, or interval mean and length) the former defaults coordinates that have one continuous dimensions deifned and name the other. But it can also accommodate  (including enclosing brackets), who are plotted at a few general imense - Reference
	public ReferenceSpec field ;
	// - derivedValue
	public DerivedValueSpec derivedValue ;
	//size of the interval for inline [mean, vairance] pairs. - Number
	public Number span ;
	//value for constant aesthetic or override value for a specific key. If the spec includes an interval, it plots mathematical tree locations or names that also makes sense to write as parallel arrays of means and variances whie letting those variable binds manage the order of expansions. But it shouldn't include features for the training points (they could live in the propagation context, and mathematical if (treated as models, the proper approac) likely is not a combination of several basis functions with aesthetically pleasing coefficients, but that's worth exploring when we refactor tests. - Object
	public Object value ;
	//generate inclusive field definitions on import and add custom range on coordinate system - Boolean
	public Boolean includeInRange ;
}
