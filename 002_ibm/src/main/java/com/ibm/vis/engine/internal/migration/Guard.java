/*
 * Evaluates a tree of conditions against a JSON tree. Each guard can test a path expression for
 * existence, JSON type and an expected value, and can combine nested guards. parse builds the tree
 * recursively from entries with the keys expression, value, type, logic and guard. execute runs
 * each guard in a fresh child of the caller's context, so anything written there stays out of the
 * caller's maps. When an expression is present, every position reached through next is tested, and
 * the results are combined as any-of under or and all-of otherwise.
 */
package com.ibm.vis.engine.internal.migration;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Ltd. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n\r\n")
public class Guard
{
	private static final String NOT = "not";
	private static final String OR = "or";
	private static final String T_STRING = "string";
	private static final String T_OBJECT = "object";
	private static final String T_ARRAY = "array";
	private static final String T_NUMBER = "number";
	private static final String T_BOOLEAN = "boolean";
	private final PathExpression expression;
	private final boolean hasValue;
	private final Object value;
	private final String type;
	private final String logic;
	private final List<Guard> guards;

	public Guard(String expression, boolean hasValue, Object value, String type, String logic, List<Guard> guards)
	{
		this.expression = expression != null ? new PathExpression(expression) : null;
		this.hasValue = hasValue;
		this.value = value;
		this.type = type;
		this.logic = logic;
		this.guards = guards;
	}

	public boolean execute(EvaluationContext context)
	{
		EvaluationContext guardContext = new EvaluationContext(context.getContext(), context);
		boolean result = doExecute(guardContext);
		// Negation comes after combining, so a guard with logic not combines its positions and
		// child guards with and-logic and then inverts the result.
		if (NOT.equals(logic))
		{
			result = !result;
		}
		return result;
	}

	private boolean doExecute(EvaluationContext context)
	{
		if (expression != null)
		{
			// The first position is tested before next is called. At each position both the
			// expression check and all child guards must pass.
			do
			{
				boolean result = executeExpression(context) && executeChildGuards(context);
				if (OR.equals(logic))
				{
					if (result)
					{
						return true;
					}
				}
				else
				{
					if (!result)
					{
						return false;
					}
				}
			}
			while (expression.next(context));
			// This is reached only after every position was tried: under or none passed, giving
			// false, and otherwise all passed, giving true.
			return !OR.equals(logic);
		}
		else
		{
			return executeChildGuards(context);
		}
	}

	/**
	 * An absent child list passes. An empty list gives true under and-logic but false under or,
	 * because no child can succeed.
	 */
	private boolean executeChildGuards(EvaluationContext context)
	{
		if (guards != null)
		{
			for (final Guard guard : guards)
			{
				boolean guardResult = guard.execute(context);
				if (OR.equals(logic))
				{
					if (guardResult)
					{
						return true;
					}
				}
				else
				{
					if (!guardResult)
					{
						return false;
					}
				}
			}
			return !OR.equals(logic);
		}
		else
		{
			return true;
		}
	}

	private boolean executeExpression(EvaluationContext context)
	{
		EvaluationResult result = expression.evaluate(context);
		// A missing result skips the type check and leaves the decision to the existence rules
		// below. An unrecognised type string leaves typeMatch true, so it accepts any type.
		if (type != null && result != EvaluationResult.DOES_NOT_EXIST)
		{
			boolean typeMatch = true;
			if (T_STRING.equals(type))
			{
				typeMatch = result.isString();
			}
			else if (T_OBJECT.equals(type))
			{
				typeMatch = result.isObject();
			}
			else if (T_ARRAY.equals(type))
			{
				typeMatch = result.isArray();
			}
			else if (T_NUMBER.equals(type))
			{
				typeMatch = result.isNumber();
			}
			else if (T_BOOLEAN.equals(type))
			{
				typeMatch = result.isBoolean();
			}
			if (!typeMatch)
			{
				return false;
			}
		}
		// Without a value key, the guard only asks whether the path exists.
		if (!hasValue)
		{
			return result != EvaluationResult.DOES_NOT_EXIST;
		}
		else if (result == EvaluationResult.DOES_NOT_EXIST)
		{
			return false;
		}
		else
		{
			// The expected value may be a $ variable reference resolved through the context chain.
			// Each comparison then needs matching JSON types, for example an expected 2 matches a
			// result of 2.0 because numbers are compared as doubles.
			Object guardValue = context.getResolvedValue(value);
			if (BasicFactory.isString(guardValue))
			{
				return result.isString() && ((String)guardValue).equals(result.getValue());
			}
			else if (BasicFactory.isNumber(guardValue))
			{
				return result.isNumber()
						&& ((Number)guardValue).doubleValue() == ((Number)result.getValue()).doubleValue();
			}
			else if (BasicFactory.isBoolean(guardValue))
			{
				return result.isBoolean()
						&& ((Boolean)guardValue).booleanValue() == ((Boolean)result.getValue()).booleanValue();
			}
			else if (BasicFactory.isArray(guardValue))
			{
				return result.isArray() && BasicFactory.isEqual((JSONArray)guardValue, (JSONArray)result.getValue());
			}
			else if (BasicFactory.isObject(guardValue))
			{
				return result.isObject() && BasicFactory.isEqual((JSONObject)guardValue, (JSONObject)result.getValue());
			}
			else
			{
				// Any other expected value, including null, matches only the identical object, so
				// an expected null matches a present null result.
				return guardValue == result.getValue();
			}
		}
	}

	static List<Guard> parse(JSONArray guards)
	{
		// A missing guard array gives an empty list, which is where the recursion stops for leaf
		// guards.
		int size = guards == null ? 0 : BasicFactory.size(guards);
		final List<Guard> result = new ArrayList<Guard>(size);
		for (int i = 0; i < size; i++)
		{
			JSONObject guard = (JSONObject)BasicFactory.getArrayItem(guards, i);
			// hasValue comes from containsKey, so an explicit null value differs from having no
			// value key.
			result.add(new Guard((String)BasicFactory.getItem(guard, "expression"), BasicFactory.containsKey(guard,
					"value"), BasicFactory.getItem(guard, "value"),
					(String)BasicFactory.getItem(guard, "type"), (String)BasicFactory.getItem(guard, "logic"), parse((JSONArray)BasicFactory
							.getItem(guard, "guard"))));
		}
		return result;
	}
}
