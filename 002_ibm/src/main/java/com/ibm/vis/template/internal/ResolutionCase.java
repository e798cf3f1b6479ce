/*
 * Holds one resolution case of a parameter: the case statement value and the resolution items that
 * apply to it. Both are set only in the constructor.
 */
package com.ibm.vis.template.internal;

import java.util.List;

/**
 * Resolution case instance.
 * 
 * 
 */
public class ResolutionCase {
	
	private Object caseStatement;
	
	private List<ResolutionItem> resolutionItems;
	
	public ResolutionCase(Object caseStatement, List<ResolutionItem> resolutionItems) {
		this.caseStatement = caseStatement;
		this.resolutionItems = resolutionItems;
	}
	
	public final Object getCaseStatement() {
		return caseStatement;
	}
	
	public final List<ResolutionItem> getResolutionItems() {
		return resolutionItems;
	}

}
