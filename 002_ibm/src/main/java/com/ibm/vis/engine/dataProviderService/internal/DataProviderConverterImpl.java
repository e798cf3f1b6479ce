/*
 * Converts a DataProvider's fields and rows into the engine's DataSpec. setFields must run first:
 * it reads the field count and the field descriptors, checks that they agree, and builds one
 * DataProviderFieldConverter and one FieldSpec per field. setRows then pulls every row through
 * those converters into arrays of doubles, and afterwards copies any category lists the converters
 * built into the field specs. The shared listener is polled between provider calls, so a failure
 * the provider reports through it stops conversion with an EngineException. Exceptions the
 * provider throws are rewrapped by DataProviderServiceDelegate.wrapException.
 */
package com.ibm.vis.engine.dataProviderService.internal;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.dataProviderService.DataProvider;
import com.ibm.vis.engine.dataProviderService.DataProviderField;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.data.DataProviderConverter;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.FieldSpec;

/**
 * DataProvider Converter
 *
 *	Called internally to translate the Java-API data interface to the internal data structure.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Sample Vendor Ltd.\r\n\r\nSample Vendor Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Sample Vendor Ltd. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Sample Vendor Ltd.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/dataProviderLayer")
public class DataProviderConverterImpl implements DataProviderConverter {
	private Data data;
	private DataSpec dataSpec;
	private DataProvider provider;
	private DataProviderListenerImpl listener;
	/**
	 * Stays -1 until setFields runs; after that it is the width every converted row must match.
	 */
	private int numFields;
	/**
	 * Null until setFields runs, which also makes it the guard against a second call; afterwards
	 * it holds one converter per field, index-aligned with dataSpec.fields.
	 */
	private DataProviderFieldConverter [] fieldConverters;
	
	public DataProviderConverterImpl(Data data, DataSpec dataSpec, DataProvider provider, DataProviderListenerImpl listener) {
		this.data = data;
		this.dataSpec = dataSpec;
		this.provider = provider;
		this.listener = listener;
		this.numFields = -1;
		this.fieldConverters = null;
	}

	/** 
	 * Reads the field descriptors from the provider and builds the field
	 * converters and field specs. May only be called once.
	 */
	@Override
	public void setFields() {
		if ( this.fieldConverters != null ) throw new EngineException("An internal engine error occurred (DataProviderAdapter#setFields method called twice)", ErrorCode.ENGINE_UNSUPPORTED_OPERATION, null);
		
		listener.checkFailure();
		try {
			numFields = provider.getNumFields();
		} catch ( Exception ex ) {
			throw DataProviderServiceDelegate.wrapException(ex);
		}
		listener.checkFailure();
		
		DataProviderField [] fields;
		try {
			fields = provider.getFields();
		} catch ( Exception ex ) {
			throw DataProviderServiceDelegate.wrapException(ex);
		}
		// The provider may have reported a failure through the listener
		// even though it returned field descriptors
		listener.checkFailure();
		
		// Both calls must agree, otherwise the loops below would index past fields or leave
		// converters unset.
		if ( this.numFields != fields.length ) throw new EngineException("A DataProvider's getNumFields and getFields returned inconsistent information", 
																	ErrorCode.DATA_PROVIDER_CONVERSION, null);

	    for (int i = 0; i < numFields; i++) {
	    	if ( fields[i] == null ) throw new EngineException("A DataProvider's getFields returned a null field descriptor",
	    														ErrorCode.DATA_PROVIDER_CONVERSION, null);
	    }

	    // The FieldSpecs are made here, before any row is read, so a categorical field whose
	    // strings are numbered as they appear has no categories yet; setRows fills them in later.
	    this.fieldConverters = new DataProviderFieldConverter[numFields];
	    this.dataSpec.fields = new FieldSpec[numFields];

	    for (int i = 0; i < numFields; i++) {
	    	this.fieldConverters[i] = new DataProviderFieldConverter(fields[i].copy());
	    	this.dataSpec.fields[i] = this.fieldConverters[i].makeFieldSpec();
	    }

	}

	@Override
	public void setRows() {
	    this.listener.checkFailure();

	    int numRows;
	    try {
	    	numRows = provider.getNumRows();
	    } catch ( Exception ex ) {
	    	throw DataProviderServiceDelegate.wrapException(ex);
	    }
	    // With zero rows the array stays empty and neither getFirstRow nor getNextRow is called.
	    this.dataSpec.rows = new double[numRows][];
	    
	    for ( int i = 0; i < numRows; i++ ) {
	    	this.listener.checkFailure();
	    	
	    	Object [] values;
	    	try {
		    	// Row 0 comes from getFirstRow and every later row from getNextRow, so the
		    	// provider is read as one forward pass of exactly numRows rows.
		    	values = (i == 0 ? provider.getFirstRow() : provider.getNextRow());
	    	} catch ( Exception ex ) {
	    		throw DataProviderServiceDelegate.wrapException(ex);
	    	}
	    	this.dataSpec.rows[i] = makeRow( values );
	    }
	    this.listener.checkFailure();

	    // Category lists for string-valued categorical fields are complete only after every row
	    // has been converted, so they are copied into dataSpec and, where present, into
	    // data.fields only at this point.
	    for (int i = 0; i < this.numFields; i++) {
	    	String [] categories = this.fieldConverters[i].getCategories();
	    	if (null != categories) {
	    		this.dataSpec.fields[i].categories = categories;
	    		if (null != data.fields && null != data.fields[i]) {
	    			data.fields[i].categories = categories;
	    		}
	    	}
	    }
	}

	private double [] makeRow(Object [] values) {
		// Every row is also rejected when setFields has not run, because numFields is then -1 and
		// no array length matches it.
		if ( values == null || values.length != numFields ) throw new EngineException(
				"A DataProvider's getFirstRow/getNextRow returned a null row or one with the wrong number of fields",
				ErrorCode.DATA_PROVIDER_CONVERSION, null);
		
		double row[] = new double[this.numFields];
		for (int j = 0; j < numFields; j++ ) {
			// Column j goes through converter j, and the first bad value throws and abandons the
			// whole row set.
			row[j] = fieldConverters[j].convertValue(values[j]);
		}
		return row;
	}
	
	@Override
	public boolean isReady() {
		return listener.isReady();
	}
}
