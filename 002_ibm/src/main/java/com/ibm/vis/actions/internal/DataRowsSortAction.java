/*
 * Sorts the rows of one data source in the current spec by a given column, with the source found
 * either by array index or by its data id.
 */
package com.ibm.vis.actions.internal;

import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Product\r\n\r\n(C) Copyright Example Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class DataRowsSortAction {
	
	public void sortRows(Vis context, int dataId, int fld) {
		
		// An out-of-range data index, an empty row set, or a column index at or past the first
		// row's width leaves the rows unchanged.
		if (dataId < context.getCurrentSpec().data.length) {
			double[][] data = context.getCurrentSpec().data[dataId].rows;
	        if (data.length > 0 && fld < data[0].length) {
		        BasicFactory.sortDataArray(data, fld);
		        context.getCurrentSpec().data[dataId].rows = data;
	        }
		}
		
	}

	public void sortRowsOfDataId(Vis context, String dataId, int fld) {
		// The position found in the context's data array serves as the index into the spec's data
		// array, so both must list sources in the same order; an unknown or null id sorts nothing.
		int index = getIndex(context, dataId);
		
		if (index != -1) {
			sortRows(context, index, fld);
		}
	}

	private int getIndex(Vis context, String dataId) {
		Data[] data = context.getData();
		for (int i = 0; i < data.length; i++) {
			if (dataId != null && BasicFactory.compareTo(data[i].id, dataId) == 0) {
				return i;
			}
		}
		return -1;
	}

}
