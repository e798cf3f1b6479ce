/*
 * Declares one operation that turns a value produced during evaluation into another value, given
 * the evaluation context, and may fail with an EngineException.
 */
package com.ibm.vis.engine.internal.migration;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.internal.EngineException;

@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Ltd. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n\r\n")
public interface Converter
{
	/**
	 * Through the context an implementation can read variables and properties, and both lookups
	 * fall back to parent contexts.
	 */
	public Object convert(EvaluationContext context, Object expressionResult) throws EngineException;
}
