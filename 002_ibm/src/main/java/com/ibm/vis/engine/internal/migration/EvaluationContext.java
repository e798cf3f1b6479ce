/*
 * Holds the JSON tree being evaluated, with its own variables and properties, and links to an
 * optional parent context. Variable and property lookups check this context's own map first and
 * then walk up the parent chain, so a child sees what its ancestors define and can shadow it.
 * getResolvedValue turns strings that start with $ into variable lookups.
 */
package com.ibm.vis.engine.internal.migration;

import com.ibm.json.java.JSONArtifact;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.HashMap;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Ltd. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n\r\n")
public class EvaluationContext
{
	private final Map<String, Object> variables = new HashMap<String, Object>();
	private final Map<Object, Object> properties = new HashMap<Object, Object>();
	private final JSONArtifact context;
	private final EvaluationContext parent;

	EvaluationContext(JSONArtifact context, EvaluationContext parent)
	{
		this.context = context;
		this.parent = parent;
	}

	public EvaluationContext getParent()
	{
		return parent;
	}

	/**
	 * Clears only this context's own maps, so values held by parent contexts stay visible through
	 * the lookups.
	 */
	void reset()
	{
		variables.clear();
		properties.clear();
	}

	public final JSONArtifact getContext()
	{
		return context;
	}

	final Map<String, Object> getVariables()
	{
		return variables;
	}

	final Map<Object, Object> getProperties()
	{
		return properties;
	}

	/**
	 * Uses containsKey rather than a null test, so a name set to null here hides a non-null value
	 * of that name in a parent.
	 */
	public final Object getVariable(String name)
	{
		Object result = null;
		if (variables.containsKey(name))
		{
			result = variables.get(name);
		}
		else if (parent != null)
		{
			result = parent.getVariable(name);
		}
		return result;
	}

	public final Object getProperty(Object name)
	{
		Object result = null;
		if (properties.containsKey(name))
		{
			result = properties.get(name);
		}
		else if (parent != null)
		{
			result = parent.getProperty(name);
		}
		return result;
	}

	/**
	 * Example: "$x" gives variable x, or null if no context in the chain defines it. A string of
	 * backslash, $ and x gives "$x" with the backslash dropped. Any other value comes back
	 * unchanged.
	 */
	public Object getResolvedValue(Object value)
	{
		Object result = value;
		if (BasicFactory.isString(value))
		{
			String stringValue = (String)value;
			if (stringValue.startsWith("$"))
			{
				result = getVariable(stringValue.substring(1));
			}
			else if (stringValue.startsWith("\\$"))
			{
				result = stringValue.substring(1);
			}
		}
		return result;
	}
}
