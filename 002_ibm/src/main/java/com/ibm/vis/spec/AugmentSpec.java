package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

import java.util.HashMap;

/**
 * Combines geometry from a source with a target data set, matching rows through the source and
 * data keys.
 */
public class AugmentSpec extends MappedJSONObject {
	//field id to source geometry. The source data for this input can be Shapefile, GeoJSON or WKT. In the case of Shapefile, multiple valued fields has to be provided to refer all shapefile artifacts (at the minimum - .shp, .shx, .dbf) - string
	public String[] sourceKeys ;
	//reference to field or resource that contains geometry - object
	public Object source ;
	//field id to reference onto base data set. The source data for this input can be Shapefile, GeoJSON or WKT. In the case of Shapefile, multiple valued fields has to be provided to refer all shapefile artifacts (at the minimum - .shp, .shx, .dbf). - field
	public FieldSpec[] sourceFields ;
	//Distance used by the thinning algorithm to determine which export panes to omit - number
	public Number thinningDistanceFraction ;
	//target data set to receive augmented values - reference
	public ReferenceSpec target ;
	//method for combining source and data set. - string
	public String method ;
	//ordered list of sequence fields and key fields. Sequences can only exist on continuous axis and there must be as many key fields as a fields category cardinality. - reference
	public ReferenceSpec[] dataKeys ;
	/**
	 * The source field is declared as Object, so this registers ReferenceSpec as the type it may
	 * be read as.
	 */
	@Override
	protected void addDynamicTypes(final HashMap<String, String[]> dynamicTypes) {
		dynamicTypes.put("source", new String[]{"com.ibm.vis.spec.ReferenceSpec"});
	}
}
