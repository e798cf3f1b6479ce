package com.ibm.vis.engine.internal.resource.dataHandler;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

/**
 * Superclass for all classes that implement the ability to interpret resource(Native Resource) data
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Northwind Systems\r\n\r\nNorthwind Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Northwind Systems Inc. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Northwind Systems Inc.\r\n\r\n")
public abstract class AbstractContentHandler
{
	/**
	 * 
	 * Indicates data type of the resource.
	 * 
	 *          
	 */
	public static final String RESOURCE_TYPE_GEODATA = "geodata";
	
	/**
	 * 
	 * Indicates data type of the resource.
	 * 
	 *          
	 */
	public static final String RESOURCE_TYPE_IMAGE = "image";
	
	/**
	 * 
	 * The resource in encoded as text.
	 * 
	 *          
	 */
	public static final String RESOURCE_ENCODING_TEXT = "text";
	
	/**
	 * 
	 * The resource is encoded in JPEG format
	 * 
	 *          
	 */
	public static final String RESOURCE_ENCODING_JPEG = "jpeg";
	
	/**
	 * 
	 * The resource is encoded in PNG format
	 * 
	 *          
	 */
	public static final String RESOURCE_ENCODING_PNG = "png";
	
	/**
	 * 
	 * The resource is encoded in BMP format
	 * 
	 *          
	 */
	public static final String RESOURCE_ENCODING_BMP = "bmp";
	
	/**
	 * The three fields stay null until a subclass calls the protected setters, so the getters can
	 * return null for a handler that sets none of them.
	 */
	private String type;
	private String encoding;
	/**
	 * This is the source getData implementations read from; a subclass that never sets it and then
	 * reads it through getFormatHandler will fail with a null pointer.
	 */
	private AbstractFormatHandler formatHandler;
	
	/**
	 * Retrieves the actual data in a structured format.
	 *
	 *          
	 *         
	 * @return the data
	 */
	public abstract Object getData();
	
	/**
	 * Checks if data is valid 
	 *
	 *          
	 * @return true if valid, false if not
	 */
	public abstract boolean validate();
	
	
	/**
	 * Gets the type of the resource handled by this Content Handler.
	 *
	 *          
	 *         
	 * @return the type
	 */
	public final String getType()
	{
		// Expected to hold one of the RESOURCE_TYPE_ constants, though any string the subclass
		// passes to setType is returned as is.
		return type;
	}
	
	/**
	 * Gets the resource encoding.
	 *
	 *          
	 *         
	 * @return the encoding
	 */
	
	public final String getEncoding()
	{
		// Expected to hold one of the RESOURCE_ENCODING_ constants; nothing checks the value.
		return encoding;
	}
	
	/**
	 *  Gets the format handler used to get data from the Native resource.
	 *
	 *          
	 *         
	 * @return the format handler
	 */
	public final AbstractFormatHandler getFormatHandler()
	{
		return formatHandler;
	}
	
	/**
	 * Sets the type.
	 *
	 * @param type the new type
	 *          
	 */
	protected final void setType(String type) 
	{
		this.type = type;
	}
	
	/**
	 * Sets the encoding.
	 *
	 * @param encoding the new encoding
	 */
	protected final void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}
	
	
	/**
	 * Sets the format handler.
	 *
	 * @param formatHandler the new format handler
	 */
	protected final void setFormatHandler(AbstractFormatHandler formatHandler)
	{
		this.formatHandler = formatHandler;
	}
}
