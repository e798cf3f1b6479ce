package com.ibm.vis.engine.internal.migration;

import static com.ibm.vis.engine.internal.nativeImpl.BasicFactory.containsKey;
import static com.ibm.vis.engine.internal.nativeImpl.BasicFactory.createJSONArray;
import static com.ibm.vis.engine.internal.nativeImpl.BasicFactory.createJSONObject;
import static com.ibm.vis.engine.internal.nativeImpl.BasicFactory.deepClone;
import static com.ibm.vis.engine.internal.nativeImpl.BasicFactory.getItem;
import static com.ibm.vis.engine.internal.nativeImpl.BasicFactory.isArray;
import static com.ibm.vis.engine.internal.nativeImpl.BasicFactory.isObject;
import static com.ibm.vis.engine.internal.nativeImpl.BasicFactory.isString;
import static com.ibm.vis.engine.internal.nativeImpl.BasicFactory.size;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class maps some consecutive items of a source {@link JSONArtifact}
 * to target locations, deletes a source entry or copies a source entry to several locations.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme Vendor\r\n\r\nAcme Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Vendor 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Vendor.\r\n\r\n")
public class Mapping {

	/** The move method. */
	private static final String MOVE = "move";
	
	/** The copy method. */
	private static final String COPY = "copy";
	
	/** The delete method. */
	private static final String DELETE = "delete";
	
	/** The concat method. */
	private static final String CONCAT = "concat";
	
	/** The init method. */
	private static final String INIT = "init";
	
	/** The set method. */
	private static final String SET = "set";
	
	/** The method. May be <code>move</code>, <code>copy</code>, <code>concat</code>, <code>delete</code>, <code>init</code>, <code>set</code>. Default is <code>set</code>*/
	private final String method;
	
	/** The variables. May be <code>null</code>. */
	private final Map<String, PathExpression> variables;

	/** The context. May be <code>null</code> if no parent context is used. */
	private final PathExpression[] contextExpressions;
	
	/** The source expression. May be <code>null</code> if source is ignored. */
	private final PathExpression sourceExpression;
	
	/** The target expression. May be <code>null</code> if target is ignored. */
	private final PathExpression targetExpression;
	
	/** The guards of the mapping. May be <code>null</code>. */
	private final List<Guard> guards;
	
	/** The sub-mappings of the mapping. May be <code>null</code>. */
	private final List<Mapping> mappings;
	
	/** The alternative sub-mappings of the mapping. May be <code>null</code>. */
	private final List<Mapping> elseMappings;

	/** Determines if a <code>value</code> is defined in the mapping.*/
	private final boolean hasValue;
	
	/** The <code>value</code> of the mapping. */
	private final Object value;

	/** The reference of the strategy to apply. May be <code>null</code>. */
	private final StrategyReference strategyRef;
	
	/** The reference of the converter to apply. May be <code>null</code>. */
	private final ConverterReference converterRef;
	
