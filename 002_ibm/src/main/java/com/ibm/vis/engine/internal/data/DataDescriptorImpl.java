package com.ibm.vis.engine.internal.data;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.data.DataDescriptor;
import com.ibm.vis.engine.data.FieldDescriptor;
import com.ibm.vis.engine.internal.VisInterface;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;

public class DataDescriptorImpl implements DataDescriptor {

	private final Data data;
	
	public DataDescriptorImpl(Data data) {
		this.data = data;
	}

	/**
	 * @return index
	 */
	@Override
	public int getIndex() {
		return data.getIndex();
	}
	
	/**
	 * @return the indexes of the data tables related to this table
	 */
	@Override
	public int[] getDataIndexes() {
		return data.getDataIndexes();
	}
	
	/**
	 * @return id of the data element
	 */
	@Override
	public String getId() {
		return data.id;
	}

	/**
	 * @return array containing the
	 * FieldDescriptors for the fields
	 */
	@Override
	public FieldDescriptor[] getFieldDescriptors() {
		final int length = data.fields.length;
		FieldDescriptor[] fields = new FieldDescriptor[length];
		// Fresh descriptors are built on every call, so callers may keep the array without it
		// being shared.
		for (int i = 0; i < length; i++) {
			fields[i] = new FieldDescriptorImpl(data.fields[i]);
		}
		return fields;
	}

