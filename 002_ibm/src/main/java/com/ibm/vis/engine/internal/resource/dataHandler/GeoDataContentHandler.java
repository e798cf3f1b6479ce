/*
 * Presents a format handler's output as geodata in text encoding: the constructor records the
 * three settings, validate accepts every input, and getData asks the format handler each time,
 * keeping the latest result in jObj.
 */
package com.ibm.vis.engine.internal.resource.dataHandler;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Northwind Systems\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Systems Inc. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.\r\n\r\n")
public class GeoDataContentHandler extends AbstractContentHandler
{

	private JSONObject jObj;
	
	public GeoDataContentHandler(AbstractFormatHandler formatHandler)
	{
		this.setFormatHandler(formatHandler);
		this.setType(AbstractContentHandler.RESOURCE_TYPE_GEODATA);
		this.setEncoding(AbstractContentHandler.RESOURCE_ENCODING_TEXT);
	}
	
	public boolean validate()
	{
		return true;
	}

	public Object getData()
	{
		// The cast throws ClassCastException if the format handler returns anything other than a
		// JSONObject.
		jObj = (JSONObject)getFormatHandler().getData();
		return jObj;
	}
}
