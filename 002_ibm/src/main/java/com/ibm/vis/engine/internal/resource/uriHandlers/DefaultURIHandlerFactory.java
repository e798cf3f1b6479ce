package com.ibm.vis.engine.internal.resource.uriHandlers;

import com.ibm.vis.engine.internal.extension.RAVEExtensionManager;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.uriHandlers.FileURIHandler;
import com.ibm.vis.engine.internal.nativeImpl.uriHandlers.HttpURIHandler;
import com.ibm.vis.extension.ExtensionFactory;
import com.ibm.vis.spec.internal.VisJSONSpec;

/**
 * A class for creating uri handlers using registered extensions 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind Systems\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Systems Inc. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.\r\n\r\n")
public class DefaultURIHandlerFactory implements ExtensionFactory
{
	/**
	 * Guarded by the class lock through the synchronized method, so registration happens at most
	 * once.
	 */
	private static boolean registered = false;
	
	/**
	 * A utility method to register all available URIHandlers.
	 */
	public synchronized static void    registerExtensions()
	{
		if (registered == false)
		{
			registered = true;
			RAVEExtensionManager.INSTANCE.registerDefaultFactory(new DefaultURIHandlerFactory());
		}
	}

	/**
	 * Creates a new instance of URI handler. 
	 *  @param  type
	 *  
	 *  @param data
	 */
	public Object newInstance(String type, Object data)
	{	
		// The type is matched after trimming; null or unknown types give null.
		if (type != null)
		{
			// The http and file handlers are created without using data; only the embedded handler
			// uses it.
			if ("http".equals(type.trim())) 
				return new HttpURIHandler();
			else if ("file".equals(type.trim())) 
				return new FileURIHandler();
			else if("embedded".equals(type.trim()))
			{
				EmbeddedDataURIHandler embeddedDataURIHandler =  new EmbeddedDataURIHandler();
				// This check only runs when assertions are enabled. Without them, data that is not
				// a VisJSONSpec fails on the cast below with ClassCastException, while null passes
				// and leaves the handler with no spec.
				assert(data == null || data instanceof VisJSONSpec);
				embeddedDataURIHandler.setCurrentSpec((VisJSONSpec)data);
				return embeddedDataURIHandler;
			}		
		}
		return null;
	}
}
