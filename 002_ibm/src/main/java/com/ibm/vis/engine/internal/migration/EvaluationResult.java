/*
 * Wraps a value produced by evaluating a path expression and answers JSON type questions about it
 * by delegating to BasicFactory.
 */
package com.ibm.vis.engine.internal.migration;

import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Ltd. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n\r\n")
class EvaluationResult
{
	/**
	 * A sentinel for a missing path that callers compare by identity, so a new
	 * EvaluationResult(null) counts as a present null value, not a missing one.
	 */
	public final static EvaluationResult DOES_NOT_EXIST = new EvaluationResult(null);

	private final Object value;

	public EvaluationResult(Object value)
	{
		this.value = value;
	}

	public final Object getValue()
	{
		return value;
	}

	public boolean isArray()
	{
		return BasicFactory.isArray(value);
	}

	public boolean isObject()
	{
		return BasicFactory.isObject(value);
	}

	public boolean isString()
	{
		return BasicFactory.isString(value);
	}

	public boolean isNumber()
	{
		return BasicFactory.isNumber(value);
	}

	public boolean isBoolean()
	{
		return BasicFactory.isBoolean(value);
	}
}
