package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * Padding per side, in pixels, around the preferred size of a zone.
 */
public class PaddingSpec extends MappedJSONObject {
	//Number of pixels of padding to put around the preferred size of this zone along the bottom border. - Object
	public Object bottom ;
	//Number of pixels of padding to put around the preferred size of this zone along the right border. - Object
	public Object right ;
	//Number of pixels of padding to put around the preferred size of this zone along the left border. - Object
	public Object left ;
	//Number of pixels of padding to put around the preferred size of this zone along the top border. - Object
	public Object top ;

}
