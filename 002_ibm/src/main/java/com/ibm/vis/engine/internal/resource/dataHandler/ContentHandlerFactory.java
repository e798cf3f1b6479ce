package com.ibm.vis.engine.internal.resource.dataHandler;

import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.extension.ExtensionFactory;

/**
 * A class for creating content handlers using registered extensions 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind Systems\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Systems Inc. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.\r\n\r\n")
public class ContentHandlerFactory implements ExtensionFactory
{
	/**
	 * Guarded by the class lock through the synchronized method, so the factory is registered at
	 * most once per class loader.
	 */
	private static boolean registered = false;
	
	/**
	 * A utility method to register all available content handlers.
	 */
	public synchronized static void    registerExtensions()
	{
		// Later calls do nothing, so registerExtensions can be called from several entry points.
		if (registered == false)
		{
			registered = true;
			RAVEExtensionManager.INSTANCE.registerDefaultFactory(new ContentHandlerFactory());
		}
	}

	/**
	 * Creates a new instance of content handler. 
	 * 
	 * 
	 *  @param type
	 *  
	 *  @param data
	 */
	public Object newInstance(String type, Object data)
	{	
		// Only the types "geo" and "data" are served, with surrounding whitespace ignored; null,
		// other types, or data that is not a format handler give null, not an exception.
		if ((type != null) && "geo".equals(type.trim()))
		{
			if(data instanceof AbstractFormatHandler)
				return new GeoDataContentHandler((AbstractFormatHandler)data);
		}
		if ((type != null) && "data".equals(type.trim()))
		{
			if(data instanceof AbstractFormatHandler)
				return new DataContentHandler((AbstractFormatHandler)data);
		}
		return null;
	}
}
