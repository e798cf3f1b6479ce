/*
 * Adapts the sample driver to the engine's DataProvider contract. prepare builds and initializes a
 * driver from the constructor args and reports the outcome to the registered listener, so
 * registerListener must come before prepare. Rows are then read through a cursor that getFirstRow
 * resets and getNextRow advances, until deregister releases the data.
 */
package com.ibm.sampleDataProvider;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.dataProviderService.DataProvider;
import com.ibm.vis.engine.dataProviderService.DataProviderField;
import com.ibm.vis.engine.dataProviderService.DataProviderListener;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@OnDemandLoad("com/ibm/vis/layers/sampleDataProviderLayer")
@Copyright("\r\n"+
		"\r\n" +
		"Licensed Materials - Property of IBM\r\n"+
		"\r\n"+
		"IBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n"+
		"\r\n"+
		"(C) Copyright IBM Corp. 2014\r\n"+
		"\r\n"+
		"US Government Users Restricted Rights - Use, duplication or\r\n"+
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n"+
		"\r\n" )
public final class SampleDataProvider implements DataProvider {

	private Object args;
	private DataProviderListener listener;

	private SampleDataDriver driver;

	private DataProviderField[] fields;
	private int rowNumber;

	public SampleDataProvider(Object args) {
		this.args = args;
	}

	@Override
	public void registerListener(DataProviderListener listener) {
		this.listener = listener;
	}

	@Override
	public DataProviderListener getListener() {
		return listener;
	}

	@Override
	public void prepare() {

		driver = new SampleDataDriver();

		// On failure the listener gets the driver's message and fields stays unset, so the data
		// getters must not be used.
		if (!driver.initialize(args)) {
			listener.providerFailed(driver.getFailure());
			return;
		}

		// Cached here so getFields and getNumFields keep working without going through the driver.
		fields = driver.getFields(); // Cache the fields
		listener.providerReady();
	}

	@Override
	public int getNumFields() {
		return fields.length;
	}

	@Override
	public DataProviderField[] getFields() {
		return fields;
	}

	@Override
	public int getNumRows() {
		return driver.getNumRows();
	}

	/**
	 * Resets the cursor to row 0 and leaves it at 1, so the following getNextRow returns row 1.
	 */
	@Override
	public Object[] getFirstRow() {
		rowNumber = 0;
		return driver.getRow(rowNumber++);
	}

	/**
	 * Has no end check; callers must stop after getNumRows rows or the driver's array access
	 * throws.
	 */
	@Override
	public Object[] getNextRow() {
		return driver.getRow(rowNumber++);
	}

	@Override
	public void deregister() {
		fields = null;
		driver.close();
	}

}
