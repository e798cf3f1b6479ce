package com.ibm.vis.engine.dataProviderService;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;

/**
 * Source of raw rows; call prepare before reading fields or rows.
 */
@OnDemandLoad("com/ibm/vis/layers/dataProviderLayer")
public interface DataProvider {

	public void registerListener(DataProviderListener pListener) throws Exception;
	
	public DataProviderListener getListener()  throws Exception;
	
	/**
	 * This method is responsible for providing the dataset fields meta data along with other information 
	 * that will be used for the chart creation later on.
	 * @throws Exception
	 */
	public void prepare() throws Exception;
	
	public int getNumFields() throws Exception;
	
	public DataProviderField[] getFields()  throws Exception;
	
	public int getNumRows()  throws Exception;
	
	/**
	 * getFirstRow starts a pass over the rows and getNextRow continues it.
	 */
	public Object[] getFirstRow()  throws Exception;
	
	public Object[] getNextRow()  throws Exception;
	
	public void deregister()  throws Exception;
	
}
