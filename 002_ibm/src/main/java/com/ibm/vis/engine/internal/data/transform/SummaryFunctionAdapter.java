/*
 * Wraps a pluggable SummaryFunction so that Summary can drive it like a built-in operation. For
 * both the precompute step and the compute step, it gathers the group's values and per-row weights
 * into parallel arrays and passes them to the wrapped function. The parameters returned by
 * precompute go back in as the params argument of compute. The arrays are rebuilt on each call.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.data.transform.SummaryFunction;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;

@Copyright("\r\n" +
		"\r\n" +
		"Licensed Materials - Property of Northwind\r\n" +
		"\r\n" +
		"Northwind Insights: Rapidly Adaptive Visualization Engine\r\n" +
		"\r\n" +
		"(C) Copyright Northwind Ltd. 2013\r\n" +
		"\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n" +
		"\r\n")
public class SummaryFunctionAdapter extends AbstractSummaryOperation {

    private final SummaryFunction summaryFunction;

    public SummaryFunctionAdapter(final SummaryFunction summaryFunction) {
        this.summaryFunction = summaryFunction;
    }


    @Override
    protected String getOperationFamily() {
        return this.summaryFunction.getOperationFamily();
    }

    @Override
    protected Object precomputeData(final Summary transform, final DerivedField field, final Group group, final Row[] rows){

        final Object[] values = getValuesAndWeights(transform, field, group, rows);

        return this.summaryFunction.precomputeData((Number[]) values[0], (double[]) values[1]);
    }

    @Override
    protected Number doCompute(final Summary transform, final DerivedField field, final Group group, final Row[] rows, final Object params) {

        final Object[] values = getValuesAndWeights(transform, field, group, rows);

        return this.summaryFunction.compute(
                                (Number[]) values[0],
                                (double[]) values[1],
                                params);
    }

    /**
     * Slot i holds group row i. Values are all null when the field has no input column (negative
     * inputIndex), and weights come from getWeight: 1.0 with no weight input, and 0 for a missing
     * or non-positive weight. Callers cast the two returned arrays by position.
     */
    private static Object[] getValuesAndWeights(final Summary transform, final DerivedField field, final Group group, final Row[] rows) {

        final IntPrimitiveArrayList r = group.getRows();
        final int size = r.size();
        final Number[] values = new Number[size];
        final double[] weight = new double[size];
        for (int i = 0; i < size; i++) {

            final int row = r.get(i);
            values[i] = (field.inputIndex < 0) ? null
                    : rows[row].data[field.inputIndex];
            weight[i] = transform.getWeight(rows[row]);
        }
        return new Object[] {values, weight};
    }
}
