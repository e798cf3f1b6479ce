/*
 * Holds a current integer position and an end position as package-visible fields that are set by
 * the constructor.
 */
package com.ibm.vis.engine.internal.migration;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Ltd. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n\r\n")
class ArrayRange
{
	/**
	 * Neither field is final, so code in this package can move the position after construction.
	 */
	int current;
	int end;
	public ArrayRange(int current, int end)
	{
		this.end = end;
		this.current = current;
	}
}
