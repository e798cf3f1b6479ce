package com.ibm.vis.internal.accessibility.description;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.Internationalization;
import com.ibm.vis.internal.accessibility.AccessibilityBuilder;
import com.ibm.vis.spec.internal.FacetSpec;

@Copyright("\r\n" + //$NON-NLS-1$
"\r\n" + //$NON-NLS-1$
"Licensed Materials - Property of IBM\r\n" + //$NON-NLS-1$
"\r\n" + //$NON-NLS-1$
"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n" + //$NON-NLS-1$
"\r\n" + //$NON-NLS-1$
"(C) Copyright IBM Corp. 2014\r\n" + //$NON-NLS-1$
"\r\n" + //$NON-NLS-1$
"US Government Users Restricted Rights - Use, duplication or\r\n" + //$NON-NLS-1$
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + //$NON-NLS-1$
"\r\n") //$NON-NLS-1$
class FacetInfo {
	private final int numFields;
	private final String method;
	private final String name;
	private final boolean optional;
	private static final String PANELED_CHART = "paneled"; //$NON-NLS-1$
	private static final String FACETED_BY = "facetBy"; //$NON-NLS-1$

	/**
	 * 
	 * @param method			The facet method.
	 * @param numFields			The number of facet fields.
	 * @param modifiedName		A replacement for the chart name when specified
	 * @param optional			Indicates whether this facet info is optional.
	 */
	FacetInfo(String method, int numFields, String modifiedName, boolean optional) {
		this.method = method;
		this.name = modifiedName;
		this.numFields = numFields;
		this.optional = optional;
	}

	/**
	 * A facet matches only when the method string is equal and the facet has exactly numFields
	 * fields; a null facet never matches.
	 */
	boolean matches(FacetSpec facet) {
		if (facet == null) {
			return false;
		}

		return this.method.equals(facet.method) && (this.numFields == facet.fields.length);
	}

	boolean isOptional() {
		return this.optional;
	}

	/**
	 * With no replacement name the paneled prefix is joined to the original name with a space, so
	 * "bar" becomes "paneled bar".
	 */
	String updateChartName(String origName) {
		return name == null ? PANELED_CHART + " " + origName : name;
	}

	/**
	 * The field name fills the first placeholder of the localized "facetBy" text.
	 */
	String getFacetName(String fieldName) {
		return AccessibilityBuilder.ParseLocalizationString(Internationalization.getString(FACETED_BY), fieldName, 1);
	}

}
