/*
 * Joins data rows to GeoJSON features by building a text key for each side and matching the keys
 * exactly. The constructor first resolves the key field ids to data column indices. makeMatches
 * then maps each feature's property key to the positions of the features with that key, and looks
 * up every row's key in that map. The per-row position lists become arrays of feature objects in
 * output. When includeAllSource is set, features that no row matched are appended after the data
 * rows as one-feature entries. makeMatches also fills dataKeys, which getFeatureKey reads.
 */
package com.ibm.vis.engine.internal.data.geo;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.collections.IntPrimitiveArrayList;
import com.ibm.vis.exceptions.ErrorCode;
import com.ibm.vis.exceptions.internal.EngineException;
import com.ibm.vis.monitor.LogComponent;
import com.ibm.vis.monitor.LogLevel;
import com.ibm.vis.spec.internal.DataSpec;
import com.ibm.vis.spec.internal.FieldRefSpec;
import com.ibm.vis.spec.internal.FieldSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GeoPropertiesMatcher implements GeoMatcher {
	
	/**
	 * One entry per output row holding the features it matched; a data row that matched nothing
	 * keeps a null entry.
	 */
	private final JSONObject[][] output;
	private final FieldSpec[] fields;
	private final String[] dataKeys;
	/**
	 * Data column for each requested key field, in the order its parts appear in a data key.
	 */
	private final int[] dataKeyIndices;
	private final String[] sourceKeys;
	private final boolean includeAllSource;
	private final double[][] rows; 
	private final VisContext context;
	
	public GeoPropertiesMatcher(DataSpec dataSpec, String[] sourceKeys, FieldRefSpec[] dataKeys, boolean includeAllSource, JSONArray features, VisContext context) {
		this.sourceKeys = sourceKeys;
		this.includeAllSource = includeAllSource;
		this.context = context;
		this.rows = dataSpec.rows;
		this.fields = dataSpec.fields;
		
		dataKeyIndices = new int[dataKeys.length];
		for (int i = 0; i < dataKeys.length; i++) {
			String id = dataKeys[i].$ref;
			dataKeyIndices[i] = -1;
			// When several fields share the id, the last one found wins.
			for (int j = 0; j < dataSpec.fields.length; j++) {
				if (dataSpec.fields[j].id.equals(id)) {
					dataKeyIndices[i] = j;
				}
			}
			// Every requested key must resolve to a column, so construction fails here before any
			// matching is attempted.
			if (dataKeyIndices[i] == -1) {
				if (context.getLogger().hasListeners())	{
					context.getLogger().error(LogComponent.CommonGrammar, "Could not find field for augmentation");
				}
				throw new EngineException("Augmentation requested a non-existent field.", ErrorCode.ENGINE_UNMATCHED_KEY_IN_GEO_AUGMENT, null);
			}
		}
		// Must be allocated before makeMatches runs, because makeMatches writes each row's key
		// into it.
		this.dataKeys = new String[(rows == null ? 0 : rows.length)];
		ArrayList<IntPrimitiveArrayList> matches = makeMatches(features);
		output = new JSONObject[matches.size()][];
		for (int i = 0; i < output.length; i++) {
			IntPrimitiveArrayList matchRows = matches.get(i);
			if (matchRows != null) {
				output[i] = new JSONObject[matchRows.size()];
				for (int j = 0; j < matchRows.size(); j++) {
					output[i][j] = (JSONObject) BasicFactory.getArrayItem(features, matchRows.get(j));
				}
			}
		}
	}
	
	/**
	 * Returns one entry per data row (matching feature positions, or null), then one entry per
	 * unmatched feature if includeAllSource is set. Example: rows keyed "a" and "b", features
	 * keyed "a" and "c", includeAllSource true gives [[0], null, [1]].
	 */
	private ArrayList<IntPrimitiveArrayList> makeMatches(JSONArray geoFeatures) {
		ArrayList<IntPrimitiveArrayList> ret = new ArrayList<IntPrimitiveArrayList>();
		int featureCount = BasicFactory.size(geoFeatures);
		boolean[] matched = new boolean[featureCount];
		if (context.getLogger().hasListeners()) {
			context.getLogger().log(LogLevel.Detail, LogComponent.CommonGrammar, "Read GeoJSON", "featureCount", featureCount);
		}
		
		// With no rows, no lookups happen: the result is empty, or holds one entry per feature
		// when includeAllSource is set.
		if (rows != null && rows.length > 0) {
			Map<String, IntPrimitiveArrayList> sourceKeys = new HashMap<String, IntPrimitiveArrayList>(rows.length);
			for (int i = 0; i < featureCount; i++) {
				Object feature = BasicFactory.getArrayItem(geoFeatures, i);
				String key = makeSourceKey(feature);
				// A feature lacking any source property gets a null key and can never be matched.
				if (key != null) {
					IntPrimitiveArrayList idx = sourceKeys.get(key);
					if (idx == null) {
						idx = new IntPrimitiveArrayList(1);
						sourceKeys.put(key, idx);
					}
					idx.add(i);
				}
			}
			// If not one feature produced a complete key, the whole augmentation fails rather than
			// returning all-null rows.
			if (sourceKeys.size() == 0) {
				if (context.getLogger().hasListeners())	{
					context.getLogger().error(LogComponent.CommonGrammar, "Could not find any matches for the source keys in the augmentation");
				}
				throw new EngineException("Failed to match property in GeoJSON.", ErrorCode.ENGINE_UNMATCHED_PROPERTY_IN_GEO_AUGMENT, null);
			}
			
			for (int row = 0; row < rows.length; row++) {
				String key = makeDataKey(rows[row]);
				dataKeys[row] = key;
				// Several features can share a key, so one row may receive more than one feature;
				// a null or unknown key yields null.
				IntPrimitiveArrayList idx = sourceKeys.get(key); //matched entities in the data
				if (idx != null && this.includeAllSource) {
					for (int i = 0; i < idx.size(); i++) {
						matched[idx.get(i)] = true;
					}
				}
				ret.add(idx);
			}
		}
		if (this.includeAllSource) {
			for (int i = 0; i < matched.length; i++) {
				if (matched[i] == false) {
					IntPrimitiveArrayList idx = new IntPrimitiveArrayList(1);
					idx.add(i);
					ret.add(idx);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Joins one part per key field with "|". A categorical field contributes its lowercased
	 * category label at the value's index, and any other field contributes the unformatted number.
	 * A NaN in any key field makes the whole key null. Example: categories ["North","South"] with
	 * value 1, then a numeric field, gives "south|" followed by the number text.
	 */
	private String makeDataKey(double[] dataRow) {
		String key = null;
		for (int index : this.dataKeyIndices) {
			double value = dataRow[index];
			if (Double.isNaN(value)) {
				return null;
			}
						
			String[] categories = fields[index].categories;
			String newKeyPart = categories == null ? 
					BasicFactory.unformattedNumber(value): 
					categories[(int)value].toLowerCase();
			
			if (key == null) {
				key = newKeyPart;
			} else {
				key += "|" + newKeyPart;
			}
		}
		return key;
	}
	
	/**
	 * Builds keys in the same form as makeDataKey so the two sides compare equal. Text properties
	 * are lowercased, which makes text matching case-insensitive, and numbers go through the same
	 * unformattedNumber. Any missing property returns null.
	 */
	private String makeSourceKey(Object geoFeature) {
		JSONObject properties = (JSONObject)BasicFactory.getItem(geoFeature, "properties");
		
		String sourceKey = null;
		for (String key: this.sourceKeys) {
			Object item = BasicFactory.getItem(properties, key);
			if (item == null) {
				return null;
			}
			
			String newKeyPart = BasicFactory.isNumber(item) ? 
					BasicFactory.unformattedNumber((Number)item): 
					((String)item).toLowerCase();
			
			if (sourceKey == null) {
				sourceKey = newKeyPart;
			} else {
				sourceKey += "|" + newKeyPart;
			}
		}
		return sourceKey;
	}

	@Override
	public int totalRowCount() {		
		// Data rows plus any unmatched features appended after them.
		return this.output.length;
	}

	@Override
	public JSONObject[] getFeatures(int rowNum) {
		return this.output[rowNum];
	}

	@Override
	public String getFeatureKey(int rowNum) {
		// Entries past the data rows are appended unmatched features and have no data key.
		return rowNum < this.dataKeys.length ? this.dataKeys[rowNum] : null;
	}

}
