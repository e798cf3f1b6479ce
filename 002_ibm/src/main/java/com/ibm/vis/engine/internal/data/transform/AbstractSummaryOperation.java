/*
 * Caches per-group preparatory data in the Summary, keyed by group, input field and operation
 * family, then hands it to doCompute. Operations that return the same family share one cache
 * entry.
 */
package com.ibm.vis.engine.internal.data.transform;

import com.ibm.vis.engine.internal.data.Field;
import com.ibm.vis.engine.internal.data.Row;

public abstract class AbstractSummaryOperation {
	
	public Number compute (Summary summary, DerivedField field, Group group, Row[] sourceData) {
		
		Object cachedData = null;
		// Example: group key "g1", input index 2 and family "STATISTICAL_OPERATION" give
		// "g1:2:STATISTICAL_OPERATION".
		String key = getFullPreCalculationKey(group, field);
		cachedData = summary.getProperty(getFullPreCalculationKey(group, field));
	
		// A stored null is indistinguishable from a missing entry, so a null precompute result is
		// recomputed on every call.
		if (cachedData == null) {
			cachedData = precomputeData(summary, field, group, sourceData);
			summary.addProperty(key, cachedData);
		}

		return doCompute(summary, field, group, sourceData, cachedData);
	}
	
	protected String getFullPreCalculationKey (Group group, DerivedField field) {
		return (group.getKey() + ":" + field.inputIndex + ":" + getOperationFamily());
	}
	
	/*
	 * abstract methods to isolate generic code
	 */
	protected abstract String getOperationFamily();
	protected abstract Object precomputeData(Summary summary, DerivedField field, Group group, Row[] sourceData);
	protected abstract Number doCompute(Summary summary, DerivedField field, Group group, Row[] sourceData, Object cachedData);
	
	
	/*
	 * Hook to allow summary operations to do something after
	 * all group values are assigned to outputFields
	 */
	public void finishOutputField(Summary summary, DerivedField roleField, Field[] sourceFields, Field[] outputFields) {		
	}
		
	
}
