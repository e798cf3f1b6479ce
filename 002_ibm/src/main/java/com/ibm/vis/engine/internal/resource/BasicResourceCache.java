/*
 * Keeps loaded resource content in a HashMap keyed by resource id, capped at a fixed entry count.
 * The constructor fixes size, mode and scope, falling back to defaults for invalid input. addItem
 * stores an entry only when the key is new and there is room; it never evicts, so a full cache
 * drops new items until deleteItems or deleteAllItems frees space. In the shown code, only the
 * size affects storage; mode and scope are only validated and returned by their getters.
 */
package com.ibm.vis.engine.internal.resource;

import com.ibm.vis.engine.internal.nativeImpl.Copyright;

import java.util.HashMap;
import java.util.Map;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM Business Analytics: Rapidly Adaptive Visualization Engine\r\n\r\n(C) Copyright IBM Corp. 2011, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class BasicResourceCache implements ResourceCache {

    /**
     * Used when the requested size is zero or negative; for example, ResourceService passes 0 and
     * so gets 1024 entries.
     */
    private static final int DEFAULT_CACHE_SIZE = 1024;
    private final int cacheSize;
    private final String cacheScope;
    private final String cacheMode;
    private final Map<String, Object> cacheData;

    public BasicResourceCache(int cacheSize, String cacheMode, String cacheScope) {
        if (cacheSize > 0) {
            this.cacheSize = cacheSize;
        } else {
            this.cacheSize = DEFAULT_CACHE_SIZE;
        }
        // The size is only the map's starting capacity; addItem, not the map, enforces the entry
        // limit.
        this.cacheData = new HashMap<String, Object>(this.cacheSize);
        // The null check has to come first because validCacheMode calls equals on its argument; a
        // null or unknown mode falls back to fifo.
        if (cacheMode != null && validCacheMode(cacheMode)) {
            this.cacheMode = cacheMode;
        } else {
            this.cacheMode = CACHE_MODE_FIFO;
        }
        if (cacheScope != null && validCacheScope(cacheScope)) {
            this.cacheScope = cacheScope;
        } else {
            this.cacheScope = CACHE_SCOPE_GLOBAL;
        }
    }

    @Override
    public void addItem(String key, Object value) {
        if (key != null && value != null) {
            if (key.length() > 0) {
                // self - item cannot overwrite itself
                if (cacheData.containsKey(key)) {
                    // The first value stored for a key stays, so replacing an entry needs a delete
                    // first, as ResourceService.registerResource does.
                    return;
                }
                // room - item cannot overwrite other items
                if (cacheData.size() < cacheSize) {
                    // When the map is full, the new item is silently dropped; with 1024 entries
                    // stored, a 1025th key is not kept, so getItem keeps returning null and the
                    // caller reloads it each time.
                    cacheData.put(key, value);
                }
            }
        }
    }

    @Override
    public void deleteItems(String[] items) {
        if (items != null && items.length > 0) {
            for (String key : items) {
                if (key != null && key.length() > 0) {
                    // Removing a key that is not present leaves the map unchanged.
                    cacheData.remove(key);
                }
            }
        }
    }

    @Override
    public Object getItem(String key) {
        // Returns null for a missing key, and also for a null key, since addItem never stores one.
        return cacheData.get(key);
    }

    /**
     * clear the cache
     */
    @Override
    public void deleteAllItems() {
        cacheData.clear();
    }

    /**
     * returns the cacheMode
     */
    @Override
    public String getCacheMode() {
        return cacheMode;
    }

    /**
     * returns the cacheScope
     */
    @Override
    public String getCacheScope() {
        return cacheScope;
    }

    /**
     * returns the cacheSize
     */
    @Override
    public int getCacheSize() {
        return cacheSize;
    }

    /** Support for internal cache metadata */
    private static boolean validCacheMode(String cacheMode) {
        // Matching is exact and case-sensitive, so "LRU" fails and the constructor falls back to
        // fifo.
        return cacheMode.equals(CACHE_MODE_FIFO) || cacheMode.equals(CACHE_MODE_LRU) || cacheMode.equals(CACHE_MODE_COUNT);
    }

    private static boolean validCacheScope(String cacheScope) {
        return cacheScope.equals(CACHE_SCOPE_VIS) || cacheScope.equals(CACHE_SCOPE_PAGE) || cacheScope.equals(CACHE_SCOPE_GLOBAL);
    }

}
