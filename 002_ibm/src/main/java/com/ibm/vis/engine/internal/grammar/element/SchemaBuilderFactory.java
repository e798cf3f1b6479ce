/*
 * Chooses the builder class for a schema element from its type: names ending in boxplot go to
 * BoxPlotBuilder, and all others go to SchemaBuilder with the same arguments.
 */
package com.ibm.vis.engine.internal.grammar.element;

import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.coordinate.Coordinates;
import com.ibm.vis.engine.internal.grammar.values.ValueProvider;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.geom.Dim;
import com.ibm.vis.spec.internal.StyleSpec;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\n(C) Copyright Example Corp.\r\n\r\n")
public class SchemaBuilderFactory {

	public static final String BOXPLOT = "boxplot";

	public static SchemaBuilder createBuilder(VisContext context, Coordinates coords, Dim extent, String type, Dim size,
			ValueProvider[] componentValueProviders, Row[] rows, StyleSpec style) {
		// This is a suffix test, so a prefixed boxplot name also matches. Other unrecognised types
		// are only rejected later, when SchemaBuilder builds a shape.
		if (type.endsWith(BOXPLOT)) {
			return new BoxPlotBuilder(context, coords, extent, type, size, componentValueProviders, rows, style);
		} else {
			return new SchemaBuilder(context, coords, extent, type, size, componentValueProviders, rows, style);
		}
	}

}
