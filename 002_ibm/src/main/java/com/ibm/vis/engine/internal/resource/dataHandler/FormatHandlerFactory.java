package com.ibm.vis.engine.internal.resource.dataHandler;

import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.resource.TextNativeResource;
import com.ibm.vis.extension.ExtensionFactory;

/**
 * A class for creating format handlers using registered extensions 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind Systems\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Systems Inc. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.\r\n\r\n")
public class FormatHandlerFactory implements ExtensionFactory
{
	/**
	 * Guarded by the class lock through the synchronized method, so the factory is registered at
	 * most once per class loader.
	 */
	private static boolean registered = false;
	
	/**
	 * A utility method to register all available format handlers.
	 */
	public synchronized static void    registerExtensions()
	{
		// Later calls do nothing, so repeated calls are harmless.
		if (registered == false)
		{
			registered = true;
			RAVEExtensionManager.INSTANCE.registerDefaultFactory(new FormatHandlerFactory());
		}
	}

	/**
	 * Creates a new instance of format handler. 
	 *  
	 *  @param type
	 *  
	 *  @param data
	 */
	public Object newInstance(String type, Object data)
	{	
		// Only "json" and "csv" after trimming are served, and only for a TextNativeResource; any
		// other input gives null so the caller can move on to another factory.
		if ((type != null) && "json".equals(type.trim()))
		{
			if(data instanceof TextNativeResource)
				return new JsonFormatHandler((TextNativeResource)data);
				}
		if ((type != null) && "csv".equals(type.trim()))
		{
			if(data instanceof TextNativeResource)
				return new CsvFormatHandler((TextNativeResource)data);
		}
		return null;
	}
}
