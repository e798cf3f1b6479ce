package com.ibm.vis.engine.internal.data;

import com.ibm.rave.codegenerator.annotations.OnDemandLoad;
import com.ibm.vis.engine.internal.data.transform.Group;
import com.ibm.vis.engine.internal.data.transform.Grouping;
import com.ibm.vis.engine.internal.data.transform.Transform;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
@OnDemandLoad("com/ibm/vis/layers/dataTransformsLayer")
public class DerivedData {
	private final Grouping grouping;
	private final Transform transform;
	
	public DerivedData(Grouping grouping, Transform transform) {
		this.grouping = grouping;
		this.transform = transform;
	}

	/**
	 * @return a Grouping instance
	 */
	public final Grouping getGrouping() {
		return grouping;
	}
	
	/**
	 * Find groups in the input data using a Grouping object.
	 * This assigns the grouping fields in the output rows and calls the algorithm to 
	 * compute the derived statistics for each group and store the values for the transform 
	 * in each row.
	 * @return the derived rows
	 */
	public Row[] calculate(Row[] rows) {
		int nbrFields = grouping.getOutputFieldCount() + transform.getOutputFieldCount();
		
		Group[] groups = grouping.makeGroupings();
		int nbrNewRows = transform.getTotalOutputCount(groups, rows);
		
		Row[] r = new Row[nbrNewRows];
		for (int i = 0; i < r.length; i++) {
			// Output rows are made up front with grouping fields first, then transform fields, and
			// are numbered by their position.
			r[i] = Row.createEmptyRow(nbrFields, i);
		}
		
		int row = 0;
		// The base multiplier is read once before the loop, because setMultiplier below overwrites
		// it for each group.
		double multiplier = transform.getMultiplier();
		double totalweight = getSumOfWeights(rows, null);
		for (Group group : groups) {
			IntPrimitiveArrayList inrows = group.getRows();
			int nbrOutputRows = transform.getOutputCount(inrows);
			double weightratio;
			// If every weight is zero, each group is weighted by its share of the row count
			// instead, avoiding division by zero. For example, 3 of 12 rows gives a ratio of 0.25.
			if (totalweight == 0) {
				weightratio = (double)(inrows.size())/rows.length;
			} else {
				weightratio = getSumOfWeights(rows, inrows)/totalweight;
			}
			// Each group writes a contiguous block of nbrOutputRows rows starting at row; the
			// blocks must add up to getTotalOutputCount.
			grouping.setRowValues(inrows, r, row, nbrOutputRows);
			transform.setMultiplier(multiplier * weightratio);
			transform.setValues(rows, group, r, row, nbrOutputRows);
			row += nbrOutputRows;
		}
		transform.setMultiplier(multiplier);
		
		return r;
	}

	private double getSumOfWeights(Row[] rows, IntPrimitiveArrayList rowlist){
		double weight = 0;
		int size, pos;
		if (rowlist != null) {
			size = rowlist.size();
			for (pos=0;pos<size;pos++){
				// rowlist holds indexes into rows, not rows; a null list means all rows are
				// summed.
				weight += transform.getWeight(rows[rowlist.get(pos)]);
			}
		} else {
			for (Row r : rows) {
				weight += transform.getWeight(r);
			}
		}
		return weight;
	}

	/**
	 * @return a Transform instance
	 */
	public Transform getTransform() {
		return transform;
	}
}
