/*
 * Gives each data row its matched GeoJSON features and its match key, so geo data can be read row
 * by row.
 */
package com.ibm.vis.engine.internal.data.geo;

import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.nativeImpl.Copyright;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2012\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface GeoMatcher{
	public int totalRowCount();
	/**
	 * A null or empty result marks the row as missing; when several features match, only the first
	 * is used.
	 */
	public JSONObject[] getFeatures(int rIndex);
	public String getFeatureKey(int rIndex);
}
