/*
 * Describes one spec field by its name, its Java type name and its array depth, and also carries
 * the native cache it inherits. The two static factories fill these values.
 */
package com.ibm.vis.internal;

public class SpecVar extends ObjectWithNativeCache {
	private String name;
	private String javaType;
	/**
	 * Stays 0 for scalars, as createSpecVar leaves it. readJSON treats any positive depth as an
	 * array and a depth of 2 as two-dimensional.
	 */
	private int arrayDepth = 0;

	public static SpecVar createArraySpecVar(String var, String className, int arrayDepth) {
		SpecVar field = new SpecVar();
		field.name = var;
		field.javaType = className;
		field.arrayDepth = arrayDepth;

		return field;
	}

	public static SpecVar createSpecVar(String var, String className) {
		SpecVar field = new SpecVar();
		field.name = var;
		field.javaType = className;
		return field;
	}

	public final String getName() {
		return name;
	}

	public final String getJavaType() {
		return javaType;
	}

	public final int getArrayDepth() {
		return arrayDepth;
	}

}
