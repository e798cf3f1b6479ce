package com.ibm.vis.engine.internal.resource.dataHandler;

/**
 * Content of a data resource: the table its format handler read, as it is.
 */
public class DataContentHandler extends AbstractContentHandler
{
	public DataContentHandler(AbstractFormatHandler formatHandler)
	{
		this.setFormatHandler(formatHandler);
		this.setType("data");
		this.setEncoding(AbstractContentHandler.RESOURCE_ENCODING_TEXT);
	}

	public boolean validate()
	{
		// Empty CSV text still gives a table with no rows, which is non-null and so valid.
		return getFormatHandler().getData() != null;
	}

	public Object getData()
	{
		return getFormatHandler().getData();
	}
}
