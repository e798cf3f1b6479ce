/*
 * Keeps a converter id and its parameters read from a JSON description, and creates a Converter
 * from them on request through the extension manager.
 */
package com.ibm.vis.engine.internal.migration;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Northwind\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Ltd. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n\r\n")
public class ConverterReference
{

	private final String id;
	private final Object parameters;

	public ConverterReference(String id, Object parameters)
	{
		this.id = id;
		this.parameters = parameters;
	}
	
	/**
	 * Each call goes to RAVEExtensionManager.INSTANCE.newInstance with the stored id and
	 * parameters, and the result is cast to Converter.
	 */
	public Converter get()
	{
		return (Converter)RAVEExtensionManager.INSTANCE.newInstance(id, parameters);
	}

	/**
	 * A null description gives null; otherwise the id entry is cast to String, and the parameters
	 * entry is passed on as whatever getItem returns.
	 */
	static ConverterReference parse(JSONObject converter)
	{
		ConverterReference converterReference = null;
		if (converter != null)
		{
			converterReference = new ConverterReference((String)BasicFactory.getItem(converter, "id"), BasicFactory
					.getItem(converter, "parameters"));
		}
		return converterReference;
	}
}
