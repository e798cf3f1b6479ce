package com.ibm.vis.engine.internal.data.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.vis.engine.internal.data.DerivedData;
import com.ibm.vis.engine.internal.data.Row;
import com.ibm.vis.spec.internal.DerivedParameterSpec;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * A summary transform grouped by a category, as data.Data builds it for a box plot: median,
 * hinges and fences per group.
 */
class SummaryStatisticsTest {

	/**
	 * The order here is the order of output columns 1 to 5.
	 */
	private static final String[] STATS = { "median", "lowerHinge", "upperHinge", "lowerFence", "upperFence" };

	/** rows of (group, value, weight) */
	private static Row[] rows(double[][] data) {
		Row[] rows = new Row[data.length];
		for (int i = 0; i < data.length; i++) {
			rows[i] = Row.createRow(data[i], i);
		}
		return rows;
	}

	private static Row[] summarize(Row[] source, boolean weighted) {
		ArrayList<DerivedField> grouping = new ArrayList<DerivedField>();
		// Groups by column 0, which passes through to output column 0.
		grouping.add(DerivedField.createThroughputField("x", 0, 0, null, null, null, null));
		ArrayList<DerivedField> inputs = new ArrayList<DerivedField>();
		if (weighted) {
			// Column 2 is read as the weight only in weighted runs; otherwise it is ignored.
			inputs.add(DerivedField.createInputField(Transform.ROLE_WEIGHT, 2, null, null, null, null));
		}
		ArrayList<DerivedField> outputs = new ArrayList<DerivedField>();
		for (int i = 0; i < STATS.length; i++) {
			DerivedParameterSpec parameters = new DerivedParameterSpec();
			parameters.summaryFunction = STATS[i];
			// Each statistic reads input column 1 and writes output column 1 + i.
			outputs.add(DerivedField.createThroughputField("y", 1, 1 + i, null, null, parameters, null));
		}
		Grouping groups = new Grouping(grouping, source);
		return new DerivedData(groups, new Summary(inputs, outputs, null, null)).calculate(source);
	}

	/** the row's statistics, in the order of STATS from its column 1 on */
	private static void assertStats(Row row, double... expected) {
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], row.data[1 + i], 1e-9, STATS[i]);
		}
	}

	@Test
	void boxPlotStatisticsPerGroup() {
		// Rows 0 to 9 belong to group 1 and rows 10 to 13 to group 0.
		double[][] data = new double[14][];
		// group 1: 1..9 and an outlier 100, given out of order; group 0: 4, 2, 8, 6
		double[] values = { 7, 100, 1, 9, 3, 5, 2, 8, 4, 6 };
		for (int i = 0; i < values.length; i++) {
			data[i] = new double[] { 1, values[i], 1 };
		}
		data[10] = new double[] { 0, 4, 1 };
		data[11] = new double[] { 0, 2, 1 };
		data[12] = new double[] { 0, 8, 1 };
		data[13] = new double[] { 0, 6, 1 };

		Row[] out = summarize(rows(data), false);
		// Exactly one output row per group.
		assertEquals(2, out.length);
		// groups in key order: "0|" then "1|"; columns: group, median, hinges, fences
		assertEquals(0, out[0].data[0]);
		// Group 0 sorted is 2, 4, 6, 8, so the median is 5. The hinge ranks 1.25 and 3.75 give 2.5
		// and 7.5. The fences at 2.5 - 7.5 and 7.5 + 7.5 fall back to the data values 2 and 8.
		assertStats(out[0], 5.0, 2.5, 7.5, 2.0, 8.0);

		assertEquals(1, out[1].data[0]);
		// ranks (N+1)p: 5.5, 2.75, 8.25 of 1..9, 100; the fences at 2.75 -/+ 1.5 * 5.5 fall to the nearest
		// data value inside: 1 and 9, not 100
		assertStats(out[1], 5.5, 2.75, 8.25, 1.0, 9.0);
	}

	@Test
	void weightsCountAsRepeatedValuesAndZeroWeightsDrop() {
		// 10 weighs 3, so the values are as 10, 10, 10, 20, 30; 99 weighs nothing
		Row[] out = summarize(rows(new double[][] {
				{ 0, 20, 1 }, { 0, 10, 3 }, { 0, 99, 0 }, { 0, 30, 1 } }), true);
		// All rows share group 0, so one output row.
		assertEquals(1, out.length);
		// Of 10, 10, 10, 20, 30 the median is 10. Rank 1.5 gives a lower hinge of 10, and rank 4.5
		// gives an upper hinge halfway from 20 to 30, which is 25.
		assertStats(out[0], 10.0, 10.0, 25.0);
	}

	@Test
	void missingValuesAndMissingGroupsAreLeftOut() {
		Row[] out = summarize(rows(new double[][] {
				{ 0, 1, 1 }, { 0, Double.NaN, 1 }, { Double.NaN, 50, 1 }, { 0, 3, 1 } }), false);
		assertEquals(1, out.length);
		// Only 1 and 3 stay in group 0, median 2, and the row whose group is NaN makes no group.
		assertStats(out[0], 2.0);
	}
}