	/**
	 * Constructs a <code>Mapping</code> for the specified arguments.
	 * 
	 * @param contextPaths The mapping context of this mapping. May be <code>null</code>.
	 * @param strategyRef The reference of the strategy to apply. May be <code>null</code>.
	 * @param converterRef The reference of the converter to apply. May be <code>null</code>.
	 * @param source The source expression.  May be <code>null</code> if source is ignored.
	 * @param target The target expression. May be <code>null</code> if target is ignored.
	 * @param method The method of execution of the mapping. May be <code>move</code>, <code>copy</code>, <code>concat</code>, <code>delete</code>, <code>init</code>, <code>set</code>.
	 * @param variableDefinitions The variable definitions. May be <code>null</code>.
	 * @param mappings The sub-mappings of the mapping. May be <code>null</code>.
	 * @param elseMappings The alternative sub-mappings of the mapping. May be <code>null</code>.
	 * @param guards The guards of the mapping. May be <code>null</code>.
	 * @param hasValue Determines if a <code>value</code> is defined in the mapping.
	 * @param value The <code>value</code> of the mapping.
	 */
	public Mapping(final String[] contextPaths, final StrategyReference strategyRef, final ConverterReference converterRef, 
			final String source, final String target, 
			final String method, final JSONObject variableDefinitions, 
			final List<Mapping> mappings,
			final List<Mapping> elseMappings,
			final List<Guard> guards, final boolean hasValue, Object value) {
		this.strategyRef = strategyRef;
		this.converterRef = converterRef;
		this.sourceExpression = source != null ? new PathExpression(source) : null;
		this.mappings = mappings;
		this.elseMappings = elseMappings;
		this.guards = guards;
		this.hasValue = hasValue;
		this.value = value;
		if (method != null) {
			this.method = method;
		} else {
			this.method = SET;
		}
		
		if (contextPaths != null) {
			contextExpressions = new PathExpression[contextPaths.length];
			for (int i = 0; i < contextPaths.length; i++) {
				contextExpressions[i] = new PathExpression(contextPaths[i]);
			}
		} else {
			this.contextExpressions = null;
		}
		
		// When no target is given and the method is not delete, the source path is reused as the
		// target, so the mapping writes back onto the entries it reads. Variable declarations in
		// that path are turned into references so the target refers to the values bound while
		// evaluating the source instead of binding them again.
		PathExpression targetExpression = target != null ? new PathExpression(target) : null;
		if (sourceExpression != null && targetExpression == null && !DELETE.equals(this.method)) {
			targetExpression = new PathExpression(source);
			targetExpression.convertVariableDeclarationToReference();
		}

		this.targetExpression = targetExpression;
		if (variableDefinitions != null) {
			variables = new HashMap<String, PathExpression>();
			for (String name : BasicFactory.keySet(variableDefinitions)) {
				variables.put(name, new PathExpression((String) BasicFactory.getItem(variableDefinitions, name)));
			}
		} else {
			this.variables = null;
		}
	}

	/**
	 * Executes the mapping against the context artifact or, if context expressions are set,
	 * against each object or array they select.
	 * 
	 * @param context The evaluation context, which contains the root object.
	 * 
	 * @return <code>true</code> if root artifact has been changed, <code>false</code> if root has not been changed.
	 */
	public boolean execute(final EvaluationContext context) {
		boolean rootChanged = false;
		if (contextExpressions != null) {
			for (PathExpression contextExpression : contextExpressions) { 
				// The body runs at least once per context expression; next() moves the expression
				// on to its next match, so a context that selects several objects or arrays runs
				// the mapping once for each of them. Matches that are neither object nor array are
				// skipped.
				do {
					EvaluationResult contextResult = contextExpression.evaluate(context);
					if (contextResult != EvaluationResult.DOES_NOT_EXIST
							&& (isObject(contextResult.getValue()) || isArray(contextResult.getValue()))) {
						// Each run gets a child evaluation context rooted at the selected
						// artifact, which is passed to the mapping as its new root.
						if (doExecute(new EvaluationContext((JSONArtifact) contextResult.getValue(), context))) {
							rootChanged = true;
						}
					}
				} while (contextExpression.next(context));
			}
		} else {
			if (doExecute(new EvaluationContext(context.getContext(), context))) {
				rootChanged = true;
			}
		}
		
		return rootChanged;
	}
	
	/**
	 * Executes the mapping against the artifact of the given context.
	 * 
	 * @param context
	 *            The evaluation context, which contains the sub-artifact.
	 * 
	 * @return <code>true</code> if sub-artifact has been changed,
	 *         <code>false</code> if sub-artifact has not been changed.
	 */
	private boolean doExecute(final EvaluationContext context) {
		boolean artifactChanged = false;
		
		if (isGuardMet(context)) {
			if (strategyRef != null) {
				MigrationStrategy strategy = strategyRef.get(context);
				if (strategy != null) {
					// The strategy runs before any source or target expression, so the expressions
					// below see the artifact as the strategy left it.
					if (strategy.migrate(context.getContext())) {
						artifactChanged = true;
					}
				}
			}
			
			if (sourceExpression != null || targetExpression != null) {
				if (MOVE.equals(method) || COPY.equals(method) || CONCAT.equals(method) || INIT.equals(method) || SET.equals(method)) {
					if (executeExpressions(context)) {
						artifactChanged = true;
						// Move is carried out as an assignment followed by deletion of the source.
						// The context is reset so the source expression is evaluated again from
						// the start when deleting; without the reset, removal would begin from
						// wherever the assignment loop left the iteration.
						if (MOVE.equals(method)) {
							context.reset();
							// The result is ignored here because artifactChanged is already true
							// after a successful assignment.
							this.deleteFromSourceExpression(context);
						}
					}
				} else if (DELETE.equals(method)) {
					if (deleteFromSourceExpression(context)) {
						artifactChanged = true;
					}
				}
			}
			// Child mappings run whether or not the source and target expressions matched, and
			// after them, so they see the changed artifact.
			if (executeChildMappings(context, mappings)) {
				artifactChanged = true;
			}
		} else {
			// The else mappings run only when a guard fails; the strategy and expressions of this
			// mapping are then skipped.
			if (executeChildMappings(context, elseMappings)) {
				artifactChanged = true;
			}
		}
		
		return artifactChanged;
	}

