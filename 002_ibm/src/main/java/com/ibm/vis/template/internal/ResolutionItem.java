package com.ibm.vis.template.internal;

/**
 * Resolution item instance.
 * 
 * 
 */
public class ResolutionItem {

	/** Enum instance of resolution method type */
	private final ResolutionMethodType method;
	/** parameter target */
	private final String target;
	/** source parameter */
	private final String sourceParameter;
	/** source value */
	private final Object sourceValue;

	/** source parameter value path */
	private final String sourcePath;

	/** Resolution set keyword */
	private final static String strSet = "set"; //$NON-NLS-1$

	/** Resolution remove keyword */
	private final static String strRemove = "remove"; //$NON-NLS-1$

	/**
	 * Creates a <code>ResolutionItem</code> instnaces
	 * 
	 * @param method
	 *            resolution method.
	 * @param target
	 *            parameter target
	 * @param sourceParameter
	 *            source parameter
	 */
	public ResolutionItem(String method, String target,
			String sourceParameter, Object sourceValue, String sourcePath) {

		this.target = target;
		this.sourceParameter = sourceParameter;
		this.sourceValue = sourceValue;
		this.sourcePath = sourcePath;

		// Only "set" and "remove" are recognized; anything else, including null, becomes
		// CREATE_OR_SET.
		if (strSet.equals(method)) {
			this.method = ResolutionMethodType.SET;
		} else if (strRemove.equals(method)) {
			this.method = ResolutionMethodType.REMOVE;
		} else {
			this.method = ResolutionMethodType.CREATE_OR_SET;
		}
	}

	public final ResolutionMethodType getMethod() {
		return method;
	}

	public final String getTarget() {
		return target;
	}

	public final String getSourceParameter() {
		return sourceParameter;
	}

	public final Object getSourceValue() {
		return sourceValue;
	}

	public final Object getSourcePath() {
		return sourcePath;
	}

}
