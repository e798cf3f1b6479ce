package com.ibm.vis.engine.internal.resource.dataHandler;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.resource.INativeResource;

/**
 * Superclass for all classes that implement the ability to interpret resource(Native Resource) data
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind Systems\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Systems Inc. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.\r\n\r\n")
public abstract class AbstractFormatHandler
{
	public static final String RESOURCE_FORMAT_JSON = "json";
	public static final String RESOURCE_FORMAT_JPG = "jpg";
	/**
	 * Null until a subclass calls setFormatType.
	 */
	private String format;
	/**
	 * Protected so that subclasses can read the resource directly; it stays null until
	 * setNativeData is called.
	 */
	protected INativeResource nativeObj;
	
	/**
	 * Gets the resource in format that can be handled by content handlers.
	 *
	 *          
	 *         
	 * @return the data
	 */
	public abstract Object getData();
	
		
	/**
	 * Gets the type of the format handled by this handler
	 *
	 *          
	 *         
	 * @return the type
	 */
	public final String getFormatType()
	{
		return format;
	}
	
	
	/**
	 * Sets the native data.
	 *
	 * @param nativeResource the new native Data
	 * 
	 */
	protected final void setNativeData(INativeResource nativeResource) 
	{
		// Subclass constructors must call this before they touch nativeObj.
		this.nativeObj = nativeResource;
	}
	
	/**
	 * Sets the format type.
	 *
	 * @param format the new format Type
	 */
	protected final void setFormatType(String format)
	{
		this.format = format;
	}
	
}
