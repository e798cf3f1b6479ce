package com.ibm.vis.template.internal;

/**
 * Parameter instance with it value setting.
 * 
 * 
 */
public class ParameterValue {
	/** Parameter identifier. */
	private final String id;

	/** Parameter value. */
	private final Object value;

	/**
	 * Creates a <code>ParameterValue</code> instance
	 * 
	 * @param id
	 *            parameter id
	 * @param value
	 *            parameter value
	 */
	public ParameterValue(String id, Object value) {
		super();
		this.id = id;
		this.value = value;
	}

	public final String getId() {
		return id;
	}

	public final Object getValue() {
		return value;
	}
}
