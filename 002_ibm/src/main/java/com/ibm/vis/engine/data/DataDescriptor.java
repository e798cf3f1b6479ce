/*
 * Declares a table of numeric rows described by field descriptors, with lookups by field name and
 * row number, mappings from a row to its primary or original rows and to rows in another table,
 * and a JSON export.
 */
package com.ibm.vis.engine.data;

import com.ibm.json.java.JSONObject;

public interface DataDescriptor {

	public int getIndex();

	public int[] getDataIndexes();

	public String getId();

	public FieldDescriptor[] getFieldDescriptors();

	public int getFieldIndex(String fieldName);

	public Number[][] getRows();

	public int getRowCount();

	public Number[] getRow(int rowNum);

	public int[] getRowsWithoutAugmentedRows(int[] selectedRows);

	public int getSourceTable();

	public String getTransformType();

	public boolean hasPrimaryRows();

	public int[] getOriginalRows(int rowNum);

	public int[] getRowsInTable(int[] dvRowRecords, Object tableID);

	public int getPrimaryRow(int rowNum);

	public int getPrimaryRowInTable(int rowNum, Object tableID);

	public JSONObject makeJSONSpec();
}
