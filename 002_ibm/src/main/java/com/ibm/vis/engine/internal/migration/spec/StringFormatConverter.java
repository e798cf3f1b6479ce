package com.ibm.vis.engine.internal.migration.spec;

import com.ibm.json.java.JSONArray;
import com.ibm.vis.engine.internal.migration.Converter;
import com.ibm.vis.engine.internal.migration.EvaluationContext;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Converts an array of values into a string by concatenating their resolved values.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Acme Inc. 2012,2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Inc.\r\n\r\n")
class StringFormatConverter implements Converter {
	/**
	 * Creates a new StringFormatConverter
	 * 
	 * @param options
	 *            The extension parameter.
	 */
	public StringFormatConverter(Object options) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.vis.engine.internal.migration.Converter#convert(com.ibm.vis.engine.internal.migration.EvaluationContext, java .lang.Object)
	 */
	public Object convert(EvaluationContext context, Object parameter) {
		// The parameter must be a JSONArray, otherwise the cast throws. An empty array gives an
		// empty string. Each element is resolved through the context, and the results are joined
		// with no separator.
		StringBuilder produced = new StringBuilder();
		JSONArray arr = (JSONArray) parameter;
		int size = BasicFactory.size(arr);
		for (int i = 0; i < size; i++) {
			produced.append(context.getResolvedValue(BasicFactory.getArrayItem(arr, i)));
		}

		return produced.toString();
	}

}
