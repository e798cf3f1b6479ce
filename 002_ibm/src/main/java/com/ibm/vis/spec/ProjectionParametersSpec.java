package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * A projection named together with its standard longitude.
 */
public class ProjectionParametersSpec extends MappedJSONObject {
	//standard Longitude for projection centered on the map. - Number
	public Number standardLongitude ;
	//Name for the map/projection pair. - String
	public String name ;

}
