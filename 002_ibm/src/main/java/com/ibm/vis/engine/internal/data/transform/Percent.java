package com.ibm.vis.engine.internal.data.transform;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.monitor.internal.LoggerImpl;

import java.util.ArrayList;

/**
 * {@link com.ibm.vis.engine.internal.data.transform.Transform} implementation that computes percentages of an input
 * data set.  Percentages are computed in proportion to the sum of the
 * absolute values of the set of fields being transformed.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011,2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/dataTransformsLayer")
public class Percent extends Transform {

	/**
	 * Constructor.
	 * 
	 * @param inputs
	 * @param outputs
	 */
	public Percent(final ArrayList<DerivedField> inputs, final ArrayList<DerivedField> outputs, final LoggerImpl logger) {
		super(inputs, outputs, logger);
	}
	
	/**
	 * @see com.ibm.vis.engine.internal.data.transform.Transform#hasPrimaryRows()
	 */
	@Override
	public boolean hasPrimaryRows() {
		return true;
	}	
	
	/**
	 * @see com.ibm.vis.engine.internal.data.transform.Transform#getTotalOutputCount(com.ibm.vis.engine.internal.data.transform.Group[],
	 *      com.ibm.vis.engine.internal.data.Row[])
	 */
	@Override
	public int getTotalOutputCount(Group[] groups, Row[] table) {
		// Unlike Order, the total is the whole table size and not the sum of group sizes.
		return table.length;
	}	
	
	@Override
	public int getOutputCount(IntPrimitiveArrayList rowIndices) {
		return rowIndices.size();
	}
	
	/**
	 * @see com.ibm.vis.engine.internal.data.transform.Transform#setValues(com.ibm.vis.engine.internal.data.Row[],
	 *      com.ibm.vis.engine.internal.data.transform.Group,
	 *      com.ibm.vis.engine.internal.data.Row[], int, int)
	 */
	@Override
	public void setValues(final Row[] table, final Group group, final Row[] results, final int startResult, final int startTable) {
		// output an input unchanged if it has no summary function specified
		final IntPrimitiveArrayList rows = group.getRows();
		for (DerivedField output : outputs) {
			// With no summary function the input value is copied through unchanged.
			if (output.parameters.summaryFunction == null) {
				int row1 = startResult;
				for (int i = 0; i < rows.size(); i++) {
					int row = rows.get(i);
					final double value = table[row].data[output.inputIndex];
					final Row result = results[row1++];
					result.data[output.outputIndex] = value;					
					result.setPrimaryRow(row);
				}
			} else {
				// otherwise, output percentages for summary function
				double absSum = 0;
				for (int i = 0; i < rows.size(); i++) {
					final double value = table[rows.get(i)].data[output.inputIndex];
					if (!Double.isNaN(value)) {
						absSum += Math.abs(value);
					}
				}
				int row1 = startResult;
				for (int i = 0; i < rows.size(); i++) {
					int row = rows.get(i);
					final double value = table[row].data[output.inputIndex];
					double outputValue = Double.NaN;
					if (!Double.isNaN(value)) {
						// Values -1 and 3 give sum 4 and percentages -25 and 75. When every value
						// is zero, absSum is zero and the result is NaN.
						outputValue = 100.0 * value / absSum;
					}
					final Row result = results[row1++];
					result.data[output.outputIndex] = outputValue;
					result.setPrimaryRow(row);
				}
			}
		}
	}
	
	/**
	 * @see com.ibm.vis.engine.internal.data.transform.Transform#finishMatchedOutputField(com.ibm.vis.engine.internal.data.transform.DerivedField,
	 *      com.ibm.vis.engine.internal.data.Field, com.ibm.vis.engine.internal.data.Field[],
	 *      com.ibm.vis.engine.internal.data.Field[])
	 */
	@Override
	public void finishMatchedOutputField(final DerivedField field, final Field output, final Field[] inputSchema, final Field[] outputSchema) {
		super.finishMatchedOutputField(field, output, inputSchema, outputSchema);
		// if no output field was matched, output as a simple ratio
		if (output == null) {
			outputSchema[field.outputIndex].unit = Unit.RATIO;
		}
	}

}
