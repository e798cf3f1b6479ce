/*
 * Turns the text of a native resource into a JSONObject once, during construction, so getData only
 * returns the stored result and never parses again. Bad input surfaces as EngineException from the
 * constructor rather than from later calls.
 */
package com.ibm.vis.engine.internal.resource.dataHandler;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.resource.INativeResource;
import com.ibm.vis.exceptions.EngineException;
import com.ibm.vis.exceptions.ErrorCode;

import java.io.IOException;

@Copyright("\r\n\r\nLicensed Materials - Property of Northwind Systems\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Systems Inc. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.\r\n\r\n")
public class JsonFormatHandler extends AbstractFormatHandler
{
	private JSONObject jObj = null;

	public JsonFormatHandler(INativeResource nativeResource)
	{
		this.setFormatType(RESOURCE_FORMAT_JSON);
		// This must come before the next line, which reads nativeObj.
		setNativeData(nativeResource);
		String s = (String)nativeObj.getData();
		if (s != null && !BasicFactory.isString(s)) {
			throw new EngineException(null, ErrorCode.ENGINE_ILLEGAL_ARGUMENT,
					"JSONFormatHandler can handle only String input", null);
		}
		jObj = makeJSONObject(s);
	}

	static private JSONObject makeJSONObject(String s) {
		try {
			// IOException is rethrown as the unchecked EngineException, so the constructor needs
			// no throws clause.
			return BasicFactory.parse(s);
		} catch (IOException e) {
			throw new EngineException(null,
					ErrorCode.ENGINE_ILLEGAL_ARGUMENT,
					"Error parsing GeoJSON.", null);
		}
	}

	public final Object getData()
	{		 			
		return jObj;
	}
}
