/*
 * Passes GeoJSON features straight through with no data join: row n maps to exactly the feature at
 * position n, so the row count equals the feature count.
 */
package com.ibm.vis.engine.internal.data.geo;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class NoDataMatcher implements GeoMatcher {
		
	private final JSONArray features;

	public NoDataMatcher(JSONArray features) {
		this.features = features;
	}

	@Override
	public int totalRowCount() {
		return BasicFactory.size(this.features);
	}

	@Override
	public JSONObject[] getFeatures(int rowNum) {
		// 1 to 1 pass through
		return new JSONObject[] {(JSONObject)BasicFactory.getArrayItem(features, rowNum)};
	}

	@Override
	public String getFeatureKey(int rowNum) {
		// Rows here are not tied to data values, so no row has a key.
		return null;
	}

}