	/**
	 * Executes the expressions for the <code>context</code>.
	 * 
	 * @param context The context to execute the expressions on.
	 * 
	 * @return <code>true</code> if context has been affected
	 */
	private boolean executeExpressions(final EvaluationContext context) {
		boolean contextChanged = false;
		
		// execute source and target expression
		do {
			EvaluationResult result = null;
			
			// A null source is allowed, and then result stays null. Only init, and set with a
			// value, handle that case; concat, copy, move, and set without a value dereference
			// result and need a source.
			if (sourceExpression == null || (result = sourceExpression.evaluate(context)) != EvaluationResult.DOES_NOT_EXIST) {
				// Variables are evaluated again for every source match, so variable paths can
				// depend on the current position of the source iteration.
				evaluateVariables(context);
				final Object evaluationResultValue;
				if (CONCAT.equals(method)) {
					// Concat and copy deep-clone the source value, so the target does not share
					// structure with the source. Move uses the value without cloning because the
					// source is deleted afterwards.
					evaluationResultValue = convert(context, deepClone(result.getValue()));
					targetExpression.concat(context, evaluationResultValue);
				} else {
					if (INIT.equals(method)) {
						// Init creates an empty container of the same kind as the source match, or
						// as the current root when there is no source. For any other kind of value
						// the target is set to null.
						if ((result != null && result.isArray()) || (result == null && isArray(context.getContext()))) {
							evaluationResultValue = createJSONArray();
						} else if ((result != null && result.isObject()) || (result == null && isObject(context.getContext()))) {
							evaluationResultValue = createJSONObject();
						} else {
							evaluationResultValue = null;
						}
					} else if (SET.equals(method)) {
						// A set mapping with a declared value assigns a fresh deep clone of it for
						// each source match, so the targets never share one instance.
						evaluationResultValue = convert(context, hasValue ? deepClone(value) : result.getValue());
					} else {
						if (COPY.equals(method)) {
							evaluationResultValue = convert(context, deepClone(result.getValue()));
						} else {
							evaluationResultValue = convert(context, result.getValue());
						}
					}
					
					// The same value object is assigned to every target match, so with several
					// target matches they all share it.
					do {
						targetExpression.assign(context, evaluationResultValue);
					} while (targetExpression.next(context));
				}
				contextChanged = true;
			}
		} while (sourceExpression != null && sourceExpression.next(context));
		
		return contextChanged;
	}

	/**
	 * Converts the <code>Object</code> into a target value. The
	 * transformation is performed by the {@link Converter} if reference to
	 * <code>Converter</code> is set. If reference is not set, the source value
	 * is returned unchanged.
	 * 
	 * @param context
	 *            {@link EvaluationContext} containing the current evaluation
	 *            context.
	 * @param object
	 *            <code>Object</code> to convert.
	 * 
	 * @return {@link Object} if conversion is successful or if no
	 *         <code>Converter</code> exists then the source value is returned
	 *         otherwise the target value is returned.
	 */
	private Object convert(final EvaluationContext context, final Object object) {
		Object returnedValue = object;
		if (converterRef != null) {
			Converter converter = converterRef.get();
			if (converter != null) {
				// The converter receives the value after cloning has already been done, and the
				// converted result is returned as it is.
				returnedValue = converter.convert(context, returnedValue);
			}
		}
		return returnedValue;
	}

	/**
	 * Deletes the found entries within the <code>context</code>.
	 * 
	 * @param context The context to operate on.
	 * 
	 * @return <code>true</code> if context has been affected
	 */
	private boolean deleteFromSourceExpression(final EvaluationContext context) {
		boolean contextChanged = false;
		
		// Variables are evaluated again before each removal so that variable-based paths follow
		// the current match.
		do {
			evaluateVariables(context);
			if (sourceExpression.remove(context)) {
				contextChanged = true;
			}
		} while (sourceExpression.next(context));
		
		return contextChanged;
	}

