package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Style for leaf nodes plus one style for each internal level.
 */
public class LevelStyleSpec extends MappedJSONObject {
	//default leaf node style. - Style
	public StyleSpec leaf ;
	//default internal node style. - Style
	public StyleSpec[] internal ;
}
