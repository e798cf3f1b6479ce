package com.ibm.vis.internal;

/**
 * Holds one lazily created native counterpart; null until set.
 */
public class ObjectWithNativeCache {

	private Object nativeCache = null;

	/**
	 * Sets the cached native object.
	 */
	public void setNativeCache(Object object) {
		nativeCache = object;
	}

	/**
	 * Returns the cached native object.
	 * 
	 * @return may return null if native object has not been created yet
	 */
	public Object getNativeCache() {
		return nativeCache;
	}

}
