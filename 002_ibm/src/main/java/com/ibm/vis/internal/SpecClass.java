/*
 * Holds a named spec class's fields in the order they were added. addVar appends to both the var
 * list and the name list, so the two stay aligned by index.
 */
package com.ibm.vis.internal;

import java.util.ArrayList;
import java.util.List;

public class SpecClass {
	private String className;
	private List<SpecVar> vars = new ArrayList<SpecVar>();
	private List<String> fieldNames = new ArrayList<String>();

	public SpecClass(String className) {
		this.className = className;
	}

	public final void addVar(SpecVar var) {
		vars.add(var);
		fieldNames.add(var.getName());
	}

	public final List<SpecVar> getVars() {
		return vars;
	}

	public final String getName() {
		return className;
	}

	public final List<String> getFieldNames() {
		return fieldNames;
	}
}
