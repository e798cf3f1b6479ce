package com.ibm.vis.template.internal;

/**
 * Enum type of resolution method.
 * 
 * 
 */
public enum ResolutionMethodType {
	/**
	 * Every method string other than "set" or "remove" maps to CREATE_OR_SET.
	 */
	SET,
	REMOVE,
	CREATE_OR_SET;
}
