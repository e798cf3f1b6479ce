/*
 * Plain mutable holder for content layout settings, with no logic or checks.
 */
package com.ibm.vis.engine.internal.grammar.scale;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("")
public class ContentLayoutSpec {

	public ContentLayoutSpec() {
		super();
	}

	public String method;
	/**
	 * Boxed types, so these fields can be null.
	 */
	public Boolean reverse;
	public Number rows;
	public Number columns;
	public String flow;

}
