/*
 * Resolves table references and maps row indexes of one data table onto rows of another table that
 * appears in its getDataIndexes sequence. getTableIndex turns an index or id into a table index.
 * checkTablesAndGetPosition validates both tables and finds the target's position in that
 * sequence. getRowsInTable and getPrimaryRowInTable then step through each earlier table in the
 * sequence, carrying rows forward via each Row's original rows or primary row. Bad input yields -1
 * or EMPTY_ROWS instead of an exception.
 */
package com.ibm.vis.engine.internal.data;

import com.ibm.vis.engine.internal.IdentifiableItem;
import com.ibm.vis.engine.internal.VisInterface;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;

public class DataAPIUtilities {

	/**
	 * Shared zero-length result returned for every empty case, so callers get an array rather than
	 * null.
	 */
	public static final int[] EMPTY_ROWS = new int[0];
	/**
	 * A Number is accepted only if it is within the data array; a String is looked up by id, and a
	 * Field id resolves to the table that owns the field; anything else gives -1.
	 */
	public static int getTableIndex(VisInterface vis, Object table) {
		Data[] data = vis.getData();
		if (BasicFactory.isNumber(table)) {
			int index = ((Number) table).intValue();
			if (index >= 0 && index < data.length) {
				return index;
			} 
		} else if (BasicFactory.isString(table)) {
			IdentifiableItem item = vis.getByID((String) table);
			if (item instanceof Data) {
				return ((Data) item).getIndex();
			} else if (item instanceof Field) {
				return ((Field) item).getDataIndex();
			}
		}
		return -1;
	}
	
	/**
	 * Out-of-range entries are ignored; the result is a row only if every remaining entry names
	 * that same row. With 10 rows, {3, -1, 3, 99} gives 3, while {3, 4} gives -1.
	 */
	public static int getUniqueValidRow(VisInterface vis, int tableIndex, int[] rowIndexes) {
		if (rowIndexes == null || rowIndexes.length == 0) {
			return -1;
		}
		
		Data[] data = vis.getData();
		if (tableIndex < 0 || tableIndex >= data.length) {
			return -1;
		}
		
		int numberOfRows = data[tableIndex].rows.length;
		int foundRow = -1;
		for (int rowIndex : rowIndexes) {
			if (rowIndex >= 0 && rowIndex < numberOfRows) {
				if (foundRow == -1 || foundRow == rowIndex) {
					foundRow = rowIndex;
				} else {
					// The input has a row other then foundRow, return -1
					return -1;
				}
			}
		}
		
		return foundRow;
	}

	/*
	 * The input rows are rows in table [tableIndex].
	 * Find the corresponding rows in table [targetTableIndex].
	 * 
	 * 1) If there is a valid primary row, it is followed through the source tables
	 * and placed first in the result.
	 * 2) Otherwise, return all the rows
	 */
	public static int[] getRowsInTable(VisInterface vis, int tableIndex, int[] originalRowIndexes, int primaryRowIndex, int targetTableIndex) {
		if (originalRowIndexes == null){
			return DataAPIUtilities.EMPTY_ROWS;
		}
		
		int position = checkTablesAndGetPosition(vis, tableIndex, targetTableIndex);
		if (position < 0) {
			return DataAPIUtilities.EMPTY_ROWS;
		}
		
		Data[] data = vis.getData();

		// Duplicates and out-of-range rows are dropped, keeping first-occurrence order.
		IntPrimitiveArrayList originalRowList = getUniqueValidRows(originalRowIndexes, data[tableIndex].rows.length);
		if (originalRowList.size() == 0) {
			return DataAPIUtilities.EMPTY_ROWS;
		}

		// The primary row counts only if it survived the filtering above; otherwise no row is
		// placed first.
		int primaryRow = ((primaryRowIndex >= 0) && (originalRowList.contains(primaryRowIndex)) ? primaryRowIndex : -1);
		int[] sourceTables = data[tableIndex].getDataIndexes();
		// Each pass uses the current indexes to address rows of table sourceTables[counter], so
		// after position passes the list holds rows of the target table.
		for (int counter = 0; counter < position; counter++) {
			Row [] rows1 = data[sourceTables[counter]].rows;
			int size = originalRowList.size();
			// Taken before the list is replaced, because primaryRow still indexes rows of the
			// table being stepped through.
			int newPrimaryRow = (primaryRow >= 0 ? rows1[primaryRow].getPrimaryRow() : -1);
			
			IntPrimitiveArrayList originalRows = new IntPrimitiveArrayList();
			for (int index = 0; index < size ; index++) {
				rows1[originalRowList.get(index)].addOriginalRows(originalRows, true);
			}
			
			originalRowList = originalRows;
			primaryRow = newPrimaryRow;
		}
		
		int[] result;
		int size = originalRowList.size();
		if (primaryRow >= 0) {
			// The primary row goes first, and the rest follow in list order with the primary's own
			// entry skipped.
			result = new int[size];
			int resultIndex = 0;
			result[resultIndex++] = primaryRow;
			for (int index = 0; index < size ; index++) {
				int value = originalRowList.get(index);
				if (value != primaryRow) {
					result[resultIndex++] = value;
				}
			}
		} else {
			result = originalRowList.toArray();
		}

		return result;
	}

	/*
	 * Follows the primary row of a row in table [tableIndex] through the source tables
	 * until table [targetTableIndex] is reached.
	 */

	public static int getPrimaryRowInTable(VisInterface vis, int tableIndex, int rowIndex, int targetTableIndex) {
		int tableIndexInTargetTable = checkTablesAndGetPosition(vis, tableIndex, targetTableIndex);
		if (tableIndexInTargetTable < 0) { 
			return -1;
		}

		Data[] data = vis.getData();
		Data theDataTable = data[tableIndex];
		
		if (rowIndex < 0 || rowIndex >= theDataTable.rows.length) {
			return -1;
		}
		
		int currentRowIndex = rowIndex;
		int[] sourceTables = data[tableIndex].getDataIndexes();
		// The walk stops early once a step gives a negative primary row, and that negative value
		// is returned.
		for (int counter = 0; currentRowIndex >= 0 && counter < tableIndexInTargetTable; counter++) {
			currentRowIndex = data[sourceTables[counter]].rows[currentRowIndex].getPrimaryRow();
		}
		return currentRowIndex;
	}

	/**
	 * Returns the target's position within the table's getDataIndexes, which is the number of
	 * steps the walks above take; for example, sources {2, 0, 5} with target 0 give 1.
	 */
	public static int checkTablesAndGetPosition(VisInterface vis, int tableIndex, int targetTableIndex) {
		Data[] data = vis.getData();

		if (tableIndex < 0 || tableIndex >= data.length ||
				targetTableIndex < 0 || targetTableIndex >= data.length) {
			return -1;
		}
		
		int[] sourceTables = data[tableIndex].getDataIndexes();
		for (int counter = 0; counter < sourceTables.length; counter++) {
			if (targetTableIndex == sourceTables[counter]) {
				return counter;
			}
		}

		return -1;
	}
	
	/**
	 * contains is checked for each input, so the cost grows with the square of the input length.
	 */
	private static IntPrimitiveArrayList getUniqueValidRows(int[] rowIndexes, int numberOfRows) {
		IntPrimitiveArrayList result = new IntPrimitiveArrayList();
		
		for (int rowIndex : rowIndexes) {
			if (rowIndex >= 0 && rowIndex < numberOfRows && !result.contains(rowIndex)) {
				result.add(rowIndex);
			}
		}
		
		return result;
	}
}