	/**
	 * @param fieldName
	 * @return the index in the array of field descriptors of the given
	 * field. if there is no field with the given name, returns -1.
	 */
	@Override
	public int getFieldIndex(String fieldName) {
		if (fieldName == null) {
			return -1;
		}
		final int length = data.fields.length;
		for (int i = 0; i < length; i++) {
			if (fieldName.equals(data.fields[i].id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return array of length getRowCount containing the
	 * rows' values. Each row contains an array with one entry per field
	 * containing the values for each field. The values can either be Numbers
	 * or null (if there is no value for the row, field pair)
	 */
	@Override
	public Number[][] getRows() {
		int length = data.rows.length;
		Number[][] rows = new Number[length][];
		for (int i = 0; i < length; i++) {
			rows[i] = makeRow(i);
		}
		return rows;
	}
	
	/**
	 * @return the raw row count for this data
	 */
	@Override
	public int getRowCount() {
		return data.rows.length;
	}
	
	/**
	 * Same as getRows(), but only for a selected row. Returns an array with one entry per field
	 * containing the values for each field. The values can either be Numbers
	 * or null (if there is no value for the row, field pair).
	 * An invalid row gives an empty array.
	 */
	@Override
	public Number[] getRow(int row) {
		// An out-of-range row gives an empty array rather than a row of nulls, so callers can tell
		// it apart from a row with no values.
		if (row < 0 || row >= data.rows.length) {
			return new Number[0];
		}
		return makeRow(row);
	}
	
	private Number[] makeRow(int row) {
		int rowlength = data.fields.length;
		double[] rowdata = data.rows[row].data;
		
		Number[] rowdatanum = new Number[rowlength];
		
		for (int i=0; i<rowlength; i++){
			double item = rowdata[i];
			// NaN marks a missing value and is exposed as null, matching getRows().
			rowdatanum[i] = Double.isNaN(item) ? null : item;
		}
		return rowdatanum;
	}

	@Override
	public int[] getRowsWithoutAugmentedRows(int[] rowIndexes) {
		return data.getRowsWithoutAugmentedRows(rowIndexes);
	}
	
	/**
	 * @return index of the data in which this data originated, or -1 if there is none
	 */
	@Override
	public int getSourceTable() {
		return data.getSource() == null ? -1 : data.getSource().getIndex(); 
	}

	@Override
	public String getTransformType(){
		return data.getTransformType();
	}
	
	/**
	 * @return true if the data contains primary ids
	 */
	@Override
	public boolean hasPrimaryRows() {
		return data.hasPrimaryRows();
	}

	 /** 
	  * If this data has a source, returns the indexes of the rows in the
	  * source table that correspond to the given row.
	  * 
	  * @param row index of the row
	  * @return array containing the indexes of the corresponding rows in the source table,
	  * or empty array if there is no source
	  */
	@Override
	public int[] getOriginalRows(int row) {
		if (data.getSource() == null) {
			return DataAPIUtilities.EMPTY_ROWS;
		} else {
			// Only the single given row is mapped, so it always acts as the primary row and comes
			// first in the result.
			return getRowsInTable(new int[]{row}, data.getSource().getIndex());
		}
	}

	/**
	* Pass as argument an array containing an arbitrary number of row indexes of this table
	* and a reference (index or id) of the target table; a null reference means this table.
	* Returns the corresponding rows in the target table.
	*/
	@Override
	public int[] getRowsInTable(int[] rowIndexes, Object tableRef) {
		if (rowIndexes == null){
			return DataAPIUtilities.EMPTY_ROWS;
		}
		
		VisInterface vis = data.visContext.getParentVis();
		// A null tableRef maps the rows onto this table itself, which only validates and
		// deduplicates them.
		int tableIndex = (tableRef == null ? data.getIndex() : DataAPIUtilities.getTableIndex(vis, tableRef));
		
		// The primary row is computed against this table, even when tableRef names another table,
		// because the rows passed in belong to this table.
		int validRowIndex = DataAPIUtilities.getUniqueValidRow(vis, data.getIndex(), rowIndexes);
		return DataAPIUtilities.getRowsInTable(vis, data.getIndex(), rowIndexes, validRowIndex, tableIndex);
	}

	/**
	 * @param rowIndex
	 * @return the primary row of the row at rowIndex, or -1 if there is
	 * no source or the row is invalid
	 */
	@Override
	public int getPrimaryRow(int rowIndex) {
		// Without a source there is no table to point into, so -1 is returned even if the row
		// stores a value.
		if (data.getSource() == null || rowIndex < 0 || rowIndex >= data.rows.length) {
			return -1;
		}
		return data.rows[rowIndex].getPrimaryRow();
	}
	
	@Override
	public int getPrimaryRowInTable(int rowIndex, Object tableRef) {
		VisInterface vis = data.visContext.getParentVis();
		final int tableIndex = (tableRef == null ? data.getIndex() : DataAPIUtilities.getTableIndex(vis, tableRef));
		return DataAPIUtilities.getPrimaryRowInTable(vis, data.getIndex(), rowIndex, tableIndex);
	}
	
	/**
	 * @return a JSON representation of the data.
	 */
	@Override
	public JSONObject makeJSONSpec() {
		JSONObject dataObject = BasicFactory.createJSONObject();
		BasicFactory.put(dataObject, "id", data.id);
		
		int numberOfFields = data.fields.length;
		JSONArray fields = BasicFactory.createSizedJSONArray(numberOfFields);
		for (int idx = 0; idx < numberOfFields; idx++) {
			BasicFactory.addAt(fields, FieldDescriptorImpl.makeJSONSpecForField(data.fields[idx]), idx);
		}
		BasicFactory.put(dataObject, "fields", fields);
		
		int numberOfRows = data.rows.length;
		JSONArray rows = BasicFactory.createSizedJSONArray(numberOfRows);
		for (int r = 0; r < numberOfRows; r++) {
			double[] row = data.rows[r].data;
			JSONArray rowJSON = BasicFactory.createSizedJSONArray(numberOfFields);
			for (int f = 0; f < numberOfFields; f++) {
				// Missing values are written as JSON null rather than NaN, which JSON cannot
				// represent.
				BasicFactory.addAt(rowJSON, (Double.isNaN(row[f]) ? null : row[f]), f);	
			}
			BasicFactory.addAt(rows, rowJSON, r);
		}
		
		BasicFactory.put(dataObject, "rows", rows);
		return dataObject;
	}
}
