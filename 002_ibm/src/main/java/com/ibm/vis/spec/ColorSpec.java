/*
 * Holds a color as numeric fields of a MappedJSONObject; other specs name this class as a dynamic
 * type for their palette and color values.
 */
package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

public class ColorSpec extends MappedJSONObject {
	public Number dSaturation ;
	public Number b ;
	public Number g ;
	public Number r ;
	public Number a ;
	public Number h ;
	public Number dValue ;
	public Number s ;
	public Number v ;
	public Number dLightness ;
	public Number dAlpha ;
	public Number l ;

}
