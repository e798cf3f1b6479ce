package com.ibm.vis.spec;

import com.ibm.vis.engine.internal.nativeImpl.MappedJSONObject;

/**
 * A path or index reference; a leading slash resolves from the document root, otherwise from the
 * current container.
 */
public class ReferenceSpec extends MappedJSONObject {
	//reference to data entry - index, array path, localized locution  $ argument(if the argument is a String or array, it's interpreted as an array path, otherwise it's an index). Defaults to the current level. May be local to the container or based on the document root (preceded by / similar to XPath) - String
	public String $ref ;
}
