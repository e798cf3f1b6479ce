package com.ibm.vis.engine.internal.scene;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.HashMap;

/**
 * Container for objects that should be saved 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright Example Corp. 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class ObjectMap {
	/**
	 * Keys are case-sensitive strings; a null key is allowed by HashMap, and caching under an
	 * existing key replaces the old object.
	 */
	private HashMap<String, Object> m_objectMap = new HashMap<String, Object>();
	public final static String INTERACTION_SCROLL_UNIT = "scrollUnit";

	/**
	 * Clear all saved objects.
	 */
	public void clear() {
		m_objectMap.clear();
	}
	
	/**
	 * Cache an object referenced by the given key 
	 * 
	 * @param key Key to be used for putting and retrieving this object
	 * @param object Object to be stored
	 */
	public void cacheObject(String key, Object object){
		m_objectMap.put(key, object);
	}
	
	/**
	 * Remove object with given key
	 * 
	 * @param key Key used to store object
	 */
	public void removeObject(String key) {
		m_objectMap.remove(key);
	}
	
	
	/**
	 * Retrieve cached object
	 * 
	 * @param key Key under which object is stored
	 * @return Stored object for given key, null if no object associated
	 */
	public Object retrieveObject(String key){
		// Returns null both for an absent key and for a key cached with a null value.
		return m_objectMap.get(key);
	}
	
	
	
}
