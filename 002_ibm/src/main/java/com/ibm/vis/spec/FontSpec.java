package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * CSS-style font settings; size may be a string or a number of pixels.
 */
public class FontSpec extends MappedJSONObject {
	//CSS font-style with default value of "normal". Supported list is variable by font involved. - String
	public String style ;
	//Structure containing the font name - String
	public String family ;
	//CSS point size string or number in pixels. - Object
	public Object size ;
	//CSS font-weight with default value of "normal". Supported values are variable by font involved. - String
	public String weight ;
}
