/*
 * Computes one summary value for each group of rows and writes it into the output rows, or repeats
 * it down every row of the group when an output field asks for replication. For each output field,
 * setValues calls makeValue, which finds the named summary in a static table of built-in
 * operations, then tries a function from SummaryFunctionServiceUtility, and otherwise throws. The
 * per-instance property map lets operations keep state across groups; Unique, for example, stores
 * a label index there during setValues and reads it back in finishOutputField to build the output
 * field's categories.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.data.transform.SummaryFunction;
import com.ibm.vis.engine.data.transform.internal.SummaryFunctionServiceUtility;
import com.ibm.vis.engine.internal.data.Data;
import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.engine.internal.grammar.units.Unit;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.monitor.internal.LoggerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@OnDemandLoad("com/ibm/vis/layers/dataTransformsLayer")
@Copyright("\r\n" + 
		"\r\n" + 
		"Licensed Materials - Property of Northwind\r\n" + 
		"\r\n" + 
		"Northwind Insights: Rapidly Adaptive Visualization Engine\r\n" + 
		"\r\n" + 
		"(C) Copyright Northwind Ltd. 2011,2013\r\n" + 
		"\r\n" + 
		"US Government Users Restricted Rights - Use, duplication or\r\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with Northwind Ltd.\r\n" + 
		"\r\n")
public class Summary extends Transform {
	/**
	 * Source data whose fields Unique reads to format category values.
	 */
	private final Data base;
	/**
	 * Null until isReplicate first runs, then holds the cached answer.
	 */
	private Boolean replicate;
	/**
	 * Operation state shared across all groups of this transform, under keys that each operation
	 * chooses.
	 */
	private final Map<String, Object> cachMap = new HashMap<String, Object>();
	/**
	 * Shared by every Summary instance and keyed by the summaryFunction name in a field's
	 * parameters.
	 */
	private static Map<String, AbstractSummaryOperation> operations = new HashMap<String, AbstractSummaryOperation>();

	static {
		operations.put("median", new Median());
		operations.put(UpperHinge.TYPE, new UpperHinge());
		operations.put("lowerHinge", new LowerHinge());
		operations.put("lowerFence", new LowerFence());
		operations.put(UpperFence.TYPE, new UpperFence());
		operations.put("count", new CountOperation("count"));
		operations.put("percentOfCount", new CountOperation("percentOfCount"));
		operations.put(Unique.TYPE, new Unique());
		operations.put("percent", new PercentOperation());

		operations.put("min",
				new BasicAggregateOperation("min"));

		operations.put("max",
				new BasicAggregateOperation("max"));

		operations.put("mean",
				new BasicAggregateOperation("mean"));

		operations.put("sum",
				new BasicAggregateOperation("sum"));
	}

	public Summary(ArrayList<DerivedField> inputMap,
			ArrayList<DerivedField> outputMap, LoggerImpl logger, Data base) {
		super(inputMap, outputMap, logger);
		this.base = base;
		replicate = null;
	}

	public Data getBase() {
		return base;
	}

	public void addProperty(String name, Object object) {
		cachMap.put(name, object);
	}

	public Object getProperty(String name) {
		return cachMap.get(name);
	}

	/**
	 * Returns true when any output field's parameters have replicate set to true, and false
	 * otherwise; a null from every field ends as false. The loop stops at the first true. The
	 * result is cached, so later changes to outputs are not seen.
	 */
	private boolean isReplicate() {
		if (replicate == null) {
			final int size = outputs.size();
			for (int i = 0; (i < size) && ((replicate == null) || !replicate); i++) {
				final DerivedField summaryField = outputs.get(i);
				replicate = summaryField.parameters.replicate;
			}
			if (replicate == null) {
				replicate = false;
			}
		}
		return replicate;
	}

	@Override
	public int getTotalOutputCount(Group[] groups, Row[] rows) {
		// With replication each input row yields one output row; otherwise each group yields one.
		return (isReplicate() ? rows.length : super.getTotalOutputCount(groups,
				rows));
	}

	@Override
	public int getOutputCount(IntPrimitiveArrayList indices) {
		return (isReplicate() ? indices.size() : getFixedOutputCount());
	}

	@Override
	protected int getFixedOutputCount() {
		return 1;
	}

	@Override
	public void setValues(Row[] in, Group group, Row[] out, int index, int newSize) {
		// Output rows index..end-1 map to group rows 0..newSize-1, so with index 10 and newSize 3,
		// out[10] to out[12] come from group rows 0 to 2.
		final boolean replicate = isReplicate();
		final IntPrimitiveArrayList r = group.getRows();

		final int end = index + newSize;

		for (DerivedField sf : outputs) {
			// The summary is computed once per field and group, even when it is replicated across
			// rows.
			final Number num = makeValue(sf, group, in);
			for (int i = index; i < end; i++) {
				// replicated fields without a summary function copy the input value per row
				final double value = (replicate && sf.parameters.summaryFunction == null) ? in[r.get(i
						- index)].data[sf.inputIndex]
						: num == null ? Double.NaN : num.doubleValue();
				// A null summary result is stored as NaN.
				out[i].data[sf.outputIndex] = value;
			}
		}
	}

	/**
	 * A missing function name means "count", and built-in names take priority over service
	 * functions with the same name. A new adapter is made on each call.
	 */
	private Number makeValue(DerivedField sf, Group group, Row[] rows) {
		String type = sf.parameters.summaryFunction;
		type = (type == null) ? "count" : type;
		final AbstractSummaryOperation op = operations.get(type);
		if (op != null) {
			return op.compute(this, sf, group, rows);
		}

		final SummaryFunction summaryFunction = SummaryFunctionServiceUtility.getInstance().getSummaryFunction(type);

		if (summaryFunction != null) {
			final SummaryFunctionAdapter b = new SummaryFunctionAdapter(
					summaryFunction);
			return b.compute(this, sf, group, rows);
		}

		throw new UnsupportedOperationException("Unsupported summary: " + type);
	}

	/**
	 * An output with no matching input field is counted data, so its unit becomes COUNT.
	 */
	@Override
	public void finishMatchedOutputField(DerivedField df,
			Field matchedOutField, Field[] inFields, Field[] outFields) {
		super.finishMatchedOutputField(df, matchedOutField, inFields, outFields);
		if (matchedOutField == null) {
			Field field = outFields[df.outputIndex];
			field.unit = Unit.COUNT;
		}
	}

	/**
	 * Only built-in operations get to adjust the output field here; a field with a null function
	 * name finds no entry and is left as the base class set it.
	 */
	@Override
	public void finishOutputField(DerivedField df, Field[] inFields,
			Field[] outFields) {
		super.finishOutputField(df, inFields, outFields);

		AbstractSummaryOperation op = operations.get(df.parameters.summaryFunction);
		if (op != null) {
			op.finishOutputField(this, df, inFields, outFields);
		}
	}
}
