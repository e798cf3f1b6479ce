package com.ibm.vis.engine.internal.util;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.vis.engine.internal.Vis;
import com.ibm.vis.engine.internal.VisContext;
import com.ibm.vis.engine.internal.nativeImpl.BasicFactory;
import com.ibm.vis.engine.internal.nativeImpl.PlatformDefaults;
import com.ibm.vis.engine.internal.scene.FontMetricType;

public abstract class TestUtil {
	/**
	 * Tests pin the specification version so results do not change with the default version.
	 */
	private static final Version LATEST_VERSION =Version.parseVersion("7.2");
	public static Vis  createTestVis(String specification) {
		Vis vis = new Vis(specification);
		vis.setSpecificationDefaultVersion(LATEST_VERSION);
		vis.setSpecificationValidation(true);
		setUpVisForTesting(vis);
		return vis;
	}
	
	private static void setUpVisForTesting(Vis vis) {
		VisContext vc = vis.getVisContext();
		// Precomputed, fractional font metrics make text measurement the same on every platform,
		// so expected test output stays stable.
		vc.setFontMetricType(FontMetricType.PRECOMPUTED);
		// This sets a static default, so it holds for every Vis in the same process, not only this
		// one.
		PlatformDefaults.usesFractionalMetrics = true;
		vc.setUsesFractionalMetrics(true);
	}
	

	/**
	 * JSON object or array is traversed, looking for the first descendant which contains the 'key'; the value of that key is returned as result 
	 * @param o JSON object or array to search
	 * @param key key to look for
	 * @return the value found, or null if no descendant contains the key
	 */
	public static Object getDescendentKeyFromJSON(Object o, String key) {
		// Depth-first search: a key on the object itself wins over any deeper match, and children
		// are searched in key-set order.
		if (BasicFactory.isObject(o)) {
			JSONObject json = (JSONObject) o;
			if (BasicFactory.containsKey(json, key))
				return BasicFactory.getItem(json, key);
			else {
				String[] keys = BasicFactory.keySet(json);
				for ( String childKey: keys) {
					Object result = getDescendentKeyFromJSON(BasicFactory.getItem(json, childKey), key);
					// A key whose value is null cannot be told apart from an absent key, so the
					// search goes on past it.
					if (result != null )
						return result;
				}
			}
		} else if (BasicFactory.isArray(o)) {
			JSONArray array = (JSONArray) o;
			for ( int i=0; i < BasicFactory.size(array); i++) {
				Object descendent = getDescendentKeyFromJSON(BasicFactory.getArrayItem(array, i), key);
				if (descendent != null) {
					return descendent;
				}
			}
		}
		return null;
		
	}

}