	/**
	 * Executes the child mappings for the <code>context</code>.
	 * 
	 * @param context The context to operate on.
	 * @param childMappings The mappings to execute. May be <code>null</code>.
	 * 
	 * @return <code>true</code> if context has been affected
	 */
	private boolean executeChildMappings(final EvaluationContext context, final List<Mapping> childMappings) {
		boolean contextChanged = false;

		if (childMappings != null) {
			// Variables are evaluated again before the child mappings run, because the work done
			// above may have changed the values they point to.
			evaluateVariables(context);
			for (Mapping mapping : childMappings) {
				if (mapping.execute(context)) {
					contextChanged = true;
				}
			}
		}
		
		return contextChanged;
	}

	/**
	 * Checks if the guard conditions are met.
	 * 
	 * @param context The current evaluation context, which contains the current root.
	 * 
	 * @return <code>true</code> if guard conditions are met; <code>false</code> if not.
	 */
	private boolean isGuardMet(final EvaluationContext context) {
		if (guards != null) {
			// Guards can reference variables, so variables are evaluated before the guards. The
			// first guard that fails stops the check; guards after it are not executed.
			evaluateVariables(context);
			for (Guard guard : guards) {
				if (!guard.execute(context)) {
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Evaluates the path expressions and stores the result into the variables of the context.
	 * 
	 * @param context The evaluation context containing a root {@link JSONArtifact}.
	 */
	private void evaluateVariables(final EvaluationContext context) {
		if (variables != null) {
			for (Map.Entry<String, PathExpression> entry : variables.entrySet()) {
				// A path that does not match stores the value of the DOES_NOT_EXIST result, and it
				// overwrites any earlier value of that variable in the shared variable map.
				context.getVariables().put(entry.getKey(), entry.getValue().evaluate(context).getValue());
			}
		}
	}
	
	/**
	 * Parses a JSON array of mappings to a list of mappings.
	 * 
	 * @param mappings The mappings as a JSON array.
	 * @return A list of mappings.
	 */
	static List<Mapping> parse(final JSONArray mappings) {
		List<Mapping> result;
		// A null array yields an empty list instead of null, so parsing a missing nested "mapping"
		// or "elseMapping" produces an empty list of child mappings.
		int size = mappings != null ? size(mappings) : 0;
		result = new ArrayList<Mapping>(size);

		for (int i = 0; i < size; i++) {
			JSONObject object = (JSONObject) BasicFactory.getArrayItem(mappings, i);
			result.add(new Mapping(parseStringArray(object, "context"),
						StrategyReference.parse((JSONObject) BasicFactory.getItem(object, "strategy")),
						ConverterReference.parse((JSONObject) BasicFactory.getItem(object, "converter")),
					   (String) BasicFactory.getItem(object, "source"), 
					   (String) BasicFactory.getItem(object, "target"),
					   (String) BasicFactory.getItem(object, "method"), 
					   (JSONObject) BasicFactory.getItem(object, "variables"),
					   Mapping.parse((JSONArray) BasicFactory.getItem(object, "mapping")),
					   Mapping.parse((JSONArray) BasicFactory.getItem(object, "elseMapping")),
					   Guard.parse((JSONArray) BasicFactory.getItem(object, "guard")),
					   containsKey(object, "value"),
					   BasicFactory.getItem(object, "value")));
		}

		return result;
	}
	
	/**
	 * Parses a JSON artifact which is a <code>String</code> or an array of <code>String</code> to a <code>String</code> array.
	 * 
	 * @param parent The object to parse.
	 * @param id The key of object within the parent container.
	 * @return A <code>String</code> array.
	 */
	private static String[] parseStringArray(final Object parent, final String id) {
		String[] result;
		Object element = getItem(parent, id);
		
		if (element == null) {
			result = null;
		} else if (isString(element)) {
			// A single string is accepted as shorthand for an array holding one context path.
			result = new String[] { (String)element };
		} else if (isArray(element)) {
			JSONArray array = (JSONArray) element;
			result = new String[BasicFactory.size(array)];
			for (int i = 0; i <  result.length; i++) {
				result[i] = (String) BasicFactory.getArrayItem(array, i);
			}
		} else {
			// Any other type is treated like an absent key, so no context is used.
			result = null;
		}
		
		return result;
	}
}
