package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;

/**
 * One group of input rows sharing the same grouping key, as made by {@link Grouping#makeGroupings()}.
 */
public class Group {
	private String key;
	private IntPrimitiveArrayList rows;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the indexes of the input rows in this group
	 */
	public IntPrimitiveArrayList getRows() {
		// Null until setRows is called. The list is returned as held, so changing it changes this
		// group.
		return rows;
	}

	public void setRows(IntPrimitiveArrayList rows) {
		this.rows = rows;
	}
}
