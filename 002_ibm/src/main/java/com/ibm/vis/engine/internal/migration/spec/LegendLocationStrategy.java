/*
 * Gives each legend that lacks a location the widest percentage width found among the other
 * legends' locations, for version 5.1. migrate skips an empty legends array and a lone legend with
 * no keys. migrateLegendsLocations splits the legends by whether they have a location, and
 * getWidestBounds picks the width to copy.
 */
package com.ibm.vis.engine.internal.migration.spec;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.migration.MigrationStrategy;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.util.Version;
import com.ibm.vis.exceptions.internal.EngineException;

import java.util.ArrayList;
import java.util.List;

public class LegendLocationStrategy implements MigrationStrategy {

	private Version version = new Version(5, 1, 0);

	private static final String LEGENDS = "legends";
	private static final String LOCATION = "location";

	@Override
	public Version getTargetVersion() {
		return version;
	}

	@Override
	public boolean migrate(JSONArtifact integratedSpec) throws EngineException {
		boolean modified = false;
		JSONArray legends = (JSONArray) BasicFactory.getItem(integratedSpec,
				LEGENDS);
		if (legends != null) {
			int legendsCnt = BasicFactory.size(legends);
			if (legendsCnt > 0
					&& (legendsCnt != 1 || BasicFactory.keySet(BasicFactory
							.getArrayItem(legends, 0)).length > 0)) {
				modified = migrateLegendsLocations(legends);
			}
		}
		return modified;
	}

	private boolean migrateLegendsLocations(JSONArray legendsArray) {
		int size = BasicFactory.size(legendsArray);
		List<JSONObject> legendsWithoutLocation = new ArrayList<JSONObject>();
		List<Object> locations = new ArrayList<Object>();
		for (int i = 0; i < size; i++) {
			JSONObject legendObject = (JSONObject) BasicFactory.getArrayItem(
					legendsArray, i);
			Object location = BasicFactory.getItem(legendObject, LOCATION);
			// Legends are split so that only those without a location receive one; if all have
			// one, nothing changes.
			if (location == null) {
				legendsWithoutLocation.add(legendObject);
			} else {
				locations.add(location);
			}
		}
		if (legendsWithoutLocation.isEmpty()) {
			return false;
		}

		JSONObject result = getWidestBounds(locations);
		if (result == null) {
			return false;
		}
		// The same result object is put into each legend that lacked a location.
		for (JSONObject obj : legendsWithoutLocation) {
			BasicFactory.put(obj, LOCATION, result);
		}
		return true;
	}

	private JSONObject getWidestBounds(List<Object> locations) {
		double maxWidth = 0.0;
		String maxWidthString = null;

		for (Object locationObj : locations) {
			if (BasicFactory.isObject(locationObj)) {
				Object widthObj = BasicFactory.getItem(locationObj, "width");
				if (widthObj != null && BasicFactory.isString(widthObj)) {
					String widthValue = (String) widthObj;
					// Only single-percent widths count; "%%" values and other units are ignored.
					// Among "30%", "45%" and "200px" the result is "45%", compared as 0.3 and
					// 0.45.
					if (!widthValue.endsWith("%%") && widthValue.endsWith("%")) {
						double numVal = Double.parseDouble(widthValue
								.substring(0, widthValue.length() - 1)) / 100;
						// Starting from 0.0 with a strict comparison means zero or negative widths
						// are never picked, and the first of equal widths wins.
						if (numVal > maxWidth) {
							maxWidth = numVal;
							maxWidthString = widthValue;
						}
					}
				}
			}
		}
		// Null when no location gave a usable width, which makes migrateLegendsLocations report no
		// change.
		if (maxWidthString == null) {
			return null;
		}
		JSONObject result = BasicFactory.createJSONObject();
		BasicFactory.put(result, "width", maxWidthString);
		return result;
	}

}
