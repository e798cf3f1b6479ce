/*
 * Declares one table field: index and data index, id, label, unit, min and max, categories, source
 * field and operation, and JSON export.
 */
package com.ibm.vis.engine.data;

import com.ibm.json.java.JSONObject;

public interface FieldDescriptor {

	public int getIndex();

	public int getDataIndex();

	public String getId();

	public String getLabel();

	public String getUnit();

	public double getMin();

	public double getMax();

	public String[] getCategories();

	public String getSourceField();

	public String getSourceOperation();

	public JSONObject makeJSONSpec();

}
