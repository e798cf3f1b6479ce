package com.ibm.vis.internal.accessibility.description;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.spec.internal.FieldSpec;

/**
 * tuple of <code>A11YValue</code>s.
 * 
 * 
 */
@Copyright(
value = "\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
class A11yValueTuple {
	private final A11yValue[] values;

	/**
	 * Constructor.
	 *
	 * @param dataRow - one dimensional array representing one row of data values
	 * @param mapping - maps an index in the tuple to the corresponding dataRow index
	 */
	A11yValueTuple( double[] dataRow, int[] mapping ) {
		// The tuple length follows the mapping, not the data row; every mapping entry must be a
		// valid dataRow index.
		values = new A11yValue[mapping.length];

		for ( int i=0; i<mapping.length; i++ ) {
			values[i] = new A11yValue( dataRow[mapping[i]] );
		}
	}

	/**
	 * Format the data values based on the field specs in the grammar
	 * @param fieldSpecs
	 */
	void format( FieldSpec[] fieldSpecs ){
		// The loop runs over the specs, so there must be no more specs than tuple values, or the
		// index is out of bounds.
		for ( int i=0; i<fieldSpecs.length; i++ ) {
			A11yValue a11yVal = values[i];
			FieldSpec spec = fieldSpecs[i];
			// A null spec leaves that value in its numeric form.
			if ( a11yVal != null && spec != null ){
				a11yVal.setFormattedValueFromCategories( spec.categories );
			}			
		}

	}
	
	/**
	 * @param index
	 * @return the index'th <code>A11yValue</code> in the tuple
	 */
	final A11yValue getValue( int index ){
		return values[ index ];
	}

	@Override
	public String toString(){
		String tupleStr = null;
		// An empty tuple yields null rather than "()".
		if ( values != null && values.length >= 1 ) {
			StringBuilder sb = new StringBuilder( "(" );
			for ( int i=0; i<values.length; i++ ) {
				// A null slot still gets its separator, so (a, , c) keeps the column positions.
				if ( values[i] != null ){
					sb.append( values[i].getAsString() );
				}
				if ( values.length != i+1 ) {
					sb.append( ", " );
				}
			}
			sb.append( ")" );
			tupleStr = sb.toString();
		}
		return tupleStr;
	}
}
