/*
 * Holds a severity-coded message that can nest child diagnostics to form a tree. Adding a child
 * raises the parent's severity to the child's when the child's is higher, so a root reports the
 * worst severity beneath it. toString renders the tree as newline-separated lines, and flatten
 * lists every node parent-first.
 */
package com.ibm.vis.internal.json;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.ArrayList;
import java.util.List;

@Copyright("\r\n\r\n" + //
	"Licensed Materials - Property of IBM\r\n\r\n" + //
	"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n" + //
	"(C) Copyright IBM Corp. 2013\r\n\r\n" + //
	"US Government Users Restricted Rights - Use, duplication or\r\n" + //
	"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class Diagnostic {
	/**
	 * Severities are ordered so that a larger number is worse; add relies on this when it keeps
	 * the maximum.
	 */
	public final static int OK = 0;
	public final static int WARNING = 1;
	public final static int ERROR = 2;
	public final static int NO_CODE = -1;

	private int code = NO_CODE;
	private int severity = OK;
	private String message;
	/**
	 * Created on the first add, so it stays null for a leaf, and getChildren then returns null
	 * rather than an empty list.
	 */
	private List<Diagnostic> children;
	private String source;
	private List<Object> data;

	// constructor
	public Diagnostic(int severity, int code, String source, String message) {
		this.severity = severity;
		this.code = code;
		this.source = source;
		this.message = message;
	}
	
	// setter
	final public void setCode(int code) { this.code = code; }

	// getter

	final public int getCode() { return(this.code); }
	final public int getSeverity() { return(this.severity); }

	final public void setMessage(String message) {
		this.message = message;

	}

	final public String getMessage() { return(message); }
	final public void setSource(String source) { this.source = source; }
	final public String getSource() { return(this.source); }

	final public void setData(List<Object> data) {
		this.data = data;
	}
	
	final public List<Object> getData() { return(this.data); }
	final public List<Diagnostic> getChildren() { return(this.children); }

	// add a child
	public void add(Diagnostic item) {
		if (this.children == null) {
			this.children = new ArrayList<Diagnostic>();
		}
		this.children.add(item);
		// Example: a WARNING parent given an ERROR child becomes ERROR, while an OK child leaves
		// it WARNING; add never lowers severity.
		int itemSeverity = item.getSeverity();
		if (itemSeverity > this.getSeverity()) {
			this.severity = itemSeverity;
		}
	}

	// severity

	public boolean isOK() {
		return(this.severity == OK);
	}
	
	public boolean isERROR() {
		return(this.severity == ERROR);
	}
	
	public String toString() {
		// formats this object, along with its children

		StringBuilder sb = new StringBuilder();
		boolean hasMessage = this.message != null && ! this.message.isEmpty();
		boolean hasChildren = this.children != null;
		
		// A node that has children but no message prints no header line of its own, while a leaf
		// always prints at least its severity.
		if (hasMessage || ! hasChildren) {
			if (severity == OK) {
				sb.append("OK");
			} else if (severity == WARNING) {
				sb.append("WARNING");
			} else if (severity == ERROR) {
				sb.append("ERROR");
			} else {
				// Any severity other than the three constants is printed as its number.
				sb.append(severity);
			}
			if (hasMessage) {
				if (source != null && ! source.isEmpty()) {
					sb.append(' ');
					sb.append(source);
					sb.append(':');
				}
				sb.append(' ');
				sb.append(message);
			}
		}

		if (children != null) {
			for (Diagnostic child : children) {
				// The newline goes only between entries, so a message-less grouping node does not
				// begin with a blank line; each child formats itself recursively.
				if (sb.length() > 0) {
				sb.append('\n');
				}
				sb.append(child);
			}
		}
		
		return(sb.toString());
		}

	public static List<Diagnostic> flatten(Diagnostic root) {
		List<Diagnostic> result = new ArrayList<Diagnostic>();
		doFlatten(result, root);
		return(result);
	}
	
	/**
	 * Depth-first and parent-first: for root R with children A (holding A1) and B, the list is R,
	 * A, A1, B.
	 */
	private static void doFlatten(List<Diagnostic> accumulator, Diagnostic diag) {
		// accumulates diag and its children (recursively) onto accumulator
		
		accumulator.add(diag);
		List<Diagnostic> dchildren = diag.getChildren();
		if (dchildren != null) {
			for (Diagnostic child : dchildren) {
				doFlatten(accumulator, child);
			}
		}
	}
}
